/*
 * Application subclass that publishes itself through a static accessor and acts as the shared
 * store for app-wide data. onCreate sets up crash reporting and a default font. Two bundled raw
 * JSON resources are parsed lazily into cached lists. User choices and account fields are read
 * from and written to one SharedPreferences file, with objects saved as JSON strings through the
 * single Gson instance and parsed again on every read. getInstance returns null until onCreate has
 * run.
 */
package com.renritia;

import android.app.Application;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renritia.data.LanguageItem;
import com.renritia.data.LocationItem;
import com.renritia.util.Constants;

import io.fabric.sdk.android.Fabric;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class CoreApplication extends Application {

    /**
     * Assigned in onCreate; the activities reach the preference accessors through this.
     */
    private static CoreApplication mInstance;
    /**
     * One instance serves the list parsing and every stored-item getter and setter.
     */
    private Gson gson = new Gson();

    // Lists
    private ArrayList<LanguageItem> languageList;
    /**
     * Both caches stay null until their getter first runs, then are reused for the life of the
     * process.
     */
    private ArrayList<LocationItem> locationList;

    public static CoreApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before the external libraries are initialised, so getInstance is usable as soon
        // as onCreate starts.
        mInstance = this;

        // Init external modules
        Fabric.with(this, new Crashlytics());

        // Init the default Calligraphy Config so we won't have to call it every time
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Raleway-Medium.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
    }

    /**
     * Copies the raw language resource byte by byte into a buffer, then Gson parses the whole text
     * as one JSON array. If reading throws, the trace is printed and the bytes already buffered
     * are still parsed. If parsing yields null, the cache stays null and the next call reads the
     * resource again.
     */
    public ArrayList<LanguageItem> getLanguageList() {
        if(languageList == null) {
            InputStream inputStream = getResources().openRawResource(R.raw.language);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            try{
                int i = inputStream.read();
                while(i != -1)
                {
                    byteArrayOutputStream.write(i);
                    i = inputStream.read();
                }
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // LanguageItem objects rather than generic maps.
            Type listType = new TypeToken<ArrayList<LanguageItem>>(){}.getType();
            // ByteArrayOutputStream.toString decodes the bytes with the platform default charset.
            languageList = gson.fromJson(byteArrayOutputStream.toString(), listType);
        }

        return languageList;
    }

    /**
     * Returns null when nothing has been saved; otherwise a new object parsed from the stored
     * JSON, so changes to it are not persisted without setLanguageItem.
     */
    public LanguageItem getLanguageItem() {
        SharedPreferences prefs = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
        String langItemStr = prefs.getString(Constants.PREFS_LANGUAGE_ITEM, null);

        if (langItemStr != null)
            return gson.fromJson(langItemStr, LanguageItem.class);
        else
            return null;
    }

    public void setLanguageItem(LanguageItem langItem) {
        SharedPreferences prefs = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
        // apply writes to disk in the background, but a getLanguageItem call straight afterwards
        // already sees the new value.
        prefs.edit().putString(Constants.PREFS_LANGUAGE_ITEM, gson.toJson(langItem)).apply();
    }

    /**
     * Same read-and-parse steps as getLanguageList, but for the location resource and its own
     * cache.
     */
    public ArrayList<LocationItem> getLocationList() {
        if(locationList == null) {
            InputStream inputStream = getResources().openRawResource(R.raw.location);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            try{
                int i = inputStream.read();
                while(i != -1)
                {
                    byteArrayOutputStream.write(i);
                    i = inputStream.read();
                }
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Type listType = new TypeToken<ArrayList<LocationItem>>(){}.getType();
            locationList = gson.fromJson(byteArrayOutputStream.toString(), listType);
        }

        return locationList;
    }

    /**
     * Returns null until setLocationItem has stored a value.
     */
    public LocationItem getLocationItem() {
        SharedPreferences prefs = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
        String locItemStr = prefs.getString(Constants.PREFS_LOCATION_ITEM, null);

        if (locItemStr != null)
            return gson.fromJson(locItemStr, LocationItem.class);
        else
            return null;
    }

    public void setLocationItem(LocationItem locationItem) {
        SharedPreferences prefs = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
        prefs.edit().putString(Constants.PREFS_LOCATION_ITEM, gson.toJson(locationItem)).apply();
    }

    public boolean getShowLanding() {
        SharedPreferences prefs = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
        // Defaults to true, so the landing screen is shown until LoginActivity calls
        // setShowLanding(false) after a successful login.
        return prefs.getBoolean(Constants.PREFS_SHOW_LANDING, true);
    }

    public void setShowLanding(boolean shouldShow) {
        SharedPreferences prefs = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
        prefs.edit().putBoolean(Constants.PREFS_SHOW_LANDING, shouldShow).apply();
    }

    public void setUserEmail(String email) {
        SharedPreferences prefs = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
        prefs.edit().putString(Constants.PREFS_USER_EMAIL, email).apply();
    }

    public String getUserEmail() {
        SharedPreferences prefs = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
        // Null until the login flow has stored an email; the password getter below behaves the
        // same way.
        return prefs.getString(Constants.PREFS_USER_EMAIL, null);
    }

    public void setUserPassword(String password) {
        SharedPreferences prefs = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
        prefs.edit().putString(Constants.PREFS_USER_PASSWORD, password).apply();
    }

    public String getUserPassword() {
        SharedPreferences prefs = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
        return prefs.getString(Constants.PREFS_USER_PASSWORD, null);
    }

    public void setOptionNotification(boolean optionNotification) {
        SharedPreferences prefs = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
        prefs.edit().putBoolean(Constants.OPT_NOTIFICATION, optionNotification).apply();
    }

    public Boolean getOptionNotification() {
        SharedPreferences prefs = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
        // getBoolean returns a primitive with a default of true, so this boxed result is never
        // null.
        return prefs.getBoolean(Constants.OPT_NOTIFICATION, true);
    }
}
