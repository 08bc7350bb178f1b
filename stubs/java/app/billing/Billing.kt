// Stand-in for the store behind RevenueCat (Google Play Billing: not served / store unreachable).
// RevenueCat's served package can't buy, restore or log in without it, so this answers as the store
// would for a user who paid for nothing: a purchase is cancelled, and customer info holds no active
// entitlement (unpaid). Only a test's own call to setPaid makes a product paid.
package app.billing

import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.EntitlementInfo
import com.revenuecat.purchases.EntitlementInfos
import com.revenuecat.purchases.OwnershipType
import com.revenuecat.purchases.PeriodType
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.PurchasesErrorCode
import com.revenuecat.purchases.Store
import com.revenuecat.purchases.interfaces.LogInCallback
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback
import java.util.Date
import org.json.JSONObject

object Billing {
    // entitlement -> the product that unlocks it, for products a test set paid
    private val paid = HashMap<String, String>()
    private var userId = "\$RCAnonymousID:standin"

    /** Test hook: marks [productId] bought, unlocking [entitlement]. */
    @JvmStatic fun setPaid(entitlement: String, productId: String) { paid[entitlement] = productId }

    @JvmStatic fun getCustomerInfo(callback: ReceiveCustomerInfoCallback) = callback.onReceived(customerInfo())

    /** Buys [productId]: the store can't be reached, so it is cancelled unless a test set it paid. */
    @JvmStatic fun purchase(productId: String?, callback: ReceiveCustomerInfoCallback) =
        if (productId != null && productId in paid.values) callback.onReceived(customerInfo())
        else callback.onError(PurchasesError(PurchasesErrorCode.PurchaseCancelledError, "store unreachable: $productId not bought"))

    @JvmStatic fun restorePurchases(callback: ReceiveCustomerInfoCallback) = getCustomerInfo(callback)

    /**
     * Reports created as false for every user, while RevenueCat's logIn gives true when it has
     * just made a new app user.
     */
    @JvmStatic fun logIn(appUserId: String, callback: LogInCallback) { userId = appUserId; callback.onReceived(customerInfo(), false) }

    /**
     * Goes back to the anonymous id even when already anonymous, while RevenueCat's logOut then
     * fails with LogOutWithAnonymousUserError.
     */
    @JvmStatic fun logOut(callback: ReceiveCustomerInfoCallback) { userId = "\$RCAnonymousID:standin"; callback.onReceived(customerInfo()) }

    private fun customerInfo(): CustomerInfo {
        val now = Date()
        val entitlements = paid.mapValues { (id, product) ->
            EntitlementInfo(id, true, false, PeriodType.NORMAL, now, now, null, Store.PLAY_STORE, product, null, false, null, null,
                OwnershipType.PURCHASED, JSONObject())
        }
        return CustomerInfo(EntitlementInfos(entitlements), emptyMap(), paid.values.associateWith { now }, now, 3, now, userId, null, now,
            JSONObject().put("subscriber", JSONObject()))
    }
}
