package app.factory

typealias Factory = com.google.android.datatransport.runtime.dagger.internal.Factory<Any?>
