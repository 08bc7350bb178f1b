/*
 * Holds three shared composable lambdas, each created once at class load and keyed by the same
 * number its body uses for tracing. themedEventLogger's body reads eventLoggerContent each time it
 * runs.
 */
package account;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class EventLoggerComposables {

    public static final ComposableLambda eventLoggerContent = ComposableLambdaKt.composableLambdaInstance(-1276730082, false, PreviewLambda.EVENT_LOGGER_CONTENT);
    public static final ComposableLambda themedEventLogger = ComposableLambdaKt.composableLambdaInstance(1146791467, false, PreviewLambda.THEMED_EVENT_LOGGER);
    public static final ComposableLambda deleteIcon = ComposableLambdaKt.composableLambdaInstance(-830415250, false, DeleteIconLambda.INSTANCE);
}
