/*
 * Runs an OkHttp call inside a coroutine and yields its HTTP status code. invoke builds a fresh
 * copy bound to the completion and runs invokeSuspend, which executes the call through Firebase
 * Performance's OkHttp wrapper.
 */
package account;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import okhttp3.Call;

import scope.TaskScope;
import continuation.ResumeCallback;
import functions.Lambda2;
import coroutine.SuspendBlock;
import kotlin.Unit;
import kotlin.ResultKt;

public final class ExecuteCallResultCode extends SuspendBlock implements Lambda2 {
    public final Call call;

    public ExecuteCallResultCode(Call call,
                          ResumeCallback completion) {
        super(2, completion);
        this.call = call;
    }

    @Override
    public final ResumeCallback create(Object value, ResumeCallback completion) {
        return new ExecuteCallResultCode(call, completion);
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        return ((ExecuteCallResultCode) create((TaskScope) object, (ResumeCallback) object2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        try {
            // execute blocks the current thread until the response arrives. An I/O failure is
            // rethrown unchecked so that it can leave invokeSuspend, which declares no checked
            // exceptions.
            return new Integer(FirebasePerfOkHttpClient.execute(this.call).code());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
