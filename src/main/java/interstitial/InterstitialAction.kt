package interstitial

/** An interstitial request a MapSupport subclass handles (handleRequest). */
interface InterstitialAction
