/*
 * Tests of the launcher screen MainBill: its video and looping music, the start counter "COUNT", a
 * country rule read from the SIM through TelephonyManager, the close button that appears after a
 * delay, and the "free" button's choice of product. Each test starts the app through
 * startFromLauncher and checks stored ShareUtils values, visible views and the activities that
 * were started.
 */
package com.weltetra.effectssound

import android.content.Context
import android.net.Uri
import android.telephony.TelephonyManager
import android.view.View
import android.widget.VideoView
import com.weltetra.effectssound.activities.MainActivity
import com.weltetra.effectssound.activities.MainBill
import com.weltetra.effectssound.utils.ShareUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowVideoView
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PaywallTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun prefs(key: String) = ShareUtils.getStringValue(key, app)

    @Test
    fun launcherStartShowsPaywallWithVideoAndMusic() {
        val bill = startFromLauncher() as MainBill
        val video = shadowOf(bill.findViewById<VideoView>(R.id.videoView))
        // The video is expected to come from the raw resource by its id and to be started.
        assertEquals("android.resource://com.weltetra.effectssound/${R.raw.video_bill}", video.videoURIString)
        assertEquals(ShadowVideoView.START, video.currentVideoState)
        assertTrue(bill.mPlayer!!.isPlaying && bill.mPlayer!!.isLooping)
        // The first launch stores a count of 1.
        assertEquals(1, ShareUtils.getIntValue("COUNT", app, 0))
    }

    @Test
    fun listedCountrySkipsPaywallCountingStarts() {
        val telephony = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        telephony.setSimCountryIso("VN")
        val first = shadowOf(startFromLauncher()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, first.component!!.className)
        // A first start with a VN SIM skips straight to MainActivity with extra "123" set, and
        // stores "Sub_PAID".
        assertTrue(first.getBooleanExtra("123", false))
        assertEquals("Sub_PAID", prefs("Sub_STATUS"))
        // once rated, the first three starts stay on the paywall; later ones skip it without the extra
        ShareUtils.putBooleanValue("Is_RATE_C", true, app)
        // Trace: start 2 stays on the paywall, start 3 is not checked, and start 4 skips without
        // the extra. Start 5, with a "us" SIM, stays, and COUNT ends at 5.
        assertNull(shadowOf(startFromLauncher()).nextStartedActivity)
        startFromLauncher()
        assertFalse(shadowOf(startFromLauncher()).nextStartedActivity.hasExtra("123"))
        telephony.setSimCountryIso("us")
        assertNull(shadowOf(startFromLauncher()).nextStartedActivity)
        assertEquals(5, ShareUtils.getIntValue("COUNT", app, 0))
    }

    @Test
    fun closeAppearsAfterEightSecondsAndOpensBillDialogFirst() {
        val bill = startFromLauncher()
        val close = bill.findViewById<View>(R.id.imgClose)!!
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS)
        // At 7 s the close button is still hidden; one more second passes before the tap.
        assertEquals(View.INVISIBLE, close.visibility)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        close.performClick()
        // The first close opens the bill dialog, disables imgFree, stores "Sub_NOT" and starts
        // nothing.
        assertEquals(View.VISIBLE, bill.findViewById<View>(R.id.dialogBill)!!.visibility)
        assertFalse(bill.findViewById<View>(R.id.imgFree)!!.isEnabled)
        assertEquals("Sub_NOT", prefs("Sub_STATUS"))
        assertNull(shadowOf(bill).nextStartedActivity)
        bill.findViewById<View>(R.id.txtPolicyBillDialog)!!.performClick()
        assertEquals(Uri.parse("https://privacy.example/policy"), shadowOf(bill).nextStartedActivity.data)
        close.performClick()
        // A second close goes to MainActivity and finishes the paywall.
        assertEquals(MainActivity::class.java.name, shadowOf(bill).nextStartedActivity.component!!.className)
        assertTrue(bill.isFinishing)
    }

    @Test
    fun freeBuysTrialUntilTakenThenOneTimeAndCancelStoresSubNot() {
        val bill = startFromLauncher()
        bill.findViewById<View>(R.id.imgFree)!!.performClick()
        ShadowLooper.idleMainLooper()
        // The first tap asks for the trial product and stores "Sub_NOT".
        assertEquals("launchBillingFlow free_key_new", billingLog().last())
        assertEquals("Sub_NOT", prefs("Sub_STATUS"))
        ShareUtils.putBooleanValue("Is_Sub_FREE", true, app)
        bill.findViewById<View>(R.id.imgFree)!!.performClick()
        // With "Is_Sub_FREE" set, the same button asks for the one-time product and logs an
        // analytics event.
        assertEquals("launchBillingFlow buy_one", billingLog().last())
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("ClickFreePaidBillM") })
    }

    @Test
    fun backGoesToMainScreen() {
        val bill = startFromLauncher()
        // Back leaves for MainActivity and stores "Sub_NOT", like declining.
        bill.onBackPressed()
        assertEquals(MainActivity::class.java.name, shadowOf(bill).nextStartedActivity.component!!.className)
        assertEquals("Sub_NOT", prefs("Sub_STATUS"))
    }
}
