/*
 * A zero-arity function reference whose invoke always throws ClassCastException.
 */
package account

class NullCheckedFunctionRef protected constructor() :
    kotlin.jvm.internal.FunctionReferenceImpl(0, null, null, null, 0), (Any) -> Any? {
    override fun invoke(p0: Any): Any {
        throw ClassCastException()
    }
}
