package app.page

/** A banner ad's settings: its ad unit. */
class AdConfig(val adUnitId: String? = null)
