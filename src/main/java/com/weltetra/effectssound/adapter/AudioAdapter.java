/*
 * Lists audio files and plays the selected one through a single MediaPlayer that the caller
 * supplies and the adapter shares. The selection, the play state and the prepared flag are kept in
 * the adapter. setSelectPosition resets the player and starts async loading; the player callbacks
 * and taps then change the state, and each change rebinds rows. AudioViewHolder.onBind redraws the
 * selected row from that state and from the player position, and while it plays it reposts a
 * one-second tick that moves the seek bar. In TYPE_MY_AUDIO lists a long press switches the rows
 * to a delete mode that toggles checks instead of playing.
 */
package com.weltetra.effectssound.adapter;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import butterknife.BindView;

import com.weltetra.effectssound.R;
import com.weltetra.effectssound.base.BaseActivity;
import com.weltetra.effectssound.base.BaseRecyclerViewAdapter;
import com.weltetra.effectssound.base.BaseViewHolder;
import com.weltetra.effectssound.model.AudioModel;

import java.io.IOException;

import static com.weltetra.effectssound.utils.CommonUtils.convertMillisecondsToMinForm;

public class AudioAdapter extends BaseRecyclerViewAdapter<AudioModel> {
    public static final int TYPE_IMPORT = 1;
    public static final int TYPE_MY_AUDIO = 2;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSING = 2;
    private MediaPlayer mediaPlayer;
    private int type;
    private OnActionListener onActionListener;
    private boolean isShowDelete = false;
    /**
     * -1 means no row is selected; any value outside the data range is treated the same way by
     * setSelectPosition.
     */
    private int selectPosition = -1;
    /**
     * Describes the selected row only; all other rows are always drawn as not playing.
     */
    private int state = STATE_IDLE;
    /**
     * False from reset until the selected row's source is prepared; taps do nothing until then.
     */
    private boolean isPrepared = false;
    /**
     * Set whenever the selected row binds and never cleared, so after the selection moves it can
     * still point at the earlier holder.
     */
    private AudioViewHolder currentViewHolder = null;

