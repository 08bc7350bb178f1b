/*
 * Executes an OkHttp call synchronously as a coroutine block and returns the response status as an
 * Integer. The Firebase Performance wrapper runs the request, and a failed resume result is
 * rethrown first.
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

public final class ExecuteCallStatusCode extends SuspendBlock implements Lambda2 {
    public final Call call;

    public ExecuteCallStatusCode(Call call, ResumeCallback completion) {
        super(2, completion);
        this.call = call;
    }

    @Override
    public final ResumeCallback create(Object value, ResumeCallback completion) {
        // create ignores value; only the Call and the new completion carry over into the copy.
        return new ExecuteCallStatusCode(call, completion);
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((ExecuteCallStatusCode) create((TaskScope) value, (ResumeCallback) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        try {
            // The calling thread waits for the response. An IOException becomes an
            // UncheckedIOException, so callers see it as a runtime failure.
            return new Integer(FirebasePerfOkHttpClient.execute(this.call).code());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
