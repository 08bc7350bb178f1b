// Stand-in for Fragment 1.4's strict mode (fragment 1.3.6 is served): a policy's listener is told of a violation (a); a penalty-death violation is thrown (b).
package androidx.fragment.app.strictmode

import android.util.Log

open class Violation(message: String?) : RuntimeException(message)

object FragmentStrictMode {
    class Policy(val listener: ((Violation) -> Unit)?)

    @JvmStatic fun a(policy: Policy, violation: Violation) {
        policy.listener?.invoke(violation)
    }

    @JvmStatic fun b(name: String, violation: Violation) {
        Log.e("FragmentManager", "Policy violation with PENALTY_DEATH in $name", violation)
        throw violation
    }
}
