package app.support2

/**
 * The same Executor-to-dispatcher component factory as app.executors' (kind 0 background,
 * 1 lightweight, 2 blocking, any other UI thread); one class serves both names.
 */
typealias ExecutorComponentFactory = app.executors.ExecutorComponentFactory
