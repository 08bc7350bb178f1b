package app.helpers

import com.bumptech.glide.Glide
import com.bumptech.glide.GlideContext
import com.bumptech.glide.GlideExperiments
import com.bumptech.glide.Registry
import com.bumptech.glide.load.Encoder
import com.bumptech.glide.load.ImageHeaderParser
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.ResourceEncoder
import com.bumptech.glide.load.data.DataRewinder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.resource.bitmap.BitmapDrawableEncoder
import com.bumptech.glide.load.resource.bitmap.BitmapEncoder
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import com.bumptech.glide.provider.ImageHeaderParserRegistry

// Glide's members under the short names buildGlideRegistry calls them by.
private fun Any.field(owner: Class<*>, name: String): Any? = owner.getDeclaredField(name).apply { isAccessible = true }.get(this)

fun Resource<*>.b(): Any = get()
val Glide.a: BitmapPool get() = bitmapPool
val Glide.d get() = arrayPool
val Glide.c get() = field(Glide::class.java, "glideContext") as GlideContext
val GlideContext.h: GlideExperiments get() = experiments
val GlideExperiments.b get() = field(GlideExperiments::class.java, "experiments")
val Registry.g get() = field(Registry::class.java, "imageHeaderParserRegistry") as ImageHeaderParserRegistry
@Suppress("UNCHECKED_CAST")
val ImageHeaderParserRegistry.a get() = field(ImageHeaderParserRegistry::class.java, "parsers") as MutableList<ImageHeaderParser>
fun Registry.e(): List<ImageHeaderParser> = imageHeaderParsers
@Suppress("UNCHECKED_CAST")
fun Registry.a(model: Class<*>, data: Class<*>, factory: Any) = append(model as Class<Any>, data as Class<Any>, factory as ModelLoaderFactory<Any, Any>)
@Suppress("UNCHECKED_CAST")
fun Registry.b(data: Class<*>, encoder: Any) = append(data as Class<Any>, encoder as Encoder<Any>)
@Suppress("UNCHECKED_CAST")
fun Registry.c(resource: Class<*>, encoder: Any) = append(resource as Class<Any>, encoder as ResourceEncoder<Any>)
@Suppress("UNCHECKED_CAST")
fun Registry.d(bucket: String, data: Class<*>, resource: Class<*>, decoder: Any) = append(bucket, data as Class<Any>, resource as Class<Any>, decoder as ResourceDecoder<Any, Any>)
fun Registry.h(factory: Any) = register(factory as DataRewinder.Factory<*>)
@Suppress("UNCHECKED_CAST")
fun Registry.i(resource: Class<*>, transcode: Class<*>, transcoder: Any) = register(resource as Class<Any>, transcode as Class<Any>, transcoder as ResourceTranscoder<Any, Any>)

/** Kind 22: the BitmapDrawable encoder; kind 27: the animated-image decoders' inputs (header parsers, array pool). */
object i {
    fun c(kind: Int, a: Any, b: Any): Any = if (kind == 22) BitmapDrawableEncoder(a as BitmapPool, b as BitmapEncoder) else a to b
}
