/*
 * Suspend block that parses the JSON at a stored URL through PreviewUtils.parseJsonFromUrl with
 * the flag true. It differs from InitActivityLoadSuspend only in where the URL comes from and in
 * that flag. invoke creates a fresh instance bound to the completion and returns the body's
 * result.
 */
package account;

import kotlin.Unit;
import continuation.ResumeCallback;
import coroutine.SuspendBlock;
import functions.Lambda2;
import app.preview.util.PreviewUtils;
import kotlin.ResultKt;
import scope.TaskScope;

public final class StringResultSuspend extends SuspendBlock implements Lambda2 {
    public final String url;

    public StringResultSuspend(String url, ResumeCallback completion) {
        super(2, completion);
        this.url = url;
    }

    @Override
    public final ResumeCallback create(Object value, ResumeCallback completion) {
        return new StringResultSuspend(this.url, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((StringResultSuspend) create((TaskScope) scope, (ResumeCallback) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        return PreviewUtils.parseJsonFromUrl(this.url, Boolean.TRUE);
    }
}
