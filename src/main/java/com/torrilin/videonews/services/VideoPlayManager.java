/*
 * Holds the current SuperVideoPlayer view and the AFVideoData set as playing, as process-wide
 * state reached through a singleton that is created on first use. The setters only replace the
 * references, so each getter returns null until its matching setter has been called.
 */
package com.torrilin.videonews.services;

import com.android.tedcoder.wkvideoplayer.view.SuperVideoPlayer;
import com.torrilin.data.AFVideoData;

public class VideoPlayManager {
    private static VideoPlayManager instance;

    public static VideoPlayManager getInstance() {
        if (instance == null) {
            instance = new VideoPlayManager();
        }
        return instance;
    }

    private SuperVideoPlayer curVideoView;

    public SuperVideoPlayer getVideoView() {
        return curVideoView;
    }

    public void setVideoView(SuperVideoPlayer view) {
        curVideoView = view;
    }

    private AFVideoData videoData;

    public AFVideoData getVideoData() {
        return videoData;
    }

    public void setVideoData(AFVideoData videoData) {
        this.videoData = videoData;
    }
}
