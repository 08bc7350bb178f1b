// Short names buildGlideRegistry (app.helpers.AppUtils) uses for Glide's own classes, pointed at the served Glide's public ones.
package w1

import android.content.ContentResolver
import android.content.res.AssetManager
import com.bumptech.glide.load.model.AssetUriLoader
import com.bumptech.glide.load.model.UriLoader

fun i_2(assets: AssetManager, kind: Int) = AssetUriLoader.FileDescriptorFactory(assets)
fun i_2(resolver: ContentResolver, kind: Int) = UriLoader.FileDescriptorFactory(resolver)
