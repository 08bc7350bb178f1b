package inject

typealias InstanceProvider = com.google.firebase.inject.Provider<Any?>
