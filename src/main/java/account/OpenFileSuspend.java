/*
 * Suspend block that launches the given Intent from a BravoActivity. When no app can handle it, a
 * short toast is shown instead of letting ActivityNotFoundException escape. invoke creates a fresh
 * instance bound to the completion, runs its body and always returns Unit.
 */
package account;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.tormenix.previewer.activities.BravoActivity;

import kotlin.Unit;
import continuation.ResumeCallback;
import coroutine.SuspendBlock;
import functions.Lambda2;
import kotlin.ResultKt;
import scope.TaskScope;

public final class OpenFileSuspend extends SuspendBlock implements Lambda2 {
    public final BravoActivity activity;
    public final Intent intent;

    public OpenFileSuspend(BravoActivity bravoActivity, Intent intent, ResumeCallback completion) {
        super(2, completion);
        this.activity = bravoActivity;
        this.intent = intent;
    }

    @Override
    public final ResumeCallback create(Object value, ResumeCallback completion) {
        return new OpenFileSuspend(this.activity, this.intent, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        OpenFileSuspend openFileSuspend = (OpenFileSuspend) create((TaskScope) scope, (ResumeCallback) completion);
        Unit unit = Unit.INSTANCE;
        openFileSuspend.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed resume value is rethrown here, before the activity is started.
        ResultKt.throwOnFailure(result);
        try {
            this.activity.startActivity(this.intent);
        } catch (ActivityNotFoundException unused) {
            Toast.makeText(this.activity, "No application found to open this file", Toast.LENGTH_SHORT).show();
        }
        return Unit.INSTANCE;
    }
}
