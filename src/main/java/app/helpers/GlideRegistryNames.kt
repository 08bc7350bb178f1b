package app.helpers

import com.bumptech.glide.Glide
import com.bumptech.glide.GlideContext
import com.bumptech.glide.GlideExperiments
import com.bumptech.glide.Registry
import com.bumptech.glide.load.Encoder
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.ResourceEncoder
import com.bumptech.glide.load.data.DataRewinder
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import com.bumptech.glide.provider.ImageHeaderParserRegistry

// Glide's members under the short names buildGlideRegistry calls them by.
private fun Any.field(owner: Class<*>, name: String): Any? = owner.getDeclaredField(name).apply { isAccessible = true }.get(this)

val Glide.c get() = field(Glide::class.java, "glideContext") as GlideContext
val GlideExperiments.b get() = field(GlideExperiments::class.java, "experiments")
val Registry.g get() = field(Registry::class.java, "imageHeaderParserRegistry") as ImageHeaderParserRegistry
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
