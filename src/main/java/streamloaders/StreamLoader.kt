package streamloaders

import app.support3.MultiHandler
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelCache
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader
import loaders.Loader

/** Glide's loader of URL streams ([HttpGlideUrlLoader]), caching URLs in the [handler]'s model cache (MultiHandler(26)). */
@Suppress("UNCHECKED_CAST")
class StreamLoader(handler: MultiHandler) : HttpGlideUrlLoader(handler.payload as ModelCache<GlideUrl, GlideUrl>), Loader
