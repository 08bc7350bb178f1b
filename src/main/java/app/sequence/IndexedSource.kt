package app.sequence

/** Something that answers a value by its position. */
interface IndexedSource { fun valueAt(index: Int): Any? }
