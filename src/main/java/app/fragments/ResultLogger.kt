/*
 * Packs several unrelated callbacks into one function object chosen by kind: location and error
 * logging, a label test, storing RevenueCat packages, byte-to-hex formatting, a null test and
 * logging the chosen image provider. Each branch casts its argument to the type it expects, so a
 * kind paired with the wrong argument throws ClassCastException.
 */
package app.fragments

import android.location.Location
import app.logging.Logger
import app.text.ItemHolder
import com.tormenix.previewer.BravoApp
import com.github.dhaval2404.imagepicker.constant.ImageProvider
import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.Purchases

/**
 * Single callback class whose behaviour is selected by [kind]; most branches
 * log the value they receive.
 */
class ResultLogger(
    val kind: Int,
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            Logger.info("Location obtained: %s", p1 as Location?)
            Unit
        }
        1 -> {
            Logger.info("Location obtained: %s", p1 as Location?)
            Unit
        }
        2 -> {
            // True when the label's next-to-last character is a colon. For example, "Ab:c" has
            // length 4 and ':' at index 2. Null or one-character text gives false.
            val text = (p1 as ItemHolder).label.text
            text != null && text.length >= 2 && text[text.length - 2] == ':'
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
        5 -> {
            val current = (p1 as Offerings).current
            // BravoApp.packages is replaced only by a non-empty list, so an offering without
            // packages keeps the earlier value.
            if (current != null) {
                val availablePackages = current.availablePackages
                if (availablePackages.isNotEmpty()) {
                    BravoApp.packages = availablePackages
                }
            }
            Unit
        }
        6 -> {
            // Formats one byte as two lowercase hex digits; for example, 10 becomes "0a".
            val value = p1 as Byte
            "%02x".format(value)
        }
        7 -> {
            Purchases.logHandler.e("[Purchases]", (p1 as PurchasesError).toString(), null)
        }
        8 -> {
            p1 == null
        }
        9 -> {
            Logger.info("Location obtained: %s", p1 as Location)
            Unit
        }
        else -> {
            val provider = p1 as ImageProvider
            Logger.info("Selected ImageProvider: %s", provider.name)
            Unit
        }
    }
}
