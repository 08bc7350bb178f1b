package app.blur

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.AsyncTask
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity

/** A blur popup's backdrop: the blurred picture of the [activity] under it ([imageView]), its [task], the fade [duration] and the tint ([radius], a colour; 0 for none). */
class BlurHelper {
    var radius = 0
    var activity: Context? = null
    var duration = 0
    var task: Any? = null
    var imageView: Any? = null
}

/** Takes a picture of the activity's window, blurs it by scaling it down and up, and fades it in over the window. */
@Suppress("DEPRECATION")
class BlurTask(private val helper: BlurHelper) : AsyncTask<Void, Void, Bitmap?>() {
    private var shot: Bitmap? = null

    override fun onPreExecute() {
        val decor = (helper.activity as? FragmentActivity)?.window?.decorView ?: return
        if (decor.width == 0 || decor.height == 0) return
        shot = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888).also { decor.draw(Canvas(it)) }
    }

    override fun doInBackground(vararg params: Void?): Bitmap? {
        val picture = shot ?: return null
        val small = Bitmap.createScaledBitmap(picture, maxOf(1, picture.width / 8), maxOf(1, picture.height / 8), true)
        return Bitmap.createScaledBitmap(small, picture.width, picture.height, true).also { if (helper.radius != 0) Canvas(it).drawColor(helper.radius) }
    }

    override fun onPostExecute(result: Bitmap?) {
        val decor = (helper.activity as? FragmentActivity)?.window?.decorView as? ViewGroup ?: return
        val view = ImageView(decor.context).apply { setImageBitmap(result); alpha = 0f }
        decor.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        helper.imageView = view
        view.animate().alpha(1f).setDuration(helper.duration.toLong()).start()
    }
}

/** Takes the blurred picture off the window once it has faded out. */
class BlurFadeOutListener(private val helper: BlurHelper) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        (helper.imageView as? ImageView)?.let { (it.parent as? ViewGroup)?.removeView(it) }
        helper.imageView = null
    }
}

/** Starts the blur before the window's first draw, once. */
class BlurPreDrawListener(private val helper: BlurHelper, private val kind: Int) : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        (helper.activity as? FragmentActivity)?.window?.decorView?.viewTreeObserver?.removeOnPreDrawListener(this)
        BlurTask(helper).also { helper.task = it }.execute()
        return true
    }
}