    public AudioAdapter(@NonNull BaseActivity context, MediaPlayer mediaPlayer) {
        super(context);
        this.mediaPlayer = mediaPlayer;
        this.type = TYPE_IMPORT;
    }
   public AudioAdapter(@NonNull BaseActivity context, MediaPlayer mediaPlayer,int type) {
        super(context);
        this.mediaPlayer = mediaPlayer;
        this.type = type;
    }



    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_audio, parent, false);
        return new AudioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.onBind(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns a distinct view type per position, so the recycler reuses a holder only for its
        // own position, while onCreateViewHolder ignores viewType and inflates the same layout for
        // every row.
        return position;
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        // Rebinds every row so the selected row redraws its controls for the new state.
        notifyDataSetChanged();
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        notifyDataSetChanged();
        // reset() stops any row that was playing and returns the player to the idle state, which
        // setDataSource in playMusic requires.
        mediaPlayer.reset();
        isPrepared = false;
        // An out-of-range index such as -1 clears playback: the player stays reset and the state
        // goes idle.
        if (selectPosition >= 0 && selectPosition < mDataList.size()) {
            playMusic();
        } else {
            state = STATE_IDLE;
        }
    }

    /**
     * Playback starts only when async preparation completes; state stays unchanged until then. On
     * completion the player rewinds to 0 and the row goes idle. An IOException is logged and
     * clears the selection, which leaves the adapter idle.
     */
    private void playMusic() {
        try {
            mediaPlayer.setDataSource(mDataList.get(selectPosition).getaPath());
            mediaPlayer.prepareAsync();
            // selectPosition is read when the callback fires, so it is the selection current at
            // that moment.
            mediaPlayer.setOnPreparedListener(mp -> {
                isPrepared = true;
                state = STATE_PLAYING;
                mp.start();
                notifyItemChanged(selectPosition);
            });
            mediaPlayer.setOnCompletionListener(mp -> {
                state = STATE_IDLE;
                mp.seekTo(0);
                if (onActionListener != null) {
                    // Reaching the end of a track is reported to the host as onPause.
                    onActionListener.onPause();
                }
                notifyItemChanged(selectPosition);
            });
        } catch (IOException e) {
            e.printStackTrace();
            selectPosition = -1;
            state = STATE_IDLE;
        }

    }

    public boolean isShowDelete() {
        return isShowDelete;
    }

    public void setShowDelete(boolean showDelete) {
        isShowDelete = showDelete;
    }

    public int getSelectedPosition() {
        return selectPosition;
    }

    public AudioViewHolder getCurrentViewHolder() {
        return currentViewHolder;
    }

    public interface OnActionListener {
        void onClickEditEffect(int position, AudioModel audioModel);

        void onClickMore(int position, AudioModel audioModel);

        void onPause();

        void onPlay();

        void onLongClickItem();

        void changeSelectCount();

    }

    public class AudioViewHolder extends BaseViewHolder {
        @BindView(R.id.tv_effect)
        TextView tvSong;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.tv_time_total)
        TextView tvTimeTotal;
        @BindView(R.id.iv_effect)
        ImageView ivEffect;
        @BindView(R.id.iv_more)
        ImageView ivMore;
        @BindView(R.id.seek_bar)
        SeekBar seekBar;
        @BindView(R.id.tv_time_playing)
        TextView tvTimePlaying;
        @BindView(R.id.iv_pause_play)
        ImageView ivPausePlay;
        @BindView(R.id.group_play)
        Group groupPlay;
        @BindView(R.id.iv_check)
        ImageView ivCheck;
        @BindView(R.id.backgroundImport)
        ConstraintLayout backgroundImport;

        /**
         * Interval in milliseconds between seek-bar refreshes while playing.
         */
        private final static long TIME_DELAY = 1000;

        public AudioViewHolder(View itemView) {
            super(itemView);
            // Because view types are per position, this visibility is fixed per holder at
            // creation, and onBind sets it again for delete mode.
            if(type ==TYPE_MY_AUDIO){
                ivMore.setVisibility(View.VISIBLE);
            }else{
                ivMore.setVisibility(View.GONE);

            }
        }

        /**
         * Kept as a single instance per holder so removeCallbacks can cancel exactly the tick this
         * holder posted.
         */
        private Runnable updateSeekBar = this::updateTimePlayer;

        @Override
        protected void clear() {
            removeHandleProgress();
            tvSong.setText("");
            tvTime.setText("");
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            AudioModel audioModel = mDataList.get(position);
            tvSong.setText(audioModel.getaName());
            tvTime.setText(convertMillisecondsToMinForm(audioModel.getaDuration()));
            tvTimeTotal.setText(convertMillisecondsToMinForm(audioModel.getaDuration()));
            // The seek bar works in milliseconds, so its range equals the track duration; the cast
            // wraps durations above Integer.MAX_VALUE ms.
            seekBar.setMax((int) audioModel.getaDuration());
            if (type == TYPE_IMPORT) {
                ivEffect.setVisibility(View.VISIBLE);
            } else {
                ivEffect.setVisibility(View.GONE);

            }
            // Only the selected row shows the play group and reacts to state; every other row
            // takes the else branch and is drawn as inactive.
            if (selectPosition == position) {
                currentViewHolder = this;
                groupPlay.setVisibility(View.VISIBLE);
                ivPausePlay.setImageResource(R.drawable.ic_play_import);

                switch (state) {
                    case STATE_PAUSING:
                        removeHandleProgress();
                        // While paused, the label and the seek bar are frozen at the player's
                        // current position, and the tick is cancelled.
                        tvTimePlaying.setText(convertMillisecondsToMinForm(mediaPlayer.getCurrentPosition()));
                        seekBar.setProgress(mediaPlayer.getCurrentPosition());
                        ivPausePlay.setImageResource(R.drawable.ic_play_import);
                        ivPausePlay.setColorFilter(Color.WHITE);
                        break;
                    case STATE_IDLE:
                        removeHandleProgress();
                        tvTimePlaying.setText("00:00");
                        seekBar.setProgress(0);
                        ivPausePlay.setImageResource(R.drawable.ic_play_import);
                        // Idle hides the controls even on the selected row, for example after a
                        // track completes or before async preparation finishes.
                        groupPlay.setVisibility(View.GONE);
                        backgroundImport.setBackground(mContext.getResources().getDrawable(R.drawable.bg_press_gray_state));
                        ivEffect.setColorFilter(Color.argb(1, 251, 182, 79));
                        ivPausePlay.setImageResource(R.drawable.ic_play_import);
                        tvSong.setTextColor(mContext.getResources().getColor(android.R.color.black));
                        tvTime.setTextColor(Color.parseColor("#8b000000"));
                        break;
                    case STATE_PLAYING:
                        // Starts the tick loop, which keeps going only while the player really
                        // reports playing.
                        updateTimePlayer();
                        tvTimePlaying.setText(convertMillisecondsToMinForm(mediaPlayer.getCurrentPosition()));
                        seekBar.setProgress(mediaPlayer.getCurrentPosition());
                        ivPausePlay.setImageResource(R.drawable.ic_pause_import);
                        backgroundImport.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
                        ivEffect.setColorFilter(Color.WHITE);
                        tvSong.setTextColor(mContext.getResources().getColor(android.R.color.white));
                        tvTime.setTextColor(mContext.getResources().getColor(android.R.color.white));
                        break;
                }

                // Seeks only when the user releases the thumb, and only once prepared, so dragging
                // does not seek on every step and a source that is still loading is never sought.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if (mediaPlayer != null && isPrepared) {
                            mediaPlayer.seekTo(seekBar.getProgress());
                            tvTimePlaying.setText(convertMillisecondsToMinForm(seekBar.getProgress()));
                        }
                    }
                });

            } else {
                removeHandleProgress();
                groupPlay.setVisibility(View.GONE);
                ivPausePlay.setImageResource(R.drawable.ic_play_import);
                // Removing the listener here keeps a drag on an unselected row from seeking the
                // shared player.
                seekBar.setOnSeekBarChangeListener(null);
                backgroundImport.setBackground(mContext.getResources().getDrawable(R.drawable.bg_press_gray_state));
                ivEffect.setColorFilter(Color.argb(1, 251, 182, 79));
                tvSong.setTextColor(mContext.getResources().getColor(android.R.color.black));
                tvTime.setTextColor(Color.parseColor("#8b000000"));
            }

            // position is captured at bind time, so if rows move, these listeners act on the old
            // index until the next rebind.
            ivPausePlay.setOnClickListener(v -> onClickPlayPause(position));
            itemView.setOnClickListener(v -> onClickPlayPause(position));
            ivEffect.setOnClickListener(v -> {
                if (onActionListener != null) {
                    onActionListener.onClickEditEffect(position, audioModel);
                }
            });
            ivMore.setOnClickListener(v -> {
                if (onActionListener != null) {
                    onActionListener.onClickMore(position, audioModel);
                }
            });

            // In delete mode the check icon replaces the pause/play button, and the row click set
            // here replaces the play/pause click listener set above.
            if (isShowDelete) {
                if(type ==TYPE_MY_AUDIO){
                    ivMore.setVisibility(View.GONE);
                }

                ivCheck.setVisibility(View.VISIBLE);
                ivCheck.setSelected(audioModel.isChecked());
                ivPausePlay.setVisibility(View.GONE);
                itemView.setOnLongClickListener(null);
                itemView.setOnClickListener(v -> {
                            audioModel.setChecked(!audioModel.isChecked());
                            // Rebinds all rows so the check icon updates, then lets the host
                            // recount the selection.
                            notifyDataSetChanged();
                            onActionListener.changeSelectCount();

                        }
                );
            } else {
                if(type ==TYPE_MY_AUDIO){
                    ivMore.setVisibility(View.VISIBLE);
                }
                ivPausePlay.setVisibility(View.VISIBLE);
                ivCheck.setVisibility(View.GONE);
                if(type ==TYPE_MY_AUDIO){
                    ivMore.setVisibility(View.VISIBLE);
                }else{
                    ivMore.setVisibility(View.GONE);
                }
                // A long press enters delete mode only in TYPE_MY_AUDIO lists. It checks the
                // pressed row and calls setSelectPosition(-1), which stops playback and rebinds
                // every row into delete mode. Returning false in other lists leaves the press
                // unconsumed, so it can still register as a click.
                itemView.setOnLongClickListener(v -> {
                    if (type == TYPE_MY_AUDIO) {
                        isShowDelete = true;
                        audioModel.setChecked(!audioModel.isChecked());
                        setSelectPosition(-1);
                        onActionListener.onLongClickItem();
                        return true;
                    } else {
                        return false;
                    }
                });

            }
        }

        /**
         * On the selected row a tap toggles pause and play once it is prepared, and does nothing
         * while it loads. From idle after completion, start()
         * plays from the position 0 the completion listener sought to. On any other row, selecting
         * restarts loading.
         */
        public void onClickPlayPause(int position) {
            if (selectPosition == position) {
                if (!isPrepared) return;
                switch (state) {
                    case STATE_PLAYING:
                        state = STATE_PAUSING;
                        mediaPlayer.pause();
                        if (onActionListener != null) {
                            onActionListener.onPause();
                        }
                        break;
                    case STATE_PAUSING:
                    case STATE_IDLE:
                        state = STATE_PLAYING;
                        mediaPlayer.start();
                        if (onActionListener != null) {
                            onActionListener.onPlay();
                        }
                        // Restarts the tick loop, because pausing or the idle rebind cancelled it.
                        updateTimePlayer();
                        break;


                }
                // Rebinds all rows so the selected row's icon, colors and controls follow the new
                // state.
                notifyDataSetChanged();
            } else {
                // Any other row becomes the selection, which resets the player and starts loading
                // that row's file; a fresh tap works only after it is prepared.
                setSelectPosition(position);
            }
        }

        public void removeHandleProgress() {
            try {
                // Cancels the pending tick posted on this view; any exception is ignored.
                tvTimePlaying.removeCallbacks(updateSeekBar);
            } catch (Exception e) {

            }
        }

        /**
         * Each run cancels any pending tick, copies the player position to the seek bar and the
         * label, and posts itself again TIME_DELAY later. The loop stops on the first run where
         * the state is not STATE_PLAYING or the player is not playing, for example after pause or
         * completion.
         */
        public void updateTimePlayer() {
            boolean isPlaying = false;
            try {
                if (mediaPlayer != null && state == STATE_PLAYING) {
                    // isPlaying() can throw IllegalStateException when the player is in an invalid
                    // state; that case is caught here and treated as not playing.
                    if (mediaPlayer.isPlaying()) isPlaying = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (isPlaying) {
                // Removing first keeps at most one pending tick, even when both onBind and a tap
                // start the loop.
                removeHandleProgress();
                int currentTime = mediaPlayer.getCurrentPosition();
                seekBar.setProgress(currentTime);

                tvTimePlaying.setText(convertMillisecondsToMinForm(currentTime));
                tvTimePlaying.postDelayed(updateSeekBar, TIME_DELAY);
            }
        }
    }

}
