package account

import android.graphics.drawable.BitmapDrawable
import app.preview.render.makeInvisible
import app.support2.AppUtils
import com.tormenix.previewer.activities.BravoActivity

/**
 * type selects the action; every value from 3 upward hides the overlay.
 */
class ActivityAction(val activity: BravoActivity, val type: Int): Runnable {

    override
    fun run() {

        val bravoActivity = activity
        when(type){
            0 -> {
                bravoActivity.onBackPressed()
                return
            }
            1 -> {
                com.bumptech.glide.c.P(bravoActivity)
                return
            }
            2 -> {
                // Nothing changes when no screenshot is produced or there is no backgroundView.
                AppUtils.takeScreenshot(bravoActivity)?.let {
                    val view = bravoActivity.backgroundView
                    if(view!=null){
                        view.setBackground(BitmapDrawable( bravoActivity.resources, bravoActivity.loadBitmap(it.absolutePath)))
                    }
                }
            }
            3 -> {
                // Types 3, 4, 5 and else behave identically.
                val view = activity.overlayLayout
                if (view != null) {
                    makeInvisible( view )
                }
            }
            4-> {
                val view = activity.overlayLayout
                if (view != null) {
                    makeInvisible( view )
                }
            }
            5 -> {
                val view = activity.overlayLayout
                if (view != null) {
                    makeInvisible( view )
                }
            }
            else -> {
                val view = activity.overlayLayout
                if (view != null) {
                    makeInvisible( view )
                }
            }
        }

    }
}
