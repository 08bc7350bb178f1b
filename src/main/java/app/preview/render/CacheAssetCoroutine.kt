package app.preview.render

import app.support2.downloadToFile
import logging.Logger3
import app.page.FontFile

/**
 * Asynchronous asset caching coroutine.
 *
 * @property component Component containing the remote asset URL
 */
class CacheAssetCoroutine(private val component: FontFile) {
    /**
     * Execute the asset caching procedure.
     */
    fun run() {
        val result = downloadToFile(component)
        // The result is compared with true, so false and null both count as failure. cached is set
        // only on success.
        if (result == true) {
            Logger3.debug("COMPONENT CACHING: SUCCESS! URL = %s", component.url)
            component.cached = true
        } else {
            Logger3.debug("COMPONENT CACHING: Error caching asset: %s", component.url)
        }
    }
}
