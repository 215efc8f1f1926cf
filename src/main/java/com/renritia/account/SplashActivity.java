/*
 * Runs the app's entry screen. In onStart a 300 ms delayed check either reveals a four-page intro
 * pager, or sends an automatic login with the stored email and password, or goes straight to the
 * login screen. The login request goes through ConnectionManager, and its LoginResponse comes back
 * as an EventBus event on the main thread. That is why registering in onStart and unregistering in
 * onStop must bracket the delayed check. The pager's last page holds language and location
 * spinners that store choices in CoreApplication, and a language change reapplies the locale and
 * restarts this activity.
 */
package com.renritia.account;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.Pair;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renritia.CoreApplication;
import com.renritia.R;
import com.renritia.core.CoreActivity;
import com.renritia.data.LanguageItem;
import com.renritia.data.LocationItem;
import com.renritia.main.MainActivity;
import com.renritia.util.Utils;
import com.renritia.web.ConnectionManager;
import com.renritia.web.Urls;
import com.renritia.web.response.LoginResponse;
import com.renritia.widget.DottedIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends CoreActivity {

    private final static String KEY_JUST_STARTED = "KEY_JUST_STARTED";

    private SplashPagerAdapter mAdapter;
    private Context mContext;
    private ViewPager mViewPager;
    private DottedIndicator mDottedIndicator;
    private ImageView logoImageView;
    private TextView startButton;
    /**
     * One title view per pager page. Its length of 4 must match the adapter's getCount and
     * setDotCount(4), because onPageScrolled indexes it by page position.
     */
    private View[] bottomViews = new View[4];
    private Handler mHandler;
    /**
     * Kept on the activity rather than in the listener, so the flag starts true again for each new
     * instance, including the one started by a language change.
     */
    private boolean languageSpinnerFirstStart = true;
    private boolean locationSpinnerFirstStart = true;
    /**
     * Visible only while the automatic login is pending; OnLoginResponse or onStop dismisses it.
     */
    AlertDialog mProgressDialog;

    ViewPager.OnPageChangeListener mPageChangedListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Gets a fractional position, so position 1 with offset 0.25 gives 1.25, a quarter of
            // the way from dot 1 to dot 2.
            mDottedIndicator.setSelectionOffset(position + positionOffset);
            // Cross-fades the titles: at offset 0.25 the current title has alpha 0.75 and the next
            // 0.25. The bound check skips the next title on page 3, where index 4 would be outside
            // the array.
            bottomViews[position].setAlpha(1f - positionOffset);
            if (position + 1 < bottomViews.length) {
                bottomViews[position + 1].setAlpha(positionOffset);
            }
        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Taps are ignored until the pager shows its last page (index 3 of 4), the one with
            // the language and location choices.
            if (mViewPager.getCurrentItem() == mAdapter.getCount() - 1)
            {
                startActivity(LoginActivity.getCallingIntent(mContext));
                // Finishing removes the splash from the back stack, so pressing back on the login
                // screen does not return here.
                SplashActivity.this.finish();
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mProgressDialog = Utils.getProgressDialog(this);
        mContext = this;
        final LanguageItem langItem = CoreApplication.getInstance().getLanguageItem();
        // Applies the saved language to the base context's resources so strings resolved
        // afterwards use it. A null item or an empty language id leaves the configuration
        // untouched, and a null region gives a language-only locale.
        if (langItem != null && !langItem.getLangId().equalsIgnoreCase("")) {
            Locale locale;
            if (langItem.getRegion() == null) {
                locale = new Locale(langItem.getLangId());
            } else {
                locale = new Locale(langItem.getLangId(), langItem.getRegion());
            }
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }

        mAdapter = new SplashPagerAdapter(mContext);
        mViewPager = (ViewPager) findViewById(R.id.splash_pager);
        mViewPager.setAdapter(mAdapter);
        // With four pages, a limit of 3 on each side keeps every page alive. Page 3's spinners and
        // listeners are therefore built once rather than rebuilt while swiping.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(mPageChangedListener);

        mDottedIndicator = (DottedIndicator) findViewById(R.id.splash_dotted_indicator);
        mDottedIndicator.setColors(getResources().getColor(R.color.gray_text),
                getResources().getColor(R.color.white));
        // Must equal the adapter's page count and the size of bottomViews.
        mDottedIndicator.setDotCount(4);

        logoImageView = (ImageView) findViewById(R.id.splash_logo);
        bottomViews[0] = findViewById(R.id.splash_title_0);
        bottomViews[1] = findViewById(R.id.splash_title_1);
        bottomViews[2] = findViewById(R.id.splash_title_2);
        bottomViews[3] = findViewById(R.id.splash_title_3);
        startButton = (TextView) findViewById(R.id.splash_start_button);
        startButton.setOnClickListener(startClickListener);

        CoreApplication.getInstance().getLocationList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration happens before showInitialLoader posts its check, so a LoginResponse
        // produced by the automatic login is delivered to OnLoginResponse.
        EventBus.getDefault().register(this);

        showInitialLoader();
    }

    private void showInitialLoader() {
        // A handler created here uses the main thread's looper, so the delayed check runs on the
        // UI thread and can touch views and start activities.
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A landing flag shows the intro and waits for the start button. Otherwise, no
                // network sends the user to login with a toast, stored credentials trigger a login
                // request, and anything else also goes to login.
                if (CoreApplication.getInstance().getShowLanding()) {
                    logoImageView.setVisibility(View.VISIBLE);
                    mViewPager.setVisibility(View.VISIBLE);
                    mDottedIndicator.setVisibility(View.VISIBLE);
                } else {
                    if (!Utils.isNetworkAvailable(mContext)) {
                        Toast.makeText(mContext, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                        startActivity(new Intent(mContext, LoginActivity.class));
                        SplashActivity.this.finish();
                    } else {
                        // Both stored values must be non-null. If either is missing, automatic
                        // login is skipped.
                        if ((CoreApplication.getInstance().getUserEmail() != null) && (CoreApplication.getInstance().getUserPassword() != null)) {
                            ArrayList<Pair<String, String>> params = new ArrayList<>();
                            params.add(new Pair<String, String>("email", CoreApplication.getInstance().getUserEmail()));
                            params.add(new Pair<String, String>("password", CoreApplication.getInstance().getUserPassword()));
                            mProgressDialog.show();
                            // The reply arrives asynchronously as a LoginResponse event. The
                            // progress dialog shown just before stays up until OnLoginResponse or
                            // onStop dismisses it.
                            ConnectionManager.INSTANCE.newPostCall(Urls.LOGIN, null, params, null, LoginResponse.class);
                        } else {
                            startActivity(new Intent(mContext, LoginActivity.class));
                            SplashActivity.this.finish();
                        }
                    }
                }
            }
        }, 300);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);

        // Removing all pending callbacks cancels the delayed check if the activity stops within
        // 300 ms, so it cannot navigate after stopping; the next onStart posts a fresh one.
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);

        // The dialog is closed when the activity stops, so it never stays on screen over whatever
        // comes next.
        if (mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    /**
     * Only delivered while registered between onStart and onStop. ThreadMode.MAIN lets it dismiss
     * the dialog and start activities directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnLoginResponse(LoginResponse response) {
        mProgressDialog.dismiss();
        // A response code other than CODE_OK is treated as a failed request and leads to the login
        // screen with a generic error.
        if (response.getResponseCode() == ConnectionManager.CODE_OK) {
            switch (response.getResult()) {
                case LoginResponse.LOGIN_INVALID_CREDS:
                    Toast.makeText(mContext, getString(R.string.login_invalid_creds_auto), Toast.LENGTH_SHORT).show();
                    // Clearing the stored email and password means the next launch skips the
                    // automatic login instead of retrying rejected credentials.
                    CoreApplication.getInstance().setUserEmail(null);
                    CoreApplication.getInstance().setUserPassword(null);
                    startActivity(LoginActivity.getCallingIntent(mContext));
                    break;
                case LoginResponse.LOGIN_OK:
                    startActivity(MainActivity.getCallingIntent(mContext));
                    break;
                default:
                    Toast.makeText(mContext, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                    startActivity(LoginActivity.getCallingIntent(mContext));
                    break;
            }
        } else {
            Toast.makeText(mContext, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
            startActivity(LoginActivity.getCallingIntent(mContext));
        }
        // Every branch above starts another activity, so the splash always closes once a login
        // reply arrives.
        this.finish();
    }

    /**
     * Supplies four pages whose views act as their own keys. Only page 3 has interactive content.
     */
    class SplashPagerAdapter extends PagerAdapter {
        Context mContext;

        public SplashPagerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated view itself as the key, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View mPage = null;
            switch (position) {
                case 0:
                    // Inflated without a parent; the page is attached to the container once, after
                    // the switch.
                    mPage = LayoutInflater.from(mContext).inflate(R.layout.splash_page_0, null);

                    break;
                case 1:
                    mPage = LayoutInflater.from(mContext).inflate(R.layout.splash_page_1, null);

                    break;
                case 2:
                    mPage = LayoutInflater.from(mContext).inflate(R.layout.splash_page_2, null);
                    break;
                case 3:
                    mPage = LayoutInflater.from(mContext).inflate(R.layout.splash_page_3, null);
                    Spinner languageSpinner = (Spinner) mPage.findViewById(R.id.splash_language_spinner);
                    Spinner locationSpinner = (Spinner) mPage.findViewById(R.id.splash_location_spinner);

                    final List<LanguageItem> languageItems = CoreApplication.getInstance().getLanguageList();
                    final List<LocationItem> locationItems = CoreApplication.getInstance().getLocationList();

                    List<String> languageStringList = new ArrayList<>();
                    List<String> locationStringList = new ArrayList<>();

                    // currentSelection stays 0 when there is no saved item or no name matches. If
                    // several names match case-insensitively, the last matching index wins.
                    LanguageItem currentLanguageItem = CoreApplication.getInstance().getLanguageItem();
                    int currentSelection = 0;

                    for (int i = 0; i < languageItems.size(); i++) {
                        languageStringList.add(languageItems.get(i).getLangName());
                        if (currentLanguageItem != null) {
                            if (currentLanguageItem.getLangName().equalsIgnoreCase(languageItems.get(i).getLangName()))
                                currentSelection = i;
                        }
                    }
                    ArrayAdapter<String> langAdapter = new ArrayAdapter<String>(mContext, R.layout.support_simple_spinner_dropdown_item, languageStringList);
                    languageSpinner.setAdapter(langAdapter);
                    languageSpinner.setSelection(currentSelection);
                    languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // Index i is valid in languageItems because the adapter's strings were
                            // built from that same list in the same order.
                            LanguageItem langItem = languageItems.get(i);
                            CoreApplication.getInstance().setLanguageItem(langItem);

                            Locale locale;
                            if (langItem.getRegion() == null) {
                                locale = new Locale(langItem.getLangId());
                            } else {
                                locale = new Locale(langItem.getLangId(), langItem.getRegion());
                            }
                            Locale.setDefault(locale);
                            Configuration config = new Configuration();
                            config.locale = locale;
                            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

                            // The first call comes from the initial setSelection; later ones restart to apply the language
                            if (languageSpinnerFirstStart) {
                                languageSpinnerFirstStart = false;
                            } else {
                                // The restart lets onCreate run again on a new instance, which
                                // applies the just-saved language item before building its views.
                                Intent restartIntent = new Intent(mContext, SplashActivity.class);
                                restartIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(restartIntent);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    // Preselects the saved location with the same rule as the language spinner,
                    // but matched on country names.
                    LocationItem currentLocationItem = CoreApplication.getInstance().getLocationItem();
                    currentSelection = 0;
                    for (int i = 0; i < locationItems.size(); i++) {
                        locationStringList.add(locationItems.get(i).getCountry());
                        if (currentLocationItem != null) {
                            if (currentLocationItem.getCountry().equalsIgnoreCase(locationItems.get(i).getCountry()))
                                currentSelection = i;
                        }
                    }

                    ArrayAdapter<String> locAdapter = new ArrayAdapter<String>(mContext, R.layout.support_simple_spinner_dropdown_item, locationStringList);
                    locationSpinner.setAdapter(locAdapter);
                    locationSpinner.setSelection(currentSelection);
                    locationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // Selecting a location only stores it; unlike a language change, it
                            // triggers no locale change or restart.
                            LocationItem locItem = locationItems.get(i);
                            CoreApplication.getInstance().setLocationItem(locItem);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    break;
            }
            // The same view is returned as the key, which destroyItem later casts back and removes
            // from the container.
            container.addView(mPage);
            return mPage;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }
    }
}
