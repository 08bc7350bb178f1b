/*
 * Reads one boolean preference inside a coroutine. create binds a fresh copy of the key to a new
 * completion, invoke starts that copy with Unit, and invokeSuspend returns AppPrefs.getBoolean for
 * the key. The first argument of invoke must be a TaskScope; it is cast and then ignored.
 */
package account;

import scope.TaskScope;
import continuation.ResumeCallback;
import functions.Lambda2;
import coroutine.SuspendBlock;
import app.deeplink.AppPrefs;
import kotlin.Unit;
import kotlin.ResultKt;

public final class BooleanPrefLoader extends SuspendBlock implements Lambda2 {
    public final String prefKey;

    public BooleanPrefLoader(String prefKey, ResumeCallback completion) {
        super(2, completion);
        this.prefKey = prefKey;
    }

    @Override
    public final ResumeCallback create(Object value, ResumeCallback completion) {
        return new BooleanPrefLoader(prefKey, completion);
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((BooleanPrefLoader) create((TaskScope) value, (ResumeCallback) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed resume result is rethrown here before the preference is read.
        ResultKt.throwOnFailure(result);
        return AppPrefs.getBoolean(this.prefKey);
    }
}
