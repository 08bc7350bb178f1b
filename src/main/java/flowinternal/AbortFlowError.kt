package flowinternal

import java.util.concurrent.CancellationException

/** Ends a collection early; [owner] tells whose collection it ends. */
class AbortFlowError(val owner: Any) : CancellationException("Flow was aborted, no more elements needed")
