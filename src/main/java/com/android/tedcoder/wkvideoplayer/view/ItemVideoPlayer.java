/*
 * Extends SuperVideoPlayer for use as a list item, with its own layout and a title label over the
 * video. The label gets its text from setVideoData. It slides in and out with the controller
 * through showOrHideController. It becomes visible again, without animation, when playback
 * completes or new video data is set. The title view is looked up after the superclass constructor
 * returns, so the layout from inflateView must already be inflated by then.
 */
package com.android.tedcoder.wkvideoplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.android.tedcoder.wkvideoplayer.R;
import com.torrilin.data.AFVideoData;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class ItemVideoPlayer extends SuperVideoPlayer {
    private TextView mTitleView;

    public ItemVideoPlayer(Context context) {
        super(context);
        mTitleView = findViewById(R.id.video_title_view);
    }

    public ItemVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTitleView = findViewById(R.id.video_title_view);
    }

    public ItemVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTitleView = findViewById(R.id.video_title_view);
    }

    @Override
    public void onCompletion(IMediaPlayer mediaPlayer) {
        super.onCompletion(mediaPlayer);
        // Visibility is set directly here, with no enter animation, unlike show().
        mTitleView.setVisibility(View.VISIBLE);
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
    }

    @Override
    public void setVideoData(AFVideoData videoData) {
        // The superclass handles the data first, then the label shows the title. videoData must be
        // non-null because getTitle is called on it.
        super.setVideoData(videoData);
        mTitleView.setText(videoData.getTitle());
        mTitleView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void inflateView(Context context) {
        View.inflate(context, R.layout.item_video_player_layout, this);
    }

    /**
     * The label is made VISIBLE before the enter animation starts, so the animation has something
     * to draw.
     */
    public void show() {
        mTitleView.setVisibility(View.VISIBLE);
        Animation enterAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_enter_from_top);
        mTitleView.startAnimation(enterAnim);
    }

    /**
     * The label keeps its space and stays drawn until the exit animation ends, and only then
     * becomes GONE.
     */
    public void hide() {
        Animation exitAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_exit_from_top);
        exitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mTitleView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mTitleView.startAnimation(exitAnim);
    }
}
