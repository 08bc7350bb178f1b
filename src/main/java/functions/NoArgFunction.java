package functions;

/** A block that takes nothing (a click handler): Kotlin calls it as `() -> Any?`. */
public interface NoArgFunction extends kotlin.jvm.functions.Function0<Object> {
}
