/*
 * Reacts to an interstitial ad's full-screen lifecycle. Click, impression and show events are only
 * logged. Dismissal and show failure both clear the shared ad holder and then continue to the
 * navigation the ad interrupted.
 */
package app.deeplink

import app.action.NavigateAction
import app.action.InterstitialAction
import logging.Logger
import com.tormenix.previewer.activities.BravoActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import kotlin.jvm.internal.Ref

class FullScreenAdCallback(
    private val adHolder: Ref.ObjectRef<InterstitialAd?>,
    private val activity: BravoActivity,
    private val next: InterstitialAction,
) : FullScreenContentCallback() {
    override fun onAdClicked() {
        Logger.info("Ad was clicked.")
    }

    override fun onAdDismissedFullScreenContent() {
        Logger.info("Ad dismissed fullscreen content.")
        // This clears the same holder that InterstitialLoadCallback filled when the ad loaded.
        adHolder.element = null

        // Navigation happens only when the pending action is a NavigateAction; any other type, or
        // null, returns here.
        DeepLinkHandler.handleNavigationEvent(activity, next.pendingAction as? NavigateAction ?: return)
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        Logger.error("Ad failed to show fullscreen content: %s", adError)
        adHolder.element = null

        // This follows the same path as dismissal, so an ad that cannot be shown still lets the
        // navigation go ahead.
        DeepLinkHandler.handleNavigationEvent(activity, next.pendingAction as? NavigateAction ?: return)
    }

    override fun onAdImpression() {
        Logger.info("Ad recorded an impression.")
    }

    override fun onAdShowedFullScreenContent() {
        Logger.info("Ad showed fullscreen content.")
    }
}
