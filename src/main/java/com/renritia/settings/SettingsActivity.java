/*
 * Shows and edits the user's settings inside a toolbar with a navigation drawer: language and
 * location spinners, a notifications switch, the signed-in email and a password-update dialog.
 * onCreate builds the views and fills both spinners from the lists and current items held by
 * CoreApplication. Each later choice is written back to CoreApplication, and a language choice
 * also resets the default locale and reopens MainActivity. The password change is sent with
 * ConnectionManager, and its reply is taken from the EventBus default bus, which the activity is
 * registered with only between onStart and onStop.
 */
package com.renritia.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renritia.CoreApplication;
import com.renritia.R;
import com.renritia.account.LoginActivity;
import com.renritia.core.CoreActivity;
import com.renritia.data.LanguageItem;
import com.renritia.data.LocationItem;
import com.renritia.dialog.UpdatePasswordDialog;
import com.renritia.main.MainActivity;
import com.renritia.main.MainDrawerFragment;
import com.renritia.main.WebviewActivity;
import com.renritia.util.Utils;
import com.renritia.web.ConnectionManager;
import com.renritia.web.Urls;
import com.renritia.web.response.UpdatePasswordResponse;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsActivity extends CoreActivity {

    private Context mContext;
    private Spinner languageSpinner;
    private Spinner locationSpinner;
    /**
     * Spinners call onItemSelected once for their initial selection during layout. These flags let
     * each listener skip that first call, so opening the screen does not count as a user choice.
     * They are never reset, so each spinner skips only one call per instance.
     */
    boolean languageSpinnerFirstStart = true;
    boolean locationSpinnerFirstStart = true;
    private SwitchCompat notificationsSwitch;
    private LinearLayout updatePasswordButton;
    private TextView emailTV;
    /**
     * Shown when the password request is sent, and dismissed by the reply handler or by onStop.
     */
    AlertDialog mProgressDialog;

    Toolbar mToolbar;
    ActionBar mActionBar;
    DrawerLayout mDrawerLayout;
    ActionBarDrawerToggle mDrawerToggle;
    MainDrawerFragment drawerFragment;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP means that if a SettingsActivity is already in the task, the
     * activities above it are finished; the drawer's settings entry on this screen uses this same
     * intent.
     */
    public static Intent getCallingIntent(Context context){
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        mContext = this;
        // The returned dialog is kept and reused for every password request.
        mProgressDialog = Utils.getProgressDialog(mContext);
        //toolbar
        mToolbar = findViewById(R.id.settings_toolbar);
        setSupportActionBar(mToolbar);
        mActionBar = getSupportActionBar();
        if(mActionBar != null){
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }

        languageSpinner = (Spinner) findViewById(R.id.settings_language_spinner);
        locationSpinner = (Spinner) findViewById(R.id.settings_location_spinner);
        // Both listeners are attached after setSelection, so the selection that matches the stored
        // item only reaches them as the skipped first call.
        populateLanguageSpinner();
        populateLocationSpinner();
        notificationsSwitch = findViewById(R.id.settings_notifications_switch);
        // The switch's listener is attached only after setChecked, so restoring the stored value
        // does not write it back.
        notificationsSwitch.setChecked(CoreApplication.getInstance().getOptionNotification());
        updatePasswordButton = findViewById(R.id.settings_update_pw_button);
        emailTV = findViewById(R.id.settings_email);
        emailTV.setText(String.format(getString(R.string.account_settings_email),CoreApplication.getInstance().getUserEmail()));

        notificationsSwitch.setOnCheckedChangeListener(checkedChangeListener);
        updatePasswordButton.setOnClickListener(updatePasswordButtonListener);

        //setup drawer
        mDrawerLayout = findViewById(R.id.settings_drawer);
        mDrawerToggle = new ActionBarDrawerToggle(this,mDrawerLayout,mToolbar,R.string.open,R.string.close){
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
        // syncState aligns the toolbar's drawer indicator with the drawer's current open or closed
        // state.
        mDrawerToggle.syncState();
        // The drawer fragment is declared in the layout, so it is looked up rather than added; the
        // listener below handles its items.
        drawerFragment = (MainDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.settings_drawer_fragment);
        drawerFragment.setDrawerListener(mDrawerListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means OnUpdatePwResponse runs only while
        // the activity is started; a reply posted outside that window is not delivered here.
        EventBus.getDefault().register(this);
    }

    /**
     * Every item except logout starts another screen and leaves this activity in place.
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
            startActivity(WebviewActivity.getCallingIntent(mContext,getString(R.string.my_products),getString(R.string.url_products)));
        }

        @Override
        public void softwareUsageClicked() {
            startActivity(WebviewActivity.getCallingIntent(mContext,getString(R.string.terms_and_conditions),getString(R.string.url_terms)));
        }

        @Override
        public void aboutClicked() {
            startActivity(WebviewActivity.getCallingIntent(mContext,getString(R.string.about_vonino),getString(R.string.url_about)));
        }

        // Clears the stored email and password before opening the login screen, and finishes this
        // activity so Back does not return to it.
        @Override
        public void logoutClicked() {
            CoreApplication.getInstance().setUserEmail(null);
            CoreApplication.getInstance().setUserPassword(null);
            startActivity(LoginActivity.getCallingIntent(mContext));
            finish();
        }
    };

    /**
     * Lists language names in the order of CoreApplication's list and preselects the entry whose
     * name matches the current item, ignoring case. With no current item or no match, the first
     * entry is chosen; if several names match, the last one wins. For example, a current name of
     * "english" checked against ["Deutsch", "English"] selects index 1.
     */
    private void populateLanguageSpinner() {
        final List<LanguageItem> languageItems = CoreApplication.getInstance().getLanguageList();
        List<String> languageStringList = new ArrayList<>();
        LanguageItem currentLanguageItem = CoreApplication.getInstance().getLanguageItem();

        int currentSelection = 0;
        for(int i = 0; i < languageItems.size(); i++){
            languageStringList.add(languageItems.get(i).getLangName());
            if(currentLanguageItem != null && currentLanguageItem.getLangName().equalsIgnoreCase(languageItems.get(i).getLangName())){
                currentSelection = i;
            }
        }

        ArrayAdapter<String> sortAdapter = new ArrayAdapter<>(mContext, R.layout.support_simple_spinner_dropdown_item, languageStringList);
        languageSpinner.setAdapter(sortAdapter);
        languageSpinner.setSelection(currentSelection);

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(languageSpinnerFirstStart){
                    languageSpinnerFirstStart = false;
                    return;
                }
                // The position indexes the same list the adapter was built from, so it maps
                // straight to the chosen item.
                LanguageItem langItem = languageItems.get(position);
                CoreApplication.getInstance().setLanguageItem(langItem);
                Locale locale;
                // A language with no region becomes a language-only locale: id "en" gives
                // Locale("en"), while region "GB" would give Locale("en", "GB").
                if (langItem.getRegion() == null) {
                    locale = new Locale(langItem.getLangId());
                } else {
                    locale = new Locale(langItem.getLangId(), langItem.getRegion());
                }
                // The new locale becomes the JVM default and is pushed into the base context's
                // resources, so strings loaded afterwards use it.
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                // If MainActivity is already in the task, CLEAR_TOP finishes every activity above
                // it, this one included, so the user lands back on the main screen.
                Intent restartIntent = new Intent(mContext, MainActivity.class);
                restartIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(restartIntent);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

    }

    /**
     * Works like populateLanguageSpinner but matches on country name. A new choice is only stored
     * in CoreApplication, with no locale change or restart.
     */
    private void populateLocationSpinner() {
        final List<LocationItem> locationItems = CoreApplication.getInstance().getLocationList();
        List<String> locationStringList = new ArrayList<>();
        LocationItem currentLocationItem = CoreApplication.getInstance().getLocationItem();

        int currentSelection = 0;
        for(int i = 0; i < locationItems.size(); i++){
            locationStringList.add(locationItems.get(i).getCountry());
            if(currentLocationItem != null && currentLocationItem.getCountry().equalsIgnoreCase(locationItems.get(i).getCountry())){
                currentSelection = i;
            }
        }

        ArrayAdapter<String> locAdapter = new ArrayAdapter<>(mContext, R.layout.support_simple_spinner_dropdown_item, locationStringList);
        locationSpinner.setAdapter(locAdapter);
        locationSpinner.setSelection(currentSelection);

        locationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(locationSpinnerFirstStart){
                    locationSpinnerFirstStart = false;
                    return;
                }
                LocationItem locItem = locationItems.get(position);
                CoreApplication.getInstance().setLocationItem(locItem);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
    }

    /**
     * Dispatches on the view id; only the notifications switch is handled, and its new state is
     * stored at once.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()){
                case R.id.settings_notifications_switch:
                    CoreApplication.getInstance().setOptionNotification(isChecked);
                    break;
            }
        }
    };

    /**
     * Opens the password dialog. On OK the dialog is closed first, and the request is dropped with
     * a toast when Utils reports no network.
     */
    View.OnClickListener updatePasswordButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UpdatePasswordDialog.Builder mBuilder =new UpdatePasswordDialog.Builder(mContext)
                    .setOkClickListener(new UpdatePasswordDialog.OkClickListener() {
                        @Override
                        public void onOkClicked(UpdatePasswordDialog dialog, String newPw) {
                            dialog.dismiss();
                            if(!Utils.isNetworkAvailable(mContext)){
                                Toast.makeText(mContext,getString(R.string.no_internet_connection),Toast.LENGTH_LONG).show();
                                return;
                            }
                            // The request carries the stored email and the new password as
                            // name/value pairs. The progress dialog is shown before the call so it
                            // covers the wait for the reply.
                            ArrayList<Pair<String,String>> params = new ArrayList<>();
                            params.add(new Pair<>("email",CoreApplication.getInstance().getUserEmail()));
                            params.add(new Pair<>("password",newPw));
                            mProgressDialog.show();
                            // Nothing is returned here. The reply is handled by OnUpdatePwResponse
                            // when an UpdatePasswordResponse is posted on the default bus.
                            ConnectionManager.INSTANCE.newPostCall(Urls.UPDATE_PASSWORD,null,params,null,UpdatePasswordResponse.class);
                        }
                    });
            mBuilder.build().show();
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Dismissing here keeps the dialog from staying up, because once the activity is
        // unregistered no reply can reach OnUpdatePwResponse to close it.
        if(mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
    }

    /**
     * Runs on the main thread so it can show toasts, and leads to one of three outcomes. HTTP 200
     * with success set gives the success toast, and 200 without it gives the failure toast. Any
     * other code, such as 500, gives the unknown-error toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnUpdatePwResponse(UpdatePasswordResponse response){
        mProgressDialog.dismiss();
        if(response.getResponseCode() == HttpURLConnection.HTTP_OK){
            if(response.isSuccess()){
                Toast.makeText(mContext,getString(R.string.pw_update_success),Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(mContext,getString(R.string.pw_update_failed),Toast.LENGTH_LONG).show();
            }
        }else{
            Toast.makeText(mContext,getString(R.string.unknown_error),Toast.LENGTH_LONG).show();
        }
    }
}
