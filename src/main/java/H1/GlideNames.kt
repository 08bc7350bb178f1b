// Short names buildGlideRegistry (app.helpers.AppUtils) uses for Glide's own classes, pointed at the served Glide's public ones.
package H1

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.load.model.DirectResourceLoader
import com.bumptech.glide.module.AppGlideModule
import util.CommonUtils

/** The app's Glide module: [R] adds its own components to a registry; [b0] reads a colour. */
abstract class a_2 : AppGlideModule() {
    fun R(context: Context, glide: Glide, registry: Registry) = registerComponents(context, glide, registry)

    companion object {
        @JvmStatic fun b0(color: String): Int = CommonUtils.parseColor(color)
    }
}

fun b_2(context: Context) = DirectResourceLoader.assetFileDescriptorFactory(context)
