package executors

typealias Executor2 = java.util.concurrent.Executor
