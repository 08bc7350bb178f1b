package app.backend

typealias BackendRegistry = com.google.android.datatransport.runtime.backends.BackendRegistry
