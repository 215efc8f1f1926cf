/*
 * Reads the integer reset_password field from a 200 reply. isSuccess returns that raw number,
 * which stays 0 when the code is not 200 or the field is absent.
 */
package com.renritia.web.response;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordResponse extends BaseResponse {

    private int success;

    public ResetPasswordResponse(int responseCode, String body, Bundle params) {
        super(responseCode, body, params);
    }

    @Override
    public void parseResponse(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            success = jsonObject.getInt("reset_password");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int isSuccess() {
        return success;
    }
}
