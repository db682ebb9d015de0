package com.weltetra.effectssound.activities

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.telephony.TelephonyManager
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.google.firebase.analytics.FirebaseAnalytics
import com.weltetra.effectssound.R
import com.weltetra.effectssound.utils.RemoteHelper
import com.weltetra.effectssound.utils.ShareUtils
import com.weltetra.effectssound.utils.SubUtils
import com.weltetra.voicechangersdk.Log

import java.util.Locale

import kotlinx.android.synthetic.main.activity_bill.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MainBill : AppCompatActivity(), BillingClientStateListener, PurchasesUpdatedListener {
    var isShowDialogBill = false
    private lateinit var analytics: FirebaseAnalytics

    var mPlayer: MediaPlayer? = null
    private var listSubDetails = ArrayList<SkuDetails>()
    private var listInAppDetails = ArrayList<SkuDetails>()
    private var client: BillingClient? = null

    val TAG = "BillM"
    internal var countryRate = ""
    internal var countryCheck = countryRate.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

    override fun onBillingServiceDisconnected() {

        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            listSubDetails = querySkuDetailsAsync(
                listOf(SubUtils.KEY_FREE), BillingClient.SkuType.SUBS
            ) as ArrayList<SkuDetails>
            listInAppDetails = querySkuDetailsAsync(
                listOf(SubUtils.BUY_ONE_TIME), BillingClient.SkuType.INAPP
            ) as ArrayList<SkuDetails>
            SubUtils.queryPurchasesAsync(this, client!!)
            showMainBill()
            Log.e("Bill", "onBillingSetupFinished")
        }
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                if (purchases != null) {
                    processPurchases(client!!, purchases.toSet())
                }
            }
            BillingClient.BillingResponseCode.USER_CANCELED,
            BillingClient.BillingResponseCode.ERROR -> {
                ShareUtils.putStringValue("Sub_STATUS", "Sub_NOT", this)
            }
            else -> {
            }
        }
    }

    // The returned list is filled later, when the query answers.
    private fun querySkuDetailsAsync(
        skuList: List<String>,
        skuType: String
    ): List<SkuDetails> {
        val listSkuDetail = ArrayList<SkuDetails>()
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType(skuType)
            .build()

        client!!.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    if (skuDetailsList.isNotEmpty()) {

                        for (skuDetails in skuDetailsList) {
                            listSkuDetail.add(skuDetails)
                        }
                    }
                }
            }
        }
        return listSkuDetail
    }

    private fun processPurchases(
        playStoreBillingClient: BillingClient,
        purchasesResult: Set<Purchase>
    ) = CoroutineScope(Job() + Dispatchers.IO).launch {
        val validPurchases = HashSet<Purchase>(purchasesResult.size)

        purchasesResult.forEach { purchase ->
            when (purchase.purchaseState) {
                Purchase.PurchaseState.PURCHASED -> {
                    startActivity(Intent(this@MainBill, MainActivity::class.java))
                    finish()
                    if (SubUtils.isSignatureValid(purchase)) {
                        validPurchases.add(purchase)
                    } else {
                        return@forEach
                    }
                    when (purchase.sku) {
                        SubUtils.KEY_FREE -> {
                            if (!purchase.isAcknowledged) {
                                val acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.purchaseToken)
                                        .build()
                                playStoreBillingClient.acknowledgePurchase(
                                    acknowledgePurchaseParams
                                ) {
                                }
                            }
                            if (isShowDialogBill) {
                                ShareUtils.putEventFirebase(
                                    analytics,
                                    "FreeSuccessDialog$TAG"
                                )
                            } else {
                                ShareUtils.putEventFirebase(analytics, "FreeSuccess$TAG")
                            }
                            ShareUtils.putStringValue("Sub_STATUS", "Sub_TRIAL", this@MainBill)
                            ShareUtils.putBooleanValue("Is_Sub_FREE", true, this@MainBill)
                        }
                        SubUtils.BUY_ONE_TIME -> {
                            if (isShowDialogBill) {
                                if (!ShareUtils.getBooleanValue(
                                        "Is_Sub_FREE",
                                        this@MainBill
                                    )
                                ) {
                                    ShareUtils.putEventFirebase(
                                        analytics,
                                        "PaidSuccessDialog$TAG"
                                    )
                                } else {
                                    ShareUtils.putEventFirebase(
                                        analytics,
                                        "PaidTrialSuccessDialog$TAG"
                                    )
                                }
                            } else {
                                if (!ShareUtils.getBooleanValue(
                                        "Is_Sub_FREE",
                                        this@MainBill
                                    )
                                ) {
                                    ShareUtils.putEventFirebase(analytics, "PaidSuccess$TAG")
                                } else {
                                    ShareUtils.putEventFirebase(
                                        analytics,
                                        "PaidTrialSuccess$TAG"
                                    )
                                }
                            }
                            Log.e("Bill", "Purchase")
                            ShareUtils.putStringValue("Sub_STATUS", "Sub_PAID", this@MainBill)
                        }
                        else -> {

                        }
                    }
                }
                else -> {
                }
            }
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        analytics = FirebaseAnalytics.getInstance(this)

        countryRate = RemoteHelper.getInstance().config.getString("rateCountry")
        countryCheck = countryRate.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        launchCount = ShareUtils.getIntValue("COUNT", this, 0)
        launchCount++
        ShareUtils.putIntValue("COUNT", launchCount, this)
        // Devices from the remotely configured countries are sent on to the main screen
        for (idx in countryCheck) {
            if (getDeviceCountryCode(this) == idx) {
                if (launchCount <= 3) {
                    if (!ShareUtils.getBooleanValue("Is_RATE_C", this)) {
                        startActivity(Intent(this, MainActivity::class.java).putExtra("123", true))
                        finish()
                    }
                } else {
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }
                ShareUtils.putStringValue("Sub_STATUS", "Sub_PAID", this)


            }
        }
        client = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build()
        if (!client!!.isReady) {
            client!!.startConnection(this)
        }
    }

    private fun showMainBill() {
        setContentView(R.layout.activity_bill)
        // Raw video resource id
        val uri = Uri.parse("android.resource://$packageName/${R.raw.video_bill}")
        videoView.setVideoURI(uri)
        videoView.requestFocus()
        videoView.start()
        videoView.setOnPreparedListener { mp -> mp.isLooping = true }
        mPlayer = MediaPlayer.create(this, R.raw.music_voice)
        mPlayer!!.isLooping = true
        mPlayer!!.start()
        Handler().postDelayed({
            imgClose.visibility = View.VISIBLE
            imgClose.setOnClickListener {
                if (countFail == 0) {
                    countFail = 1
                    showDialogBill()
                } else {
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }
                ShareUtils.putStringValue("Sub_STATUS", "Sub_NOT", this)

            }
        }, 8000)

        imgFree.setOnClickListener {
            if (!ShareUtils.getBooleanValue("Is_Sub_FREE", this)) {
                ShareUtils.putEventFirebase(analytics, "ClickFree${TAG}")
                SubUtils.launchBillingFlow(client!!, this, listSubDetails[0])
            } else {
                ShareUtils.putEventFirebase(analytics, "ClickFreePaid${TAG}")
                SubUtils.launchBillingFlow(client!!, this, listInAppDetails[0])
            }
        }
        imgPremium.setOnClickListener {
            ShareUtils.putEventFirebase(analytics, "ClickPaid${TAG}")
            SubUtils.launchBillingFlow(client!!, this, listInAppDetails[0])
        }

    }

    internal var countFail = 0
    internal var launchCount = 0
    internal fun showDialogBill() {

        isShowDialogBill = true
        dialogBill.visibility = View.VISIBLE
        imgPremium.isEnabled = false
        imgFree.isEnabled = false

        txtPolicyBillDialog.paintFlags =
            txtPolicyBillDialog.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        txtPolicyBillDialog.setOnClickListener {
            try {
                val intent = Intent(Intent.ACTION_MAIN)
                intent.component =
                    ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main")
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                intent.data =
                    Uri.parse("https://privacy.example/policy")
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://privacy.example/policy")
                )
                startActivity(intent)
            }
        }
        imgFreeBillDialog.setOnClickListener {
            if (!ShareUtils.getBooleanValue("Is_Sub_FREE", this)) {
                ShareUtils.putEventFirebase(analytics, "ClickFreeDialog$TAG")
                SubUtils.launchBillingFlow(client!!, this, listSubDetails[0])
            } else {
                ShareUtils.putEventFirebase(analytics, "ClickFreePaidDialog$TAG")
                SubUtils.launchBillingFlow(client!!, this, listInAppDetails[0])
            }
        }

        imgNotNowBillDialog.setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        startActivity(Intent(this, MainActivity::class.java))
        ShareUtils.putStringValue("Sub_STATUS", "Sub_NOT", this)


    }

    override fun onPause() {
        super.onPause()
        videoView?.pause()
        mPlayer?.pause()
    }

    override fun onResume() {
        super.onResume()
        if (videoView != null) {
            videoView.start()
        }
        if (mPlayer != null) {
            mPlayer!!.start()
        }
    }

    override fun onDestroy() {
        mPlayer?.stop()
        mPlayer?.release()
        client!!.endConnection()
        super.onDestroy()
    }

    private fun getDeviceCountryCode(context: Context): String {
        var countryCode: String?
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        countryCode = tm.simCountryIso
        if (countryCode != null && countryCode.length == 2) return countryCode.lowercase(Locale.getDefault())
        if (tm.phoneType != TelephonyManager.PHONE_TYPE_CDMA) {
            countryCode = tm.networkCountryIso
        }
        if (countryCode != null && countryCode.length == 2) return countryCode.lowercase(Locale.getDefault())
        countryCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales.get(0).country
        } else {
            context.resources.configuration.locale.country
        }
        return if (countryCode != null && countryCode.length == 2) countryCode.lowercase(Locale.getDefault()) else ""
    }


}
