package com.android.tedcoder.wkvideoplayer.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.tedcoder.wkvideoplayer.R;
import com.android.tedcoder.wkvideoplayer.media.IMediaController;

import java.util.Locale;

/**
 * The player's control bar: play/pause, position, seek bar, duration (mm:ss), expand/shrink and
 * close. It drives the player through the MediaPlayerControl given to setMediaPlayer, which must be
 * set before show(), and refreshes the position every second while it shows and the video plays.
 * The expand and close buttons (player_expand_button, player_close_button) are handled by the
 * player that holds this bar. The bar sits inside the player's layout, so anchor views are not
 * used.
 */
public class MediaController extends LinearLayout implements IMediaController {
    public enum PageType {
        EXPAND, SHRINK
    }

    private static final int PROGRESS_INTERVAL = 1000;
    private static final int ONCE_TIMEOUT = 3000;

    private android.widget.MediaController.MediaPlayerControl mPlayer;
    private TextView mPauseButton;
    private TextView mCurrentTime;
    private TextView mTotalTime;
    private TextView mExpandButton;
    private SeekBar mSeekBar;

    // Runnables go through a handler of its own: a view cannot cancel what it posted once detached.
    private final Handler mHandler = new Handler();
    private final Runnable mHider = this::hide;
    private final Runnable mProgressUpdater = this::updateProgress;

    public MediaController(Context context) {
        this(context, null);
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.player_media_controller, this);
        mPauseButton = findViewById(R.id.player_pause_button);
        mCurrentTime = findViewById(R.id.player_current_time);
        mTotalTime = findViewById(R.id.player_total_time);
        mExpandButton = findViewById(R.id.player_expand_button);
        mSeekBar = findViewById(R.id.player_seek_bar);

        mPauseButton.setOnClickListener(v -> {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            } else {
                mPlayer.start();
            }
            show();
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    mPlayer.seekTo(progress);
                    mCurrentTime.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setPageType(PageType pageType) {
        mExpandButton.setText(pageType == PageType.EXPAND ? R.string.player_shrink : R.string.player_expand);
    }

    @Override
    public void showOnce(View anchor) {
        show(ONCE_TIMEOUT);
    }

    @Override
    public void show() {
        show(0);
    }

    /**
     * A timeout of 0 or less keeps the bar shown until hide().
     */
    @Override
    public void show(int timeout) {
        setVisibility(VISIBLE);
        mPauseButton.setText(mPlayer.isPlaying() ? R.string.player_pause : R.string.player_play);
        mHandler.removeCallbacks(mProgressUpdater);
        updateProgress();
        mHandler.removeCallbacks(mHider);
        if (timeout > 0) {
            mHandler.postDelayed(mHider, timeout);
        }
    }

    @Override
    public void setAnchorView(View view) {
    }

    @Override
    public void setMediaPlayer(android.widget.MediaController.MediaPlayerControl player) {
        mPlayer = player;
    }

    @Override
    public void hide() {
        setVisibility(GONE);
        mHandler.removeCallbacks(mProgressUpdater);
        mHandler.removeCallbacks(mHider);
    }

    @Override
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    private void updateProgress() {
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        mSeekBar.setMax(duration);
        mSeekBar.setProgress(position);
        mCurrentTime.setText(formatTime(position));
        mTotalTime.setText(formatTime(duration));
        if (isShowing() && mPlayer.isPlaying()) {
            mHandler.postDelayed(mProgressUpdater, PROGRESS_INTERVAL);
        }
    }

    private static String formatTime(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
