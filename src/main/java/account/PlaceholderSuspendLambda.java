/*
 * Suspend block whose body rethrows any failure in the resumed value and otherwise returns the
 * result of DataUtils.fetchAppDetails(). invoke creates a new instance bound to the completion and
 * runs it immediately.
 */
package account;

import kotlin.Unit;
import continuation.ResumeCallback;
import coroutine.SuspendBlock;
import data.DataUtils;
import functions.Lambda2;
import kotlin.ResultKt;
import scope.TaskScope;

public final class PlaceholderSuspendLambda extends SuspendBlock implements Lambda2 {
    public PlaceholderSuspendLambda(int arity, ResumeCallback completion) {
        super(arity, completion);
    }

    @Override
    public final ResumeCallback create(Object value, ResumeCallback completion) {
        // The arity is fixed at 2 here, whatever value the current instance was given.
        return new PlaceholderSuspendLambda(2, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((PlaceholderSuspendLambda) create((TaskScope) scope, (ResumeCallback) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        return DataUtils.fetchAppDetails();
    }
}
