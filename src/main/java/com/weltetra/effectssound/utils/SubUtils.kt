/*
 * Checks Play Billing purchases and stores the resulting access status in shared preferences.
 * queryPurchasesAsync gathers subscription and in-app purchases, then a background coroutine keeps
 * those that are purchased and pass isSignatureValid, restarts MainActivity and maps each product
 * id to a status. launchBillingFlow only starts checkout for a given SkuDetails.
 */
package com.weltetra.effectssound.utils

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.weltetra.effectssound.activities.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object SubUtils {
    /**
     * Both product ids are read once, when SubUtils is first accessed.
     */
    val KEY_FREE: String =
        RemoteHelper.getInstance().config.getString("free_key_new")
    val BUY_ONE_TIME: String =
        RemoteHelper.getInstance().config.getString("buy_one")

    /**
     * The purchase's raw JSON is checked against its signature using the embedded public key.
     */
    fun isSignatureValid(purchase: Purchase): Boolean {
        return Security.verifyPurchase(
            Security.BASE_64_ENCODED_PUBLIC_KEY,
            purchase.originalJson, purchase.signature
        )
    }

    fun launchBillingFlow(
        playStoreBillingClient: BillingClient,
        activity: Activity,
        skuDetails: SkuDetails
    ) {
        val purchaseParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()
        playStoreBillingClient.launchBillingFlow(activity, purchaseParams)
    }

    fun queryPurchasesAsync(activity: Activity, playStoreBillingClient: BillingClient) {
        // The set merges both queries, and a null result or list skips that type.
        val purchases = mutableSetOf<Purchase>()
        val subscriptionResult =
            playStoreBillingClient.queryPurchases(BillingClient.SkuType.SUBS)
        subscriptionResult?.purchasesList?.apply { purchases.addAll(this) }
        val inAppResult = playStoreBillingClient.queryPurchases(BillingClient.SkuType.INAPP)
        inAppResult?.purchasesList?.apply { purchases.addAll(this) }
        // Store the subscription status for each known purchase off the main thread
        CoroutineScope(Job() + Dispatchers.IO).launch {
            // Every purchase writes the same "Sub_STATUS" key, so the value kept comes from the
            // last purchase iterated; an empty set writes nothing.
            purchases.forEach { purchase ->
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && isSignatureValid(purchase)) {
                    Log.e("Bill", "queryPurchasesAsync")
                    activity.finish()
                    activity.startActivity(Intent(activity, MainActivity::class.java))
                    val productId = purchase.sku
                    // A verified purchase matching neither id still restarts MainActivity but
                    // leaves the stored status unchanged.
                    if (productId == KEY_FREE) {
                        ShareUtils.putStringValue("Sub_STATUS", "Sub_TRIAL", activity)
                        Log.e("Bill", "KEY_FREE")
                    } else if (productId == BUY_ONE_TIME) {
                        ShareUtils.putStringValue("Sub_STATUS", "Sub_PAID", activity)
                        Log.e("Bill", "BUY_ONE_TIME")
                    }
                } else {
                    ShareUtils.putStringValue("Sub_STATUS", "Sub_NOT", activity)
                }
            }
        }
    }
}
