package app.preview.render

import android.animation.ValueAnimator
import android.text.Editable
import android.text.TextWatcher
import android.view.animation.LinearInterpolator
import android.widget.TextView
import app.model.TextChangedEvent
import org.greenrobot.eventbus.EventBus
import java.io.Serializable
import kotlin.jvm.internal.Ref

/**
 * Text change listener callback.
 *
 * @param type Type of text change listener
 * @param obj Group name, or a flag set once the text changed
 * @param responseValue Event parameter, or the text view to animate
 */
class TextChangeListener(
    private val type: Int,
    private val obj: Serializable?,
    private val responseValue: Any?
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        when (type) {
        }
    }

    /**
     * Type 0 publishes every change. A null group is sent as "", and responseValue must be a
     * String or null.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        when (type) {
            0 -> {
                val groupName = obj as String?
                EventBus.getDefault().post(
                    TextChangedEvent(
                        value = s.toString(),
                        group = groupName ?: "",
                        param = responseValue as String?
                    )
                )
            }
        }
    }

    override fun afterTextChanged(editable: Editable?) {
        // For any non-zero type, obj must be a Ref.BooleanRef and responseValue a TextView,
        // otherwise the casts throw.
        when (type) {
            0 -> {
            }
            else -> {
                (obj as Ref.BooleanRef).element = true
                // A 1 ms linear 0..1 animation hands the TextView to TextViewUpdateListener.
                val animator = ValueAnimator.ofFloat(0f, 1f)
                animator.duration = 1
                animator.interpolator = LinearInterpolator()
                animator.addUpdateListener(TextViewUpdateListener(responseValue as TextView, 0))
                animator.start()
            }
        }
    }
}
