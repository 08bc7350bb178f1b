package functions;

/** A block of one argument, as Kotlin's Function1: a callback given a result. */
public interface Lambda1 extends kotlin.jvm.functions.Function1<Object, Object> {
}
