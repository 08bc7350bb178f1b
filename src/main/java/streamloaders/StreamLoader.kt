package streamloaders

import app.support3.MultiHandler
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelCache
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader
import loaders.Loader
import loaders.LoaderOf

/** Glide's loader of URL streams ([HttpGlideUrlLoader]), caching URLs in the [handler]'s model cache (MultiHandler(26)). */
@Suppress("UNCHECKED_CAST")
class StreamLoader(handler: MultiHandler) : Loader by LoaderOf(HttpGlideUrlLoader(handler.payload as ModelCache<GlideUrl, GlideUrl>))
