package app.core

typealias AppServices = services.AppServices
