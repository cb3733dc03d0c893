/*
 * Extends SuperVideoPlayer with its own layout and a toolbar overlay that slides in from the top
 * and slides back out. Each constructor looks up the toolbar only after the superclass constructor
 * returns, so it is found only if the layout from inflateView is in place by then. The toolbar
 * starts hidden. It is shown when playback completes, follows the superclass controller's
 * visibility through showOrHideController, and is hidden at once when playback stops.
 */
package com.android.tedcoder.wkvideoplayer.view;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.android.tedcoder.wkvideoplayer.R;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class DetailVideoPlayer extends SuperVideoPlayer {
    /**
     * Set by every constructor and used by show, hide and stopPlay, which would throw if the
     * lookup had found no view.
     */
    Toolbar toolbar = null;

    public DetailVideoPlayer(Context context) {
        super(context);
        toolbar = findViewById(R.id.detail_toolbar);
        toolbar.setVisibility(View.GONE);
    }

    public DetailVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        toolbar = findViewById(R.id.detail_toolbar);
        toolbar.setVisibility(View.GONE);
    }

    public DetailVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        toolbar = findViewById(R.id.detail_toolbar);
        toolbar.setVisibility(View.GONE);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void inflateView(Context context) {
        View.inflate(context, R.layout.detail_video_player_layout, this);
    }

    @Override
    public void onCompletion(IMediaPlayer mediaPlayer) {
        super.onCompletion(mediaPlayer);
        show();
    }

    @Override
    protected void showOrHideController(boolean show) {
        super.showOrHideController(show);
        if (show) {
            show();
        } else {
            hide();
        }
    }

    @Override
    public void stopPlay() {
        super.stopPlay();
        // Set GONE directly, with no exit animation, so the toolbar disappears at the moment
        // playback stops.
        toolbar.setVisibility(View.GONE);
    }

    public void show() {
        toolbar.setVisibility(View.VISIBLE);
        Animation enterAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_enter_from_top);
        toolbar.startAnimation(enterAnim);
    }

    /**
     * The toolbar stays VISIBLE while the exit animation runs and becomes GONE only in
     * onAnimationEnd, so it does not vanish before sliding out.
     */
    public void hide() {
        Animation exitAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_exit_from_top);
        exitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                toolbar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        toolbar.startAnimation(exitAnim);
    }
}
