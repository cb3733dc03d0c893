/*
 * Checks a first start of MainActivity: the app's directories and configuration, the push account,
 * the drawer's six rows with the first one checked, twelve pages with twelve tabs, and a launch
 * count of one.
 */
package com.torrilin.videonews.ui;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tencent.android.tpush.XGPushManager;
import com.torrilin.app.AFAppWrapper;
import com.torrilin.app.AFConf;
import com.torrilin.tools.ConfigManager;
import com.torrilin.tools.DeviceUtils;
import com.torrilin.tools.FileUtils;
import com.torrilin.videonews.AppConstants;
import com.torrilin.videonews.AppTest;
import com.torrilin.videonews.R;
import com.torrilin.videonews.VideoApp;
import com.torrilin.videonews.view.CustomPagerSlidingTab;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTest {
	@Test
	public void startShowsDrawerAndTwelveTabs() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		// The root path sits under the path FileUtils gives, and all three working directories
		// must exist after setup.
		assertEquals(FileUtils.getSDPATH() + AppConstants.Dir, VideoApp.rootPath);
		for (String dir : new String[]{VideoApp.tmpDir, VideoApp.imageCacheDir, VideoApp.wallpaperDir}) {
			assertTrue(dir, new File(dir).isDirectory());
		}
		AFConf conf = AFAppWrapper.getInstance().getApp().getConf();
		assertEquals(VideoApp.imageCacheDir, conf.CacheDir);
		assertEquals(AppConstants.URLRoot, ConfigManager.GetInstance().getRootURL());
		// The account registered for push is the device UID.
		assertEquals(DeviceUtils.getUID(activity), XGPushManager.getRegisteredAccount());

		ListView drawer = (ListView) activity.findViewById(R.id.main_drawer);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			rows.addAll(texts(drawer.getAdapter().getView(i, null, drawer)));
		}
		assertEquals(Arrays.asList("推荐", "精选", "收藏", "历史", "离线观看", "设置"), rows);
		// Position 0, the feed shown at start, is the checked one.
		assertEquals(0, drawer.getCheckedItemPosition());

		ViewPager pager = (ViewPager) activity.findViewById(R.id.main_pager);
		// The pager's page count and the strip's tab views agree, one tab per page.
		assertEquals(12, pager.getAdapter().getCount());
		CustomPagerSlidingTab tabs = (CustomPagerSlidingTab) activity.findViewById(R.id.main_tabs);
		assertEquals(12, ((LinearLayout) tabs.getChildAt(0)).getChildCount());
		assertEquals("推荐", texts(tabs).get(0));

		// The count kept under "user_times" is 1 after this single launch.
		assertEquals(1, activity.getSharedPreferences(AppConstants.SETTING_INFOS, 0).getInt("user_times", 0));
	}
}
