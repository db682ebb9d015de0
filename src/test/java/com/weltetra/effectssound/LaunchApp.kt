package com.weltetra.effectssound

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Not a test: starts the app from its launcher activity and prints the screen (see README). */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {
    @Test
    fun start() {
        val activity = startFromLauncher()
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS)
        println("== ${activity.javaClass.simpleName} (music playing: ${(activity as? com.weltetra.effectssound.activities.MainBill)?.mPlayer?.isPlaying})")
        print(describe(activity.findViewById<android.view.View>(android.R.id.content)!!))
    }
}
