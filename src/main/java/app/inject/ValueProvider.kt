package app.inject

typealias ValueProvider = com.google.firebase.inject.Provider<Any?>
