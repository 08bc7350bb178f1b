package form

import android.widget.FrameLayout
import app.page.Block

/** A form's block and the layout it is drawn in, which UiTask(1) draws again. */
class FormConfig(@JvmField val component: Block, @JvmField val layout: FrameLayout)
