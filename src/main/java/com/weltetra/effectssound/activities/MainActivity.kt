/*
 * Lists the audio files found under the app's folder on external storage, plays them through one
 * MediaPlayer that it hands to AudioAdapter, and lets the user share a file or delete several at
 * once. onCreate builds the adapter and loads the list at once if read access is already granted;
 * otherwise onRequestPermissionsResult loads it after the user answers. The adapter reports taps
 * back through actionListener. A long press opens the delete bar, selection changes refresh the
 * count, and "more" opens the share chooser. deleteChecked removes files and then reloads from
 * disk, and onResume shows or hides the offers each time the screen returns.
 */
package com.weltetra.effectssound.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Environment
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weltetra.effectssound.R
import com.weltetra.effectssound.adapter.AdapterShareApp
import com.weltetra.effectssound.adapter.AudioAdapter
import com.weltetra.effectssound.base.BaseActivity
import com.weltetra.effectssound.model.AppShareInfo
import com.weltetra.effectssound.model.AudioModel
import com.weltetra.effectssound.utils.Constants
import com.weltetra.effectssound.utils.ShareUtils
import kotlinx.android.synthetic.main.activity_main.*
import java.io.File

class MainActivity : BaseActivity() {
    /**
     * One player for the whole screen, passed to the adapter; the activity owns it and releases it
     * in onDestroy, so nothing may use it after that.
     */
    private val mediaPlayer = MediaPlayer()
    private lateinit var audioAdapter: AudioAdapter
    /**
     * The same list object is given to the adapter, so the checked flags set on its models are
     * what deleteChecked and changeSelectCount read; each loadAudio replaces it with fresh,
     * unchecked models.
     */
    private var audioList = ArrayList<AudioModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        audioAdapter = AudioAdapter(this, mediaPlayer, AudioAdapter.TYPE_MY_AUDIO)
        audioAdapter.setOnActionListener(actionListener)
        recyclerAudio.layoutManager = LinearLayoutManager(this)
        recyclerAudio.adapter = audioAdapter
        btnPremium.setOnClickListener { startActivity(Intent(this, PremiumDialog::class.java)) }
        btnFeature.setOnClickListener { startActivity(Intent(this, FeatureDialog::class.java)) }
        btnDelete.setOnClickListener { deleteChecked() }
        // Only the read permission decides whether to load now; if it is missing, both permissions
        // are requested and loading waits for the result callback.
        val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (ActivityCompat.checkSelfPermission(this, storage[0]) == PackageManager.PERMISSION_GRANTED) {
            loadAudio()
        } else {
            ActivityCompat.requestPermissions(this, storage, Constants.REQUEST_PERMISSION_READ_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result, the read permission, is checked; an empty result array gives null
        // here and loads nothing.
        if (requestCode == Constants.REQUEST_PERMISSION_READ_CODE && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            loadAudio()
        }
    }

    override fun onResume() {
        super.onResume()
        // The purchase screens write Sub_STATUS; the offers stay until it is paid or on trial
        val status = ShareUtils.getStringValue(ShareUtils.Sub_STATUS, this)
        val subscribed = status == ShareUtils.Sub_PAID || status == ShareUtils.Sub_TRIAL
        // Done on every resume, not once in onCreate, so the offers update after a purchase screen
        // closes.
        layoutOffers.visibility = if (subscribed) View.GONE else View.VISIBLE
    }

    override fun onDestroy() {
        mediaPlayer.release()
        super.onDestroy()
    }

    /** Every file under the app's folder and its subfolders whose duration can be read. */
    private fun loadAudio() {
        // walk() also descends into subfolders. A missing folder yields no regular files, so the
        // list comes out empty.
        val folder = File(Environment.getExternalStorageDirectory(), Constants.FOLDER_MYAUDIO)
        // A file is kept only when readDuration returns a number. For example, a.mp3 reporting
        // 65000 becomes AudioModel("a.mp3", its path, 65000), while a text file is dropped. The
        // bare file name is used even for files in subfolders.
        audioList = folder.walk().filter { it.isFile }
            .mapNotNullTo(ArrayList()) { file -> readDuration(file)?.let { AudioModel(file.name, file.path, it) } }
        audioAdapter.setDataList(audioList)
    }

    private fun readDuration(file: File): Long? {
        val retriever = MediaMetadataRetriever()
        return try {
            // Throws for an unreadable or unsupported source; the catch turns that into null, like
            // a missing or non-numeric duration.
            retriever.setDataSource(file.path)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
        } catch (e: RuntimeException) {
            null
        } finally {
            // Runs on success and failure alike, so every retriever is freed.
            retriever.release()
        }
    }

    private fun deleteChecked() {
        // The list is rebuilt from disk afterwards, so a file that is still present after delete
        // stays listed.
        audioList.filter { it.isChecked }.forEach { File(it.getaPath()).delete() }
        audioAdapter.isShowDelete = false
        layoutDelete.visibility = View.GONE
        loadAudio()
    }

    private fun shareAudio(audioModel: AudioModel) {
        // The authority must match the FileProvider declared as "<package>.fileprovider".
        // getUriForFile throws IllegalArgumentException for a file outside the provider's
        // configured paths.
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", File(audioModel.getaPath()))
        val send = Intent(Intent.ACTION_SEND).setType("audio/*")
        // One entry for each activity that accepts ACTION_SEND with audio; if none matches, the
        // dialog shows an empty list.
        val apps = packageManager.queryIntentActivities(send, 0).map {
            // The query intent carries no stream. Each copy adds the content URI, grants read
            // access to it and is pinned to one activity by setClassName, so choosing a row
            // targets that app directly.
            val share = Intent(send).putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .setClassName(it.activityInfo.packageName, it.activityInfo.name)
            AppShareInfo(it.loadIcon(packageManager), it.loadLabel(packageManager).toString(), share)
        }
        val list = RecyclerView(this)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = AdapterShareApp(this, apps)
        AlertDialog.Builder(this).setTitle(R.string.share).setView(list).show()
    }

    private fun changeSelectCount() {
        // Counts the checked models in audioList; with two checked, the text reads "2 selected".
        txtSelectCount.text = getString(R.string.select_count, audioList.count { it.isChecked })
    }

    private val actionListener = object : AudioAdapter.OnActionListener {
        override fun onClickMore(position: Int, audioModel: AudioModel) = shareAudio(audioModel)

        override fun onLongClickItem() {
            layoutDelete.visibility = View.VISIBLE
            changeSelectCount()
        }

        // The outer name is needed because a bare changeSelectCount() inside this object would
        // call this override and recurse forever.
        override fun changeSelectCount() = this@MainActivity.changeSelectCount()

        // This screen takes no action on effect edits or on play and pause reports.
        override fun onClickEditEffect(position: Int, audioModel: AudioModel) {}

        override fun onPause() {}

        override fun onPlay() {}
    }
}
