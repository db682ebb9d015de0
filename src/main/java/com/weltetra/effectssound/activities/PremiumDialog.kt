/*
 * Shows a premium offer and runs Play Billing purchases from it. onCreate builds the billing
 * client and starts connecting. Once setup succeeds, two product detail lists are requested and
 * existing purchases are queried through SubUtils. The main image button launches the billing flow
 * with the first entry of one list: the one-time product if the "Is_Sub_FREE" flag is already set,
 * otherwise the subscription. Purchase results return through onPurchasesUpdated, which passes
 * them to an IO coroutine that stores status strings through ShareUtils and logs analytics events.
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
import kotlinx.android.synthetic.main.dialog_premium.*

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PremiumDialog : AppCompatActivity(), BillingClientStateListener, PurchasesUpdatedListener {
    /**
     * TAG is appended to every analytics event name sent from here, so "ClickFree" is logged as
     * "ClickFreeBillDPre".
     */
    val TAG = "BillDPre"
    /**
     * Holds subscription details for SubUtils.KEY_FREE and is replaced on each successful setup.
     * The click handler reads only index 0 and does nothing while the list is empty.
     */
    private var listSubDetails = ArrayList<SkuDetails>()
    private var listInAppDetails = ArrayList<SkuDetails>()
    private lateinit var client: BillingClient
    private lateinit var analytics: FirebaseAnalytics
    /**
     * When the billing service disconnects, the activity does not reconnect; it opens MainActivity
     * and closes itself.
     */
    override fun onBillingServiceDisconnected() {
        startActivity(
            Intent(
                this,
                MainActivity::class.java
            )
        )
        this.finish()
    }

    /**
     * Only an OK setup starts the queries. Any other response code leaves both detail lists empty,
     * so the offer button does nothing.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // The cast holds because querySkuDetailsAsync builds an ArrayList. That list is still
            // empty here and fills in later when the query answers.
            listSubDetails =
                querySkuDetailsAsync(listOf(SubUtils.KEY_FREE), BillingClient.SkuType.SUBS) as ArrayList<SkuDetails>
            listInAppDetails =
                querySkuDetailsAsync(listOf(SubUtils.BUY_ONE_TIME), BillingClient.SkuType.INAPP) as ArrayList<SkuDetails>
            SubUtils.queryPurchasesAsync(this, client)
        }
    }

    /**
     * The billing client calls this after a purchase flow. Only OK with a non-null list reaches
     * processPurchases. ERROR and USER_CANCELED store "Sub_NOT" as the status, and any other code
     * changes nothing.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                if (purchases != null)
                    // toSet drops equal Purchase entries, so each one is processed once.
                    processPurchases(client, purchases.toSet())
            }
            BillingClient.BillingResponseCode.ERROR, BillingClient.BillingResponseCode.USER_CANCELED -> {
                ShareUtils.putStringValue("Sub_STATUS", "Sub_NOT", this)
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_premium)
        analytics = FirebaseAnalytics.getInstance(this)
        client =
            BillingClient.newBuilder(this@PremiumDialog).enablePendingPurchases().setListener(this)
                .build()
        // The connection starts only when the client is not ready. Its answer arrives in
        // onBillingSetupFinished or onBillingServiceDisconnected.
        if (!client.isReady) {
            client.startConnection(this)
        }
        // Or-ing the underline flag into the existing paint flags keeps the other flags and makes
        // the policy text look like a link.
        txtPolicyDialog.paintFlags = txtPolicyDialog.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        txtPolicyDialog.setOnClickListener {
            // A fixed browser component is tried first. If it is not installed, startActivity
            // throws ActivityNotFoundException, and the catch opens the same address with a
            // generic ACTION_VIEW intent.
            try {
                val intent = Intent(Intent.ACTION_MAIN)
                intent.component = ComponentName(
                    "com.android.chrome",
                    "com.android.chrome.Main"
                )
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                intent.data =
                    Uri.parse("https://privacy-policy.example/document")
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://privacy-policy.example/document")
                )
                startActivity(intent)
            }
        }
        imgFreeDialog.setOnClickListener {
            // processPurchases sets this flag after a KEY_FREE purchase. A user who already has
            // that purchase is offered the one-time product instead.
            if (ShareUtils.getBooleanValue("Is_Sub_FREE", this)) {
                ShareUtils.putEventFirebase(analytics, "ClickFreePaid$TAG")
                if (listInAppDetails.isNotEmpty())
                    SubUtils.launchBillingFlow(client, this, listInAppDetails[0])
            } else {
                ShareUtils.putEventFirebase(analytics, "ClickFree$TAG")
                if (listSubDetails.isNotEmpty())
                    SubUtils.launchBillingFlow(client, this, listSubDetails[0])

            }
        }
        // Not now closes the activity without writing any status, unlike onBackPressed.
        imgNotNowDialog.setOnClickListener {
            finish()
        }
    }


    // The returned list is filled later, when the asynchronous query answers.
    private fun querySkuDetailsAsync(skuList: List<String>, skuType: String): List<SkuDetails> {
        val listDetail = ArrayList<SkuDetails>()
        val params = SkuDetailsParams
            .newBuilder()
            .setSkusList(skuList)
            .setType(skuType).build()
        client.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                if (!skuDetailsList.isNullOrEmpty()) {
                    for (skuDetails in skuDetailsList) {
                        listDetail.add(skuDetails)
                    }
                }

            }
        }
        return listDetail
    }

    /**
     * Runs on its own IO scope with a fresh Job, not tied to the activity. Each PURCHASED item
     * opens MainActivity and finishes this activity. Then any item whose signature SubUtils
     * rejects is skipped. Pending and other states are passed over entirely.
     */
    private fun processPurchases(playStoreBillingClient: BillingClient, purchasesResult: Set<Purchase>) = CoroutineScope(Job() + Dispatchers.IO).launch {
        val validPurchases = HashSet<Purchase>(purchasesResult.size)

        purchasesResult.forEach { purchase ->

            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                startActivity(
                    Intent(
                        this@PremiumDialog,
                        MainActivity::class.java
                    )
                )
                this@PremiumDialog.finish()
                if (!SubUtils.isSignatureValid(purchase)) {
                    return@forEach
                }
                validPurchases.add(purchase)

                // KEY_FREE is acknowledged if needed and records the trial. BUY_ONE_TIME is
                // consumed and records paid status. Any other product ID is only added to
                // validPurchases.
                when (purchase.sku) {
                    SubUtils.KEY_FREE -> {
                        if (!purchase.isAcknowledged) {
                            val acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.purchaseToken)
                                    .build()
                            // The callback ignores its result, so the trial status is written
                            // whether or not acknowledgement succeeds.
                            playStoreBillingClient.acknowledgePurchase(
                                acknowledgePurchaseParams
                            ) { }
                        }
                        //chuyển sang trial
                        ShareUtils.putEventFirebase(analytics, "FreeSuccess$TAG")
                        ShareUtils.putStringValue("Sub_STATUS", "Sub_TRIAL", this@PremiumDialog)
                        ShareUtils.putBooleanValue("Is_Sub_FREE", true, this@PremiumDialog)
                    }

                    SubUtils.BUY_ONE_TIME -> {
                        val consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()
                        // Consuming lets the same one-time product be bought again. The result is
                        // ignored, and the status is still set to "Sub_PAID".
                        playStoreBillingClient.consumeAsync(
                            consumeParams
                        ) { _, _ -> }
                        // The flag picks the event name: "PaidSuccessBillDPre" for a direct
                        // purchase, or "PaidTrialSuccessBillDPre" when a trial came first.
                        if (!ShareUtils.getBooleanValue("Is_Sub_FREE", this@PremiumDialog)) {
                            ShareUtils.putEventFirebase(analytics, "PaidSuccess$TAG")
                        } else {
                            ShareUtils.putEventFirebase(analytics, "PaidTrialSuccess$TAG")

                        }
                        ShareUtils.putStringValue("Sub_STATUS", "Sub_PAID", this@PremiumDialog)
                    }
                }
            }
        }

    }

    /**
     * Leaving with the back button stores "Sub_NOT" as the status, while the Not now button leaves
     * the status unchanged.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        this.finish()
        ShareUtils.putStringValue("Sub_STATUS", "Sub_NOT", this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the connection opened in onCreate, where client is always assigned before the
        // activity can be destroyed.
        client.endConnection()
    }
}
