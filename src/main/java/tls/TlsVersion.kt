package tls

typealias TlsVersion = okhttp3.TlsVersion
