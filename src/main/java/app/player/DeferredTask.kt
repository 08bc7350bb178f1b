package app.player

import android.webkit.PermissionRequest
import app.preview.render.AdapterWrapper
import app.preview.render.makeInvisible
import com.tormenix.previewer.activities.BravoActivity

/**
 * Runnable whose action is selected by [kind] and applied to [payload]. Kinds 2 and 4 to 16 are in
 * DeferredTaskExtra.
 */
class DeferredTask(val payload: Any, val kind: Int) : Runnable {
    override fun run() {

        when (kind) {
            0 -> with(payload as VideoTextureView) {
                mediaPlayer?.apply {
                    reset()
                    release()
                }
                mediaPlayer = null
            }
            1 -> with(payload as BravoActivity) {
                containerLayout?.makeInvisible()
            }
            3 -> with(payload as AdapterWrapper) {
                notifyDataSetChanged()
            }
            else -> with(payload as PermissionRequest) {
                grant(resources)
            }
        }
    }
}
