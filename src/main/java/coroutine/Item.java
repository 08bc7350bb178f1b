package coroutine;

/** An entry a Processor works through, one at a time (a SuspendContinuation's current one). */
public interface Item {
}
