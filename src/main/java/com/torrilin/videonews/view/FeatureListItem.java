/*
 * Builds a featured-video cell with a Volley-loaded thumbnail, a title and the video length
 * formatted by DurationFormat. The constructor inflates the layout and fixes the thumbnail to a
 * 16:9 box at screen width. update then binds an AFVideoData to those three views.
 */
package com.torrilin.videonews.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.torrilin.data.AFCellView;
import com.torrilin.data.AFVideoData;
import com.torrilin.network.AFData;
import com.torrilin.network.VolleySingleton;
import com.torrilin.tools.DeviceUtils;
import com.torrilin.videonews.R;
import com.torrilin.videonews.utils.DurationFormat;

public class FeatureListItem extends AFCellView {
    private NetworkImageView thumbView;
    private TextView titleView;
    private TextView infoView;
    private AFVideoData data;

    public FeatureListItem(Context context) {
        super(context);

        RelativeLayout mainView = (RelativeLayout) ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.feature_item_view, null);
        // The context is cast to Activity, so this cell must be created with an Activity context
        // or the cast throws ClassCastException.
        int width = DeviceUtils.GetScreenWidth((Activity) context);
        thumbView = mainView.findViewById(R.id.feature_item_thumb);
        titleView  = mainView.findViewById(R.id.feature_item_title);
        infoView  = mainView.findViewById(R.id.feature_item_info);
        // A width of 720 gives a height of 720*9/16 = 405. CENTER_CROP fills that box and trims
        // whatever overflows.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                width,
                width*9/16
        );
        thumbView.setLayoutParams(p);
        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mainView, params);

    }



    @Override
    public void update(AFData data,OnCellInnerViewClickListener listener) {
        // data must be an AFVideoData. The listener is ignored, so this cell reports no inner
        // clicks.
        this.data = (AFVideoData) data;
        thumbView.setImageUrl(this.data.getThumbUrl(),VolleySingleton.getInstance(getContext()).getImageLoader());

        titleView.setText(this.data.getTitle());
        // getLength is passed to DurationFormat as seconds, e.g. 95 is shown as "1:35".
        infoView.setText(DurationFormat.format(this.data.getLength()));
    }





}
