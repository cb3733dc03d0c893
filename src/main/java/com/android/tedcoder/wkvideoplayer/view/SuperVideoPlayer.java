/*
 * Plays an AFVideoData's video on a SurfaceView with a new AndroidMediaPlayer for each play, and
 * switches the view between idle (thumbnail and play button) and playing. playVideoFromStart
 * builds and prepares the player asynchronously; preparation starts it and shows the control bar,
 * while completion, error and close all go back through showIdle, which releases the player.
 * mMediaPlayer and mSurfaceHolder are shared by the surface callback and the playback code, so
 * whichever of the two arrives second joins them. The control bar reaches the player only through
 * the adapter set in initView, which reads mMediaPlayer at each call.
 */
package com.android.tedcoder.wkvideoplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.tedcoder.wkvideoplayer.R;
import com.android.volley.toolbox.NetworkImageView;
import com.torrilin.data.AFVideoData;
import com.torrilin.network.VolleySingleton;
import com.torrilin.tools.AFLog;

import java.io.IOException;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Video player view. Idle, it shows the video's thumbnail and a play button; playing, a tap on the
 * video shows or hides the control bar (play/pause, seek, expand, close). The callback must be set
 * before anything is played or tapped. A subclass layout given by inflateView must hold every
 * player_* view of super_video_player_layout; the constructors call no other overridable method,
 * since subclasses bind their own views only after super returns.
 */
public class SuperVideoPlayer extends RelativeLayout implements IMediaPlayer.OnCompletionListener {
    /**
     * Events for the view's holder: the close button, the expand button, the end of playback, the
     * moment before a play begins, and a finished preparation.
     */
    public interface VideoPlayCallbackImpl {
        void onCloseVideo();

        void onSwitchPageType();

        void onPlayFinish();

        void onPlayStart();

        void onPlayPrepared();
    }

    private MediaController mController;
    private NetworkImageView mThumbView;
    private View mPlayButton;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Null while idle; each play gets a new instance.
     */
    private IMediaPlayer mMediaPlayer;
    /**
     * Set only in the prepared listener and cleared by every release, so true means mMediaPlayer
     * is live and ready for the control bar's calls.
     */
    private boolean mPrepared;
    private AFVideoData mVideoData;
    private VideoPlayCallbackImpl mCallback;

    public SuperVideoPlayer(Context context) {
        super(context);
        initView(context);
    }

    public SuperVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SuperVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Called from the constructor, before a subclass's own fields are set.
     */
    protected void inflateView(Context context) {
        View.inflate(context, R.layout.super_video_player_layout, this);
    }

