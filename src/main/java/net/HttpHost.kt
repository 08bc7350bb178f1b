package net

typealias HttpHost = org.apache.http.HttpHost
