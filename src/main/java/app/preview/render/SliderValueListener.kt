package app.preview.render

import app.page.ActionContext
import com.google.android.material.slider.Slider

class SliderValueListener(private val item: ActionContext) :
    Slider.OnChangeListener {
    override fun onValueChange(
        slider: Slider,
        value: Float,
        fromUser: Boolean
    ) {
        // Only user changes are stored; programmatic value changes leave sliderValue untouched.
        if (fromUser) {
            item.sliderValue = value
        }
    }
}
