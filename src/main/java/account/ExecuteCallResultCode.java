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

public final class ExecuteCallResultCode extends SuspendBlock implements TwoArgFunction {
    public final Call call;

    public ExecuteCallResultCode(Call call,
                          Resumable completion) {
        this.call = call;
        super(2, completion);
    }

    @Override
    public final Resumable create(Object obj, Resumable completion) {
        return new ExecuteCallResultCode(call, completion);
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        return ((ExecuteCallResultCode) create((ScopeHandle) object, (Resumable) object2)).invokeSuspend(NoOpResult.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        MapSupport.rethrowFailure(obj);
        return new Integer(FirebasePerfOkHttpClient.execute(this.call).d);
    }
}
