/*
 * Reads the integer signup field from a 200 reply, for comparison with SIGN_UP_EMAIL_EXISTS (1) or
 * SIGN_UP_OK (3). Without a 200 or with bad JSON it stays 0, matching neither.
 */
package com.renritia.web.response;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpResponse extends BaseResponse {

    public static final int SIGN_UP_EMAIL_EXISTS = 1;
    public static final int SIGN_UP_OK = 3;

    private int result;

    public SignUpResponse(int responseCode, String body, Bundle params) {
        super(responseCode, body, params);
    }

    @Override
    public void parseResponse(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            result = jsonObject.getInt("signup");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getResult() {
        return result;
    }
}
