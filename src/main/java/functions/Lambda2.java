/*
 * A Java-facing interface whose arguments and result are all untyped Objects.
 */
package functions;

/** A block that takes its scope and completion. */
public interface Lambda2 {
    Object invoke(Object scope, Object completion);
}
