// Short names buildGlideRegistry (app.helpers.AppUtils) uses for Glide's own classes, pointed at the served Glide's public ones.
package A2

import android.content.ContentResolver
import android.content.res.AssetManager
import android.content.res.Resources
import com.bumptech.glide.load.model.AssetUriLoader
import com.bumptech.glide.load.model.ResourceLoader
import com.bumptech.glide.load.model.UriLoader

fun o_2(resources: Resources, kind: Int) = ResourceLoader.AssetFileDescriptorFactory(resources)
fun o_2(assets: AssetManager, kind: Int) = AssetUriLoader.StreamFactory(assets)
fun o_2(resolver: ContentResolver, kind: Int) = UriLoader.StreamFactory(resolver)
