package lazy

typealias LazyValue = javax.inject.Provider<Any?>
