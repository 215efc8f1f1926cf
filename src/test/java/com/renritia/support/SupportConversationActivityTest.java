/*
 * Tests the ticket conversation list, which is fed a ticket passed as the parcelable KEY_TICKET
 * extra. The recycler shows a header row, one row per article and, for a ticket that is not
 * closed, a footer with a reply box. A reply posts to the mock server, the returned article is
 * appended, and leaving hands the changed ticket back as the result. open builds the same
 * two-article ticket each time, varying only its status, and rebinds list to the new screen.
 */
package com.renritia.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritia.AppTest;
import com.renritia.R;
import com.renritia.data.OtrsArticle;
import com.renritia.data.OtrsTicket;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SupportConversationActivityTest extends AppTest {

    private RecyclerView list;

    @Before
    public void loggedIn() {
        app.setUserEmail("ana@x.example");
    }

    /**
     * The first sender differs from the stored email only in letter case, yet its row is drawn as
     * the user's own, so the match ignores case.
     */
    private SupportConversationActivity open(String status) {
        OtrsTicket ticket = new OtrsTicket();
        ticket.setId(5);
        ticket.setTitle("No sound");
        ticket.setType("2");
        ticket.setCreationDate("2026-12-01");
        ticket.setTicketNumber("N5");
        ticket.setStatus(status);
        ArrayList<OtrsArticle> articles = new ArrayList<>();
        String[] senders = {"ANA@x.example", "agent@helpdesk.example"};
        for (int i = 0; i < 2; i++) {
            OtrsArticle article = new OtrsArticle();
            article.setSubject("No sound");
            // The semicolon in each body is shown as a line break, as row 1's check expects.
            article.setBody("Line " + i + ";next");
            article.setFrom(senders[i]);
            articles.add(article);
        }
        ticket.setArticles(articles);
        SupportConversationActivity conversation = Robolectric.buildActivity(SupportConversationActivity.class,
                new Intent(app, SupportConversationActivity.class).putExtra("KEY_TICKET", ticket)).setup().get();
        list = conversation.findViewById(R.id.conversation_recycler_view);
        return conversation;
    }

    /**
     * Hides AppTest's text(int) inside this class, which is why the toast check below resolves its
     * resource through app.getString.
     */
    private String text(int position, int viewId) {
        return ((TextView) row(list, position).findViewById(viewId)).getText().toString();
    }

    @Test
    public void showsTheTicketAndAppendsAReply() throws Exception {
        SupportConversationActivity conversation = open("open");
        assertEquals("No sound", text(0, R.id.conv_header_title));
        assertEquals("2", text(0, R.id.conv_header_type));
        assertEquals("2026-12-01", text(0, R.id.conv_header_date));
        assertEquals("N5", text(0, R.id.conv_header_ticket_no));
        // Row 0 is the header, so the first article is row 1; the header, two articles and the
        // footer give a count of 4.
        assertEquals("Line 0\nnext", text(1, R.id.conv_article_body));
        assertEquals(4, list.getAdapter().getItemCount());

        reply("{\"ArticleID\":12}");
        // Row 3 is the footer, which follows the header and the two articles.
        View footer = row(list, 3);
        type(footer.findViewById(R.id.conv_footer_body), "Any news?");
        click(footer.findViewById(R.id.conv_footer_submit));
        // The reply reuses the ticket's subject, form-encodes the body so ? becomes %3F, and adds
        // the stored email.
        assertEquals("/update_ticket.php?TicketId=5&Subject=No+sound&Body=Any+news%3F&email=ana%40x.example", request().getPath());
        // The append happens in the response callback, so the count is polled until it reaches 5;
        // the new article takes row 3 and pushes the footer to row 4.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("Any news?", text(3, R.id.conv_article_body));

        // Back finishes with RESULT_OK and a ticket that now holds three articles, the last one
        // carrying the server's ArticleID 12.
        conversation.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(conversation).getResultCode());
        OtrsTicket result = shadowOf(conversation).getResultIntent().getParcelableExtra("KEY_TICKET");
        assertEquals(3, result.getArticles().size());
        assertEquals(12, result.getArticles().get(2).getId());
        assertTrue(conversation.isFinishing());
    }

    @Test
    public void ownArticlesAreOnTheRightAndOthersOnTheLeft() {
        open("open");
        LinearLayout own = (LinearLayout) row(list, 1);
        // Masking with Gravity.END, and with START below, checks only the relative horizontal side
        // of the row's gravity.
        assertEquals(Gravity.END, own.getGravity() & Gravity.END);
        // Own rows hide the sender and use blue body text, while the other party's rows show the
        // sender and use white text.
        assertEquals(View.GONE, own.findViewById(R.id.conv_article_from).getVisibility());
        assertEquals(app.getResources().getColor(R.color.blue), ((TextView) own.findViewById(R.id.conv_article_body)).getCurrentTextColor());

        LinearLayout other = (LinearLayout) row(list, 2);
        assertEquals(Gravity.START, other.getGravity() & Gravity.START);
        assertEquals(View.VISIBLE, other.findViewById(R.id.conv_article_from).getVisibility());
        assertEquals(app.getResources().getColor(R.color.white), ((TextView) other.findViewById(R.id.conv_article_body)).getCurrentTextColor());
    }

    @Test
    public void emptyReplyIsRefusedAndAClosedTicketHasNoReplyBox() {
        open("open");
        // Submitting with an empty reply box shows the reply_subj_body_check toast and sends
        // nothing.
        click(row(list, 3).findViewById(R.id.conv_footer_submit));
        assertEquals(app.getString(R.string.reply_subj_body_check), toast());
        assertEquals(0, server.getRequestCount());

        // Opening again replaces the screen and rebinds list to one whose ticket is closed.
        open("closed");
        // The header and the two articles, with no reply box
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
