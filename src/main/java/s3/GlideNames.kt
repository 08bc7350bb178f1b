// Short names buildGlideRegistry (app.helpers.AppUtils) uses for Glide's own classes, pointed at the served Glide's public ones.
package s3

import android.content.ContentResolver
import android.content.res.Resources
import com.bumptech.glide.load.model.ResourceLoader
import com.bumptech.glide.load.model.UriLoader

fun c(resources: Resources, kind: Int) = ResourceLoader.UriFactory(resources)
fun c(resolver: ContentResolver, kind: Int) = UriLoader.AssetFileDescriptorFactory(resolver)
