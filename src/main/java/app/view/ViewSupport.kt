/*
 * Plays a Lottie animation forward at speed 1 or backward at speed -1 and records the direction in
 * the component's isActive flag. Permission requests go to SaltoHelpers, and a null callback
 * result is passed on as Unit.
 */
package app.view

import app.page.Component
import com.airbnb.lottie.LottieAnimationView

/** Plays a Lottie component forward or back; isActive tells which way it last ran. */
object ViewSupport {
    /**
     * isActive changes as soon as playback starts, not when it ends, so it records the last
     * direction requested.
     */
    @JvmStatic fun startAnimation(animationView: LottieAnimationView, itemContext: Component) {
        animationView.speed = 1f
        animationView.playAnimation()
        itemContext.isActive = true
    }

    @JvmStatic fun reverseAnimation(animationView: LottieAnimationView, itemContext: Component) {
        animationView.speed = -1f
        animationView.playAnimation()
        itemContext.isActive = false
    }

    /** Asks for [permissions] through the helper [policy] finds for [host]; [callback] gets the PermissionResult. */
    @JvmStatic fun requestPermissionSafely(host: Any, policy: (Any) -> Any, permissions: Array<app.permissions.Permission>, requestCode: Int,
        observer: permission.PermissionObserver, callback: (Any?) -> Any?) =
        app.salto.SaltoHelpers.requestPermissions(host, policy, permissions, requestCode, observer) { callback(it) ?: Unit }
}
