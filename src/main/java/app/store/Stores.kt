package app.store

typealias EventStore = com.google.android.datatransport.runtime.scheduling.persistence.EventStore
typealias StoreGuard = com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
