/*
 * Hosts a WebView that loads one URL under a toolbar title, alongside a navigation drawer whose
 * entries open other screens. Callers build the launch intent with getCallingIntent. onCreate
 * reads the title and URL from saved state or those extras, sets up the toolbar, WebView, progress
 * dialog and drawer, then loads the URL. The progress dialog shows on each page start and is
 * dismissed on finish or when the activity stops. Lifecycle events are forwarded to the WebView,
 * and Back walks the WebView history before leaving the activity.
 */
package com.renritia.main;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.renritia.CoreApplication;
import com.renritia.R;
import com.renritia.account.LoginActivity;
import com.renritia.core.CoreActivity;
import com.renritia.settings.SettingsActivity;
import com.renritia.util.Utils;

public class WebviewActivity extends CoreActivity {

    // ================ variables ================ \\
    private String title;
    /**
     * Holds only the starting URL from the intent. Pages the user follows afterwards are not
     * written here, so a recreated activity reloads this page.
     */
    private String url;

    // ================ widgets ================ \\
    private Context mContext;
    private WebView mWebview;
    Toolbar mToolbar;
    ActionBar mActionBar;
    DrawerLayout mDrawerLayout;
    ActionBarDrawerToggle mDrawerToggle;
    MainDrawerFragment drawerFragment;

    AlertDialog mProgressDialog;

    // ================ constants ================ \\
    private static final String KEY_URL = "key_url";
    private static final String KEY_TITLE = "key_title";

    /**
     * Passed to the drawer fragment at the end of onCreate; each callback uses mContext, which
     * onCreate sets before anything else.
     */
    MainDrawerFragment.DrawerListener mDrawerListener = new MainDrawerFragment.DrawerListener() {

        @Override
        public void closeDrawer() {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }

        @Override
        public void homeClicked() {
            startActivity(MainActivity.getCallingIntent(mContext));
        }

        @Override
        public void settingsClicked() {
            startActivity(SettingsActivity.getCallingIntent(mContext));
        }

        @Override
        public void myProductsClicked() {
            // Drawer pages open another WebviewActivity through getCallingIntent rather than
            // loading the new URL into this one.
            startActivity(WebviewActivity.getCallingIntent(
                    mContext,
                    getString(R.string.my_products),
                    getString(R.string.url_products)
            ));
        }

        @Override
        public void softwareUsageClicked() {
            startActivity(WebviewActivity.getCallingIntent(
                    mContext,
                    getString(R.string.terms_and_conditions),
                    getString(R.string.url_terms))
            );
        }

        @Override
        public void aboutClicked() {
            startActivity(WebviewActivity.getCallingIntent(
                    mContext,
                    getString(R.string.about_vonino),
                    getString(R.string.url_about)
            ));
        }

        @Override
        public void logoutClicked() {
            // Stored credentials are cleared before the login screen starts, and finish removes
            // this activity so Back from login does not return to this page.
            CoreApplication.getInstance().setUserEmail(null);
            CoreApplication.getInstance().setUserPassword(null);
            startActivity(LoginActivity.getCallingIntent(mContext));
            finish();
        }

    };


    // ================ methods ================ \\
    public static Intent getCallingIntent(Context ctx, String title, String url) {
        Intent i = new Intent(ctx, WebviewActivity.class);
        i.putExtra(KEY_URL,url);
        i.putExtra(KEY_TITLE,title);
        // With CLEAR_TOP, if a WebviewActivity is already in the task, the activities above it are
        // removed rather than a new copy stacking on top of them.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys as the intent extras, so restoreInstance reads either bundle the same
        // way.
        outState.putString(KEY_TITLE,title);
        outState.putString(KEY_URL,url);
    }

    private void restoreInstance(Bundle b){
        // With a null bundle, such as an intent with no extras, title and url stay null.
        if(b!=null){
            title = b.getString(KEY_TITLE);
            url = b.getString(KEY_URL);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        mContext = this;

        // When the activity is being recreated, saved state wins over the intent's extras.
        restoreInstance(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);
        // Init progress dialog
        mProgressDialog = Utils.getProgressDialog(mContext,true);

        // Init toolbar and set title
        mToolbar = (Toolbar) findViewById(R.id.webview_toolbar);
        setSupportActionBar(mToolbar);
        mActionBar = getSupportActionBar();
        mActionBar.setTitle(title);
        if(mActionBar!=null) mActionBar.setDisplayHomeAsUpEnabled(true);

        // Check connectivity status
        if(!Utils.isNetworkAvailable(mContext))
            Toast.makeText(mContext, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();

        // Init webview
        mWebview = (WebView) findViewById(R.id.webview_webview);
        WebSettings settings = mWebview.getSettings();
        settings.setJavaScriptEnabled(true);
        // JavaScript runs, but scripts cannot open new windows without a user action.
        settings.setJavaScriptCanOpenWindowsAutomatically(false);

        // setMixedContentMode exists only from API 21; compatibility mode lets some insecure
        // subresources load on secure pages.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        mWebview.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown at the start of each navigation, including links followed inside the page,
                // and dismissed when that load finishes.
                mProgressDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressDialog.dismiss();
            }
        });

        // Hand downloads over to an external app
        mWebview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The download goes to whichever app handles the URL, and nowhere when none does.
                // The user agent, MIME type and length are not passed on.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                try {
                    // ActivityNotFoundException is caught and only logged, so the activity stays
                    // on the current page.
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        // Load url
        mWebview.loadUrl(url);

        // Set up drawer
        mDrawerLayout = (DrawerLayout) findViewById(R.id.webview_drawer);
        mDrawerToggle = new ActionBarDrawerToggle(this,mDrawerLayout,mToolbar,
                R.string.open,R.string.close){
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // syncState, called after the listener is added, brings the toolbar's drawer indicator in
        // line with the drawer's current open or closed state.
        mDrawerToggle.syncState();
        // Looked up by its layout id after setContentView; the listener set on it is what routes
        // the drawer entries above.
        drawerFragment = (MainDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.webview_drawer_fragment);
        drawerFragment.setDrawerListener(mDrawerListener);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded so the WebView pauses and resumes its own processing along with the activity.
        mWebview.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebview.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissed on stop so a load still in progress does not leave the dialog showing after
        // the activity is hidden.
        if(mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's history first; only when none is left does it stop any
        // load and close the activity.
        if(mWebview.canGoBack())
            mWebview.goBack();
        else {
            mWebview.stopLoading();
            super.onBackPressed();
        }
    }
}
