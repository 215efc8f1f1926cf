/*
 * Reads the integer login field from a 200 reply. The result stays 0, equal to
 * LOGIN_INVALID_CREDS, when the code is not 200 or the field is missing or not numeric.
 */
package com.renritia.web.response;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponse extends BaseResponse {

    public static final int LOGIN_INVALID_CREDS = 0;
    public static final int LOGIN_OK = 1;

    private int result;

    public LoginResponse(int responseCode, String body, Bundle params) {
        super(responseCode, body, params);
    }

    @Override
    public void parseResponse(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            result = jsonObject.getInt("login");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getResult() {
        return result;
    }
}
