package app.grant

/** Marks a no-argument method to run once every permission of the request with this code ([value]) is granted. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class OnPermissionsGranted(val value: Int)
