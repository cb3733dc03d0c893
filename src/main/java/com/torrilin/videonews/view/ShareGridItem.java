/*
 * A grid cell view that inflates the share item layout once in its constructor, sizes it as a
 * square a quarter of the screen width, and on each update fills the icon and the name from
 * ShareItemData.
 */
package com.torrilin.videonews.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrilin.data.AFCellView;
import com.torrilin.network.AFData;
import com.torrilin.tools.DeviceUtils;
import com.torrilin.videonews.R;
import com.torrilin.videonews.data.ShareItemData;

public class ShareGridItem extends AFCellView{

	public ShareGridItem(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout layoutView = (RelativeLayout)inflater.inflate(R.layout.share_grid_view, null);
		int width = DeviceUtils.GetScreenWidth(context);
		// Both sides are width/4, so the cell is square. For example, a screen 1080 px wide gives
		// a 270×270 px layout, centered in this cell.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width/4, width/4);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.addView(layoutView, params);
	}

	@Override
	public void update(AFData data, OnCellInnerViewClickListener listener) {
		// Data of any other type is ignored, so the icon and text from the previous update stay in
		// place.
		if (data instanceof ShareItemData){
			ImageView image = findViewById(R.id.share_item_icon);
			TextView text = findViewById(R.id.share_item_name);
			ShareItemData item = (ShareItemData)data;
			image.setImageResource(item.getIcon());
			text.setText(item.getTitle());
		}
	}

}
