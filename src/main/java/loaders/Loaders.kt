package loaders

import android.content.res.Resources
import android.net.Uri
import androidx.core.util.Pools
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.load.model.UnitModelLoader

typealias ModelCache = com.bumptech.glide.load.model.ModelCache<Any?, Any?>

/** A Glide model loader a [LoaderFactory] builds. */
interface Loader

/** Glide's registry of model loaders, which factories take the loaders they wrap from. */
open class LoaderRegistry(pool: Pools.Pool<List<Throwable>>) : MultiModelLoaderFactory(pool)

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

/** Glide's loader of resource ids, loading each as its android.resource:// URI through [uriLoader]. */
class ResourceLoader<Data>(resources: Resources, uriLoader: ModelLoader<Uri, Data>) :
    com.bumptech.glide.load.model.ResourceLoader<Data>(resources, uriLoader), Loader

/** Glide's loader of content/file URIs, fetching through [fetchers]. */
@Suppress("UNCHECKED_CAST")
class UriLoader(fetchers: FetcherFactory) :
    com.bumptech.glide.load.model.UriLoader<Any>(LocalUriFetcherFactory { fetchers.buildFetcher(it) as DataFetcher<Any> }), Loader
