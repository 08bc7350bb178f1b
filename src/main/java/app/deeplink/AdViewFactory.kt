/*
 * Builds a banner ad view for a page component. It places the view using the component style and
 * screen size, picks an anchored adaptive banner size, chooses the ad unit, starts loading and
 * attaches a logging listener. Any exception during setup yields an empty plain View instead.
 */
package app.deeplink

import identity.AppIdentity
import logging.Logger
import app.page.AdConfig
import app.page.ComponentStyle
import app.preview.render.layoutView
import android.content.Context
import android.view.View
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

object AdViewFactory {
    fun createAdView(
        context: Context?,
        ads: AdConfig?,
        style: ComponentStyle,
        screenW: Int,
        screenH: Int,
    ): View {
        try {
            val adView = AdView(context!!)

            adView.layoutView(style, screenW, screenH)

            // Adaptive banner sizes take the width in density-independent pixels, so the pixel
            // width is divided by density: for example, 1080 px at density 2.75 gives 392 dp after
            // truncation.
            val adWidth = (screenW / context.resources.displayMetrics.density).toInt()
            val adSize: AdSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
            adView.setAdSize(adSize)

            // These build IDs always get the sample banner ad unit
            val adId =
                if (AppIdentity.getAppId() == "01GCC50GHJKH8J3WQ9V08RESK9" ||
                    AppIdentity.getAppId() == "01GCREC1DS8MWEAXAJ4WR1HD0B"
                ) {
                    "ca-app-pub-3940256099942544/6300978111"
                } else {
                    // Other builds use the configured adUnitId, falling back to the same fixed ID
                    // when either the config or its adUnitId is null.
                    var adUnit = "ca-app-pub-3940256099942544/6300978111"
                    ads?.let {
                        adUnit = ads.adUnitId ?: "ca-app-pub-3940256099942544/6300978111"
                    }
                    adUnit
                }

            adView.setAdUnitId(adId)

            // Create an ad request.
            val adRequest = AdRequest.Builder().build()

            adView.loadAd(adRequest)

            adView.adListener = LoggingAdListener()

            return adView
        } catch (ex: java.lang.Exception) {
            Logger.error("Exception building adView: %s", ex.localizedMessage)
            return View(context!!)
        }
    }
}
