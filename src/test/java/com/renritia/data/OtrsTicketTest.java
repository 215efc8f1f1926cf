/*
 * Checks that a ticket survives a Parcel round trip with all its fields and its article list,
 * while its failed flag comes back false even when it was set before writing.
 */
package com.renritia.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OtrsTicketTest {

    @Test
    public void parcelKeepsEveryFieldAndArticleButNotTheFailure() {
        OtrsTicket ticket = new OtrsTicket();
        ticket.setId(5);
        ticket.setTitle("No sound");
        ticket.setTicketNumber("N5");
        ticket.setType("2");
        ticket.setCreationDate("2026-12-01");
        ticket.setStatus("open");
        // Set to true, so the copy's false value shows the flag is not carried through the parcel.
        ticket.setFailed(true);
        OtrsArticle article = new OtrsArticle();
        article.setId(11);
        article.setSubject("Hi");
        article.setBody("Text");
        article.setFrom("ana@x.example");
        // A new ticket's getArticles returns a list the test can add to.
        ticket.getArticles().add(article);

        Parcel parcel = Parcel.obtain();
        ticket.writeToParcel(parcel, 0);
        // Rewinding to the start is needed before reading, since writing leaves the position at
        // the end.
        parcel.setDataPosition(0);
        OtrsTicket copy = OtrsTicket.CREATOR.createFromParcel(parcel);

        assertEquals(5, copy.getId());
        assertEquals("No sound", copy.getTitle());
        assertEquals("N5", copy.getTicketNumber());
        assertEquals("2", copy.getType());
        assertEquals("2026-12-01", copy.getCreationDate());
        assertEquals("open", copy.getStatus());
        assertFalse(copy.hasFailed());
        // The article comes back nested in the ticket with its own four fields, as OtrsArticle
        // writes and reads them.
        assertEquals(1, copy.getArticles().size());
        OtrsArticle articleCopy = copy.getArticles().get(0);
        assertEquals(11, articleCopy.getId());
        assertEquals("Hi", articleCopy.getSubject());
        assertEquals("Text", articleCopy.getBody());
        assertEquals("ana@x.example", articleCopy.getFrom());
    }
}
