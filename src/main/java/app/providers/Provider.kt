package app.providers

typealias Provider = com.google.firebase.inject.Provider<*>
