/*
 * A thin base class that passes the caller's completion up to ContinuationImpl.
 */
package coroutine;

/** A suspend function's resumable frame: Kotlin's ContinuationImpl under the name the app's frames extend. */
public abstract class ContinuationFrame extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    protected ContinuationFrame(kotlin.coroutines.Continuation<Object> completion) {
        super(completion);
    }
}
