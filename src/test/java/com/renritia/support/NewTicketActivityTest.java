/*
 * Tests the new-ticket form: it fills the fields, submits, and checks the GET request built for
 * the mock server, the toast, and the result handed back to the caller. The send helper types the
 * three fields every submission needs and resets the toast record right before clicking, so each
 * toast read belongs to that submission. A returned ticket id of 0 counts as a failure, and any
 * empty required field stops the form before a request is made.
 */
package com.renritia.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Spinner;

import com.renritia.AppTest;
import com.renritia.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NewTicketActivityTest extends AppTest {

    private NewTicketActivity newTicket;

    @Before
    public void openNewTicket() {
        // The stored email is sent as the request's user parameter.
        app.setUserEmail("ana@x.example");
        newTicket = Robolectric.setupActivity(NewTicketActivity.class);
    }

    /**
     * Serial, title and body are the required fields; the subject and the spinners are set only by
     * the test that checks them.
     */
    private void send(String serial, String title, String body) {
        type(newTicket.findViewById(R.id.new_ticket_serial_no_et), serial);
        type(newTicket.findViewById(R.id.new_ticket_title_et), title);
        type(newTicket.findViewById(R.id.new_ticket_body_et), body);
        ShadowToast.reset();
        click(newTicket.findViewById(R.id.new_ticket_submit_button));
    }

    @Test
    public void sendingATicketReturnsItsId() throws Exception {
        reply("{\"TicketID\":7,\"ArticleID\":9,\"TicketNumber\":\"N7\"}");
        ((Spinner) newTicket.findViewById(R.id.new_ticket_brand_spinner)).setSelection(1);
        ((Spinner) newTicket.findViewById(R.id.new_ticket_problem_spinner)).setSelection(2);
        type(newTicket.findViewById(R.id.new_ticket_subject_et), "Dark screen");
        send("SN 1", "No sound & no picture", "It stays dark");

        // The body joins the chosen brand, the first model, a serial line and a client-problem
        // line with %3B separators; model index 0 is used because the model selection is left
        // untouched.
        String[] brands = newTicket.getResources().getStringArray(R.array.brand_array);
        String model = newTicket.getResources().getStringArray(R.array.model_array)[0];
        // Form encoding turns spaces into +, & into %26 and the parentheses into %28 and %29, with
        // the (SupportApp) suffix appended to the typed title.
        String title = "No+sound+%26+no+picture+%28SupportApp%29";
        // Replacing spaces with + encodes the brand and model names the same way the request does.
        String body = (brands[1] + "%3B" + model + "%3BSerie+-+SN+1%3BProblema+clientului%3A%3B+It+stays+dark").replace(' ', '+');
        assertEquals("/new_ticket.php?Title=" + title + "&Subject=Dark+screen&Body=" + body + "&user=ana%40x.example&Type=3",
                request().getPath());
        waitForToast(text(R.string.new_ticket_success));
        assertTrue(newTicket.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(newTicket).getResultCode());
        // The created ticket id 7 is handed back under KEY_TICKET_ID for the calling screen.
        assertEquals(7, shadowOf(newTicket).getResultIntent().getIntExtra(SupportInboxActivity.KEY_TICKET_ID, 0));
    }

    @Test
    public void ticketIdZeroIsAnError() throws Exception {
        // A well-formed reply whose TicketID is 0 is treated as an error: the unknown_error toast
        // appears and the form stays open.
        reply("{\"TicketID\":0,\"ArticleID\":0,\"TicketNumber\":\"\"}");
        send("SN 1", "Title", "Text");
        waitForToast(text(R.string.unknown_error));
        assertFalse(newTicket.isFinishing());
    }

    @Test
    public void everyFieldIsNeeded() {
        // Each case leaves exactly one required field empty.
        String[][] cases = {{"", "Title", "Text"}, {"SN 1", "", "Text"}, {"SN 1", "Title", ""}};
        for (String[] fields : cases) {
            send(fields[0], fields[1], fields[2]);
            assertEquals(text(R.string.missing_fields), toast());
        }
        assertEquals(0, server.getRequestCount());
    }
}
