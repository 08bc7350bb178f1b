package app.cache

/** Provides a value it made once. */
typealias CachedProvider = com.google.firebase.inject.Provider<*>
