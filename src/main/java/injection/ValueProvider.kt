package injection

/** A value given on demand: firebase-components' public Provider. */
typealias ValueProvider = com.google.firebase.inject.Provider<Any?>
