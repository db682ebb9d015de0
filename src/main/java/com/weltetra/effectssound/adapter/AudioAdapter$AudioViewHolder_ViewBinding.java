/*
 * Attaches the eleven views of an audio row holder to their layout ids, and detaches them again.
 * The constructor looks up each view under the row root and casts it to the field's type,
 * including the constraint-layout Group that shows and hides the playback controls together.
 * unbind() nulls every field so the recycled holder releases its views. A second unbind throws
 * because target has already been nulled.
 */
package com.weltetra.effectssound.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltetra.effectssound.R;

public class AudioAdapter$AudioViewHolder_ViewBinding implements Unbinder {
  private AudioAdapter.AudioViewHolder target;

  @UiThread
  public AudioAdapter$AudioViewHolder_ViewBinding(AudioAdapter.AudioViewHolder target, View source) {
    this.target = target;

    // The tvSong field is filled from the tv_effect id, so the song name is shown in the view with
    // that id.
    target.tvSong = Utils.findRequiredViewAsType(source, R.id.tv_effect, "field 'tvSong'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvTimeTotal = Utils.findRequiredViewAsType(source, R.id.tv_time_total, "field 'tvTimeTotal'", TextView.class);
    target.ivEffect = Utils.findRequiredViewAsType(source, R.id.iv_effect, "field 'ivEffect'", ImageView.class);
    target.ivMore = Utils.findRequiredViewAsType(source, R.id.iv_more, "field 'ivMore'", ImageView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'seekBar'", SeekBar.class);
    target.tvTimePlaying = Utils.findRequiredViewAsType(source, R.id.tv_time_playing, "field 'tvTimePlaying'", TextView.class);
    target.ivPausePlay = Utils.findRequiredViewAsType(source, R.id.iv_pause_play, "field 'ivPausePlay'", ImageView.class);
    target.groupPlay = Utils.findRequiredViewAsType(source, R.id.group_play, "field 'groupPlay'", Group.class);
    target.ivCheck = Utils.findRequiredViewAsType(source, R.id.iv_check, "field 'ivCheck'", ImageView.class);
    target.backgroundImport = Utils.findRequiredViewAsType(source, R.id.backgroundImport, "field 'backgroundImport'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioAdapter.AudioViewHolder target = this.target;
    // This throw is reached only on a repeated unbind, because the next line clears target on the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSong = null;
    target.tvTime = null;
    target.tvTimeTotal = null;
    target.ivEffect = null;
    target.ivMore = null;
    target.seekBar = null;
    target.tvTimePlaying = null;
    target.ivPausePlay = null;
    target.groupPlay = null;
    target.ivCheck = null;
    target.backgroundImport = null;
  }
}
