/*
 * Adapts Glide's built-in model loaders to the app's Loader marker interface. ResourceLoader turns
 * resource ids into android.resource URIs and hands them to a URI loader. UriLoader opens content
 * and file URIs with fetchers made by a FetcherFactory. DefaultFactory exposes Glide's unit
 * loader.
 */
package loaders

import android.content.res.Resources
import android.net.Uri
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.load.model.UnitModelLoader

/** A Glide model loader a [LoaderFactory] builds. */
interface Loader

/** Builds a model [Loader], taking others it needs from the [registry]. */
interface LoaderFactory {
    fun build(registry: MultiModelLoaderFactory): Loader
}

/** Makes the fetcher of a content/file URI. */
interface FetcherFactory {
    fun buildFetcher(uri: Uri): DataFetcher<*>
}

object DefaultFactory {
    /**
     * The unit loader passes each model through as its own data.
     */
    @JvmField val INSTANCE: UnitModelLoader<Uri> = UnitModelLoader.getInstance()
}

/** Glide's loader of resource ids, loading each as its android.resource:// URI through [uriLoader]. */
class ResourceLoader<Data>(resources: Resources, uriLoader: ModelLoader<Uri, Data>) :
    com.bumptech.glide.load.model.ResourceLoader<Data>(resources, uriLoader), Loader

/** Glide's loader of content/file URIs, fetching through [fetchers]. */
@Suppress("UNCHECKED_CAST")
class UriLoader(fetchers: FetcherFactory) :
    com.bumptech.glide.load.model.UriLoader<Any>(LocalUriFetcherFactory { fetchers.buildFetcher(it) as DataFetcher<Any> }), Loader
