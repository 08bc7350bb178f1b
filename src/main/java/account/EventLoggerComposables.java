package account;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class EventLoggerComposables {

    public static final ComposableLambda lambda1 = ComposableLambdaKt.composableLambdaInstance(-1276730082, false, PreviewLambda.LAMBDA1);
    public static final ComposableLambda lambda2 = ComposableLambdaKt.composableLambdaInstance(1146791467, false, PreviewLambda.LAMBDA2);
    public static final ComposableLambda lambda3 = ComposableLambdaKt.composableLambdaInstance(-830415250, false, DeleteIconLambda.INSTANCE);
}
