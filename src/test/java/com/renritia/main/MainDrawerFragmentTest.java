package com.renritia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import com.renritia.AppTest;
import com.renritia.R;
import com.renritia.account.LoginActivity;
import com.renritia.data.OtrsTicket;
import com.renritia.settings.SettingsActivity;
import com.renritia.support.ContactUsActivity;
import com.renritia.support.NewTicketActivity;
import com.renritia.support.SupportConversationActivity;
import com.renritia.support.SupportInboxActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class MainDrawerFragmentTest extends AppTest {

    @Before
    public void loggedIn() {
        // Each test starts logged in with a location chosen; the loop below calls this again after
        // each logout.
        app.setLocationItem(app.getLocationList().get(0));
        app.setUserEmail("ana@x.example");
        app.setUserPassword("secret1");
    }

    /** Opens the drawer, picks the option and returns the screen that it opened. */
    private Intent choose(Activity screen, int drawerId, int optionId) {
        DrawerLayout drawer = screen.findViewById(drawerId);
        // Opened without animation, so the option is reachable at once.
        drawer.openDrawer(GravityCompat.START, false);
        click(screen.findViewById(optionId));
        // Nothing starts on the click itself.
        assertNull(nextStarted());
        // Twenty 16 ms steps, 320 ms of looper time, with computeScroll advancing the drawer's
        // close animation at each step as a drawn frame would.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The intent appears only after the drawer has closed.
        return nextStarted();
    }

    private static void assertPage(Intent intent, String title, String url) {
        assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra("key_title"));
        assertEquals(url, intent.getStringExtra("key_url"));
    }

    @Test
    public void everyDrawerOpensItsScreens() throws Exception {
        OtrsTicket ticket = new OtrsTicket();
        ticket.setStatus("open");
        Class<?>[] screens = {MainActivity.class, WebviewActivity.class, SettingsActivity.class, ContactUsActivity.class,
                NewTicketActivity.class, SupportInboxActivity.class, SupportConversationActivity.class};
        int[] drawers = {R.id.main_drawer, R.id.webview_drawer, R.id.settings_drawer, R.id.contact_drawer,
                R.id.new_ticket_drawer, R.id.inbox_drawer, R.id.conversation_drawer};
        // Offline, so that no screen calls the helpdesk
        disconnect();

        for (int i = 0; i < screens.length; i++) {
            // Every screen gets the same intent, including a ticket under KEY_TICKET.
            Intent intent = new Intent(app, screens[i]).putExtra("KEY_TICKET", ticket);
            // The unchecked cast is needed because the array holds Class<?>.
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) screens[i], intent).setup().get();

            Intent home = choose(screen, drawers[i], R.id.main_drawer_home);
            // Home from the main screen starts nothing; from any other screen it opens
            // MainActivity.
            if (i == 0) {
                assertNull(home);
            } else {
                assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
            }
            assertEquals(SettingsActivity.class.getName(), choose(screen, drawers[i], R.id.main_drawer_settings).getComponent().getClassName());
            assertPage(choose(screen, drawers[i], R.id.main_drawer_products), text(R.string.my_products), text(R.string.url_products));
            // The software option opens the terms page.
            assertPage(choose(screen, drawers[i], R.id.main_drawer_software), text(R.string.terms_and_conditions), text(R.string.url_terms));
            assertPage(choose(screen, drawers[i], R.id.main_drawer_about), text(R.string.about_vonino), text(R.string.url_about));

            assertEquals(LoginActivity.class.getName(), choose(screen, drawers[i], R.id.main_drawer_logout).getComponent().getClassName());
            // Logout clears both stored credentials and finishes the current screen.
            assertNull(app.getUserEmail());
            assertNull(app.getUserPassword());
            assertTrue(screen.isFinishing());
            // Restores the credentials that logout cleared, for the next screen.
            loggedIn();
        }
    }

    @Test
    public void footerShowsTheVersionAndNoListenerMeansNoAction() {
        FragmentActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(text(R.string.copyright_disclaimer) + " | " + text(R.string.version) + "1.0",
                ((TextView) main.findViewById(R.id.main_drawer_disclaimer)).getText().toString());

        MainDrawerFragment drawerFragment = (MainDrawerFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_drawer_fragment);
        // With the listener removed, the checks below expect the drawer to stay open, nothing to
        // start and the email to be kept.
        drawerFragment.setDrawerListener(null);
        DrawerLayout drawer = main.findViewById(R.id.main_drawer);
        drawer.openDrawer(GravityCompat.START, false);
        click(main.findViewById(R.id.main_drawer_logout));
        // Idles for exactly CALLBACK_DELAY, the wait after which a listener would have been
        // called.
        ShadowLooper.idleMainLooper(MainDrawerFragment.CALLBACK_DELAY, TimeUnit.MILLISECONDS);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(nextStarted());
        assertEquals("ana@x.example", app.getUserEmail());
    }
}
