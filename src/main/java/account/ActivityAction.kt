/*
 * Runs one UI action on a BravoActivity, picked by the integer type: going back, opening the start
 * page, painting a screenshot as the container background, or hiding the loading overlay.
 */
package account

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.View
import app.support2.takeScreenshot
import com.tormenix.previewer.activities.BravoActivity

class ActivityAction(val activity: BravoActivity, val type: Int): Runnable {

    override
    fun run() {

        // Types 0 and 1 return at once. Every type from 3 up, including unknown values, only makes
        // the loading overlay invisible, so it keeps its layout space.
        when(type){
            0 -> {
                activity.onBackPressed()
                return
            }
            1 -> {
                app.preview.util.AppSupport.openStartPage(activity)
                return
            }
            2 -> {
                // Nothing changes when no screenshot is produced.
                takeScreenshot(activity)?.let {
                    val view = activity.containerLayout
                    view.setBackground(BitmapDrawable( activity.resources, BitmapFactory.decodeFile(it.absolutePath)))
                }
            }
            3 -> {
                activity.loadingOverlay.visibility = View.INVISIBLE
            }
            4-> {
                activity.loadingOverlay.visibility = View.INVISIBLE
            }
            5 -> {
                activity.loadingOverlay.visibility = View.INVISIBLE
            }
            else -> {
                activity.loadingOverlay.visibility = View.INVISIBLE
            }
        }

    }
}
