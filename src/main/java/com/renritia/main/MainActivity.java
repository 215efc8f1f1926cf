/*
 * Hosts the main screen: a collapsing toolbar with three stacked header views, a three-tab pager
 * and a left drawer whose options open other screens. onCreate wires the views in a required
 * order. The pager listener then cross-fades the header views as pages scroll, using the page
 * position as an index into headerImages. The drawer fragment reports clicks through
 * DrawerListener. Here that opens settings or web pages, or on logout clears the stored
 * credentials and returns to login. Back presses ask for confirmation before the activity
 * finishes.
 */
package com.renritia.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;

import com.renritia.CoreApplication;
import com.renritia.R;
import com.renritia.account.LoginActivity;
import com.renritia.common.PlaceholderFragment;
import com.renritia.core.CoreActivity;
import com.renritia.settings.SettingsActivity;
import com.renritia.util.GenericDialog;

/**
 * The main page of the app
 *
 */
public class MainActivity extends CoreActivity {

    // Variables
    private Context mContext;

    // Action bar
    Toolbar mToolbar;
    ActionBar mActionBar;

    // Tab
    private TabLayout mTabLayout;

    // Pager
    private ViewPager mViewPager;
    /**
     * Created in onCreate before the page listener is attached, because onPageScrolled reads its
     * count.
     */
    private MainPagerAdapter mAdapter;

    // Collapsing Actionbar
    CollapsingToolbarLayout mCollapsingToolbarLayout;

    // Background images on the collapsing actionbar
    private View[] headerImages = new View[3];

    // The left drawer
    DrawerLayout mDrawerLayout;
    MainDrawerFragment drawerFragment;
    ActionBarDrawerToggle mDrawerToggle;

//==================================================================================================
//  Activity Life Cycle Methods
//==================================================================================================

    public static Intent getCallingIntent(Context context) {
        // Starting this intent clears any activities above an existing MainActivity in the task.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        setContentView(R.layout.activity_main);



        // Set actionbar
        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.main_collapsing_toolbar_layout);
        mToolbar = (Toolbar) findViewById(R.id.main_toolbar);
        // The toolbar is installed as the action bar first, so getSupportActionBar returns that
        // toolbar's bar.
        setSupportActionBar(mToolbar);
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Get view with header images
        headerImages[0] = findViewById(R.id.main_top_view_1);
        // Slots 0 to 2 match pager positions 0 to 2, because the page listener indexes this array
        // by position.
        headerImages[1] = findViewById(R.id.main_top_view_2);
        headerImages[2] = findViewById(R.id.main_top_view_3);

        // Set pager
        mTabLayout = (TabLayout) findViewById(R.id.main_tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.main_pager);

        mAdapter = new MainPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);

        // Added only after the adapter is set, since the listener calls mAdapter.getCount on every
        // scroll.
        mViewPager.addOnPageChangeListener(mPagerListener);

        // The tab titles come from the adapter's getPageTitle, so the pager must already have its
        // adapter here.
        mTabLayout.setupWithViewPager(mViewPager);

        // Set drawer
        mDrawerLayout = (DrawerLayout) findViewById(R.id.main_drawer);
        // Passing the toolbar puts the toggle's drawer icon there. The overridden open and close
        // callbacks only call super.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.open, R.string.close) {

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

        };

        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Brings the toggle icon in line with the drawer's current open state.
        mDrawerToggle.syncState();

        // The cast needs a MainDrawerFragment under this id in the layout. Until its listener is
        // set here, drawer option clicks do nothing.
        drawerFragment = (MainDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.main_drawer_fragment);
        drawerFragment.setDrawerListener(mDrawerListener);
    }

    @Override
    public void onBackPressed() {
        // The button order fixes the indexes the handler switches on: 0 (OK) finishes the activity
        // and 1 (cancel) does nothing.
        String[] buttons = {getString(R.string.ok), getString(R.string.cancel)};
        new GenericDialog.Builder(mContext).setTitle(getString(R.string.vonino))
                .setMessage(getString(R.string.quit_msg)).setButtons(buttons)
                .setClickListener(new GenericDialog.OnClickListener() {

                    @Override
                    public void onClick(GenericDialog dialog, int buttonIndex) {
                        // The dialog is dismissed before acting, so it closes whether the activity
                        // finishes or stays.
                        dialog.dismiss();
                        switch (buttonIndex) {
                            case 0:
                                MainActivity.this.finish();
                                break;
                            case 1:
                                // do nothing
                                break;
                        }
                    }
                }).build().show();
    }

