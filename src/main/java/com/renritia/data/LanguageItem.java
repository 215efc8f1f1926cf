/*
 * Holds a language id, name and region behind getters only; nothing here assigns the fields.
 */
package com.renritia.data;

public class LanguageItem {

    private String langId;
    private String langName;
    private String region;

    public String getLangId() {
        return langId;
    }

    public String getLangName() {
        return langName;
    }

    public String getRegion() {
        return region;
    }
}
