package loaders

import android.content.res.Resources
import android.net.Uri
import androidx.core.util.Pools
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.UnitModelLoader

/** A Glide model loader ([ModelLoader]) as the app's factories build it. */
interface Loader : ModelLoader<Any?, Any?>
/** Glide's registry of model loader factories. */
abstract class LoaderRegistry(pool: Pools.Pool<List<Throwable>>) : com.bumptech.glide.load.model.MultiModelLoaderFactory(pool)
@Suppress("UNCHECKED_CAST")
class LoaderOf(loader: ModelLoader<*, *>) : Loader, ModelLoader<Any?, Any?> by (loader as ModelLoader<Any?, Any?>)
typealias ModelCache = com.bumptech.glide.load.model.ModelCache<Any?, Any?>
fun <Data> ResourceLoader(resources: Resources, uriLoader: ModelLoader<Uri, Data>): Loader =
    LoaderOf(com.bumptech.glide.load.model.ResourceLoader(resources, uriLoader))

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
fun UriLoader(fetchers: FetcherFactory): Loader = LoaderOf(
    com.bumptech.glide.load.model.UriLoader<Any>(com.bumptech.glide.load.model.UriLoader.LocalUriFetcherFactory { fetchers.buildFetcher(it) as DataFetcher<Any> }))
