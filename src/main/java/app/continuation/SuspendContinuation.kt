package app.continuation

typealias SuspendContinuation = kotlin.coroutines.Continuation<Any?>
