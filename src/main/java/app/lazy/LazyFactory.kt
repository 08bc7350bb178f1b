package app.lazy

/** Provides a value made when first asked for. */
typealias LazyFactory = com.google.firebase.inject.Provider<*>
