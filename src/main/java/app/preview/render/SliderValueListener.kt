/*
 * Copies the slider value into the component's sliderValue for user-driven changes only, so
 * programmatic value changes are ignored.
 */
package app.preview.render

import app.page.Component
import com.google.android.material.slider.Slider

class SliderValueListener(private val item: Component) :
    Slider.OnChangeListener {
    override fun onValueChange(
        slider: Slider,
        value: Float,
        fromUser: Boolean
    ) {
        if (fromUser) {
            item.sliderValue = value
        }
    }
}
