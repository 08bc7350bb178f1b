/*
 * Called in order: onRotateStart, then onRotate for each step with its change, then onRotateEnd.
 */
package cropwidget

/** Told of a rotate gesture on the crop view. */
interface RotateListener {
    fun onRotateStart()
    fun onRotate(delta: Float)
    fun onRotateEnd()
}
