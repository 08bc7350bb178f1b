package app.sync

typealias Synchronizer = com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
