/*
 * Base for the app tests, with a mock helpdesk server bound where the app sends its calls. Before
 * each test the shared EventBus is reset and the server started; after it the test waits for
 * OkHttp calls to end before stopping the server. Subclasses queue replies with reply, read what
 * was sent with request, drive views with click and type, and pump the main looper with idle or
 * waitFor until the expected toast or started activity appears.
 */
package com.renritia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renritia.web.ConnectionManager;
import com.renritia.web.Urls;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.URI;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app as its manifest joins it, with a MockWebServer at the renritia.base address standing
 * for the helpdesk.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final MockWebServer server = new MockWebServer();
    protected CoreApplication app;

    @Before
    public void startHelpdesk() throws Exception {
        // EventBus outlives a test: drop the subscribers that earlier tests left registered
        Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
        // With the static default instance set to null, the next EventBus.getDefault() builds a
        // fresh bus.
        defaultInstance.setAccessible(true);
        defaultInstance.set(null, null);
        URI base = URI.create(Urls.BASE);
        // Binding at the host and port parsed from Urls.BASE lets the app's requests arrive here
        // unchanged.
        server.start(InetAddress.getByName(base.getHost()), base.getPort());
        // JUnit runs this before the subclasses' own @Before methods, so app is ready when they
        // open screens.
        app = CoreApplication.getInstance();
    }

    @After
    public void stopHelpdesk() throws Exception {
        // Let the calls still under way answer in this test, not in the next one
        Field client = ConnectionManager.class.getDeclaredField("client");
        client.setAccessible(true);
        // Reads the private OkHttpClient of the ConnectionManager singleton to watch its
        // dispatcher.
        Dispatcher calls = ((OkHttpClient) client.get(ConnectionManager.INSTANCE)).dispatcher();
        waitFor(() -> calls.runningCallsCount() == 0);
        server.shutdown();
    }

    protected void reply(String json) {
        // Replies are served in the order queued, one per request.
        server.enqueue(new MockResponse().setBody(json));
    }

    protected RecordedRequest request() throws InterruptedException {
        // Returns null after five seconds with no request, which the assertion turns into a
        // failure.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("no request reached the helpdesk", request);
        return request;
    }

    /** Lets the main looper run until the condition holds, as the app's responses come in. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 400 rounds with a 10 ms sleep each, about four seconds before the AssertionError;
        // the condition is checked after each idle, so one already true returns after a single
        // round.
        for (int i = 0; i < 400; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    /** Lays the list out, as a frame would, and returns the row at the position. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Only positions laid out within the 4000-pixel height have a view holder here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static void type(View field, String text) {
        ((TextView) field).setText(text);
    }

    protected static String toast() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        // Null when no toast has been shown since the last ShadowToast.reset.
        return text == null ? null : text.toString();
    }

    protected static void waitForToast(String expected) throws InterruptedException {
        // Any toast ends the wait, so a caller must reset ShadowToast first, or an earlier toast
        // is compared instead.
        waitFor(() -> toast() != null);
        assertEquals(expected, toast());
    }

    protected Intent nextStarted() {
        // Takes the intent it returns, so each call yields the next started activity, or null when
        // none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    protected Intent waitForStarted(Class<?> activity) throws InterruptedException {
        // Peeks rather than takes, so nextStarted below still finds the intent.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = nextStarted();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected void disconnect() {
        // With no active network, Utils.isNetworkAvailable returns false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    protected String text(int resId) {
        return app.getString(resId);
    }
}
