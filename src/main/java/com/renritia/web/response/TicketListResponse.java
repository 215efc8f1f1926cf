/*
 * Collects the integer ids from the TicketID array of a 200 reply into a list, keeping their order
 * and any duplicates.
 */
package com.renritia.web.response;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketListResponse extends BaseResponse {

    ArrayList<Integer> ticketIdList;

    public TicketListResponse(int responseCode, String body, Bundle params) {
        super(responseCode, body, params);
    }

    @Override
    public void parseResponse(String body) {
        try {
            // Created before parsing, so after a 200 the list is non-null even with bad JSON,
            // holding whatever ids were read before the error. Without a 200 it stays null.
            ticketIdList = new ArrayList<>();
            // {"TicketID":[423,423,423]}
            JSONObject ticketIdJson = new JSONObject(body);
            JSONArray ticketIdArray = ticketIdJson.getJSONArray("TicketID");
            for (int i=0; i<ticketIdArray.length(); i++) {
                ticketIdList.add(ticketIdArray.getInt(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<Integer> getTicketIdList() {
        return ticketIdList;
    }
}
