/*
 * Extracts the new record's numeric id, article id and ticket number from a 200 reply.
 */
package com.renritia.web.response;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class NewTicketResponse extends BaseResponse {

    int ticketId, articleId;
    String ticketNumber;

    public NewTicketResponse(int responseCode, String body, Bundle params) {
        super(responseCode, body, params);
    }

    @Override
    public void parseResponse(String body) {
        try {
            JSONObject responseJson = new JSONObject(body);
            ticketId = responseJson.getInt("TicketID");
            articleId = responseJson.getInt("ArticleID");
            // The fields are read in order, so a missing one stops parsing and leaves it and every
            // later field at 0 or null.
            ticketNumber = responseJson.getString("TicketNumber");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getTicketId() {
        return ticketId;
    }

    public int getArticleId() {
        return articleId;
    }

    public String getTicketNumber() {
        return ticketNumber;
    }
}
