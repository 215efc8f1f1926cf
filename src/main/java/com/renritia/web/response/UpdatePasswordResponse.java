/*
 * Reads change_password from a 200 reply as a boolean. isSuccess stays false when the code is not
 * 200 or the field is missing, and a numeric 1 or 0 also fails getBoolean and leaves it false.
 */
package com.renritia.web.response;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePasswordResponse extends BaseResponse {

    private boolean success;

    public UpdatePasswordResponse(int responseCode, String body, Bundle params) {
        super(responseCode, body, params);
    }

    @Override
    public void parseResponse(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            success = jsonObject.getBoolean("change_password");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isSuccess() {
        return success;
    }
}
