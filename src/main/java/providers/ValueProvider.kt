package providers

typealias ValueProvider = javax.inject.Provider<Any?>
