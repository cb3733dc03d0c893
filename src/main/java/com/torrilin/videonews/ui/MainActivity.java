/*
 * Builds the main screen. onCreate ties the toolbar to the drawer toggle, fills the drawer list
 * with one MenuItemData per TEXTS entry, shows the first row's fragment and then starts the pop
 * service. A drawer tap goes through showFragment, which gets or makes the cached fragment,
 * records its index in current, checks the matching row and sets the toolbar title. current also
 * decides which fragment receives permission results, and onDestroy releases the pop service.
 */
package com.torrilin.videonews.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torrilin.app.AFApp;
import com.torrilin.data.AFListAdapter;
import com.torrilin.network.AFData;
import com.torrilin.statistic.PopService;
import com.torrilin.videonews.AppConstants;
import com.torrilin.videonews.Constants;
import com.torrilin.videonews.R;
import com.torrilin.videonews.data.MenuItemData;
import com.torrilin.videonews.view.MenuItemView;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: a toolbar over the shown fragment and a drawer with one row per fragment. Row order
 * is recommend, feature, favourites, history, offline, settings; each fragment is made once.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * TEXTS and ICONS are parallel arrays. Index i gives drawer row i its text and icon and also
     * picks the fragment getFragment(i) makes, so both must keep the same length and order.
     */
    private static final int[] TEXTS = {R.string.menu_recommend, R.string.menu_feature, R.string.menu_fav,
            R.string.menu_history, R.string.menu_download, R.string.menu_settings};
    private static final int[] ICONS = {R.drawable.menu_recommend, R.drawable.menu_feature, R.drawable.menu_fav,
            R.drawable.menu_history, R.drawable.menu_download, R.drawable.menu_settings};

    private final Fragment[] fragments = new Fragment[TEXTS.length];
    private DrawerLayout drawer;
    private ListView menuList;
    /**
     * current is -1 until the first showFragment; onItemClick compares the tapped row with it so
     * the fragment already shown is not replaced again.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.main_drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.menu_open, R.string.menu_close);
        drawer.addDrawerListener(toggle);
        // syncState runs after the listener is added, so the toolbar's drawer icon matches the
        // drawer's present open or closed state.
        toggle.syncState();

        List<AFData> items = new ArrayList<AFData>();
        for (int i = 0; i < TEXTS.length; i++) {
            MenuItemData item = new MenuItemData();
            item.setIcon(ICONS[i]);
            item.setText(getString(TEXTS[i]));
            items.add(item);
        }
        AFListAdapter adapter = new AFListAdapter(this, MenuItemView.class);
        adapter.setList(items);
        menuList = findViewById(R.id.main_drawer);
        // Single choice keeps the row checked by showFragment highlighted as the current section.
        menuList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        menuList.setAdapter(adapter);
        menuList.setOnItemClickListener(this);
        // This must come after setAdapter, because showFragment checks a row in menuList; each
        // time onCreate runs, row 0, the recommend screen, is shown.
        showFragment(0);

        PopService.getService(this).doPop();
    }

    private Fragment getFragment(int position) {
        if (fragments[position] == null) {
            // Any index past 4 gives the settings fragment; with six rows, only index 5 reaches
            // the default.
            switch (position) {
                case 0: fragments[position] = RecommendFragment.getInstance(); break;
                case 1: fragments[position] = FlowFragment.newInstance(AppConstants.TAG_FEATURE); break;
                case 2: fragments[position] = FlowFragment.newInstance(AppConstants.TAG_FAV); break;
                case 3: fragments[position] = FlowFragment.newInstance(AppConstants.TAG_HISTORY); break;
                case 4: fragments[position] = FlowFragment.newInstance(AppConstants.TAG_DOWNLOAD); break;
                default: fragments[position] = SetFragment.getInstance(); break;
            }
        }
        return fragments[position];
    }

    private void showFragment(int position) {
        current = position;
        // replace swaps out whatever main_content holds. The instance comes from the fragments
        // array, so returning to a row shows the same fragment object again.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, getFragment(position)).commit();
        menuList.setItemChecked(position, true);
        getSupportActionBar().setTitle(TEXTS[position]);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position != current) {
            showFragment(position);
        }
        drawer.closeDrawers();
        ((AFApp) getApplication()).getDefaultTracker().send(new HitBuilders.EventBuilder(
                Constants.EVENT_CAT_CLICK, Constants.EVENT_CLICK_DRAWER).build());
    }

    /**
     * FlowFragment asks for storage through this activity, so the result goes on to the list shown:
     * the current tab's fragment when the recommend tabs are shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // current picks the fragment now shown. For the recommend screen, the result goes on to
        // the page its pager shows, fetched through that fragment's adapter.
        Fragment shown = fragments[current];
        if (shown instanceof RecommendFragment) {
            RecommendFragment tabs = (RecommendFragment) shown;
            shown = tabs.adapter.getItem(tabs.pager.getCurrentItem());
        }
        shown.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // This is released before super.onDestroy, pairing with the getService call made in
        // onCreate.
        PopService.releaseService();
        super.onDestroy();
    }
}
