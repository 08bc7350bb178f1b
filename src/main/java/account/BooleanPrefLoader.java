package account;

import concurrency.ScopeHandle;
import continuations.Resumable;
import functions.TwoArgFunction;
import intrinsics.CoroutineSingletons;
import lambdas.SuspendBlock;
import app.preview.util.PreviewUtils;
import results.NoOpResult;
import app.map.util.MapSupport;

public final class BooleanPrefLoader extends SuspendBlock implements TwoArgFunction {
    public final String prefKey;

    public BooleanPrefLoader(String prefKey, Resumable completion) {
        this.prefKey = prefKey;
        super(2, completion);
    }

    @Override
    public final Resumable create(Object value, Resumable completion) {
        return new BooleanPrefLoader(prefKey, completion);
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((BooleanPrefLoader) create((ScopeHandle) value, (Resumable) completion)).invokeSuspend(NoOpResult.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        MapSupport.rethrowFailure(result);
        return PreviewUtils.readPreference(this.prefKey, Boolean.FALSE);
    }
}
