/*
 * Tests the ticket inbox against a mock server whose dispatcher answers by exact path from the
 * answers map and logs every path in order. Loading first asks for the user's ticket id list, then
 * fetches each ticket by number. In setup, ticket 5 has an answer and ticket 3 does not, so the
 * list settles with one loaded row and one retry row. Tests then change answers while the screen
 * is live and drive a retry, a new-ticket result and a conversation result through the activity
 * controller.
 */
package com.renritia.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renritia.AppTest;
import com.renritia.R;
import com.renritia.data.OtrsTicket;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class SupportInboxActivityTest extends AppTest {

    /** The helpdesk's answers by path; a path without one answers 404. */
    private final Map<String, String> answers = new HashMap<>();
    /**
     * Appended from the server's dispatch thread and read from the test thread, so a copy-on-write
     * list is used; entries follow the order in which requests arrived.
     */
    private final List<String> paths = new CopyOnWriteArrayList<>();
    private ActivityController<SupportInboxActivity> controller;
    private RecyclerView list;

    @Before
    public void openInbox() {
        app.setUserEmail("ana@x.example");
        // The dispatcher is installed before the activity is built, because loading begins during
        // setup.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                String body = answers.get(request.getPath());
                // A path with no answer gets a 404, which the inbox shows as that ticket's retry
                // row.
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        // The id list gives 5 before 3, and rows follow that order: row 0 is ticket 5 and row 1 is
        // ticket 3.
        answers.put("/get_all_tickets.php?user=ana%40x.example", "{\"TicketID\":[5,3]}");
        answers.put("/get_ticket_by_number.php?ticket=5", details(5, "closed"));
        controller = Robolectric.buildActivity(SupportInboxActivity.class).setup();
        list = controller.get().findViewById(R.id.inbox_recycler_view);
    }

    /**
     * Builds ticket details with a single article whose From value holds a display name and an
     * address in angle brackets.
     */
    private static String details(int id, String status) {
        return "{\"Id\":" + id + ",\"Title\":\"Screen " + id + "\",\"TicketNumber\":\"N" + id + "\",\"Type\":\"2\","
                + "\"Status\":\"" + status + "\",\"Created\":\"2026-12-01\",\"Article\":1,\"Subject\":\"Screen\","
                + "\"Body\":\"Broken\",\"From\":\"Ana Pop <ana@x.example>\"}";
    }

    private String rowText(int position, int viewId) {
        return ((TextView) row(list, position).findViewById(viewId)).getText().toString();
    }

    private boolean shows(int position, int partId) {
        return row(list, position).findViewById(partId).getVisibility() == View.VISIBLE;
    }

    /** Waits until ticket 5 has loaded and ticket 3, which the helpdesk can't find, shows the retry row. */
    private void waitForTickets() throws InterruptedException {
        // Polled because tickets load asynchronously; row views are looked up again on each check.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && shows(0, R.id.ticket_content) && shows(1, R.id.ticket_retry_tv));
    }

    @Test
    public void inboxLoadsEveryTicketOfTheUser() throws Exception {
        waitForTickets();
        // The id list request always comes first, but the two detail requests may arrive in either
        // order, so they are checked with contains.
        assertEquals("/get_all_tickets.php?user=ana%40x.example", paths.get(0));
        assertTrue(paths.contains("/get_ticket_by_number.php?ticket=5"));
        assertTrue(paths.contains("/get_ticket_by_number.php?ticket=3"));

        assertEquals(String.format(text(R.string.subject_), "Screen 5"), rowText(0, R.id.ticket_title));
        assertEquals(String.format(text(R.string.ticket_id), "N5"), rowText(0, R.id.ticket_number));
        assertEquals(String.format(text(R.string.date_), "2026-12-01"), rowText(0, R.id.ticket_date));
        assertEquals("closed", rowText(0, R.id.ticket_status));
        // A closed status is drawn in red, while an open one is drawn in green, as the retry test
        // checks.
        assertEquals(app.getResources().getColor(R.color.red), ((TextView) row(list, 0).findViewById(R.id.ticket_status)).getCurrentTextColor());
    }

    @Test
    public void failedTicketShowsRetryAndTappingItLoadsAgain() throws Exception {
        waitForTickets();

        // The answer is added before the click so the retry finds it. paths then holds the list
        // request, the two detail requests and this retry at index 3.
        answers.put("/get_ticket_by_number.php?ticket=3", details(3, "open"));
        row(list, 1).performClick();
        // The loading indicator shows right after the click, before the reply arrives.
        assertTrue(shows(1, R.id.ticket_loading_indicator));
        waitFor(() -> shows(1, R.id.ticket_content));
        assertEquals("/get_ticket_by_number.php?ticket=3", paths.get(3));
        assertEquals("open", rowText(1, R.id.ticket_status));
        assertEquals(app.getResources().getColor(R.color.green), ((TextView) row(list, 1).findViewById(R.id.ticket_status)).getCurrentTextColor());
    }

    @Test
    public void newTicketAppearsOnTopAndLoads() throws Exception {
        waitForTickets();
        click(controller.get().findViewById(R.id.inbox_new_ticket));
        // The new-ticket screen is started for a result, which later brings back the created id.
        ShadowActivity.IntentForResult newTicket = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(NewTicketActivity.class.getName(), newTicket.intent.getComponent().getClassName());

        answers.put("/get_ticket_by_number.php?ticket=9", details(9, "open"));
        // Android delivers the result after onRestart and onStart, before onResume
        controller.pause().stop().restart();
        // The result carries id 9, which the inbox inserts as row 0 before fetching it, giving
        // three rows.
        shadowOf(controller.get()).receiveResult(newTicket.intent, Activity.RESULT_OK,
                new Intent().putExtra(SupportInboxActivity.KEY_TICKET_ID, 9));
        controller.resume();

        // The row exists at once, before its details arrive, so its content is then waited for.
        assertEquals(3, list.getAdapter().getItemCount());
        waitFor(() -> shows(0, R.id.ticket_content));
        assertEquals(String.format(text(R.string.ticket_id), "N9"), rowText(0, R.id.ticket_number));
    }

    @Test
    public void conversationResultReplacesItsTicket() throws Exception {
        waitForTickets();
        // Tapping a loaded row starts the conversation for a result, passing that row's ticket in
        // KEY_TICKET.
        row(list, 0).performClick();
        ShadowActivity.IntentForResult conversation = shadowOf(controller.get()).getNextStartedActivityForResult();
        OtrsTicket ticket = conversation.intent.getParcelableExtra("KEY_TICKET");
        assertEquals(5, ticket.getId());

        ticket.setStatus("reopened");
        controller.pause().stop().restart();
        // Sending back the same ticket with a new status replaces row 0 in place, so the check
        // needs no wait.
        shadowOf(controller.get()).receiveResult(conversation.intent, Activity.RESULT_OK, new Intent().putExtra("KEY_TICKET", ticket));
        controller.resume();
        assertEquals("reopened", rowText(0, R.id.ticket_status));
    }
}
