package com.weltetra.effectssound

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.VideoView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Robolectric plays no media: give a raw or file source a duration so MediaPlayer can load it. */
fun registerMedia(source: String, durationMs: Int = 1000) {
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), ShadowMediaPlayer.MediaInfo(durationMs, 0))
}

/** Starts the app as its launcher icon does. */
fun startFromLauncher(): Activity {
    val app = RuntimeEnvironment.getApplication()
    registerMedia("android.resource://${app.packageName}/${R.raw.music_voice}")
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val activity = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
    return Robolectric.buildActivity(activity, launch).setup().get()
}

/** What the billing stand-in was asked to sell, in order. */
fun billingLog() = ShadowLog.getLogsForTag("BillingClient").map { it.msg }

/** One line per shown view: its type, id and text. */
fun describe(view: View, indent: String = ""): String {
    if (view.visibility != View.VISIBLE) return ""
    val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""
    val extra = when (view) {
        is TextView -> " \"${view.text}\"" + if (view.isEnabled) "" else " (disabled)"
        is VideoView -> " ${shadowOf(view).videoURIString} state=${shadowOf(view).currentVideoState}"
        else -> ""
    }
    val children = (view as? ViewGroup)?.let { g -> (0 until g.childCount).joinToString("") { describe(g.getChildAt(it), "$indent  ") } } ?: ""
    return "$indent${view.javaClass.simpleName} $id$extra\n$children"
}