//==================================================================================================
//  Inner Class
//==================================================================================================

    private class MainPagerAdapter extends FragmentStatePagerAdapter {
        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed at three, the same as the slots in headerImages. onPageScrolled indexes that
            // array by position, so both counts must change together.
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = SupportFragment.newInstance();
                    break;

                case 1:
                    fragment = ProductFragment.newInstance();
                    break;

                case 2:
                    fragment = MyVoninoFragment.newInstance();
                    break;

                default:
                    // Not reached while getCount returns 3. It keeps fragment assigned on every
                    // path.
                    fragment = new PlaceholderFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String tabTitle;
            switch (position) {
                case 0:
                    tabTitle = getString(R.string.main_tab_1);
                    break;

                case 1:
                    tabTitle = getString(R.string.main_tab_2);
                    break;

                case 2:
                    tabTitle = getString(R.string.main_tab_3);
                    break;

                default:
                    // Like getItem's default, no page reaches this while there are three.
                    tabTitle = "-";
                    break;
            }
            return tabTitle;
        }
    }

//==================================================================================================
//  Listeners
//==================================================================================================

    private ViewPager.OnPageChangeListener mPagerListener = new ViewPager.OnPageChangeListener() {
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            // Cross-fade the background images while scrolling
            headerImages[position].setAlpha(1 - positionOffset);
            // position is the left visible page and positionOffset runs from 0 to 1 toward the
            // next page. For example, position 0 at 0.3 leaves view 0 at alpha 0.7 and view 1 at
            // 0.3. On the last page (2) there is no next view, and this check keeps the index
            // inside the array.
            if (position < mAdapter.getCount() - 1) {
                headerImages[position + 1].setAlpha(positionOffset);
            }

            // Removing the ghost images which should be invisible usually
            if (positionOffset == 0) {
                // When a page settles (offset exactly 0), every other header view is set to alpha
                // 0. This clears any alpha those views kept from earlier scroll steps.
                for (int i = 0; i < headerImages.length; i++) {
                    if (i != position) {
                        headerImages[i].setAlpha(0);
                    }
                }
            }

        }

        public void onPageSelected(int position) {
        }

        public void onPageScrollStateChanged(int state) {
        }
    };



    MainDrawerFragment.DrawerListener mDrawerListener = new MainDrawerFragment.DrawerListener() {
        @Override
        public void closeDrawer() {
            // Closes the drawer on the left edge. The fragment calls this before each delayed
            // option callback.
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }

        // Left empty, so the home option only closes the drawer.
        @Override
        public void homeClicked() {

        }

        @Override
        public void settingsClicked() {
            startActivity(SettingsActivity.getCallingIntent(mContext));
        }

        @Override
        public void myProductsClicked() {
            // Opens WebviewActivity with a title and a URL, both taken from string resources.
            startActivity(WebviewActivity.getCallingIntent(mContext, getString(R.string.my_products), getString(R.string.url_products)));
        }

        @Override
        public void softwareUsageClicked() {
            startActivity(WebviewActivity.getCallingIntent(mContext, getString(R.string.terms_and_conditions), getString(R.string.url_terms)));
        }

        @Override
        public void aboutClicked() {
            startActivity(WebviewActivity.getCallingIntent(mContext, getString(R.string.about_vonino), getString(R.string.url_about)));
        }

        @Override
        public void logoutClicked() {
            // Credentials are cleared before the login screen starts. finish then removes this
            // activity so back does not return to it.
            CoreApplication.getInstance().setUserEmail(null);
            CoreApplication.getInstance().setUserPassword(null);
            startActivity(LoginActivity.getCallingIntent(mContext));
            finish();
        }
    };
}
