package account

import app.page.AppConfig
import app.support2.AppUtils
import app.text.StringUtils
import com.tormenix.previewer.activities.InitActivity
import coroutines.CoroutineLauncher
import coroutines.DispatcherPool
import coroutines.TaskScope
import logging.Logger3
import java.io.File

/**
 * Returns early when there is no font config or file list. Fonts already cached, or whose source
 * mentions "figma", are skipped.
 */
suspend fun cacheFonts(scope: TaskScope, appConfig: AppConfig?, context: InitActivity) {
        val fontConfig = appConfig?.fontConfig ?: return
        val listOfFont = fontConfig.files ?: return

    // Downloads run one at a time, each awaited before the next; a failure is logged and the loop
    // continues.
    for (font in listOfFont) {
        val file = File(AppUtils.getCachedFilePath(font))
        if (file.exists() || font.source?.let { StringUtils.contains(it, "figma", false) } == true) {
            // Custom fonts (e.g. from Figma) cannot be downloaded
            if (font.source?.let { StringUtils.contains(it, "figma", false) } == true) {
                Logger3.log.debug(
                    "ASSETCACHING FONTS: Font is custom (can't  be downloaded): %s",
                    font.source
                )
            }
        } else if (CoroutineLauncher.startAsync(
                scope,
                DispatcherPool.io,
                downloadFontCoroutine(font, null),
                2
            ).awaitResult() != true
        ) {
            Logger3.log.error("Error caching FONTS: Error downloading %s", font.source)
        }
    }
}
