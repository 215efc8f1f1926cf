package com.renritia.main;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritia.R;

public class MainDrawerFragment extends Fragment {


/***************************************************************************************************
 //                                       Constants                                               //
 ***************************************************************************************************/

    /** The callback delay time of the drawer option click listener */
    public static final int CALLBACK_DELAY = 100;


/***************************************************************************************************
 //                                       Variables                                               //
 ***************************************************************************************************/

    // Variables
    private Context mContext;

    // UI variables
    LinearLayout mainPageButton;
    LinearLayout settingsButton;
    LinearLayout myProductsButton;
    LinearLayout softwareUsageButton;
    LinearLayout aboutButton;
    TextView logoutButton;
    TextView disclaimerTV;

    // Interface callback listener
    DrawerListener mListener = null;


/***************************************************************************************************
 //                                        Methods                                                //
 ***************************************************************************************************/

/***************************************************************************************************
 //                                   Life Cycle Callback Methods                                 //
 ***************************************************************************************************/

    /** Sets the listener receiving the drawer option clicks */
    public void setDrawerListener(DrawerListener listener) {
        // Until this is called, mListener is null and every option click is ignored. Each delayed
        // callback reads the stored listener again when it runs.
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call's return value is unused; the view built below is what gets returned.
        super.onCreateView(inflater, container, savedInstanceState);

        // Kept for the package manager lookup below. getActivity is non-null here because the
        // fragment is attached during onCreateView.
        mContext = getActivity();

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_main_drawer, container, false);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // To catch the clicking event to inhibit the propagation
            }
        });

        // The casts need LinearLayouts for the five option ids and TextViews for the logout and
        // disclaimer ids in fragment_main_drawer.
        mainPageButton = (LinearLayout) v.findViewById(R.id.main_drawer_home);
        settingsButton = (LinearLayout) v.findViewById(R.id.main_drawer_settings);
        myProductsButton = (LinearLayout) v.findViewById(R.id.main_drawer_products);
        softwareUsageButton = (LinearLayout) v.findViewById(R.id.main_drawer_software);
        aboutButton = (LinearLayout) v.findViewById(R.id.main_drawer_about);
        logoutButton = (TextView) v.findViewById(R.id.main_drawer_logout);
        disclaimerTV = (TextView) v.findViewById(R.id.main_drawer_disclaimer);

        // All six options share one listener that tells them apart by view id. A new option needs
        // both a line here and a case in that switch.
        mainPageButton.setOnClickListener(optionClickListener);
        settingsButton.setOnClickListener(optionClickListener);
        myProductsButton.setOnClickListener(optionClickListener);
        softwareUsageButton.setOnClickListener(optionClickListener);
        aboutButton.setOnClickListener(optionClickListener);
        logoutButton.setOnClickListener(optionClickListener);

        // Show the version number of the app
        try{
            disclaimerTV.setText(getString(R.string.copyright_disclaimer) + " | " + getString(R.string.version) + mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup throws, only the stack trace is printed, and the disclaimer keeps
            // whatever text the layout gave it.
            e.printStackTrace();
        }


        return v;
    }



/***************************************************************************************************
 //                               Option Click Callback Interface                                 //
 ***************************************************************************************************/

    public interface DrawerListener {
        /**
         * Called first on every option click, before the delayed option callback.
         */
        void closeDrawer();
        /**
         * Each of these is invoked CALLBACK_DELAY ms after closeDrawer, from a Runnable posted on
         * the clicked view.
         */
        void homeClicked();
        void settingsClicked();
        void myProductsClicked();
        void softwareUsageClicked();
        void aboutClicked();
        void logoutClicked();
    }

/***************************************************************************************************
 //                                        Listeners                                              //
 ***************************************************************************************************/

    // The click event on the options
    View.OnClickListener optionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Every case follows one pattern: skip if there is no listener, close the drawer now,
            // then post the option callback. An id not listed here is ignored.
            switch (v.getId()) {
                case R.id.main_drawer_home:{
                    if (mListener != null) {
                        // Runs immediately, so the drawer starts closing before the posted
                        // callback fires.
                        mListener.closeDrawer();
                        // Execute tasks after some delay because the leaving animation is needed to be finished
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // mListener is read when the Runnable runs, 100 ms later, not when
                                // it was posted. The callback therefore goes to whichever listener
                                // is set at that moment.
                                mListener.homeClicked();
                            }
                        }, CALLBACK_DELAY);

                    }
                    break;
                }

                case R.id.main_drawer_settings:{
                    if (mListener != null) {
                        mListener.closeDrawer();
                        // Execute tasks after some delay because the leaving animation is needed to be finished
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The settings screen starts only after the 100 ms wait, once the
                                // drawer is already closing.
                                mListener.settingsClicked();
                            }
                        }, CALLBACK_DELAY);

                    }
                    break;
                }

                case R.id.main_drawer_products:{
                    if (mListener != null) {
                        mListener.closeDrawer();
                        // Execute tasks after some delay because the leaving animation is needed to be finished
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mListener.myProductsClicked();
                            }
                        }, CALLBACK_DELAY);

                    }
                    break;
                }

                case R.id.main_drawer_software:{
                    if (mListener != null) {
                        mListener.closeDrawer();
                        // Execute tasks after some delay because the leaving animation is needed to be finished
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mListener.softwareUsageClicked();
                            }
                        }, CALLBACK_DELAY);

                    }
                    break;
                }

                case R.id.main_drawer_about:{
                    if (mListener != null) {
                        mListener.closeDrawer();
                        // Execute tasks after some delay because the leaving animation is needed to be finished
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mListener.aboutClicked();
                            }
                        }, CALLBACK_DELAY);

                    }
                    break;
                }

                case R.id.main_drawer_logout:{
                    if (mListener != null) {
                        mListener.closeDrawer();
                        // Execute tasks after some delay because the leaving animation is needed to be finished
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // For logout, MainActivity clears the credentials and finishes
                                // after the delay, so the drawer has begun closing before the
                                // activity leaves.
                                mListener.logoutClicked();
                            }
                        }, CALLBACK_DELAY);

                    }
                    break;
                }
            }
        }
    };
}
