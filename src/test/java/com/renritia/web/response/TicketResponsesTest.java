/*
 * Unit-tests the response classes that turn a status code and a raw JSON body into ticket data.
 * Ticket details accept each article field either as a single value or as parallel arrays, and
 * keep only the sender address from inside the angle brackets. A reply response builds its article
 * from the subject and body in its Bundle plus the stored user email. Any status other than 200
 * leaves the parsed value null, or 0 for a new ticket id.
 */
package com.renritia.web.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.renritia.CoreApplication;
import com.renritia.data.OtrsArticle;
import com.renritia.data.OtrsTicket;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs under Robolectric so Android classes such as Bundle work in a JVM test.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketResponsesTest {

    /**
     * Shared ticket fields ending in a comma, so each test appends its own article fields and the
     * closing brace.
     */
    private static final String TICKET = "\"Id\":5,\"Title\":\"No sound\",\"TicketNumber\":\"N5\",\"Type\":\"2\",\"Status\":\"open\",\"Created\":\"2026-12-01\",";

    @Test
    public void ticketDetailsWithOneArticle() {
        OtrsTicket ticket = new TicketDetailsResponse(200, "{" + TICKET
                + "\"Article\":11,\"Subject\":\"Hi\",\"Body\":\"Text\",\"From\":\"Ana Pop <ana@x.example>\"}", null).getTicket();

        assertEquals(5, ticket.getId());
        assertEquals("No sound", ticket.getTitle());
        assertEquals("N5", ticket.getTicketNumber());
        assertEquals("2", ticket.getType());
        assertEquals("open", ticket.getStatus());
        assertEquals("2026-12-01", ticket.getCreationDate());
        assertEquals(1, ticket.getArticles().size());
        OtrsArticle article = ticket.getArticles().get(0);
        assertEquals(11, article.getId());
        assertEquals("Hi", article.getSubject());
        assertEquals("Text", article.getBody());
        // Only the address inside the angle brackets is kept from the From value.
        assertEquals("ana@x.example", article.getFrom());
    }

    @Test
    public void ticketDetailsWithoutASender() {
        OtrsTicket ticket = new TicketDetailsResponse(200, "{" + TICKET
                + "\"Article\":11,\"Subject\":\"Hi\",\"Body\":\"Text\",\"From\":\"\"}", null).getTicket();
        // An empty sender stays empty instead of failing the parse.
        assertEquals("", ticket.getArticles().get(0).getFrom());
    }

    @Test
    public void ticketDetailsWithSeveralArticles() {
        // With several articles, the Article, Subject, Body and From arrays are read index by
        // index, so index 1 of each array makes the second article.
        OtrsTicket ticket = new TicketDetailsResponse(200, "{" + TICKET + "\"Article\":[11,12],\"Subject\":[\"Hi\",\"Re\"],"
                + "\"Body\":[\"Text\",\"Answer\"],\"From\":[\"Ana Pop <ana@x.example>\",\"Support <agent@helpdesk.example>\"]}", null).getTicket();

        assertEquals(2, ticket.getArticles().size());
        OtrsArticle answer = ticket.getArticles().get(1);
        assertEquals(12, answer.getId());
        assertEquals("Re", answer.getSubject());
        assertEquals("Answer", answer.getBody());
        assertEquals("agent@helpdesk.example", answer.getFrom());
    }

    @Test
    public void ticketListNewTicketAndReply() {
        assertEquals(Arrays.asList(7, 5), new TicketListResponse(200, "{\"TicketID\":[7,5]}", null).getTicketIdList());

        NewTicketResponse newTicket = new NewTicketResponse(200, "{\"TicketID\":7,\"ArticleID\":9,\"TicketNumber\":\"N7\"}", null);
        assertEquals(7, newTicket.getTicketId());
        assertEquals(9, newTicket.getArticleId());
        assertEquals("N7", newTicket.getTicketNumber());

        // The reply's sender comes from the stored user email, while its subject and body come
        // from the KEY_SUBJECT and KEY_BODY entries of the Bundle; the JSON gives only the id.
        CoreApplication.getInstance().setUserEmail("ana@x.example");
        Bundle params = new Bundle();
        params.putString("KEY_SUBJECT", "No sound");
        params.putString("KEY_BODY", "Any news?");
        OtrsArticle reply = new TicketReplyResponse(200, "{\"ArticleID\":12}", params).getArticle();
        assertEquals(12, reply.getId());
        assertEquals("No sound", reply.getSubject());
        assertEquals("Any news?", reply.getBody());
        assertEquals("ana@x.example", reply.getFrom());
    }

    @Test
    public void nothingIsParsedUnlessTheCodeIs200() {
        String body = "{\"TicketID\":[7],\"ArticleID\":12}";
        assertNull(new TicketListResponse(500, body, null).getTicketIdList());
        assertNull(new TicketReplyResponse(404, body, new Bundle()).getArticle());
        // Code 0 with a null body also gives null without throwing.
        assertNull(new TicketDetailsResponse(0, null, null).getTicket());
        // A failed new-ticket response reports id 0, the same value that the new-ticket screen
        // treats as an error.
        assertEquals(0, new NewTicketResponse(500, "{\"TicketID\":7}", null).getTicketId());
    }
}
