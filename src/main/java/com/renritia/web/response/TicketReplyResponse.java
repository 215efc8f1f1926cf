/*
 * Builds the posted reply as an OtrsArticle. Only the id comes from the server's ArticleID; the
 * subject and body are copied from the request Bundle, and the sender is the signed-in user's
 * email.
 */
package com.renritia.web.response;

import android.os.Bundle;

import com.renritia.CoreApplication;
import com.renritia.data.OtrsArticle;
import com.renritia.support.SupportConversationActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketReplyResponse extends BaseResponse {

    OtrsArticle mReply;

    public TicketReplyResponse(int responseCode, String body, Bundle params) {
        super(responseCode, body, params);
    }

    @Override
    public void parseResponse(String body) {
        try {
            mReply = new OtrsArticle();
            JSONObject responseJson = new JSONObject(body);
            mReply.setId(responseJson.getInt("ArticleID"));
            // Requires the Bundle given to ConnectionManager to be non-null and to carry
            // KEY_SUBJECT and KEY_BODY.
            mReply.setSubject(params.getString(SupportConversationActivity.KEY_SUBJECT));
            mReply.setBody(params.getString(SupportConversationActivity.KEY_BODY));
            mReply.setFrom(CoreApplication.getInstance().getUserEmail());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public OtrsArticle getArticle() {
        return mReply;
    }
}
