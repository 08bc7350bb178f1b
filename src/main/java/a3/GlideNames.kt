// Short names buildGlideRegistry (app.helpers.AppUtils) uses for Glide's own classes, pointed at the served Glide's public ones.
package a3

import android.content.res.AssetFileDescriptor
import com.bumptech.glide.load.model.stream.UrlLoader
import com.bumptech.glide.load.resource.gif.GifDrawableEncoder

/** Kind 21: the AssetFileDescriptor media source (for u0.E_2); 29: the GIF encoder; 19: the URL loader. */
fun a_2(kind: Int): Any = when (kind) {
    21 -> AssetFileDescriptor::class.java
    29 -> GifDrawableEncoder()
    else -> UrlLoader.StreamFactory()
}
