/*
 * Builds the settings screen as a two-section list and carries out the action for each tapped row.
 * onCreateView fills the sections and starts a background thread that measures the cache
 * directory. Worker threads report back through a Message to the handler, which runs on the thread
 * that created the fragment and updates the clear-cache row's subtitle. The rows handle clearing
 * the cache, rating, feedback, sharing, version info, update checks and an about page. Long tasks
 * show the single shared progress dialog until the handler or a network callback dismisses it.
 */
package com.torrilin.videonews.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torrilin.app.AFApp;
import com.torrilin.app.AFAppWrapper;
import com.torrilin.network.AFData;
import com.torrilin.network.VolleySingleton;
import com.torrilin.statistic.AFVersionInfo;
import com.torrilin.statistic.AFVersionInfoParser;
import com.torrilin.tools.AFLog;
import com.torrilin.tools.ConfigManager;
import com.torrilin.tools.FileUtils;
import com.torrilin.tools.NetWork;
import com.torrilin.videonews.R;
import com.torrilin.videonews.data.AFSectionItemAdapter;
import com.torrilin.videonews.data.AFSectionListAdapter;
import com.torrilin.videonews.data.AFSetEventListener;
import com.torrilin.videonews.data.AFSetItem;
import com.appdao.android.feedback.FeedBack;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Row clicks arrive through AFSetEventListener.onSetItemClick with the id each row was built with.
 * View clicks and toggle changes are received but do nothing.
 */
