package suppliers

typealias ComponentSupplier = com.google.firebase.inject.Provider<Any?>
