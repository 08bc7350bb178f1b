package functions;

/** A block of two arguments, as Kotlin's Function2: the composable lambdas' (composer, changed flags) bodies. */
public interface TwoArgFunction extends kotlin.jvm.functions.Function2<Object, Object, Object> {
}
