// Stand-in for Firebase Performance's metric protos (firebase-perf is not served): a trace metric and the app state it was made in.
package r3

class B_2(val name: String, val durationUs: Long)

/** A trace metric's builder: [g] builds it. */
class y_2(private val name: String, private val durationUs: Long) {
    fun g(): Any = B_2(name, durationUs)
}

enum class i_2 { APPLICATION_PROCESS_STATE_UNKNOWN, FOREGROUND, BACKGROUND, FOREGROUND_BACKGROUND }
