/*
 * Base for server replies. It keeps the status code, raw body and the caller's Bundle, and runs
 * the subclass's parseResponse from this constructor only when the code is 200.
 */
package com.renritia.web.response;

import android.os.Bundle;

import com.renritia.web.ConnectionManager;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class BaseResponse {

    private int responseCode;
    private String body;
    Bundle params;

    public BaseResponse(int responseCode, String body, Bundle params) {
        this.responseCode = responseCode;
        this.body = body;
        this.params = params;

        if (responseCode == ConnectionManager.CODE_OK) {
            // This runs before subclass field initializers, so a parsed field given an initializer
            // would be overwritten by it.
            parseResponse(body);
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    public Bundle getParams() {
        return params;
    }

    @Override
    public String toString() {
        return body;
    }

    public abstract void parseResponse(String body);

    /**
     * True when the string parses as a JSON array, false on any JSONException.
     */
    public boolean isJSONArray(String str) {
        boolean valid = false;
        try {
            new JSONArray(str);
            valid = true;
            //It is a JSON array
        } catch (JSONException e) {
            //It is not a JSON array
        }
        return valid;
    }
}
