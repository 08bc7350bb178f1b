// Short names buildGlideRegistry (app.helpers.AppUtils) uses for Glide's own classes, pointed at the served Glide's public ones.
package c1

import android.content.Context
import com.bumptech.glide.load.model.DirectResourceLoader
import com.bumptech.glide.load.model.ResourceUriLoader

/** Kind 1: drawables for resource ids; kind 2: file descriptors for resource Uris. */
fun j(context: Context, kind: Int): Any =
    if (kind == 1) DirectResourceLoader.drawableFactory(context) else ResourceUriLoader.newAssetFileDescriptorFactory(context)
