/*
 * String keys shared across the app: the preferences file name, the keys stored in it for landing,
 * language, location, email and password values, and a notification option.
 */
package com.renritia.util;

public class Constants {

    public static final String PREFS_NAME = "renritia_prefs";
    public static final String PREFS_SHOW_LANDING = "prefs_show_landing";
    public static final String PREFS_LANGUAGE_ITEM = "prefs_lang_item";
    public static final String PREFS_LOCATION_ITEM = "prefs_loc_item";
    public static final String PREFS_USER_EMAIL = "prefs_user_email";
    public static final String PREFS_USER_PASSWORD = "prefs_user_pw";

    public static final String OPT_NOTIFICATION = "option_notifications";
}
