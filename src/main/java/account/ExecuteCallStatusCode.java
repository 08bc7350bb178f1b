package account;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import okhttp3.Call;

import concurrency.ScopeHandle;
import continuations.Resumable;
import functions.TwoArgFunction;
import intrinsics.CoroutineSingletons;
import lambdas.SuspendBlock;
import results.NoOpResult;
import app.map.util.MapSupport;

public final class ExecuteCallStatusCode extends SuspendBlock implements TwoArgFunction {
    public final Call call;

    public ExecuteCallStatusCode(Call call, Resumable completion) {
        this.call = call;
        super(2, completion);
    }

    @Override
    public final Resumable create(Object value, Resumable completion) {
        return new ExecuteCallStatusCode(call, completion);
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((ExecuteCallStatusCode) create((ScopeHandle) value, (Resumable) completion)).invokeSuspend(NoOpResult.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        MapSupport.rethrowFailure(result);
        return new Integer(FirebasePerfOkHttpClient.execute(this.call).d);
    }
}
