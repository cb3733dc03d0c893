/*
 * Builds the list cell for one video: an inline player, a source or category line, a "last viewed"
 * hint, and comment, more and like buttons. update binds an AFVideoData, and clicks and player
 * callbacks act on that bound item. Player callbacks pass play control through the shared
 * VideoPlayManager so that starting this cell stops whichever player was registered before. They
 * also record play history and ActionUtils actions and send analytics events. Clicks open the
 * detail screen, go back to the listener given to update, or post a like whose success shows a
 * toast on the UI thread.
 */
package com.torrilin.videonews.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tedcoder.wkvideoplayer.view.SuperVideoPlayer;
import com.torrilin.app.AFAppWrapper;
import com.torrilin.data.AFCellView;
import com.torrilin.data.AFVideoData;
import com.torrilin.network.AFData;
import com.torrilin.tools.DeviceUtils;
import com.torrilin.videonews.R;
import com.torrilin.videonews.data.ActionResponseData;
import com.torrilin.videonews.services.ActionUtils;
import com.torrilin.videonews.services.PlayHistoryManager;
import com.torrilin.videonews.services.VideoPlayManager;
import com.torrilin.videonews.ui.DetailActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AFListItem extends AFCellView implements View.OnClickListener , SuperVideoPlayer.VideoPlayCallbackImpl{
    private SuperVideoPlayer videoView;
    private TextView infoView;
    /**
     * Set by the latest update call and read by every click and player callback.
     */
    private AFVideoData data;

    public AFListItem(Context context) {
        super(context);

        RelativeLayout mainView = (RelativeLayout) ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.list_item_view, null);
        int width = DeviceUtils.GetScreenWidth(context);
        videoView = mainView.findViewById(R.id.list_item_video);
        videoView.setVideoPlayCallback(this);
        infoView  = mainView.findViewById(R.id.list_item_info);


        mainView.findViewById(R.id.list_item_comments).setOnClickListener(this);
        mainView.findViewById(R.id.list_item_more).setOnClickListener(this);
        mainView.findViewById(R.id.list_item_like).setOnClickListener(this);

        // The player wrapper is a 16:9 box at full screen width. For example, a width of 1080
        // gives a height of 1080*9/16 = 607 after integer division.
        mainView.findViewById(R.id.list_item_video_wrap).setLayoutParams(
                new RelativeLayout.LayoutParams(
                        width,
                        width*9/16
                ));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(mainView, params);

    }



    @Override
    public void update(AFData data, OnCellInnerViewClickListener listener) {
        // The listener is kept in the inherited field so that onClick and onPlayStart can call it
        // later.
        this.data = (AFVideoData) data;
        this.listener = listener;
        // A sub-category longer than one character wins. Otherwise the line shows source and
        // category joined by a bullet, or the source alone when category is null.
        if(this.data.getSub_category()!=null&&this.data.getSub_category().length()>1){
            infoView.setText(this.data.getSub_category());
        }else if(this.data.getCategory()!=null) {
            infoView.setText(this.data.getSource() + "•" + this.data.getCategory());
        }else {
            infoView.setText(this.data.getSource());
        }

        videoView.setVideoData((AFVideoData) data);
        // A lastUpdateTime of zero hides the hint. Any other value is treated as epoch
        // milliseconds and subtracted from the current time.
        if(this.data.getLastUpdateTime()!=0){
            long t = System.currentTimeMillis()-this.data.getLastUpdateTime();
            t=t/1000;
            String text="";
            // The elapsed seconds pick the unit, and the count is truncated. For example, 5400 s
            // is at least 3600 and under 86400, so it shows 5400/3600 = 1 hour.
            if(t<60){
                text = getResources().getString(R.string.recent_browse_here);;
            }else if(t<3600){
                text = getResources().getString(R.string.minine_ago_browse_here,t/60);
            }else if(t<86400){
                text = getResources().getString(R.string.hour_ago_browse_here,t/3600);
            }else {
                text = getResources().getString(R.string.day_ago_browse_here,t/86400);
            }
            TextView hint = findViewById(R.id.list_item_hint);
            hint.setVisibility(View.VISIBLE);
            hint.setText(text);
            // A click on the hint comes back through onClick and is forwarded to the listener.
            hint.setOnClickListener(this);
        }else {
            findViewById(R.id.list_item_hint).setVisibility(View.GONE);
        }
    }
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.list_item_comments){
            // The intent carries no extras. Instead, the chosen video is stored in
            // VideoPlayManager after any registered player is stopped.
            Intent intent = new Intent(getContext(), DetailActivity.class);
            getContext().startActivity(intent);
            if(VideoPlayManager.getInstance().getVideoView()!=null){
                VideoPlayManager.getInstance().getVideoView().stopPlay();
            }
            VideoPlayManager.getInstance().setVideoData(data);
            Tracker mTracker = AFAppWrapper.getInstance().getApp().getDefaultTracker();
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("click")
                    .setAction("click_comment")
                    .build());
        }else if(v.getId()==R.id.list_item_more){
            // The more button is handed to the listener together with the bound video. Without a
            // listener, only the analytics event is sent.
            if(listener!=null){
                listener.onCellInnerViewClick(v,data);
            }
            Tracker mTracker = AFAppWrapper.getInstance().getApp().getDefaultTracker();
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("click")
                    .setAction("click_share")
                    .build());
        }else if(v.getId()==R.id.list_item_hint){
            if(listener!=null){
                listener.onCellInnerViewClick(v,data);
            }
        }else if(v.getId()==R.id.list_item_like){
            // The toast is posted through this view, so it runs on the UI thread whichever thread
            // delivers finish. Only status 0 shows it.
            ActionUtils.like(getContext(), data, new ActionUtils.ActionReponseListener() {
                @Override
                public void finish(ActionResponseData data) {
                    if(data.getStatus()==0){
                        AFListItem.this.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(),R.string.like_ok,Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            });
            Tracker mTracker = AFAppWrapper.getInstance().getApp().getDefaultTracker();
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("click")
                    .setAction("click_like")
                    .build());
        }
    }




    @Override
    public void onCloseVideo() {
        Tracker mTracker = AFAppWrapper.getInstance().getApp().getDefaultTracker();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("video")
                .setAction("video_close")
                .build());
    }

    @Override
    public void onSwitchPageType() {
        // Stops this cell's player before the page type switches, then logs the switch.
        videoView.stopPlay();
        Tracker mTracker = AFAppWrapper.getInstance().getApp().getDefaultTracker();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("video")
                .setAction("video_switch")
                .build());
    }

    @Override
    public void onPlayFinish() {
        Tracker mTracker = AFAppWrapper.getInstance().getApp().getDefaultTracker();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("video")
                .setAction("video_finish")
                .build());
        // Records completion through ActionUtils without a response listener, after the analytics
        // event.
        ActionUtils.finish(getContext(),data,null);
    }

    @Override
    public void onPlayPrepared() {
    }

    @Override
    public void onPlayStart() {
        // Stops the previously registered player and registers this one, so VideoPlayManager
        // always holds the view that started most recently.
        if(VideoPlayManager.getInstance().getVideoView()!=null) {
            VideoPlayManager.getInstance().getVideoView().stopPlay();
        }
        VideoPlayManager.getInstance().setVideoView(videoView);

        PlayHistoryManager.getInstance().addToPlayHistory(data);
        Tracker mTracker = AFAppWrapper.getInstance().getApp().getDefaultTracker();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("video")
                .setAction("video_play")
                .build());
        // Passes a null view, which sets this call apart from button clicks, since those pass the
        // clicked view.
        if(listener!=null){
            listener.onCellInnerViewClick(null,data);
        }
        ActionUtils.play(getContext(),data,null);
    }

}
