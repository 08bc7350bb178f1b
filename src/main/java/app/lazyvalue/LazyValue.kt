package app.lazyvalue

typealias LazyValue = Lazy<*>
