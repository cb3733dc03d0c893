/*
 * Video detail screen: it plays the video held by the shared VideoPlayManager, shows its like,
 * dislike and play counts, and lists related videos fetched on a background thread. The videoData
 * field is the shared state: onCreate reads it, a tap on a related item replaces it and calls
 * updateView again, and onPause writes it back to VideoPlayManager. The related-list thread passes
 * its result to the main-thread handler, which refills recommendVideos, refreshes the adapter and
 * stretches the ListView to fit every row. Player callbacks switch orientation and page type, and
 * taps and playback events go to the analytics tracker and to ActionUtils.
 */
package com.torrilin.videonews.ui;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tedcoder.wkvideoplayer.util.DensityUtil;
import com.android.tedcoder.wkvideoplayer.view.DetailVideoPlayer;
import com.android.tedcoder.wkvideoplayer.view.MediaController;
import com.android.tedcoder.wkvideoplayer.view.SuperVideoPlayer;
import com.torrilin.app.AFApp;
import com.torrilin.app.AFAppWrapper;
import com.torrilin.data.AFVideoData;
import com.torrilin.network.AFData;
import com.torrilin.tools.AFLog;
import com.torrilin.tools.DeviceUtils;
import com.torrilin.videonews.R;
import com.torrilin.videonews.data.ActionResponseData;
import com.torrilin.videonews.services.ActionUtils;
import com.torrilin.videonews.services.AppDownloadManager;
import com.torrilin.videonews.services.PlayHistoryManager;
import com.torrilin.videonews.services.StreamManager;
import com.torrilin.videonews.services.VideoPlayManager;
import com.torrilin.videonews.view.RecommendVideoItem;
import com.torrilin.videonews.view.ShareBar;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

