// Short names buildGlideRegistry (app.helpers.AppUtils) uses for Glide's own classes, pointed at the served Glide's public ones.
package Y0

import com.bumptech.glide.load.resource.bitmap.UnitBitmapDecoder
import com.bumptech.glide.load.resource.drawable.UnitDrawableDecoder
import com.bumptech.glide.load.resource.file.FileDecoder

/** Decoders that hand the data on as it is: kind 1 bitmaps, 2 drawables, 3 files. */
fun d_2(kind: Int): Any = when (kind) {
    1 -> UnitBitmapDecoder()
    2 -> UnitDrawableDecoder()
    else -> FileDecoder()
}
