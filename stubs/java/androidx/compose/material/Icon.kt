// Stand-in for Compose UI (androidx.compose ui/foundation/material/animation are not served as a whole): texts as TextViews, icons as ImageViews
// with their content description, icon buttons as clickable frames.
@file:JvmName("IconKt")

package androidx.compose.material

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.foundation.text.selection.LocalTextSelectable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.ViewNode
import androidx.compose.ui.unit.TextUnit

/**
 * A zero tint leaves the image untinted, while Compose's Icon tints with the current content
 * colour by default.
 */
@JvmName("Icon_ww6aTOc")
@Composable
fun Icon(imageVector: ImageVector, contentDescription: String?, modifier: Modifier = Modifier, tint: Long = 0L) =
    ViewNode({ ImageView(it) }, {
        this.contentDescription = contentDescription
        tag = imageVector.name
        if (tint != 0L) setColorFilter(tint.toInt()) else clearColorFilter()
    })

@Composable
fun Text(text: String, modifier: Modifier = Modifier, fontSize: TextUnit = TextUnit.Unspecified) {
    val selectable = LocalTextSelectable.current
    ViewNode({ TextView(it) }, {
        this.text = text
        if (fontSize.value > 0) textSize = fontSize.value
        setTextIsSelectable(selectable)
    })
}

@Composable
fun IconButton(onClick: () -> Unit, modifier: Modifier = Modifier, content: @Composable () -> Unit) =
    ViewNode({ FrameLayout(it) }, { setOnClickListener { onClick() } }, content)
