/*
 * Reads the version field of a 200 reply as a double and truncates it toward zero, so 12.9 becomes
 * 12. It stays 0 when the code is not 200 or the field cannot be read.
 */
package com.renritia.web.response;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionCheckResponse extends BaseResponse {

    private int latestVersion;

    public VersionCheckResponse(int responseCode, String body, Bundle params) {
        super(responseCode, body, params);
    }

    @Override
    public void parseResponse(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            latestVersion = (int)jsonObject.getDouble("version");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getLatestVersion() {
        return latestVersion;
    }
}