public class DetailActivity extends AppCompatActivity
        implements View.OnClickListener,
        SuperVideoPlayer.VideoPlayCallbackImpl,
        AdapterView.OnItemClickListener,
        ShareBar.OnShareBarListener {
    /**
     * Codes that DownloadListThread puts in Message.what for handler: OK carries the fetched list
     * in obj, and END means the fetch yielded nothing, so the handler leaves the shown list
     * unchanged.
     */
    private static final int MSG_DOWNLOAD_OK = 201;
    private static final int MSG_DOWNLOAD_END = 202;
    private static final int MSG_DOWNLOAD_FAIL = 203;

    DetailVideoPlayer videoPlayer;
    ListView recommendVideoList;
    TextView likeText;
    TextView unlikeText;
    AFVideoData videoData;
    /**
     * Backing list for RecommendListAdapter; it is changed only inside handler on the main thread,
     * so adapter reads and list changes happen on the same thread.
     */
    List<AFData> recommendVideos = new ArrayList<AFData>();
    RecommendListAdapter listAdapter;
    private ShareBar shareBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        videoPlayer = findViewById(R.id.detail_video_view);
        setSupportActionBar(videoPlayer.getToolbar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setTitle("");

        videoPlayer.setVideoPlayCallback(this);
        findViewById(R.id.detail_like_wrap).setOnClickListener(this);
        findViewById(R.id.detail_unlike_wrap).setOnClickListener(this);
        likeText = findViewById(R.id.detail_like_text);
        unlikeText = findViewById(R.id.detail_unlike_text);
        // The player starts at 0.6 times the screen width in height, so a 1080 px wide screen
        // gives 648 px; after a rotation back to portrait, onConfigurationChanged uses 9:16
        // instead.
        int width = DeviceUtils.GetScreenWidth(this);
        videoPlayer.getLayoutParams().width = width;
        videoPlayer.getLayoutParams().height = (int)(width * 0.6);
        recommendVideoList = findViewById(R.id.detail_recommend_list);
        // The video to show comes from the VideoPlayManager singleton, and listAdapter must exist
        // before updateView binds it to the list.
        videoData = VideoPlayManager.getInstance().getVideoData();
        listAdapter = new RecommendListAdapter();
        shareBar = findViewById(R.id.share_bar);
        // Without a video the activity shows a toast and finishes, skipping updateView; finish
        // does not return early, so the share bar listener below is still set.
        if (videoData == null) {
            Toast.makeText(this, R.string.open_video_fail, Toast.LENGTH_SHORT).show();
            finish();
        }
        else {
            updateView();
        }

        shareBar.setOnShareBarListener(this);
    }

    /**
     * Rebinds every view to the current videoData, restarts playback from the beginning and starts
     * a fresh related-list fetch; onCreate and onItemClick both rely on it to show a new video
     * completely.
     */
    private void updateView() {
        videoPlayer.setVideoData(videoData);
        shareBar.setData(videoData);
        videoPlayer.playVideoFromStart();

        String str = "" + videoData.getLikeNum();
        // Counts of 100000 or more are shown in units of 万 (ten thousand) using integer division,
        // so 123456 shows as 12万 while 99999 stays as is; onClick repeats the same rule.
        if(videoData.getLikeNum() >= 100000){
            str = videoData.getLikeNum()/10000 + "万";
        }
        likeText.setText(str);

        str = "" + videoData.getUnlikeNum();
        if(videoData.getUnlikeNum() >= 100000){
            str = videoData.getUnlikeNum()/10000 + "万";
        }
        unlikeText.setText(str);

        TextView titleText = findViewById(R.id.detail_title);
        titleText.setText(videoData.getTitle());

        str = String.format(getResources().getString(R.string.detail_play), videoData.getPlayNum());
        ((TextView) findViewById(R.id.detail_play_time)).setText(str);

        recommendVideoList.setAdapter(listAdapter);
        recommendVideoList.setOnItemClickListener(this);

        // The fetch runs off the main thread because getRelativeList returns its list directly and
        // may be called up to three times in a row.
        new DownloadListThread().start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Tracker tracker = ((AFApp) getApplication()).getDefaultTracker();

        tracker.setScreenName(getClass().getName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // The screen name is cleared after the hit so that later hits sent through the shared
        // tracker don't carry this screen.
        tracker.setScreenName(null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (videoPlayer == null) {
            return;
        }

        // The landscape branch goes fullscreen and hides the action bar, and the player takes the
        // screen's own width and height.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().invalidate();
            getSupportActionBar().hide();
            float screenWidth = DensityUtil.getWidthInPx(this);
            float screenHeight = DensityUtil.getHeightInPx(this);
            videoPlayer.getLayoutParams().height = (int) screenHeight;
            videoPlayer.getLayoutParams().width = (int) screenWidth;

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait leaves fullscreen by masking the flag out of the window attributes, drops
            // FLAG_LAYOUT_NO_LIMITS, and sizes the player 16:9 from the width: a 1080 px width
            // gives 607 px in height after 607.5 is truncated.
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            float width = DensityUtil.getWidthInPx(this);
            float height = width * 9.f / 16.f;
            videoPlayer.getLayoutParams().height = (int) height;
            videoPlayer.getLayoutParams().width = (int) width;
            getSupportActionBar().show();

        }
    }

    /**
     * Only undoes a landscape orientation this activity requested, and also switches the player
     * back to the SHRINK page type, so that closing the video returns the page to portrait.
     */
    private void resetPageToPortrait() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            videoPlayer.setPageType(MediaController.PageType.SHRINK);
        }
    }


    @Override
    public void onClick(View view) {
        // A like raises the local count and label at once, before ActionUtils reports it, so the
        // shown number doesn't wait on the server; a toast confirms it only when the response
        // status is 0.
        if (view.getId() == R.id.detail_like_wrap) {
            // Get tracker.
            Tracker t = AFAppWrapper.getInstance().getApp().getDefaultTracker();
            t.send(new HitBuilders.EventBuilder("detail_video", "detail_click_like").build());

            videoData.setLikeNum(videoData.getLikeNum() + 1);
            String str = "" + videoData.getLikeNum();
            if(videoData.getLikeNum() >= 100000){
                str = videoData.getLikeNum()/10000 + "万";
            }
            likeText.setText(str);
            ActionUtils.like(this, videoData, new ActionUtils.ActionReponseListener() {
                @Override
                public void finish(ActionResponseData resp) {
                    if (resp.getStatus() == 0) {
                        // runOnUiThread posts the toast to the UI thread, whichever thread finish
                        // is called on.
                        DetailActivity.this.runOnUiThread(new Runnable(){

                            @Override
                            public void run() {
                                Toast.makeText(DetailActivity.this, R.string.like_ok, Toast.LENGTH_LONG).show();
                            }
                        });

                    }
                }
            });
        }
        else if (view.getId() == R.id.detail_unlike_wrap) {
            // The dislike branch mirrors the like branch with its own counter, label, event and
            // ActionUtils call.
            Tracker t = AFAppWrapper.getInstance().getApp().getDefaultTracker();
            t.send(new HitBuilders.EventBuilder("detail_video", "detail_click_unlike").build());

            videoData.setUnlikeNum(videoData.getUnlikeNum() + 1);
            String str = "" + videoData.getUnlikeNum();
            if(videoData.getUnlikeNum() >= 100000){
                str = videoData.getUnlikeNum()/10000 + "万";
            }
            unlikeText.setText(str);
            ActionUtils.unlike(this, videoData, new ActionUtils.ActionReponseListener() {
                @Override
                public void finish(ActionResponseData resp) {
                    if (resp.getStatus() == 0) {
                        DetailActivity.this.runOnUiThread(new Runnable(){

                            @Override
                            public void run() {
                                Toast.makeText(DetailActivity.this, R.string.unlike_ok, Toast.LENGTH_LONG).show();
                            }
                        });

                    }
                }
            });
        }
    }

    @Override
    public void onCloseVideo() {
        // Closing stops and hides the player, then returns the page to portrait if it had been
        // forced to landscape.
        videoPlayer.stopPlay();
        videoPlayer.setVisibility(View.GONE);
        resetPageToPortrait();
        Tracker t = AFAppWrapper.getInstance().getApp().getDefaultTracker();
        t.send(new HitBuilders.EventBuilder("detail_video", "video_close").build());
    }

    @Override
    public void onSwitchPageType() {
        // The toggle goes by the orientation this activity requested, not the device's, and the
        // player's page type follows it; only the switch to landscape is tracked, and
        // onConfigurationChanged then resizes the player.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            videoPlayer.setPageType(MediaController.PageType.SHRINK);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            videoPlayer.setPageType(MediaController.PageType.EXPAND);
            Tracker t = AFAppWrapper.getInstance().getApp().getDefaultTracker();
            t.send(new HitBuilders.EventBuilder("detail_video", "video_switch").build());
        }
    }

    @Override
    public void onPlayFinish() {
        Tracker t = AFAppWrapper.getInstance().getApp().getDefaultTracker();
        t.send(new HitBuilders.EventBuilder("detail_video", "video_finish").build());
        // The null listener means the response to the finish report is ignored; onPlayStart does
        // the same for play.
        ActionUtils.finish(this, videoData, null);
    }

    @Override
    public void onPlayStart() {
        // Every start, including the restart after a related item is picked, adds the video to the
        // play history.
        PlayHistoryManager.getInstance().addToPlayHistory(videoData);
        Tracker t = AFAppWrapper.getInstance().getApp().getDefaultTracker();
        t.send(new HitBuilders.EventBuilder("detail_video", "video_play").build());
        ActionUtils.play(this, videoData, null);
    }

    @Override
    public void onPlayPrepared() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.detail_recommend_list) {
            Tracker t = AFAppWrapper.getInstance().getApp().getDefaultTracker();
            t.send(new HitBuilders.EventBuilder("detail_video", "detail_click_recommend").build());
            // The tapped item becomes the current video and is stored in VideoPlayManager; the old
            // playback stops before updateView starts the new one and fetches its related list.
            // The cast needs each related entry to be an AFVideoData.
            videoData = (AFVideoData)listAdapter.getItem(position);
            VideoPlayManager.getInstance().setVideoData(videoData);
            videoPlayer.stopPlay();
            updateView();
        }
    }

    @Override
    public String onDownload(AFVideoData videoData) {
        // On Android M and later the storage permission is checked at run time; when it is
        // missing, the request goes out with code 1 and the download continues in
        // onRequestPermissionsResult. The return value is always null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED) {
                download();
            }
            else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else {
            // permission is granted at install time before M
            download();
        }
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, which is the single storage permission that onDownload
        // asks for; a denial or an empty result array shows the failure toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            download();
        }
        else {
            Toast.makeText(this, R.string.fail_download, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the download of the current video, reports it through ActionUtils and shows a toast;
     * with no video loaded it does nothing.
     */
    private void download() {
        if (videoData == null)
            return;
        AppDownloadManager.getInstance().startDownload(this, videoData);
        ActionUtils.download(this, videoData, null);
        Toast.makeText(this, R.string.begin_download, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the page, and the share item toggles the share bar but tracks only its
        // opening; both cases still fall through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        else if (item.getItemId() == R.id.menu_more_share) {
            if (shareBar.getVisibility() == View.GONE) {
                shareBar.show();
                Tracker t = AFAppWrapper.getInstance().getApp().getDefaultTracker();
                t.send(new HitBuilders.EventBuilder("detail_video", "detail_click_share").build());
            }
            else {
                shareBar.hide();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sizes the ListView to show every row at once. Each row is built through the adapter with no
     * recycled view and measured with unspecified specs, and the heights are summed with one
     * divider between each pair. Six 200 px rows with a 2 px divider give 1200 + 5 × 2 = 1210 px.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        //获取listview的adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {  //listAdapter.getCount()是数据源的个数
            View listItem = listAdapter.getView(i, null, listView);
            if(listItem != null) {
                listItem.measure(0, 0);  //计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight();  //统计所有子项的总高度
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        //listView.getDividerHeight()获取子项间分隔符占用的高度
        //params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        // The current video is written back so that VideoPlayManager holds the one last picked
        // from the related list when onCreate reads it again; playback stops while the page is
        // hidden.
        VideoPlayManager.getInstance().setVideoData(videoData);
        videoPlayer.stopPlay();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open share bar, and only leaves the page when the bar is already
        // hidden.
        if (shareBar.getVisibility() == View.VISIBLE) {
            shareBar.hide();
        }
        else {
            super.onBackPressed();
        }
    }

    public class RecommendListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return recommendVideos.size();
        }

        @Override
        public Object getItem(int position) {
            return recommendVideos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item id is 0; clicks are resolved by position through getItem.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is reused when one is handed back and built as a RecommendVideoItem otherwise;
            // the cast below holds because this adapter creates no other view type.
            if (convertView == null) {
                convertView = new RecommendVideoItem(DetailActivity.this);
            }
            AFData videoData = recommendVideos.get(position);
            ((RecommendVideoItem)convertView).update(videoData);
            return convertView;
        }
    }

    private class DownloadListThread extends Thread {
        @Override
        public void run() {
            if (handler == null)
                return;

            // tryCount++<3 compares before it increments, so attempts run at counts 0, 1 and 2:
            // three at most, and fewer once a call returns a list.
            int tryCount = 0;
            List<AFData> datas = null;
            // The message is taken from handler, so sendMessage delivers it back to that handler.
            Message msg = handler.obtainMessage();
            // up to three attempts to fetch the related videos
            while (datas == null && tryCount++<3) {
                // Asks for 6 related videos, passing the current video's id as a string.
                datas = StreamManager.getInstance().getRelativeList(videoData.getId() + "", 6);
            }

            // A null result after every try and an empty list both map to END, which the handler
            // ignores.
            if (datas == null || datas.isEmpty())
                msg.what = MSG_DOWNLOAD_END;
            else {
                msg.what = MSG_DOWNLOAD_OK;
                // The new list rides on the message; the shown one is replaced on the main thread.
                msg.obj = datas;
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * The handler is created with no Looper argument while the activity is built on the main
     * thread, so handleMessage runs there and can touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if ((msg.what == MSG_DOWNLOAD_OK)) {
                // The list is replaced as a whole and the adapter notified, then the ListView
                // height is worked out again because the number of rows may have changed.
                recommendVideos.clear();
                recommendVideos.addAll((List<AFData>) msg.obj);
                listAdapter.notifyDataSetChanged();
                setListViewHeightBasedOnChildren(recommendVideoList);
                AFLog.d("update view");
            } else if (msg.what == MSG_DOWNLOAD_FAIL) {
                AFLog.d("download fail");
                Toast.makeText(DetailActivity.this, "Load fail", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
