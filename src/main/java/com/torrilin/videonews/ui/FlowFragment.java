/*
 * Shows one tagged video stream in a pull-to-refresh list and pages more items into it from
 * StreamManager. Each load runs on a DownloadListThread: flag 0 fetches items for the top, 1 for
 * the tail, and 2 the first batch. The thread stores its result in newData and posts a message to
 * the handler, which merges it into loadedData on the main thread and refreshes the adapter. The
 * shared isFinished flag allows one load at a time and only the handler sets it back. Tags that
 * set isFav, isHistory or isDownload disable pull-to-refresh and the hourly auto-refresh, and show
 * their own empty message.
 */
package com.torrilin.videonews.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.format.DateUtils;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrilin.app.AFApp;
import com.torrilin.app.AFAppWrapper;
import com.torrilin.data.AFCellView;
import com.torrilin.data.AFListAdapter;
import com.torrilin.data.AFVideoData;
import com.torrilin.network.AFData;
import com.torrilin.tools.AFLog;
import com.torrilin.tools.ConfigManager;
import com.torrilin.videonews.R;
import com.torrilin.videonews.data.StreamLoadData;
import com.torrilin.videonews.services.ActionUtils;
import com.torrilin.videonews.services.AppDownloadManager;
import com.torrilin.videonews.services.StreamManager;
import com.torrilin.videonews.services.VideoPlayManager;
import com.torrilin.videonews.view.AFListItem;
import com.torrilin.videonews.view.FeatureListItem;
import com.torrilin.videonews.view.ShareBar;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

