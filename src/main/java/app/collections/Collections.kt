package app.collections

typealias CollectionBase<E> = kotlin.collections.AbstractCollection<E>
typealias MapBase<K, V> = kotlin.collections.AbstractMap<K, V>
