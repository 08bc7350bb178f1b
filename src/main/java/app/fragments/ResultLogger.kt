package app.fragments

import android.location.Location
import logging.Logger3 as Logger
import com.tormenix.previewer.BravoApp
import com.revenuecat.purchases.PurchasesError

/**
 * Single callback class whose behaviour is selected by [kind]; most branches
 * log the value they receive.
 */
class ResultLogger(
    val kind: Int,
) : (Any?) -> Any? {

    /**
     * Branches 0, 1 and 9 log the same message, but 9 casts to a non-null Location, so null throws
     * there while 0 and 1 log null.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            Logger.info("Location obtained: %s", p1 as Location?)
            Unit
        }
        1 -> {
            Logger.info("Location obtained: %s", p1 as Location?)
            Unit
        }
        3 -> {
            Logger.error("Error getting location from fusedLocationProviderClient: %s", (p1 as Exception).localizedMessage)
            Unit
        }
        4 -> {
            val err = p1 as PurchasesError
            Logger.error("revenuecat error-> %s (%s)", err.message, err.underlyingErrorMessage)
            Unit
        }
        6 -> {
            // Two lowercase hex digits; a negative Byte is shown unsigned, e.g. -1 gives "ff".
            val value = p1 as Byte
            "%02x".format(value)
        }
        8 -> {
            p1 == null
        }
        9 -> {
            Logger.info("Location obtained: %s", p1 as Location)
            Unit
        }
        // kinds 2, 5, 7 and the image provider kind wait in ResultLogger.2
        else -> throw IllegalArgumentException("kind $kind")
    }
}
