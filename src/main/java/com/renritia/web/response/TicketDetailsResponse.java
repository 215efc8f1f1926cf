/*
 * Turns one ticket reply into an OtrsTicket with its articles. Ticket fields are read leniently
 * with opt getters, and the Body value then chooses the layout. If Body is a JSON array, the
 * Article, Subject, Body and From arrays are parallel, giving one article per index; otherwise the
 * top-level fields describe a single article. Any JSONException is rethrown as
 * IllegalStateException.
 */
package com.renritia.web.response;

import android.os.Bundle;

import com.renritia.data.OtrsArticle;
import com.renritia.data.OtrsTicket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketDetailsResponse extends BaseResponse {

    OtrsTicket ticket;

    public TicketDetailsResponse(int responseCode, String body, Bundle params) {
        super(responseCode, body, params);
    }

    @Override
    public void parseResponse(String body) {
        ticket = new OtrsTicket();
        try {
            JSONObject ticketJson = new JSONObject(body);
            ticket.setId(ticketJson.optInt("Id"));
            ticket.setTitle(ticketJson.optString("Title"));
            ticket.setTicketNumber(ticketJson.optString("TicketNumber"));
            ticket.setType(ticketJson.optString("Type"));
            ticket.setStatus(ticketJson.optString("Status"));
            ticket.setCreationDate(ticketJson.optString("Created"));
            String articleBody = ticketJson.optString("Body");

            if (isJSONArray(articleBody)) {
                JSONArray articleArray = ticketJson.getJSONArray("Article");
                JSONArray subjectArray = ticketJson.getJSONArray("Subject");
                JSONArray bodyArray = ticketJson.getJSONArray("Body");
                JSONArray fromArray = ticketJson.getJSONArray("From");

                // The Article array's length drives the loop, so a shorter Subject, Body or From
                // array throws JSONException.
                for (int i=0; i<articleArray.length(); i++) {
                    OtrsArticle article = new OtrsArticle();
                    article.setId(articleArray.getInt(i));
                    article.setSubject(subjectArray.getString(i));
                    article.setBody(bodyArray.getString(i));
                    article.setFrom(fromArray.getString(i).substring(fromArray.getString(i).indexOf("<") + 1, fromArray.getString(i).length() - (fromArray.getString(i).endsWith(">") ? 1 : 0)));

                    ticket.getArticles().add(article);
                }

            } else {
                OtrsArticle article = new OtrsArticle();
                article.setId(ticketJson.optInt("Article"));
                article.setSubject(ticketJson.optString("Subject"));
                article.setBody(ticketJson.optString("Body"));
                // Same extraction as above. An absent From yields an empty string.
                article.setFrom(ticketJson.optString("From").substring(ticketJson.optString("From").indexOf("<") + 1, ticketJson.optString("From").length() - (ticketJson.optString("From").endsWith(">") ? 1 : 0)));
                ticket.getArticles().add(article);
            }

        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }

    }

    public OtrsTicket getTicket() {
        return ticket;
    }
}
