// Short names buildGlideRegistry (app.helpers.AppUtils) uses for Glide's own classes, pointed at the served Glide's public ones.
package A0

import android.content.Context
import com.bumptech.glide.load.model.MediaStoreFileLoader
import com.bumptech.glide.load.model.stream.MediaStoreVideoThumbLoader

/** Kind 2: media store video thumbnails; kind 1: media store files. */
fun q_2(context: Context, kind: Int): Any =
    if (kind == 2) MediaStoreVideoThumbLoader.Factory(context) else MediaStoreFileLoader.Factory(context)
