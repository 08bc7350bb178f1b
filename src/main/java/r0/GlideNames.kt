// Short names buildGlideRegistry (app.helpers.AppUtils) uses for Glide's own classes, pointed at the served Glide's public ones.
package r0

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import com.bumptech.glide.load.model.*
import com.bumptech.glide.load.resource.transcode.BitmapDrawableTranscoder
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import java.io.InputStream

typealias h = GlideUrl

/** [b]: the loader that hands a model on as it is. */
object C_2 {
    @JvmField val b: ModelLoaderFactory<Any, Any> = UnitModelLoader.Factory.getInstance()
}

/** Glide's no-argument pieces by kind. */
fun C_2(kind: Int): Any = when (kind) {
    5 -> ByteBufferEncoder()
    6 -> ByteBufferFileLoader.Factory()
    9 -> FileLoader.StreamFactory()
    8 -> FileLoader.FileDescriptorFactory()
    12 -> StringLoader.StreamFactory()
    11 -> StringLoader.FileDescriptorFactory()
    10 -> StringLoader.AssetFileDescriptorFactory()
    13 -> UrlUriLoader.StreamFactory()
    2 -> ByteArrayLoader.ByteBufferFactory()
    else -> ByteArrayLoader.StreamFactory()
}

/** The file loader factory [factory] already is. */
fun g(factory: Any): Any = factory as FileLoader.Factory<*>

/** Resource ids as streams, and bitmaps as BitmapDrawables, for [resources]. */
class A_2(resources: Resources) : ModelLoaderFactory<Int, InputStream> by ResourceLoader.StreamFactory(resources),
    ResourceTranscoder<Bitmap, BitmapDrawable> by BitmapDrawableTranscoder(resources)
