package com.android.tedcoder.wkvideoplayer.media;

import android.view.View;
import android.widget.MediaController;

/**
 * 媒体播放控制器的接口定义
 */
public interface IMediaController {
    /**
     * Show the controller once for the given anchor view.
     *
     * @param anchor The view to use as an anchor.
     */
    public void showOnce(View anchor);

    /**
     * Show the controller for the anchor view.
     */
    public void show();

    /**
     * Show the controller on screen.
     *
     * @param timeout The display timeout.
     */
    void show(int timeout);

    /**
     * Enable or disable the controls.
     */
    public void setEnabled(boolean enabled);

    /**
     * Set the view that acts as the anchor for the control view.
     *
     * @param view The view to which to anchor the controller when it is visible.
     */
    public void setAnchorView(View view);

    /**
     * Set the MediaPlayerControl interface to be used with the controller.
     *
     * @param player The controller control interface.
     */
    public void setMediaPlayer(MediaController.MediaPlayerControl player);

    /**
     * Hide the controller; the counterpart of both show() overloads.
     */
    public void hide();

    /**
     * Lets callers toggle between show and hide based on the current state.
     */
    public boolean isShowing();
}