    private void initView(Context context) {
        inflateView(context);
        mController = findViewById(R.id.player_controller);
        mThumbView = findViewById(R.id.player_thumb);
        mPlayButton = findViewById(R.id.player_play_button);
        SurfaceView surfaceView = findViewById(R.id.player_surface);

        // The surface may come after the player or never (off screen): the display is set when
        // both exist, and playback does not wait for it.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Kept so that a player made later by playVideoFromStart can be given this
                // surface.
                mSurfaceHolder = holder;
                if (mMediaPlayer != null) {
                    mMediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Cleared so the next play does not draw to a destroyed surface; the current
                // player is detached from it too.
                mSurfaceHolder = null;
                if (mMediaPlayer != null) {
                    mMediaPlayer.setDisplay(null);
                }
            }
        });
        surfaceView.setOnClickListener(v -> {
            // Taps before preparation are ignored, because showing the bar calls isPlaying and
            // getDuration on the player.
            if (mPrepared) {
                showOrHideController(!mController.isShowing());
            }
        });
        mPlayButton.setOnClickListener(v -> playVideoFromStart());
        // Stops first, so the callback sees an idle player.
        findViewById(R.id.player_close_button).setOnClickListener(v -> {
            stopPlay();
            mCallback.onCloseVideo();
        });
        // Only reported; the holder changes the layout and calls setPageType.
        findViewById(R.id.player_expand_button).setOnClickListener(v -> mCallback.onSwitchPageType());
        // Bridges the bar's MediaPlayerControl calls to whatever player mMediaPlayer holds at that
        // moment; times are milliseconds.
        mController.setMediaPlayer(new android.widget.MediaController.MediaPlayerControl() {
            @Override
            public void start() {
                mMediaPlayer.start();
            }

            @Override
            public void pause() {
                mMediaPlayer.pause();
            }

            @Override
            public int getDuration() {
                // The player gives a long; the seek bar takes an int.
                return (int) mMediaPlayer.getDuration();
            }

            @Override
            public int getCurrentPosition() {
                return (int) mMediaPlayer.getCurrentPosition();
            }

            @Override
            public void seekTo(int pos) {
                mMediaPlayer.seekTo(pos);
            }

            @Override
            public boolean isPlaying() {
                return mMediaPlayer.isPlaying();
            }

            // No buffering level is reported, and pausing and seeking are always offered.
            @Override
            public int getBufferPercentage() {
                return 0;
            }

            @Override
            public boolean canPause() {
                return true;
            }

            @Override
            public boolean canSeekBackward() {
                return true;
            }

            @Override
            public boolean canSeekForward() {
                return true;
            }

            @Override
            public int getAudioSessionId() {
                return 0;
            }
        });
    }

    public void setVideoPlayCallback(VideoPlayCallbackImpl callback) {
        mCallback = callback;
    }

    /**
     * A different video than the current one stops any playback first.
     */
    public void setVideoData(AFVideoData videoData) {
        // Compared by identity: the same object keeps playing, while an equal but separate object
        // stops it. The first call, with nothing set, also runs stopPlay, which only shows the
        // idle state.
        if (videoData != mVideoData) {
            stopPlay();
        }
        mVideoData = videoData;
        // The thumbnail goes through the process-wide Volley image loader and its memory cache.
        mThumbView.setImageUrl(videoData.getThumbUrl(), VolleySingleton.getInstance(getContext()).getImageLoader());
    }

    /**
     * onPlayStart comes first, so the callback may stop this player (or another) before the new
     * playback begins; playing starts once prepared, with onPlayPrepared.
     */
    public void playVideoFromStart() {
        // Needs setVideoData and setVideoPlayCallback first, because the URL and the callback are
        // read here.
        mCallback.onPlayStart();
        // A replay always starts from a fresh player, with mPrepared cleared.
        releasePlayer();
        mPlayButton.setVisibility(GONE);
        mThumbView.setVisibility(GONE);
        mMediaPlayer = new AndroidMediaPlayer();
        // Starts playing, reports, then shows the bar with no timeout, so it stays until a tap
        // hides it.
        mMediaPlayer.setOnPreparedListener(mp -> {
            mPrepared = true;
            mp.start();
            mCallback.onPlayPrepared();
            showOrHideController(true);
        });
        mMediaPlayer.setOnCompletionListener(this);
        // Returns true to mark the error handled; this path does not call onPlayFinish.
        mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
            AFLog.e("video error " + what + "/" + extra + ": " + mVideoData.getVideoUrl());
            showIdle();
            return true;
        });
        // Covers a surface that already exists; otherwise surfaceCreated attaches it later.
        if (mSurfaceHolder != null) {
            mMediaPlayer.setDisplay(mSurfaceHolder);
        }
        try {
            // Only an IOException is caught here; it returns the view to idle at once.
            mMediaPlayer.setDataSource(mVideoData.getVideoUrl());
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            AFLog.e("video open failed: " + mVideoData.getVideoUrl() + " " + e);
            showIdle();
        }
    }

    /**
     * No callback is fired.
     */
    public void stopPlay() {
        showIdle();
    }

    public void setPageType(MediaController.PageType pageType) {
        mController.setPageType(pageType);
    }

    @Override
    public void onCompletion(IMediaPlayer mediaPlayer) {
        // Idle before the callback, so the holder may start another video from onPlayFinish.
        showIdle();
        mCallback.onPlayFinish();
    }

    /**
     * Protected so a subclass can change how the bar is shown.
     */
    protected void showOrHideController(boolean show) {
        if (show) {
            mController.show();
        } else {
            mController.hide();
        }
    }

    /**
     * Skips a null player, but always clears mPrepared.
     */
    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
    }

    /**
     * The one way back to idle, used by stop, close, error, completion and a new video.
     */
    private void showIdle() {
        releasePlayer();
        mController.hide();
        mPlayButton.setVisibility(VISIBLE);
        mThumbView.setVisibility(VISIBLE);
    }
}
