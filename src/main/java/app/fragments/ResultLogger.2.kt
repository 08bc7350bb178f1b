package app.fragments

import android.location.Location
import app.logging.Logger
import app.text.ItemHolder
import com.tormenix.previewer.BravoApp
import com.github.dhaval2404.imagepicker.constant.ImageProvider
import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.PurchasesKt

        2 -> {
            val text = (p1 as ItemHolder).label.text
            // True when the second-to-last character is a colon, e.g. "Name: " gives true and
            // "Name:" gives false; null or shorter text gives false.
            text != null && text.length >= 2 && text[text.length - 2] == ':'
        }
        5 -> {
            val current = (p1 as Offerings).current
            // Packages are replaced only when a current offering has at least one; otherwise the
            // previous BravoApp.packages stays.
            if (current != null) {
                val availablePackages = current.availablePackages
                if (availablePackages.isNotEmpty()) {
                    BravoApp.packages = availablePackages
                }
            }
            Unit
        }
        7 -> {
            PurchasesKt.a(p1 as PurchasesError)
        }
        else -> {
            val provider = p1 as ImageProvider
            Logger.info("Selected ImageProvider: %s", provider.name)
            Unit
        }
