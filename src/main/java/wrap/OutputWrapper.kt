package wrap

import output.Output
import output.OutputFactory

/** The [output] opened through [host] (of [kind]). */
class OutputWrapper(val kind: Int, val host: OutputFactory, val output: Output) : Output by output