public class SetFragment extends Fragment
implements View.OnClickListener, AFSetEventListener {
    
    /**
     * Row ids in the basic section, passed into each AFSetItem and handed back on click to pick
     * the action.
     */
    private static final int ITEM_CLEAR=101;
    private static final int ITEM_RATING=102;
    private static final int ITEM_FEEDBACK=103;
    private static final int ITEM_TELL_FRIENDS=104;
    private static final int ITEM_MODE=105;
    private static final int ITEM_DOWNLOAD_PATH=106;
    private static final int ITEM_DEFAULT_TAB=107;
    
    /**
     * Row ids in the info section, kept in a separate range from the basic ids so the two sections
     * never collide.
     */
    private static final int ITEM_VERSION=201;
    private static final int ITEM_CHECK_VERSION=202;
    private static final int ITEM_ABOUT_US=203;
    private static final int ITEM_ACKNOWLEDGE=204;
    private static final int ITEM_AUTO_WALLPAPER=205;
    
    /**
     * Values of Message.what that the worker threads send to the handler.
     */
    private static final int MSG_CLEAR_CACHE=501;
    private static final int MSG_COMPUTE_CACHE=502;
    
    /**
     * Rows of the basic section, rebuilt on every onCreateView.
     */
    private ArrayList<AFSetItem> base;
    private AFSectionListAdapter adapter;


    /**
     * Shared by getInstance, so later calls return the same fragment object rather than a fresh
     * one.
     */
    private static SetFragment instance = null;

    /**
     * Kept as a field so the handler can rewrite its subtitle with the cache size after either
     * worker thread finishes.
     */
    private AFSetItem clearItem;
    final int minLen = 5;

    /**
     * Creates the fragment lazily on the first call and returns that object on every later call.
     */
    public static SetFragment getInstance() {
        if (instance == null) {
            instance = new SetFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view=null;
        // Without a parent there is nothing to attach to, so no list is built and no cache thread
        // starts.
        if(container==null){
            return null;
        }
        view=inflater.inflate(R.layout.configuration, container, false);
        
        base=new ArrayList<AFSetItem>();
        Resources res=getActivity().getResources(); 
        // The subtitle starts as a "computing" text and is replaced once ComputeCacheThread
        // reports the size.
        clearItem=new AFSetItem(ITEM_CLEAR, AFSetItem.ItemType.SIMPLE_ITEM, this, res.getString(R.string.clear_memory), res.getString(R.string.computing_cache));
        base.add(clearItem);
        base.add(new AFSetItem(ITEM_RATING, AFSetItem.ItemType.SIMPLE_ITEM, this, res.getString(R.string.set_rate), res.getString(R.string.set_rate_hint)));
        base.add(new AFSetItem(ITEM_FEEDBACK, AFSetItem.ItemType.SIMPLE_ITEM, this, res.getString(R.string.set_feedback), res.getString(R.string.set_feedback_hint)));
        base.add(new AFSetItem(ITEM_TELL_FRIENDS, AFSetItem.ItemType.SIMPLE_ITEM, this, res.getString(R.string.share_to_friend), res.getString(R.string.share_to_friend_hint)));

        
        ArrayList<AFSetItem> subitems=new ArrayList<AFSetItem>();
        PackageManager manager = getActivity().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the package lookup fails, info stays null and the row shows the fallback "1.0".
        String ver="1.0";
        if(info!=null) ver=info.versionName;
        subitems.add(new AFSetItem(ITEM_VERSION, AFSetItem.ItemType.SIMPLE_ITEM, this, res.getString(R.string.set_version_info)+ver, res.getString(R.string.set_version_info_hint)));
        subitems.add(new AFSetItem(ITEM_CHECK_VERSION, AFSetItem.ItemType.SIMPLE_ITEM, this, res.getString(R.string.set_check_update), res.getString(R.string.set_check_update_hint)));
        subitems.add(new AFSetItem(ITEM_ABOUT_US, AFSetItem.ItemType.SIMPLE_ITEM, this, res.getString(R.string.set_about_us), res.getString(R.string.set_about_us_hint)));

        
        // Sections show in the order they are added: basic settings first, then info.
        adapter=new AFSectionListAdapter(getActivity());
        adapter.addSection(res.getString(R.string.section_basic_set), new AFSectionItemAdapter(getActivity(), base));
        adapter.addSection(res.getString(R.string.section_info), new AFSectionItemAdapter(getActivity(), subitems));
        ListView list = view.findViewById(R.id.set_list);
        list.setAdapter(adapter);
        
          
        // The directory walk runs off the calling thread; its result comes back as a
        // MSG_COMPUTE_CACHE message.
        ComputeCacheThread thread=new ComputeCacheThread();
        thread.start();

        return view;
    }
    
    /** The Handler that gets information back from the other threads */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        String cache;
            // A thread that ends after the fragment has left its activity has nothing to show.
            if (getActivity() == null) return;
            switch (msg.what) {
            // After a clear, the size is shown as "0 M" directly instead of measuring the
            // directory again.
            case MSG_CLEAR_CACHE:
                dismissProgressDlg();
                Toast.makeText(getActivity(), getResources().getString(R.string.cleared_memory), Toast.LENGTH_SHORT).show();
                
                String templete = getResources().getString(R.string.cache_size);
                templete=templete+"0 M";
                clearItem.setSubTitle(templete);
                // The row object was changed in place, so the list must be told to redraw it.
                adapter.notifyDataSetChanged();
                break;
            case MSG_COMPUTE_CACHE:
                templete = getResources().getString(R.string.cache_size);
                // The int size is divided by 100000 in integer arithmetic before the float
                // division, so one decimal is kept. For example, 2,345,678 bytes gives 23, shown as
                // "2.3 M".
                cache=templete+msg.getData().getInt("size")/100000/10.0F+" M";
                clearItem.setSubTitle(cache);
                adapter.notifyDataSetChanged();
                break;
        }
        }
    };
    
    /**
     * Measures the cache directory using a timestamp taken when the walk starts and posts the size
     * as the int extra "size". Being an int, the value is capped at Integer.MAX_VALUE.
     */
    private class ComputeCacheThread extends Thread{

        @Override
        public void run() {
            String dirpath=AFAppWrapper.getInstance().getApp().getConf().CacheDir;
            int size=FileUtils.getDirSize(dirpath, System.currentTimeMillis());
            
            Message msg = handler.obtainMessage();
            Bundle data=new Bundle();
            data.putInt("size", size);
            msg.setData(data);
            msg.what = MSG_COMPUTE_CACHE;
            handler.sendMessage(msg);
        }
    }
    
    private ProgressDialog progressDialog;
    
    /**
     * One dialog is created on first use and reused afterwards, so each call only swaps its
     * message and shows it again.
     */
    public void showProgressDlg(int messageId){
        if(progressDialog==null){
            progressDialog=new ProgressDialog(getActivity());
        }
        String msg = getResources().getString(messageId);
        progressDialog.setMessage(msg);
        progressDialog.show();
    }
    
    /**
     * Does nothing when no dialog was ever created or it is already hidden, so every result path
     * can call it.
     */
    public void dismissProgressDlg(){
        if(progressDialog!=null){
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
    }
    
    /**
     * Deletes the contents of the temp and cache directories, skipping a directory that does not
     * exist, then posts MSG_CLEAR_CACHE. The handler then closes the dialog that onSetItemClick
     * opened.
     */
    private class ClearCacheThread extends Thread{

        @Override
        public void run() {
            String tmpdir=AFAppWrapper.getInstance().getApp().getConf().TmpDir;
            String dirpath=AFAppWrapper.getInstance().getApp().getConf().CacheDir;
            if(FileUtils.isFileExist(tmpdir)) FileUtils.delAllFile(tmpdir);
            if(FileUtils.isFileExist(dirpath)) FileUtils.delAllFile(dirpath);
            
            Message msg = handler.obtainMessage();
            msg.what = MSG_CLEAR_CACHE;
            handler.sendMessage(msg);
        }
    }
    
    /**
     * Asks the server whether a newer build exists. The request goes through the shared Volley
     * queue, and the reply is handled by one of the two listeners below.
     */
    public void checkVersion(){
        // With no network the method returns before the progress dialog is shown, so there is
        // nothing to dismiss.
        if (!NetWork.isNetworkAvailable(getActivity())) {
            return;
        }
        if (getActivity() == null)
            return;
        
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService( getActivity().TELEPHONY_SERVICE );
        tm.getDeviceId();

        PackageManager manager = getActivity().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The query sends the numeric versionCode rather than versionName, or 0 if the package
        // lookup failed.
        int version=0;
        if(info!=null) version=info.versionCode;
        String lang=getActivity().getResources().getString(R.string.lang);
        // The URL carries the app id, version code, market source and the language string from
        // resources.
        String url=ConfigManager.GetInstance().getConfigRoot()+"/version_check.php?app="+ConfigManager.GetInstance().GetAppID()+"&version="+version+"&source="+ConfigManager.GetInstance().GetMarket()+"&lang="+lang;
        AFLog.d("url "+url);
        
        // Shown before the request is queued; both the success and error listeners dismiss it.
        showProgressDlg(R.string.checking_update);
        
        RequestQueue queue = VolleySingleton.getInstance(getActivity()).getRequestQueue();
        
        JsonObjectRequest jsonObjectRequest=
                new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The response is cast to AFVersionInfo, which assumes this parser
                            // returns that type.
                            AFData data=(new AFVersionInfoParser()).parser(response);
                            // Volley may answer after the fragment has left its activity; in that
                            // case the result is dropped.
                            if(getActivity()!=null){
                                dismissProgressDlg();
                                if (((AFVersionInfo) data).IsUpdate()) {
                                    showUpdateDialog((AFVersionInfo) data);
                                } else {
                                    Toast.makeText(getActivity(), R.string.is_new_version, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request shows the same toast as a successful "already up to
                        // date" reply.
                        if (getActivity() == null) return;
                        dismissProgressDlg();
                        Toast.makeText(getActivity(), R.string.is_new_version, Toast.LENGTH_SHORT).show();
                    }});

        queue.add(jsonObjectRequest);   
    }
    
    /**
     * Shows a dialog whose title is formatted with the new version name and whose body is the
     * release description. OK opens the configured AppUrl, and Later only closes the dialog.
     */
    public void showUpdateDialog(final AFVersionInfo versionInfo) {
        if (getActivity() == null)
            return;
        getActivity().getSharedPreferences(ConfigManager.GetInstance().getSetting(), Context.MODE_PRIVATE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        getActivity().getSharedPreferences(ConfigManager.GetInstance().getSetting(), Context.MODE_PRIVATE);
                        getActivity().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(AFAppWrapper.getInstance().getApp().getConf().AppUrl)));
                    }
                }).setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        String title = getActivity().getString(R.string.update_title);
        // The update_title string is used as a format pattern, so it needs one placeholder for the
        // version name.
        builder.setTitle(String.format(title, versionInfo.getVersionName()));
        builder.setMessage(versionInfo.getDesc());
        builder.create().show();

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onSetItemClick(View view, int item_id) {
        // Ids with no case here fall through and do nothing.
        switch(item_id){
        case ITEM_CLEAR:
            // The dialog stays up until the handler gets MSG_CLEAR_CACHE from ClearCacheThread.
            showProgressDlg(R.string.clear_memory_ing);
            ClearCacheThread thread=new ClearCacheThread();
            thread.start();
            break;
        case ITEM_RATING:
            // Opens the configured AppUrl with ACTION_VIEW, then records a "set"/"Review"
            // analytics event.
            startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(AFAppWrapper.getInstance().getApp().getConf().AppUrl)));
            ((AFApp)(getActivity().getApplication())).getDefaultTracker().send(new HitBuilders.EventBuilder().setCategory("set").setAction("Review").build());
            
            break;
        case ITEM_FEEDBACK:
            Intent intent = new Intent(getActivity(), FeedBack.class);
            startActivity(intent);
            break;
        case ITEM_TELL_FRIENDS:
            // Decodes the app icon from the resource id in the config so it can be attached to the
            // share as a PNG file.
            Bitmap myImage=BitmapFactory.decodeResource(getResources(),AFAppWrapper.getInstance().getApp().getConf().AppIcon);
            File imgDirect=new File(AFAppWrapper.getInstance().getApp().getConf().CacheDir);
            // Creates the cache directory if needed, since the file is written inside it.
            imgDirect.mkdirs();
            File outPutFile =new File(imgDirect, "icon.png");
            // An existing icon.png is reused as it is. It is rewritten only when missing, for
            // example after the cache has been cleared.
            if(!outPutFile.exists()){
                FileOutputStream fos;
                try {
                    fos = new FileOutputStream(outPutFile);
                    // Quality 100 is passed, which the PNG format ignores because it is lossless.
                    myImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();
                } catch (IOException e) {
                }
            }
            
            // The share sends a file URI to the cache copy together with the configured share
            // text.
            Uri uri=Uri.fromFile(outPutFile);
            Intent it = new Intent(); 
            it.setAction(Intent.ACTION_SEND);
            it.setType("image/png");
            it.putExtra(Intent.EXTRA_STREAM, uri);

            String shareMsg=AFAppWrapper.getInstance().getApp().getConf().ShareMsg; 
            it.putExtra(Intent.EXTRA_TEXT, shareMsg);
            // If no app can take ACTION_SEND, the chooser fails and a share-failed toast is shown
            // instead.
            try{
                String sharetitle=getResources().getString(R.string.share_title);
                startActivity(Intent.createChooser(it, sharetitle));
            }catch(ActivityNotFoundException e){
                Toast.makeText(getActivity(), R.string.share_fail, Toast.LENGTH_SHORT).show();
            }
            break;
        case ITEM_VERSION:
            Intent version_intent = new Intent(getActivity(), VersionInfoActivity.class);
            startActivity(version_intent);
            ((AFApp)(getActivity().getApplication())).getDefaultTracker().send(new HitBuilders.EventBuilder().setCategory("set").setAction("ViewVersion").build());     
            
            break;
        case ITEM_CHECK_VERSION:
            // The analytics event is sent even when checkVersion returns early because there is no
            // network.
            checkVersion();
            ((AFApp)(getActivity().getApplication())).getDefaultTracker().send(new HitBuilders.EventBuilder().setCategory("set").setAction("CheckVersion").build());     
            
            break;
        case ITEM_ABOUT_US:
            Intent about_us_intent = new Intent(getActivity(), AboutUsActivity.class);
            startActivity(about_us_intent);
            ((AFApp)(getActivity().getApplication())).getDefaultTracker().send(new HitBuilders.EventBuilder().setCategory("set").setAction("AboutUs").build());     
            
            break;
        }
        
    }

    @Override
    public void onToggleStateChange(View view, boolean state, int item_id) {
        
    }
    
    @Override
    public void onResume(){
        super.onResume();
        
        // The tracker comes from the Application cast to AFApp.
        Tracker track = ((AFApp)(getActivity().getApplication())).getDefaultTracker();
        track.setScreenName(getClass().getName());
        track.send(new HitBuilders.ScreenViewBuilder().build());
        // Tracker fields persist across hits, so the screen name is cleared after this screen view
        // and later hits from the shared tracker are not tagged with this screen.
        track.setScreenName(null);
    }

}
