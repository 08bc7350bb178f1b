/*
 * Suspend block that parses the JSON at the activity's jsonUrl through
 * PreviewUtils.parseJsonFromUrl with the flag false and returns that result. invoke builds a new
 * instance bound to the given completion, runs its body at once and returns whatever the body
 * returns.
 */
package account;

import com.tormenix.previewer.activities.InitActivity;

import kotlin.Unit;
import continuation.ResumeCallback;
import coroutine.SuspendBlock;
import functions.Lambda2;
import app.preview.util.PreviewUtils;
import kotlin.ResultKt;
import scope.TaskScope;

public final class InitActivityLoadSuspend extends SuspendBlock implements Lambda2 {
    public final InitActivity activity;

    public InitActivityLoadSuspend(InitActivity initActivity, ResumeCallback completion) {
        super(2, completion);
        this.activity = initActivity;
    }

    @Override
    public final ResumeCallback create(Object value, ResumeCallback completion) {
        return new InitActivityLoadSuspend(this.activity, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((InitActivityLoadSuspend) create((TaskScope) scope, (ResumeCallback) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed resume value is rethrown before any parsing starts.
        ResultKt.throwOnFailure(result);
        return PreviewUtils.parseJsonFromUrl(this.activity.jsonUrl, Boolean.FALSE);
    }
}
