/*
 * Only logs banner load failures and leaves every other ad event to the AdListener defaults.
 */
package app.deeplink

import logging.Logger
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

class LoggingAdListener : AdListener() {
    override fun onAdFailedToLoad(adError: LoadAdError) {
        Logger.error("Ad failed to load: %s", adError)
    }
}
