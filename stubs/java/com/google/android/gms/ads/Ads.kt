// Stand-in for Google Mobile Ads (play-services-ads: not served, and an ad service): the members the app calls.
// No ad network can be reached, so a banner shows a plain placeholder, and an interstitial "loads" at once and
// shows a placeholder dialog; dismissing that dialog reports the ad dismissed, as the real SDK does.
package com.google.android.gms.ads

import android.content.Context
import android.widget.TextView

class AdRequest private constructor() {
    class Builder { fun build() = AdRequest() }
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        /**
         * The height is always 50 here, whatever the width; the SDK derives an adaptive banner's
         * height from the device and the width.
         */
        @JvmStatic fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) = AdSize(width, 50)
    }
}

open class AdError(val code: Int, val message: String, val domain: String) {
    override fun toString() = "AdError($code, $message, $domain)"
}

class LoadAdError(code: Int, message: String, domain: String) : AdError(code, message, domain)

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}

abstract class FullScreenContentCallback {
    open fun onAdClicked() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdImpression() {}
    open fun onAdShowedFullScreenContent() {}
}

/** A banner: shows a placeholder text in place of an ad. */
class AdView(context: Context) : TextView(context) {
    var adListener: AdListener? = null
    private var size: AdSize? = null
    private var unitId: String? = null

    fun setAdSize(adSize: AdSize) { size = adSize }
    fun setAdUnitId(adUnitId: String) { unitId = adUnitId }

    fun loadAd(request: AdRequest) {
        text = "Ad"
        post { adListener?.onAdLoaded() }
    }
}
