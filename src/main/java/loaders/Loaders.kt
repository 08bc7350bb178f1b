package loaders

import android.net.Uri
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.UnitModelLoader

typealias Loader = ModelLoader<*, *>
typealias LoaderRegistry = com.bumptech.glide.load.model.MultiModelLoaderFactory
typealias ModelCache = com.bumptech.glide.load.model.ModelCache<Any?, Any?>
typealias ResourceLoader<Data> = com.bumptech.glide.load.model.ResourceLoader<Data>

/** Builds a model [Loader], taking others it needs from the [registry]. */
interface LoaderFactory {
    fun build(registry: LoaderRegistry): Loader
}

/** Makes the fetcher of a content/file URI. */
interface FetcherFactory {
    fun buildFetcher(uri: Uri): DataFetcher<*>
}

object DefaultFactory {
    @JvmField val INSTANCE: UnitModelLoader<Uri> = UnitModelLoader.getInstance()
}

/** Glide's loader of content/file URIs, fetching through [fetchers]. */
@Suppress("UNCHECKED_CAST")
fun UriLoader(fetchers: FetcherFactory): Loader =
    com.bumptech.glide.load.model.UriLoader<Any>(com.bumptech.glide.load.model.UriLoader.LocalUriFetcherFactory { fetchers.buildFetcher(it) as DataFetcher<Any> })
