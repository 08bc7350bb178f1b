/*
 * Suspend block that rethrows any failure in the resumed value and otherwise returns
 * DataUtils.fetchAppDetails(). It behaves the same as PlaceholderSuspendLambda.
 */
package account;

import kotlin.Unit;
import continuation.ResumeCallback;
import coroutine.SuspendBlock;
import data.DataUtils;
import functions.Lambda2;
import kotlin.ResultKt;
import scope.TaskScope;

public final class WarmupSuspendLambda extends SuspendBlock implements Lambda2 {
    public WarmupSuspendLambda(int arity, ResumeCallback completion) {
        super(arity, completion);
    }

    @Override
    public final ResumeCallback create(Object value, ResumeCallback completion) {
        // Ignores the value and builds a new instance with arity 2, bound to the supplied
        // completion, which invoke then runs at once.
        return new WarmupSuspendLambda(2, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((WarmupSuspendLambda) create((TaskScope) scope, (ResumeCallback) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        return DataUtils.fetchAppDetails();
    }
}
