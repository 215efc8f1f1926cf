/*
 * Shows the service address and phone number of the location chosen in CoreApplication, with the
 * same navigation drawer as the settings screen. Its buttons open that address in a map, call the
 * number, open a new ticket, or go to Settings to change the location. The location item is read
 * once in onCreate, and every button handler works from that copy. Calling needs the CALL_PHONE
 * runtime permission, so the call path goes through a permission check and, when the permission is
 * missing, through onRequestPermissionsResult.
 */
package com.renritia.support;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renritia.CoreApplication;
import com.renritia.R;
import com.renritia.account.LoginActivity;
import com.renritia.core.CoreActivity;
import com.renritia.data.LocationItem;
import com.renritia.main.MainActivity;
import com.renritia.main.MainDrawerFragment;
import com.renritia.main.WebviewActivity;
import com.renritia.settings.SettingsActivity;

public class ContactUsActivity extends CoreActivity {

    private Context mContext;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST = 1;

    private TextView serviceAddrTV;
    private TextView servicePhoneTV;
    private LinearLayout mapButton;
    private LinearLayout callButton;
    private LinearLayout ticketButton;
    private TextView changeLocButton;

    LocationItem locItem;

    Toolbar mToolbar;
    ActionBar mActionBar;
    DrawerLayout mDrawerLayout;
    ActionBarDrawerToggle mDrawerToggle;
    MainDrawerFragment drawerFragment;

    /**
     * Carries no flags, unlike SettingsActivity's calling intent.
     */
    public static Intent getCallingIntent(Context context){
        return new Intent(context, ContactUsActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        mContext = this;
        mToolbar = findViewById(R.id.contact_toolbar);
        setSupportActionBar(mToolbar);
        mActionBar = getSupportActionBar();
        if(mActionBar != null){
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }

        serviceAddrTV = findViewById(R.id.contact_address_adr);
        servicePhoneTV = findViewById(R.id.contact_phone_no);
        mapButton = findViewById(R.id.contact_address_button);
        callButton = findViewById(R.id.contact_phone_button);
        ticketButton = findViewById(R.id.contact_ticket_button);
        changeLocButton = findViewById(R.id.contact_change_location);
        // Read only here, so a location changed through Settings is not shown until this activity
        // is created again; the text views and all click handlers use this item.
        locItem = CoreApplication.getInstance().getLocationItem();

        serviceAddrTV.setText(locItem.getServiceAddr());
        servicePhoneTV.setText(locItem.getPhoneNo());

        mapButton.setOnClickListener(mapClickListener);
        callButton.setOnClickListener(callClickListener);
        ticketButton.setOnClickListener(ticketClickListener);
        changeLocButton.setOnClickListener(changeLocationClickListener);

        // Drawer setup mirrors SettingsActivity: the toggle ties the toolbar icon to the drawer,
        // syncState matches it to the current state, and the drawer fragment declared in the
        // layout gets the listener below.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.contact_drawer);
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
        mDrawerToggle.syncState();
        drawerFragment = (MainDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.contact_drawer_fragment);
        drawerFragment.setDrawerListener(mDrawerListener);
    }
    /**
     * Same routing as the drawer listener in SettingsActivity; logout clears the stored
     * credentials, opens login and finishes this screen.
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

        @Override
        public void logoutClicked() {
            CoreApplication.getInstance().setUserEmail(null);
            CoreApplication.getInstance().setUserPassword(null);
            startActivity(LoginActivity.getCallingIntent(mContext));
            finish();
        }
    };

    View.OnClickListener mapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without coordinates the tap does nothing. Otherwise the stored string is parsed as
            // the URI of an ACTION_VIEW intent.
            if(locItem.getGeoCoords() != null){
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(locItem.getGeoCoords()));
                startActivity(intent);
            }
        }
    };

    View.OnClickListener callClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tryCallPhone();
        }
    };

    View.OnClickListener ticketClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(NewTicketActivity.getCallingIntent(mContext));
        }
    };

    /**
     * The location is edited on the settings screen, which stores the choice in CoreApplication.
     */
    View.OnClickListener changeLocationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(SettingsActivity.getCallingIntent(mContext));
        }
    };

    /**
     * ACTION_CALL places the call directly instead of opening the dialer, so it must only run once
     * CALL_PHONE is granted; the number is sent as a tel: URI.
     */
    private void callPhone() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:"+ locItem.getPhoneNo()));
        startActivity(intent);
    }

    /**
     * If CALL_PHONE is already granted, the call goes out at once; otherwise the system prompt is
     * shown and the call waits for onRequestPermissionsResult.
     */
    private void tryCallPhone() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    PERMISSIONS_REQUEST);
        }else{
            callPhone();
        }
    }

    /**
     * Only request code 1 is handled. grantResults is empty when the request is interrupted, so
     * the length check sends that case to the toast along with a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case PERMISSIONS_REQUEST:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    callPhone();
                }else{
                    Toast.makeText(mContext,getString(R.string.permission_required),Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
