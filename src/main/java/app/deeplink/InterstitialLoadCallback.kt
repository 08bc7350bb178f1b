/*
 * Handles the result of loading an interstitial ad. On success it stores the ad in the shared
 * holder, attaches a FullScreenAdCallback sharing the same holder, activity and action, and shows
 * the ad at once. On failure it clears the holder and goes straight on to the pending navigation.
 */
package app.deeplink

import app.action.NavigateAction
import app.action.InterstitialAction
import logging.Logger
import com.tormenix.previewer.activities.BravoActivity
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import kotlin.jvm.internal.Ref

class InterstitialLoadCallback(
    private val adHolder: Ref.ObjectRef<InterstitialAd?>,
    private val activity: BravoActivity,
    private val next: InterstitialAction,
) : InterstitialAdLoadCallback() {
    override fun onAdFailedToLoad(adError: LoadAdError) {
        Logger.error("Admob ad failed to load: %s", adError)
        adHolder.element = null

        // A load failure skips only the ad, not the navigation; a pending action that is not a
        // NavigateAction ends here.
        DeepLinkHandler.handleNavigationEvent(activity, next.pendingAction as? NavigateAction ?: return)
    }

    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        Logger.info("Ad was loaded.")
        adHolder.element = interstitialAd

        // The callback is attached before show, so that dismissal or a show failure resumes the
        // pending NavigateAction.
        interstitialAd.fullScreenContentCallback = FullScreenAdCallback(adHolder, activity, next)

        if (adHolder.element != null) {
            adHolder.element?.show(activity)
        }
    }
}
