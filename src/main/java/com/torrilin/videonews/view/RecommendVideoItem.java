/*
 * Builds a recommended-video row that shows a Volley-loaded, centre-cropped thumbnail, the title
 * and a play-count line. The constructor inflates the layout once and keeps the three views.
 * update binds an AFVideoData to them and stores it in data.
 */
package com.torrilin.videonews.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.torrilin.data.AFVideoData;
import com.torrilin.network.AFData;
import com.torrilin.network.VolleySingleton;
import com.torrilin.tools.StringUtils;
import com.torrilin.videonews.R;

import java.io.File;

public class RecommendVideoItem  extends LinearLayout implements View.OnClickListener{
    private NetworkImageView imageView;
    private TextView titleView;
    private TextView descView;

    public RecommendVideoItem(Context context) {
        super(context);
        LinearLayout mainView = (LinearLayout)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.recommend_video_item_view, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView = mainView.findViewById(R.id.rc_video_item_thumb);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        titleView = mainView.findViewById(R.id.rc_video_item_title);
        descView = mainView.findViewById(R.id.rc_video_item_desc);
        addView(mainView,params);
    }
    /**
     * Holds the item from the latest update call and stays null before the first one.
     */
    private AFVideoData data;
    /**
     * d must be an AFVideoData, or the cast throws ClassCastException. The thumbnail request goes
     * through the shared Volley ImageLoader.
     */
    public void update(AFData d){
        this.data= (AFVideoData) d;
        imageView.setImageUrl(data.getThumbUrl(), VolleySingleton.getInstance(getContext()).getImageLoader());
        titleView.setText(data.getTitle());
        // The play count from getPlayNum is inserted between fixed prefix and suffix text.
        descView.setText( "播放 "+data.getPlayNum()+" 次");
    }

    /**
     * Returns true only when a file exists at the local path that StringUtils.getAFFilePath
     * derives from the video URL. Null data yields false without touching the filesystem.
     */
    private boolean isDownloaded(AFData curData) {
        boolean flag = false;
        if (curData == null) {
            flag = false;
        } else {
            String path = StringUtils.getAFFilePath(((AFVideoData) curData).getVideoUrl());
            File file = new File(path);
            flag = file.exists();

        }
        return flag;
    }



    @Override
    public void onClick(View v) {
    }
}
