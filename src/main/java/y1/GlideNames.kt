// Short names buildGlideRegistry (app.helpers.AppUtils) uses for Glide's own classes, pointed at the served Glide's public ones.
package y1

import android.content.Context
import com.bumptech.glide.load.model.DirectResourceLoader
import com.bumptech.glide.load.model.ResourceUriLoader
import com.bumptech.glide.load.model.stream.MediaStoreImageThumbLoader

/** Stream loaders: kind 3 for resource ids, 4 for resource Uris, 5 for media store thumbnails. */
fun k_2(context: Context, kind: Int): Any = when (kind) {
    3 -> DirectResourceLoader.inputStreamFactory(context)
    4 -> ResourceUriLoader.newStreamFactory(context)
    else -> MediaStoreImageThumbLoader.Factory(context)
}
