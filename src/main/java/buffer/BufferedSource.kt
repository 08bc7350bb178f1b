package buffer

typealias BufferedSource = okio.Buffer

/** Reads one UTF-8 code point. */
fun BufferedSource.readCodePoint(): Int = readUtf8CodePoint()
