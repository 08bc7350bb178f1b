/*
 * One call per resumption. The continuation is passed in, and the result comes back untyped.
 */
package coroutine;

/** Runs the suspending work a SuspendContinuation resumes: process() goes on from its label. */
public interface Processor {
    Object process(SuspendContinuation continuation);
}
