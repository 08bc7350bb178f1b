package app.scheduling

/** Provides the transport's work scheduler. */
typealias SchedulerProvider = com.google.firebase.inject.Provider<*>
