/*
 * Tests of the feature and premium offer screens and of purchase signature checks. Each test
 * instance makes its own RSA key pair and signs a fixed purchase JSON with it. Screen clicks are
 * checked through billingLog(), which lists in order the products the billing client was asked to
 * sell, and through the subscription values kept in ShareUtils.
 */
package com.weltetra.effectssound

import android.net.Uri
import android.util.Base64
import android.view.View
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.weltetra.effectssound.activities.FeatureDialog
import com.weltetra.effectssound.activities.MainActivity
import com.weltetra.effectssound.activities.MainBill
import com.weltetra.effectssound.activities.PremiumDialog
import com.weltetra.effectssound.utils.Security
import com.weltetra.effectssound.utils.ShareUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.security.KeyPairGenerator
import java.security.Signature

@RunWith(RobolectricTestRunner::class)
class OffersTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A fresh 2048-bit pair per test instance, so no signature carries over between tests.
     */
    private val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
    /**
     * The X.509-encoded public key in base64, the form that verifyPurchase decodes.
     */
    private val publicKey = Base64.encodeToString(keys.public.encoded, Base64.NO_WRAP)
    private val json = """{"productId":"free_key_new","purchaseToken":"token","purchaseState":0}"""

    /**
     * The same algorithm that verifyPurchase checks with. toByteArray uses UTF-8, matching its
     * getBytes(UTF_8).
     */
    private fun sign(data: String) = Signature.getInstance("SHA1withRSA").run {
        initSign(keys.private)
        update(data.toByteArray())
        Base64.encodeToString(sign(), Base64.NO_WRAP)
    }

    @Test
    fun featureOfferBuysTrialThenOneTime() {
        val feature = Robolectric.buildActivity(FeatureDialog::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        feature.findViewById<View>(R.id.imgFreeDialogFeature)!!.performClick()
        ShadowLooper.idleMainLooper()
        // The first tap asks for the trial product and stores "Sub_NOT".
        assertEquals("launchBillingFlow free_key_new", billingLog().last())
        assertEquals("Sub_NOT", ShareUtils.getStringValue("Sub_STATUS", app))
        ShareUtils.putBooleanValue("Is_Sub_FREE", true, app)
        feature.findViewById<View>(R.id.imgFreeDialogFeature)!!.performClick()
        // Once "Is_Sub_FREE" is set, the same button asks for the one-time product instead.
        assertEquals("launchBillingFlow buy_one", billingLog().last())
        feature.findViewById<View>(R.id.txtPolicyDialogFeature)!!.performClick()
        assertEquals(Uri.parse("https://policy.example/privacy"), shadowOf(feature).nextStartedActivity.data)
    }

    @Test
    fun premiumOfferBuysAndNotNowCloses() {
        val premium = Robolectric.buildActivity(PremiumDialog::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        premium.findViewById<View>(R.id.imgFreeDialog)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("launchBillingFlow free_key_new", billingLog().last())
        assertEquals("Sub_NOT", ShareUtils.getStringValue("Sub_STATUS", app))
        premium.findViewById<View>(R.id.txtPolicyDialog)!!.performClick()
        assertEquals(Uri.parse("https://privacy-policy.example/document"), shadowOf(premium).nextStartedActivity.data)
        premium.findViewById<View>(R.id.imgNotNowDialog)!!.performClick()
        assertTrue(premium.isFinishing)
    }

    @Test
    fun signatureAcceptedOnlyForTheSignedDataUnderItsKey() {
        assertTrue(Security.verifyPurchase(publicKey, json, sign(json)))
        // Signed data that was changed after signing must fail.
        assertFalse(Security.verifyPurchase(publicKey, json.replace("free_key_new", "buy_one"), sign(json)))
        // A well-formed base64 value that is not a signature must fail.
        assertFalse(Security.verifyPurchase(publicKey, json, "bm90IGEgc2lnbmF0dXJl"))
        // The app's own key constant with a valid test signature must fail too.
        assertFalse(Security.verifyPurchase(Security.BASE_64_ENCODED_PUBLIC_KEY, json, sign(json)))
    }

    @Test
    fun purchaseNotSignedByTheAppsKeyNeverCounts() {
        val bill = startFromLauncher() as MainBill
        bill.onPurchasesUpdated(BillingResult(BillingClient.BillingResponseCode.OK), mutableListOf(Purchase(json, sign(json))))
        var started = shadowOf(bill).nextStartedActivity
        // The start is polled for up to 100 × 20 ms because it may not be recorded at once.
        for (i in 0 until 100) {
            if (started != null) break
            Thread.sleep(20)
            started = shadowOf(bill).nextStartedActivity
        }
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        // Waits a little longer, then expects no subscription status and no trial flag to have
        // been stored.
        Thread.sleep(200)
        assertEquals("", ShareUtils.getStringValue("Sub_STATUS", app))
        assertFalse(ShareUtils.getBooleanValue("Is_Sub_FREE", app))
    }
}
