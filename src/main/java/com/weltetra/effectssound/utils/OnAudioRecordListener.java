/*
 * Callbacks for a recording's lifecycle: start returns a File, followed by pause, resume, stop and
 * per-chunk running updates.
 */
package com.weltetra.effectssound.utils;

import com.weltetra.audiorecordingsdk.AudioChunk;

import java.io.File;

public interface OnAudioRecordListener {
    public File onAudioStartRecord();
    public void onAudioRecordStopped();
    public void onAudioRecordPaused();
    public void onAudioRecordResumed();
    public void onAudioRecordRunning(AudioChunk audioChunk);
}
