package tasks

/** DeferredTask's DispatchRunnable (kind 16) is app.support's. */
typealias DispatchRunnable = app.support.DispatchRunnable
