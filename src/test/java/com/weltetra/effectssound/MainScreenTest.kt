/*
 * Robolectric tests of the main audio list and of some utilities. audioFile writes a file into the
 * app folder and registers its duration with both the shadow metadata retriever and the shadow
 * media player. startMain grants storage access and starts MainActivity so the list loads at once,
 * and row finds a laid-out row by its shown name. Tests click rows and buttons, then check adapter
 * state, view visibility, files on disk and the intents that were started.
 */
package com.weltetra.effectssound

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weltetra.effectssound.activities.FeatureDialog
import com.weltetra.effectssound.activities.MainActivity
import com.weltetra.effectssound.activities.PremiumDialog
import com.weltetra.effectssound.adapter.AudioAdapter
import com.weltetra.effectssound.model.AudioModel
import com.weltetra.effectssound.utils.CommonUtils.convertMillisecondsToMinForm
import com.weltetra.effectssound.utils.Constants
import com.weltetra.effectssound.utils.FontCache
import com.weltetra.effectssound.utils.MemoryUtils
import com.weltetra.effectssound.utils.ShareUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The same folder that MainActivity.loadAudio walks, so files written here appear in its list.
     */
    private val folder = File(Environment.getExternalStorageDirectory(), Constants.FOLDER_MYAUDIO)

    private fun audioFile(name: String, durationMs: Int): File {
        val file = File(folder, name)
        file.parentFile!!.mkdirs()
        file.writeText("audio")
        // Without this duration, readDuration returns null and the file is left out. The file's
        // text content plays no part.
        ShadowMediaMetadataRetriever.addMetadata(file.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "$durationMs")
        // Lets the shadow MediaPlayer prepare and play the file for this many milliseconds.
        registerMedia(file.path, durationMs)
        return file
    }

    private fun startMain(): MainActivity {
        // Granted before the activity is built, so onCreate loads at once instead of asking for
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun MainActivity.list() = findViewById<RecyclerView>(R.id.recyclerAudio)!!
    private fun MainActivity.adapter() = list().adapter as AudioAdapter
    private fun MainActivity.row(name: String): View {
        // Runs pending main-thread work first so that rows are bound. Only attached children are
        // searched, so the row must be on screen.
        ShadowLooper.idleMainLooper()
        val list = list()
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_effect)!!.text == name }
    }
    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    @Test
    fun listsAudioFilesOfTheAppFolderWithDurations() {
        audioFile("a.mp3", 65_000)
        // A file in a subfolder is listed, under its bare name "b.wav".
        audioFile("effect_changed/b.wav", 2_000)
        // No duration is registered for it, so it is dropped, leaving 2 items.
        File(folder, "notes.txt").writeText("not audio")
        val main = startMain()
        assertEquals(2, main.adapter().itemCount)
        // 65000 ms is 65 s, shown as "01:05".
        assertEquals("01:05", main.row("a.mp3").text(R.id.tv_time))
        assertEquals("00:02", main.row("b.wav").text(R.id.tv_time))
    }

    @Test
    fun tapPlaysTicksSeeksPausesResumesAndCompletionGoesIdle() {
        audioFile("a.mp3", 10_000)
        // as on a device, a call in the wrong state throws
        ShadowMediaPlayer.setCreateListener { _, shadow -> shadow.invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.ASSERT }
        val main = startMain()
        val adapter = main.adapter()
        main.row("a.mp3").performClick()
        // A second tap while preparing must not make an invalid call, or the ASSERT behavior above
        // fails the test.
        main.list().getChildAt(0).performClick() // again while it still loads
        ShadowLooper.idleMainLooper()
        assertEquals(AudioAdapter.STATE_PLAYING, adapter.state)
        // Two seconds of playback should show "00:02" in the playing time.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals("00:02", main.row("a.mp3").text(R.id.tv_time_playing))
        val seekBar = main.row("a.mp3").findViewById<SeekBar>(R.id.seek_bar)!!
        seekBar.progress = 5_000
        // Setting the progress alone does not seek; ending the drag through the listener does, to
        // 5000 ms or "00:05".
        shadowOf(seekBar).onSeekBarChangeListener.onStopTrackingTouch(seekBar)
        assertEquals("00:05", main.row("a.mp3").text(R.id.tv_time_playing))
        main.row("a.mp3").performClick()
        assertEquals(AudioAdapter.STATE_PAUSING, adapter.state)
        main.row("a.mp3").performClick()
        assertEquals(AudioAdapter.STATE_PLAYING, adapter.state)
        // Resumed at 5 s, six more seconds run past the 10 s length, so completion returns the
        // adapter to idle and hides the play group.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS)
        assertEquals(AudioAdapter.STATE_IDLE, adapter.state)
        assertEquals(View.GONE, main.row("a.mp3").findViewById<View>(R.id.group_play)!!.visibility)
    }

    @Test
    fun anotherRowSwitchesAndASelectionOutOfRangeGoesIdle() {
        audioFile("a.mp3", 10_000)
        audioFile("b.mp3", 10_000)
        val main = startMain()
        val adapter = main.adapter()
        main.row("a.mp3").performClick()
        main.row("b.mp3").performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, main.row("b.mp3").findViewById<View>(R.id.group_play)!!.visibility)
        assertEquals(View.GONE, main.row("a.mp3").findViewById<View>(R.id.group_play)!!.visibility)
        assertEquals(AudioAdapter.STATE_PLAYING, adapter.state)
        // Only two rows exist, so position 5 is out of range and the adapter is expected to go
        // idle.
        adapter.setSelectPosition(5)
        assertEquals(AudioAdapter.STATE_IDLE, adapter.state)
    }

    @Test
    fun longPressEntersDeleteModeAndDeleteRemovesCheckedFiles() {
        val a = audioFile("a.mp3", 1_000)
        val b = audioFile("b.mp3", 1_000)
        val main = startMain()
        // The long-pressed row is expected to be counted already, giving "1 selected", with
        // checkboxes shown on every row.
        main.row("a.mp3").performLongClick()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.layoutDelete)!!.visibility)
        assertEquals("1 selected", main.findViewById<TextView>(R.id.txtSelectCount)!!.text.toString())
        assertEquals(View.VISIBLE, main.row("b.mp3").findViewById<View>(R.id.iv_check)!!.visibility)
        main.row("b.mp3").performClick()
        assertEquals("2 selected", main.findViewById<TextView>(R.id.txtSelectCount)!!.text.toString())
        // A second tap unchecks b, so only a is deleted, one item stays and delete mode ends.
        main.row("b.mp3").performClick()
        main.findViewById<View>(R.id.btnDelete)!!.performClick()
        assertFalse(a.exists())
        assertTrue(b.exists())
        assertEquals(1, main.adapter().itemCount)
        assertFalse(main.adapter().isShowDelete)
        assertEquals(View.GONE, main.findViewById<View>(R.id.layoutDelete)!!.visibility)
    }

    @Test
    fun moreSharesTheFileToTheChosenApp() {
        audioFile("a.mp3", 1_000)
        val target = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "org.chat"; name = "org.chat.Share" }
            nonLocalizedLabel = "Chat"
        }
        // Registered for exactly the intent shareAudio queries, so the dialog shows one row
        // labelled "Chat".
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("audio/*"), target)
        val main = startMain()
        main.row("a.mp3").findViewById<View>(R.id.iv_more)!!.performClick()
        ShadowLooper.idleMainLooper()
        val row = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.textview_app_name)!!
        assertEquals("Chat", row.text.toString())
        (row.parent as View).performClick()
        val share = shadowOf(main).nextStartedActivity
        assertEquals("org.chat.Share", share.component!!.className)
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The expected authority is the one shareAudio builds from the package name.
        assertEquals("content://com.weltetra.effectssound.fileprovider/audio/a.mp3", uri.toString())
    }

    @Test
    fun offersShowUntilPaidOrTrial() {
        val main = startMain()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.layoutOffers)!!.visibility)
        main.findViewById<View>(R.id.btnPremium)!!.performClick()
        assertEquals(PremiumDialog::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        main.findViewById<View>(R.id.btnFeature)!!.performClick()
        assertEquals(FeatureDialog::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        ShareUtils.putStringValue(ShareUtils.Sub_STATUS, ShareUtils.Sub_TRIAL, app)
        // A new activity reads the stored trial status on resume and hides the offers.
        assertEquals(View.GONE, startMain().findViewById<View>(R.id.layoutOffers)!!.visibility)
    }

    @Test
    fun importTypeShowsEffectButtonAndReportsIt() {
        val main = startMain()
        var edited: AudioModel? = null
        // An import-type adapter built by hand and put on the real list, so its rows are inflated
        // and bound.
        val adapter = AudioAdapter(main, MediaPlayer(), AudioAdapter.TYPE_IMPORT)
        adapter.setOnActionListener(object : AudioAdapter.OnActionListener {
            override fun onClickEditEffect(position: Int, audioModel: AudioModel) { edited = audioModel }
            override fun onClickMore(position: Int, audioModel: AudioModel) {}
            override fun onPause() {}
            override fun onPlay() {}
            override fun onLongClickItem() {}
            override fun changeSelectCount() {}
        })
        val model = AudioModel("in.mp3", "/in.mp3", 1_000)
        adapter.setDataList(arrayListOf(model))
        main.list().adapter = adapter
        val row = main.row("in.mp3")
        assertEquals(View.GONE, row.findViewById<View>(R.id.iv_more)!!.visibility)
        row.findViewById<View>(R.id.iv_effect)!!.performClick()
        // The effect button is expected to report the very model instance that was bound.
        assertSame(model, edited)
    }

    @Test
    fun fontCacheTriesTheNameThenWithSuffixesAndGivesNullForAMissingFont() {
        val font = FontCache.getTypeface(app, Constants.DEFAULT_FONT)
        assertNotNull(font)
        // A second request for the same name returns the same object, so it is cached.
        assertSame(font, FontCache.getTypeface(app, Constants.DEFAULT_FONT))
        // A name without an extension is still expected to resolve.
        assertNotNull(FontCache.getTypeface(app, "fonts/Sarabun-Regular"))
        assertNull(FontCache.getTypeface(app, "fonts/Missing"))
    }

    @Test
    fun timeFormatAndStorageCheck() {
        assertEquals("00:00", convertMillisecondsToMinForm(0))
        // 3725000 ms is 3725 s, which is 62 min 5 s; hours are not split off, giving "62:05".
        assertEquals("62:05", convertMillisecondsToMinForm(3_725_000))
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // The arguments are block count, free blocks and available blocks. With 1000 available
        // blocks, storage counts as insufficient, and with 2000 it does not.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10_000, 1_000, 1_000)
        assertTrue(MemoryUtils.isInsufficientStorageAvailable())
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10_000, 2_000, 2_000)
        assertFalse(MemoryUtils.isInsufficientStorageAvailable())
    }
}
