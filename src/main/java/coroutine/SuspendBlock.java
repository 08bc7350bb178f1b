/*
 * Stores the arity and completion that subclasses pass in. Both are final, so binding a block to
 * another completion needs a new instance, which is what create() makes.
 */
package coroutine;

import continuation.ResumeCallback;

/**
 * Base of the app's hand-written suspend blocks. create() binds a fresh copy to a completion and
 * invoke() runs it through invokeSuspend(); the blocks do their work in one step, so callers run
 * them on a background dispatcher and take invoke()'s return value as the result.
 */
public abstract class SuspendBlock implements ResumeCallback {
    protected final int arity;
    protected final ResumeCallback completion;

    protected SuspendBlock(int arity, ResumeCallback completion) {
        this.arity = arity;
        this.completion = completion;
    }

    /**
     * value is the block's argument, and the returned copy resumes completion.
     */
    public abstract ResumeCallback create(Object value, ResumeCallback completion);

    public abstract Object invokeSuspend(Object result);
}
