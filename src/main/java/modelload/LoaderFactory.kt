/*
 * Declares how Glide model loaders are built from Glide's multi-model factory and how they obtain
 * data fetchers for asset paths and for content or file URIs. It also declares two loaders that
 * keep their source and fetchers as given.
 */
package modelload

import android.content.res.AssetManager
import android.net.Uri
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.MultiModelLoaderFactory

/** A model loader built for an image request. */
interface Loader

/** Builds a model [Loader], taking others it needs from the [factory]. */
interface LoaderFactory {
    fun buildLoader(factory: MultiModelLoaderFactory): Loader
}

/** Makes the fetcher of an asset path. */
interface AssetFetcherSource {
    fun createAssetFetcher(assetManager: AssetManager, assetPath: String): DataFetcher<*>
}

/** Makes the fetcher of a content/file URI. */
interface UriFetcherSource {
    fun createUriFetcher(uri: Uri): DataFetcher<*>
}

/** Loads from [source] (assets or resources), through [fetchers] (asset fetchers or a URI loader). */
class AssetOrResourceLoader(val source: Any?, val fetchers: Any?) : Loader

/** Loads content/file URIs through [fetchers]. */
class UriSchemeLoader(val fetchers: UriFetcherSource) : Loader
