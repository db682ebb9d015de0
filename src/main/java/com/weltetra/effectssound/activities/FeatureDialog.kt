/*
 * Sells a subscription trial and a one-time in-app product through Play Billing, records the
 * outcome in shared preferences through ShareUtils and logs analytics events. onCreate builds the
 * billing client and connects it. Once setup reports OK, the two product lists are filled
 * asynchronously and purchases are queried. A tap on the free image launches a billing flow for
 * one of those products. onPurchasesUpdated passes finished purchases to processPurchases, which
 * acknowledges or consumes them and writes the status. A tap only finds a product after the
 * product queries have answered.
 */
package com.weltetra.effectssound.activities

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.google.firebase.analytics.FirebaseAnalytics
import com.weltetra.effectssound.R
import com.weltetra.effectssound.utils.ShareUtils
import com.weltetra.effectssound.utils.SubUtils
import kotlinx.android.synthetic.main.dialog_feature.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class FeatureDialog : AppCompatActivity(), BillingClientStateListener,
    PurchasesUpdatedListener {
    /**
     * Appended to every analytics event name, so "ClickFree" is logged as "ClickFreeBillDFeat".
     */
    val TAG = "BillDFeat"

    /**
     * Rather than retrying the connection, a disconnect sends the user to MainActivity and closes
     * this screen.
     */
    override fun onBillingServiceDisconnected() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onBillingSetupFinished(billingResult: BillingResult?) {
        if (billingResult!!.responseCode == BillingClient.BillingResponseCode.OK) {
            // The lists come back empty and are filled later, when the query callbacks run. The
            // cast holds because querySkuDetailsAsync builds an ArrayList.
            listSubDetails = querySkuDetailsAsync(
                listOf(SubUtils.KEY_FREE),
                BillingClient.SkuType.SUBS
            ) as ArrayList<SkuDetails>
            listInAppDetails = querySkuDetailsAsync(
                listOf(SubUtils.BUY_ONE_TIME),
                BillingClient.SkuType.INAPP
            ) as ArrayList<SkuDetails>

            // This runs only after setup reports OK, so a failed setup leaves both product lists
            // empty.
            SubUtils.queryPurchasesAsync(this, client!!)
        }
    }

    /**
     * A cancel or an error records "Sub_NOT". Any other response code leaves the stored status as
     * it was.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult?, purchases: MutableList<Purchase>?) {
        when (billingResult!!.responseCode) {
            BillingClient.BillingResponseCode.OK -> purchases?.let {
                processPurchases(client!!, it.toSet())
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                ShareUtils.putStringValue("Sub_STATUS", "Sub_NOT", this)
            }
            BillingClient.BillingResponseCode.ERROR -> {
                ShareUtils.putStringValue("Sub_STATUS", "Sub_NOT", this)
            }
        }
    }

    /**
     * Null until onCreate. Every use asserts non-null, so the billing callbacks depend on onCreate
     * having run first.
     */
    private var client: BillingClient? = null
    private var listSubDetails = arrayListOf<SkuDetails>()
    private var listInAppDetails = arrayListOf<SkuDetails>()

    private var analytics: FirebaseAnalytics? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_feature)
        analytics = FirebaseAnalytics.getInstance(this)
        // setListener(this) routes purchase results to onPurchasesUpdated. The readiness check
        // just below always finds a freshly built client not ready, so the connection starts here.
        client = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build()
        if (!client!!.isReady) {
            client!!.startConnection(this)
        }

        txtPolicyDialogFeature.paintFlags = txtPolicyDialogFeature.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        txtPolicyDialogFeature.setOnClickListener {
            try {
                // Names Chrome's launcher component explicitly. If that component cannot be
                // resolved, the catch opens the same page with a plain ACTION_VIEW intent, so the
                // system picks the viewer.
                val intent = Intent(Intent.ACTION_MAIN)
                intent.component = ComponentName.unflattenFromString(
                    "com.android.chrome/com.android.chrome.Main"
                )
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                intent.data = Uri.parse("https://policy.example/privacy")
                startActivity(intent)
            } catch (ex: ActivityNotFoundException) {
                // Chrome is probably not installed
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/privacy"))
                startActivity(intent)
            }
        }

        imgFreeDialogFeature.setOnClickListener {
            // The flag is set true in processPurchases after a trial purchase. Once set, the tap
            // offers the one-time product instead of the subscription. Only index 0 is used, since
            // each list comes from a single-product query.
            if(ShareUtils.getBooleanValue("Is_Sub_FREE",this)) {
                ShareUtils.putEventFirebase(analytics,"ClickFreePaid$TAG")
                SubUtils.launchBillingFlow(
                    activity = this,
                    playStoreBillingClient = client!!,
                    skuDetails = listInAppDetails[0]
                )
            }
            else{
                ShareUtils.putEventFirebase(analytics,"ClickFree$TAG")
                SubUtils.launchBillingFlow(
                    activity = this,
                    playStoreBillingClient = client!!,
                    skuDetails = listSubDetails[0]
                )
            }
        }
    }

    // The returned list is filled asynchronously once the query answers
    private fun querySkuDetailsAsync(skuList: List<String>, skuType: String): List<SkuDetails> {
        // This list is returned before the callback fires. It only gains entries when the response
        // is OK, so any other response leaves it empty.
        val listDetail = arrayListOf<SkuDetails>()
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType(skuType)
            .build()
        client!!.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    if (skuDetailsList.isNotEmpty()) {
                        for (sku in skuDetailsList) {
                            listDetail.add(sku)
                        }
                    }
                }
            }
        }
        return listDetail
    }

    private fun processPurchases(
        playStoreBillingClient: BillingClient,
        purchasesResult: Set<Purchase>
    ) = CoroutineScope(Job() + Dispatchers.IO).launch {
        // Runs in its own IO coroutine scope, which is not bound to the activity's lifecycle.
        val validPurchases = HashSet<Purchase>(purchasesResult.size)
        for (purchase in purchasesResult) {
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                // The user is sent to MainActivity for each purchase in the PURCHASED state, and
                // this happens before the signature check.
                startActivity(Intent(this@FeatureDialog, MainActivity::class.java))
                finish()
                if (SubUtils.isSignatureValid(purchase)) {
                    validPurchases.add(purchase)
                } else {
                    // A purchase that fails the signature check is neither acknowledged nor
                    // consumed, and it writes no status.
                    continue
                }
                when(purchase.sku){
                    SubUtils.KEY_FREE -> {
                        // Only unacknowledged subscriptions are acknowledged, and the callback
                        // ignores the result. The trial flag set below switches the next tap to
                        // the one-time product.
                        if (!purchase.isAcknowledged) {
                            val acknowledgePurchaseParams =
                                AcknowledgePurchaseParams
                                    .newBuilder()
                                    .setPurchaseToken(purchase.purchaseToken)
                                    .build()

                            playStoreBillingClient.acknowledgePurchase(acknowledgePurchaseParams
                            ) { }
                        }
                        ShareUtils.putEventFirebase(analytics,"FreeSuccess$TAG")
                        ShareUtils.putStringValue("Sub_STATUS", "Sub_TRIAL", this@FeatureDialog)
                        ShareUtils.putBooleanValue("Is_Sub_FREE", true, this@FeatureDialog)
                    }
                    SubUtils.BUY_ONE_TIME -> {
                        // Consuming the product lets it be bought again, and the consume result is
                        // ignored.
                        val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                        playStoreBillingClient.consumeAsync(consumeParams){ _, _ -> }
                        // The event name depends on the trial flag as it stood before this
                        // purchase. A false flag logs "PaidSuccessBillDFeat", and a true flag logs
                        // "PaidTrialSuccessBillDFeat".
                        if(!ShareUtils.getBooleanValue("Is_Sub_FREE",this@FeatureDialog)) {
                            ShareUtils.putEventFirebase(
                                analytics,
                                "PaidSuccess$TAG"
                            )
                        }
                        else{
                            ShareUtils.putEventFirebase(
                                analytics,
                                "PaidTrialSuccess$TAG"
                            )
                        }
                        ShareUtils.putStringValue("Sub_STATUS", "Sub_PAID", this@FeatureDialog)
                    }
                }

            }
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        // Leaving with back records "Sub_NOT", and this write happens after finish() has been
        // called.
        ShareUtils.putStringValue("Sub_STATUS", "Sub_NOT", this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the billing connection that onCreate opened.
        client!!.endConnection()
    }
}