@SuppressLint({"ValidFragment", "HandlerLeak", "NewApi"})
public class FlowFragment extends Fragment implements AdapterView.OnItemClickListener,
AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener, StreamManager.StreamUpdateListener,
AFCellView.OnCellInnerViewClickListener, ShareBar.OnShareBarListener{
	// Message codes the loader thread sets for flags 0, 1 and 2; the handler uses them to tell a
	// head refresh from a tail or origin load.
	private static final int MSG_HEAD_UPDATE = 201;
	private static final int MSG_TAIL_UPDATE = 202;
	private static final int MSG_ORIGIN_LOAD = 203;
	// Bundle key under which the tag is saved and read back when the view is recreated.
	private static final String KEY_QUERY = "query";

	private PullToRefreshListView listView;
	private TextView footView;
	private View initLoadProgress;
	private View clickLoadView;
	private TextView clickMsgView;
	// One past the last visible row, set by onScroll; when it equals totalItem the list bottom is
	// on screen, which triggers a tail load.
	private int lastVisibleItem;
	private int totalItem;
	private AFListAdapter listAdapter;
	// The list the adapter shows, fetched from StreamManager once and merged into by the handler.
	private StreamLoadData loadedData;
	// Latest load result, written by the loader thread and read by the handler after its message
	// arrives.
	private StreamLoadData newData;
	private ShareBar shareBar;
	private String tag;
	private AFVideoData videoData;
	private boolean isCreatedView = false;

	boolean isFeatureFlow = false;
	boolean isHistory = false;
	boolean isDownload = false;
	boolean isFav = false;

	// Set once the footer is added, so it is never added twice.
	boolean addFoot = false;		
	// True when no load is running; loadMore clears it before starting a thread and the handler
	// sets it back.
	boolean isFinished = true;

	// The tag selects the stream; matching one of four special tags sets at most one of the
	// list-kind flags, which pick the adapter item type and suppress failure toasts.
	public static FlowFragment newInstance(String tag){
		FlowFragment flow = new FlowFragment();
		flow.tag = tag;
		if(tag ==  "精选"){
			flow.isFeatureFlow = true;
		}else if(tag == "收藏"){
			flow.isFav = true;
		}else if(tag == "历史"){
			flow.isHistory = true;
		}else if(tag == "离线观看"){
			flow.isDownload = true;
		}
		return flow;
	}
	// Time of the last head refresh, read from preferences by checkPeriodUpdate.
	private long lastUpdate = 0;
	private boolean isUpdate = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	// Sends a screen view named after the class plus the tag, then clears the screen name so it is
	// not attached to later hits.
	public void onResume(){
		super.onResume();
		Tracker track = ((AFApp)  this.getActivity().getApplication()).getDefaultTracker();
		track.setScreenName(this.getClass().getName()+tag);
		track.send(new HitBuilders.ScreenViewBuilder().build());
		track.setScreenName(null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A fragment rebuilt by the framework does not pass through newInstance, so the tag is
		// restored from saved state.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(KEY_QUERY)) {
				tag = savedInstanceState.getString(KEY_QUERY);
			}
		}
		// Without a container the view would not be attached, so nothing is built.
		if(container == null){
			return null;
		}
		AFLog.d("create view");
		// Fetched once and kept across view recreation; this fragment is registered for stream
		// update callbacks.
		if(loadedData == null)
			loadedData = StreamManager.getInstance().getVideoList(tag, this);
		View view = inflater.inflate(R.layout.flow, container, false);
		listView = view.findViewById(R.id.main_video_list);
		listView.getRefreshableView().setOnScrollListener(this);
		initLoadProgress = view.findViewById(R.id.flow_loading);
		clickLoadView = view.findViewById(R.id.click_load_more);
		clickMsgView = view.findViewById(R.id.click_load_msg);
		// Local lists get no pull-to-refresh and no click-to-load handler; the prompt text becomes
		// the list's empty message.
		if("收藏".equals(tag) || "历史".equals(tag) || "离线观看".equals(tag)){
			listView.setMode(PullToRefreshBase.Mode.DISABLED);
			if("收藏".equals(tag)){
				clickMsgView.setText(R.string.fav_empty);
			}else if("历史".equals(tag)){
				clickMsgView.setText(R.string.play_history_empty);
			} else if("离线观看".equals(tag)){
				clickMsgView.setText(R.string.download_empty);
			} else {
				clickMsgView.setText(R.string.click_load_more);
			}
		}else{
			// For network streams, tapping the prompt starts a tail load and hides the prompt.
			view.findViewById(R.id.click_load_wrap).setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					initLoadProgress.setVisibility(View.VISIBLE);
					loadMoreTail();
					clickLoadView.setVisibility(View.GONE);
					clickMsgView.setVisibility(View.GONE);
				}
			});
		}


		TextView t = view.findViewById(R.id.flow_loading_msg);
		t.setText(AFAppWrapper.getInstance().getApp().getConf().AppName);

		// Loading hint shown below the items; it is attached only after the first successful tail
		// or origin load that leaves the list non-empty.
		footView = new TextView(getActivity());
		footView.setText(R.string.loading_more);
		footView.setHeight(getResources().getDimensionPixelSize(R.dimen.footer_height));
		footView.setGravity(Gravity.CENTER);

		shareBar = view.findViewById(R.id.share_bar);
		shareBar.setOnShareBarListener(this);

		// The root view takes focus so its key listener receives Back, which closes an open share
		// bar instead of leaving the screen.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if(shareBar.getVisibility() == View.VISIBLE){
						shareBar.hide();
						return true;
					}
				}
				return false;
			}
		});
		// The feature stream uses FeatureListItem with no inner-click listener; other streams use
		// AFListItem and route inner clicks to onCellInnerViewClick.
		if(isFeatureFlow){
			listAdapter = new AFListAdapter(getActivity(),FeatureListItem.class);
		}else{
			listAdapter = new AFListAdapter(getActivity(),AFListItem.class, this);
		}
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);

		listView.setVisibility(View.VISIBLE);
		clickLoadView.setVisibility(View.GONE);
		clickMsgView.setVisibility(View.GONE);
		// The adapter gets loadedData's list; the handler calls notifyDataSetChanged after each
		// merge.
		listAdapter.setList(loadedData.getDatas());
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMoreTop();
			}
		});

		// An empty stream starts an origin load, whose success runs checkPeriodUpdate; a non-empty
		// one checks the hourly refresh at once.
		if(loadedData.getDatas().isEmpty()){
			loadOrigin();
		}else{
			checkPeriodUpdate();
		}
		isCreatedView = true;
		return view;
	}

	// Called by the pager when this tab is selected; before the view exists it does nothing, as
	// onCreateView runs the same check.
	public void onVisible(){
		if(isCreatedView){
			AFLog.d("start check update:"+tag);
			checkPeriodUpdate();
			isUpdate = true;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_QUERY, tag);
	}
	// Auto-refreshes from the top when the last successful head refresh is over an hour old.
	// A missing key reads as 0, so the first check always refreshes.
	// The 500 ms delay lets the list settle before it shows the refresh spinner.
	private void checkPeriodUpdate(){
		if(getContext() != null && !"收藏".equals(tag) && !"历史".equals(tag) && !"离线观看".equals(tag) ){
			SharedPreferences pref = getContext().getSharedPreferences(ConfigManager.GetInstance().getSetting(), Context.MODE_PRIVATE);
			lastUpdate = pref.getLong(tag+"_lastUpdateTime", 0);
			// For example, a last refresh 61 minutes ago gives 3,660,000 ms, above the 3,600,000
			// ms hour, so a refresh is posted.
			if(System.currentTimeMillis()-lastUpdate > DateUtils.HOUR_IN_MILLIS){
				this.handler.postDelayed(new Runnable() {
					public void run() {
						listView.setRefreshing();
						loadMoreTop();
					}
				}, 500);			
			}
		}		
	}
	// Adapter changes must run on the main thread, so the notification is posted there; a detached
	// fragment skips it.
	public void onStreamDataUpdate() {
		if(getActivity() != null){
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if(listAdapter!= null)
						listAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	// A more button toggles the share bar for its item, the hint row scrolls up and starts a head
	// refresh, and a null view means the item itself was chosen, which only logs its adapter
	// position.
	public void onCellInnerViewClick(View view, AFData data) {		
		if(view != null && view.getId() == R.id.list_item_more){
			if(shareBar.getVisibility() == View.GONE){
				shareBar.setData((AFVideoData)data);
				shareBar.show();
			}else{
				shareBar.hide();
			}			 
		}else if(view != null && view.getId() == R.id.list_item_hint){
			listView.scrollTo(0, 0);
			listView.setRefreshing();
			// setRefreshing only shows the header (it calls no refresh listener), so the load is started here
			loadMoreTop();
		}else if(view == null){
			//item 被选中
			int pos = listAdapter.getPosition(data);
			Tracker track = AFAppWrapper.getInstance().getApp().getDefaultTracker();
			track.send(new HitBuilders.EventBuilder("play_pos",String.valueOf(pos)).build());
		}
	}

	// Keeps the item so download() can also run from onRequestPermissionsResult after the
	// permission dialog; always returns null.
	public String onDownload(AFVideoData data) {
		videoData = data;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                download();
            } else {
                ActivityCompat.requestPermissions((Activity) getContext(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else {
            // permission is granted at install time before M
            download();
        }
		return null;
	}
	// Returns false, so long presses are not consumed.
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		return false;
	}

	public void loadMoreTop(){
		loadMore(0);
	}

	// Hides the first-load spinner; tail loads show only the footer hint.
	public void loadMoreTail(){
		initLoadProgress.setVisibility(View.GONE);
		loadMore(1);
	}

	public void loadOrigin(){
		// The spinner stays until the handler hides it, which it does after every message.
		initLoadProgress.setVisibility(View.VISIBLE);
		loadMore(2);
	}

	// Only one load may run at a time: it is marked running here, before its thread starts. Origin
	// loads (flag 2) are also logged as "refresh_tail".
	private void loadMore(int flag){
		if(this.isFinished){
			isFinished = false;
			new DownloadListThread(flag).start();
			Tracker track = AFAppWrapper.getInstance().getApp().getDefaultTracker();
			track.send(new HitBuilders.EventBuilder("refresh",flag==0 ? "refresh_top" : "refresh_tail" ).build());
		}
	}

	// Created with the fragment on the main thread, so messages are handled there and may touch
	// views.
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg){
			if(msg.what == MSG_HEAD_UPDATE){
				isFinished = true;
				listView.onRefreshComplete();				
				// A status other than RESP_OK is a failure. The offline, favourite and history lists do
				// not toast. The click-to-load prompt appears only when nothing at all is loaded.
				if(newData.getStatus() != StreamManager.RESP_OK){					
					if(getActivity() != null){
						if(!isDownload && !isFav && !isHistory)
							Toast.makeText(getActivity(), R.string.fail_load, Toast.LENGTH_SHORT).show();
						if(loadedData.getCount() == 0 ){
							clickLoadView.setVisibility(View.VISIBLE);
							clickMsgView.setVisibility(View.VISIBLE);
						}
					}
				}else{
					// Done before addTop so the loop indexes only old items: the last new item
					// gets the load time, and the time is cleared on up to 20 old items at the
					// top.
					if(newData.getCount() != 0){
						((AFVideoData)newData.getDatas().get(newData.getCount()-1)).setLastUpdateTime(newData.getLastLoadTime());
						for(int i = 0 ; i < loadedData.getDatas().size() && i < 20; i++){
							((AFVideoData)loadedData.getDatas().get(i)).setLastUpdateTime(0);
						}
					}
					loadedData.addTop(newData);
					listAdapter.notifyDataSetChanged();
					// Checked after the merge, so a successful but empty load shows the empty
					// message without the retry prompt.
					if(listAdapter.getCount() == 0){
						AFLog.d("fav is empty");
						clickLoadView.setVisibility(View.GONE);
						clickMsgView.setVisibility(View.VISIBLE);
					}else if(getActivity() != null){
						clickLoadView.setVisibility(View.GONE);
						clickMsgView.setVisibility(View.GONE);
						// The refresh time is stored only after a successful head load that leaves
						// the list non-empty while the fragment is attached, so a failed or empty
						// refresh is retried on the next check.
						SharedPreferences pref = getContext().getSharedPreferences(ConfigManager.GetInstance().getSetting(), Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						editor.putLong(tag+"_lastUpdateTime", System.currentTimeMillis());
						editor.commit();
					}

				}
			}else if(msg.what == MSG_TAIL_UPDATE || msg.what == MSG_ORIGIN_LOAD){
				// Tail and origin loads share this path; both append to the end.
				isFinished = true;
				if(newData.getStatus() != StreamManager.RESP_OK){					
					if(getActivity() != null){
						if(!isDownload && !isFav && !isHistory)
							Toast.makeText(getActivity(), R.string.fail_load, Toast.LENGTH_SHORT).show();
						if(loadedData.getCount() == 0 ){
							clickLoadView.setVisibility(View.VISIBLE);
							clickMsgView.setVisibility(View.VISIBLE);
						}
					}
				}else{					
					loadedData.addTail(newData);
					listAdapter.notifyDataSetChanged();
					// Footer is added once, and only when the list holds items.
					if(loadedData.getCount()>0 && !addFoot){
						addFoot = true;
						listView.getRefreshableView().addFooterView(footView);
					}

					// isFinished is already true here, so the hourly check may start a head
					// refresh right after the first batch.
					if( msg.what == MSG_ORIGIN_LOAD){
						checkPeriodUpdate();
					}
				}
			}
			// Runs for every message, so the spinner shown by loadOrigin or the retry prompt
			// always ends hidden.
			initLoadProgress.setVisibility(View.GONE);
		};
	};

	// loads up to 3 times until data arrives; the result is posted no sooner than 1s after start
	private class DownloadListThread extends Thread{
		private int flag;
		public DownloadListThread(int flag){
			this.flag = flag;
		}
		public void run(){
			long t = System.currentTimeMillis();
			if(handler== null ) return;
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			// Cleared first so the loop below makes at least one call.
			newData = null;
			int j = 0;
			// A null result or RESP_FAIL is retried, for at most 3 calls in total.
			while(newData == null || newData.getStatus()==StreamManager.RESP_FAIL){													
				newData = StreamManager.getInstance().loadMore(tag, flag);
				// j counts calls; after the third the loop stops whatever the result.
				j++;
				if(j>=3) break;
			}
			if(flag == 0){
				msg.what = MSG_HEAD_UPDATE;
			}else if(flag == 1){
				msg.what = MSG_TAIL_UPDATE;
			}else{
				msg.what = MSG_ORIGIN_LOAD;
			}
			// For example, a load taking 300 ms is delivered 700 ms later; one taking 1500 ms is
			// sent at once.
			t = System.currentTimeMillis() - t;
			if( t < 1000){
				handler.sendMessageDelayed(msg, 1000-t);
			}else{
				handler.sendMessage(msg);
			}
		}
	}

	// A tail load starts when the bottom is on screen and scrolling stops or a fling begins, with
	// no load running; lastVisibleItem > 0 excludes an empty list.
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		//当不滚动时  
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:  
			if( lastVisibleItem > 0 && lastVisibleItem == totalItem && isFinished){
				loadMoreTail();
			}
			break;  
			//正在滚动  
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:  
			break;  
			//手指离开屏幕时
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:  
			if( lastVisibleItem > 0 && lastVisibleItem == totalItem && isFinished){
				loadMoreTail();
			}
			break;
		}

	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, first visible 5 and 6 visible rows give 11, which matches a total of 11
		// when the last row is shown.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		totalItem = totalItemCount;
	}
	// Only the feature stream opens the detail screen here; other streams report taps through
	// onCellInnerViewClick.
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {	
		if(isFeatureFlow){
			// Positions are one ahead of the adapter because the pull-to-refresh list puts its
			// header row at position 0; the "loading more" footer comes after the items.
			if(pos-1 >= listAdapter.getCount()) return;
			AFVideoData data =  (AFVideoData)listAdapter.getItem(pos-1);
			// The chosen item reaches DetailActivity through VideoPlayManager, not through intent
			// extras.
			VideoPlayManager.getInstance().setVideoData(data);
			Intent intent = new Intent(getContext(), DetailActivity.class);
			getContext().startActivity(intent);
		}
	}

	public boolean isLoading(){
		return !this.isFinished;
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is cancelled, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            download();
        } else {
            Toast.makeText(getContext(), R.string.fail_download, Toast.LENGTH_SHORT).show();
        }
    }

    // Does nothing if no item was kept; otherwise hands it to both AppDownloadManager and
    // ActionUtils.
    private void download(){
        if(videoData!= null) {
            AppDownloadManager.getInstance().startDownload(getActivity(), videoData);
            ActionUtils.download(getContext(), videoData, null);
            Toast.makeText(getContext(), R.string.begin_download,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        // Stops any inline video when the fragment leaves the foreground.
        if(VideoPlayManager.getInstance().getVideoView() != null){
            VideoPlayManager.getInstance().getVideoView().stopPlay();
        }
        super.onPause();
    }
}
