package app.components

// Firebase's component runtime under the names RemoteConfigFetcher uses.
typealias ComponentSpec<T> = com.google.firebase.components.Component<T>
typealias DeferredValue<T> = com.google.firebase.inject.Deferred<T>
typealias Dependency = com.google.firebase.components.Dependency
typealias DependencyContainer = com.google.firebase.components.ComponentContainer
typealias QualifiedType<T> = com.google.firebase.components.Qualified<T>
typealias RestrictedPublisher = app.remoteconfig.RestrictedPublisher
