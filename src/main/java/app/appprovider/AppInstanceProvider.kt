package app.appprovider

/** Provides the Firebase app. */
typealias AppInstanceProvider = com.google.firebase.inject.Provider<*>
