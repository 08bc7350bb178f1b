package app.deeplink

import logging.Logger3
import com.tormenix.previewer.BravoApp
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback

/**
 * Callback for a RevenueCat request: type 1 handles a logout result, and any other value handles a
 * customer info fetch.
 */
class CustomerInfoListener(val type: Int) : ReceiveCustomerInfoCallback {

    override fun onError(error: PurchasesError) =
        when (type) {
            1 -> Logger3.instance.error("Error logging out user from RevenueCat: %s", error.message)
            else -> Logger3.instance.error("revenuecat purchasesError-> %s", error.message)
        }

    override fun onReceived(customerInfo: CustomerInfo) {
        when (type) {
            1 -> Logger3.instance.info("User logged out correctly: %s", customerInfo.originalAppUserId)
            else -> {
                // Only active entitlements are added.
                customerInfo.entitlements.active.forEach { (entitlement, purchaseInfo) ->
                    BravoApp.activeEntitlements.add(entitlement)
                    BravoApp.activeProductIds.add(purchaseInfo.productIdentifier)
                }
            }
        }
    }
}
