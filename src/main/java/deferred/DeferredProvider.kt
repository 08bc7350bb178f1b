package deferred

typealias DeferredProvider = com.google.firebase.inject.Provider<*>
