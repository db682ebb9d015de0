package com.weltetra.effectssound

import android.content.Context
import android.content.Intent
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
        assertEquals("android.resource://com.weltetra.effectssound/2131558401", video.videoURIString)
        assertEquals(ShadowVideoView.START, video.currentVideoState)
        assertTrue(bill.mPlayer!!.isPlaying && bill.mPlayer!!.isLooping)
        assertEquals(1, ShareUtils.getIntValue("COUNT", app, 0))
    }
}
