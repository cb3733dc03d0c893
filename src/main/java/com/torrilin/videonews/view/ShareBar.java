/*
 * Provides a sliding share panel for one video, with a grid of ShareItemData entries. Each tap is
 * logged to analytics, dispatched by the item's name, and then the panel hides. setData should be
 * given a video before any tap, since every branch reads it. show slides the grid in; hide slides
 * it out and sets the whole bar GONE when the animation ends. Tapping the background also hides
 * the panel.
 */
package com.torrilin.videonews.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.torrilin.app.AFAppWrapper;
import com.torrilin.data.AFListAdapter;
import com.torrilin.data.AFVideoData;
import com.torrilin.tools.AFLog;
import com.torrilin.videonews.R;
import com.torrilin.videonews.data.ActionResponseData;
import com.torrilin.videonews.data.ShareItemData;
import com.torrilin.videonews.services.ActionUtils;
import com.torrilin.videonews.utils.ShareUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class ShareBar extends RelativeLayout implements AdapterView.OnItemClickListener, PlatformActionListener,View.OnClickListener {
    private GridView gridView;
    private AFListAdapter shareAdapter;
    private AFVideoData data;
    public ShareBar(Context context) {
        super(context);
        initView();
    }

    public ShareBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ShareBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Receives DOWNLOAD taps and is optional. When it is null, a DOWNLOAD tap is only logged and
     * then the panel hides.
     */
    private OnShareBarListener onShareBarListener;

    public void setOnShareBarListener(OnShareBarListener onShareBarListener) {
        this.onShareBarListener = onShareBarListener;
    }

    public void setData(AFVideoData data) {
        this.data = data;
    }

    /**
     * Every constructor calls this method. The adapter is filled from ShareItemData.getAllShare,
     * and onItemClick calls that method again to map a position back to an item. Both calls must
     * therefore return the same entries in the same order.
     */
    public void initView(){
        RelativeLayout mainView = (RelativeLayout) ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.share_bar_layout, null);

        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        shareAdapter = new AFListAdapter(getContext(), ShareGridItem.class);
        gridView = mainView.findViewById(R.id.share_grid);
        gridView.setAdapter(shareAdapter);
        shareAdapter.addAll(ShareItemData.getAllShare(getContext()));
        gridView.setOnItemClickListener(this);


        bgView = mainView.findViewById(R.id.share_bar_bg);
        bgView.setOnClickListener(this);
        addView(mainView, params);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Maps the tapped position to an item in a freshly built list rather than reading from the
        // adapter.
        final ShareItemData item = ShareItemData.getAllShare(getContext()).get(position);

        Tracker mTracker = AFAppWrapper.getInstance().getApp().getDefaultTracker();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("share")
                .setAction(item.getName())
                .build());

        // Names are matched exactly. Any name other than REPORT, DOWNLOAD, FAV or MORE is passed
        // to ShareSDK as a platform name.
        if("REPORT".equals(item.getName())){
            ActionUtils.report(getContext(),data,new ActionUtils.ActionReponseListener(){
                @Override
                public void finish(ActionResponseData data) {
                    // Only status 0 shows a toast, and posting it puts the toast on the UI thread.
                    if(data.getStatus()==0){
                        ShareBar.this.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(),R.string.report_ok,Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            });
        }else if("DOWNLOAD".equals(item.getName())){
            if(onShareBarListener!=null){
                onShareBarListener.onDownload(data);
            }
        }else if("FAV".equals(item.getName())){
            ActionUtils.fav(getContext(),data,new ActionUtils.ActionReponseListener(){
                @Override
                public void finish(ActionResponseData data) {
                    // Same pattern as report: a success toast is posted to the UI thread only for
                    // status 0.
                    if(data.getStatus()==0){
                        ShareBar.this.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(),R.string.fav_ok,Toast.LENGTH_LONG).show();
                            }
                        });

                    }
                }
            });
        }else if("MORE".equals(item.getName())){
            // Opens the system chooser. FLAG_ACTIVITY_NEW_TASK lets this start even when the
            // context is not an Activity.
            Intent intent=new Intent(Intent.ACTION_SEND);
//           设置分享列表的标题，并且每次都显示分享列表
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "分享视频: " + data.getTitle());
            // This link carries only the video id, unlike the tracked link that ShareUtils builds.
            String url = "http://share-host.example/videonews/"+"share/play.php?id="+data.getId();
            intent.putExtra(Intent.EXTRA_TEXT, "播放地址:"+url+"  分享自: 快看头条");
            intent.putExtra(Intent.EXTRA_TITLE, data.getTitle());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
            getContext().startActivity(Intent.createChooser(intent, "请选择"));
        }else {
            // Sends the share through ShareSDK with this bar as the result listener. It also
            // records the action through ActionUtils without waiting for the platform outcome.
            ShareUtils.share(getContext(), item.getName(), data,this);
            ActionUtils.share(getContext(), data, item.getName(), null);
        }

        // Runs after every branch, including the asynchronous ones, so their toasts can appear
        // after the panel has closed.
        hide();
    }



    /**
     * Visibility is set first because hide leaves the bar GONE, and the animation would not show
     * otherwise.
     */
    public void show(){
        setVisibility(VISIBLE);
        gridView.setVisibility(VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.in_push);
        gridView.startAnimation(animation);


    }

    /**
     * Only the grid animates. The bar stays visible and clickable until the out animation ends and
     * sets it GONE.
     */
    public void hide(){
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.out_push);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        gridView.startAnimation(animation);
    }


    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }

    @Override
    public void onCancel(Platform platform, int i) {

    }

    /**
     * The only view this click listener is attached to is bgView, so any background tap closes the
     * panel.
     */
    @Override
    public void onClick(View v) {
        hide();
    }


    public interface OnShareBarListener{
        /**
         * ShareBar ignores the returned String.
         */
        public String onDownload(AFVideoData data);
    }

    public void download(String videoUrl){
        // Only writes the URL to the debug log.
        AFLog.d("download:"+videoUrl);
    }

    /**
     * Comes from the inflated layout and is wired in initView so that a click on it hides the
     * panel.
     */
    private View bgView;

}
