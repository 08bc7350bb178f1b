/*
 * Caches the app's font files one after another, downloading each font that is neither already on
 * disk nor custom, and logging each failed download.
 */
package account

import app.page.AppConfig
import app.support2.getCachedFilePath
import com.tormenix.previewer.activities.BravoActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import scope.TaskScope
import logging.Logger3
import java.io.File

suspend fun cacheFonts(scope: TaskScope, appConfig: AppConfig?, context: BravoActivity) {
        // Returns without doing anything when the config, its app data or the font list is null.
        val appData = appConfig?.appData ?: return
        val fontFiles = appData.fontFiles ?: return

    for (font in fontFiles) {
        val file = File(getCachedFilePath(font))
        if (file.exists() || font.url?.let { it.contains("figma", false) } == true) {
            // Custom fonts (e.g. from Figma) cannot be downloaded
            if (font.url?.let { it.contains("figma", false) } == true) {
                Logger3.log.debug(
                    "ASSETCACHING FONTS: Font is custom (can't  be downloaded): %s",
                    font.url
                )
            }
        } else if (scope.async(
                Dispatchers.IO,
            ) {
                // Each download is awaited before the next font starts, so fonts load one at a
                // time; any result other than true counts as a failure.
                DownloadFontSuspend(font, null).invoke(TaskScope(this), null)
            }.await() != true
        ) {
            Logger3.log.error("Error caching FONTS: Error downloading %s", font.url)
        }
    }
}
