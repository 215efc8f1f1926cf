/*
 * Tests the start screen for first-time and returning users. A first run fades in a four-page
 * landing pager whose titles cross-fade with the swipe, with language and location pickers on the
 * last page; picking a language restarts the screen in that locale. A returning user, marked by
 * landing off and stored credentials, is logged in automatically after the start delay, and each
 * failure path ends on the login screen with a toast.
 */
package com.renritia.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.renritia.AppTest;
import com.renritia.R;
import com.renritia.main.MainActivity;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class SplashActivityTest extends AppTest {

    private SplashActivity launch() {
        // Starts the splash from the package's launcher intent, as the home screen would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.renritia");
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    private void loggedInBefore(String email, String password) {
        // Landing off plus stored credentials is what marks a user who logged in before.
        app.setShowLanding(false);
        app.setUserEmail(email);
        app.setUserPassword(password);
    }

    @Test
    public void firstRunShowsTheLandingAndStartOpensLoginFromTheLastPage() {
        assertEquals(SplashActivity.class.getName(),
                app.getPackageManager().getLaunchIntentForPackage("com.renritia").getComponent().getClassName());
        SplashActivity splash = launch();
        ViewPager pager = splash.findViewById(R.id.splash_pager);
        // Hidden at first, and shown only once 300 ms of main-looper time have passed.
        assertEquals(View.INVISIBLE, pager.getVisibility());

        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_logo).getVisibility());
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_dotted_indicator).getVisibility());
        assertEquals(4, pager.getAdapter().getCount());

        // A quarter of the way to page 2, the first title fades out as the second fades in
        pager.beginFakeDrag();
        // A quarter of the width gives an offset of 0.25, so title 0 shows 1 - 0.25 = 0.75 and
        // title 1 shows 0.25.
        pager.fakeDragBy(-pager.getWidth() / 4f);
        assertEquals(0.75f, splash.findViewById(R.id.splash_title_0).getAlpha(), 0.02f);
        assertEquals(0.25f, splash.findViewById(R.id.splash_title_1).getAlpha(), 0.02f);
        pager.endFakeDrag();

        click(splash.findViewById(R.id.splash_start_button));
        // On the first page the start button opens nothing.
        assertNull(nextStarted());

        // Jumps to the last page, index 3 of 4, without animation.
        pager.setCurrentItem(3, false);
        click(splash.findViewById(R.id.splash_start_button));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void lastPageListsTheLanguagesAndLocations() {
        SplashActivity splash = launch();
        idle();
        Spinner languages = splash.findViewById(R.id.splash_language_spinner);
        Spinner locations = splash.findViewById(R.id.splash_location_spinner);

        assertEquals(2, languages.getCount());
        assertEquals("English", languages.getItemAtPosition(0));
        assertEquals("Română", languages.getItemAtPosition(1));
        assertEquals(2, locations.getCount());
        assertEquals("Romania", locations.getItemAtPosition(0));
        assertEquals("Moldova", locations.getItemAtPosition(1));
    }

    @Test
    public void pickingALanguageSavesItAndRestartsTheSplashInIt() {
        SplashActivity splash = launch();
        idle();
        // The initial selection saves the default language without a restart
        assertEquals("en", app.getLanguageItem().getLangId());
        assertNull(nextStarted());

        ((Spinner) splash.findViewById(R.id.splash_language_spinner)).setSelection(1);
        idle();

        assertEquals("ro", app.getLanguageItem().getLangId());
        // The default Locale changes too, which is why the rebuilt screen below shows its title in
        // the new language.
        assertEquals(new Locale("ro", "RO"), Locale.getDefault());
        Intent restart = nextStarted();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // Exactly FLAG_ACTIVITY_CLEAR_TOP and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.getFlags());
        SplashActivity restarted = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
        assertEquals("Bine ai venit", ((TextView) restarted.findViewById(R.id.splash_title_0)).getText().toString());
    }

    @Test
    public void pickingALocationSavesIt() {
        SplashActivity splash = launch();
        idle();
        // As with the language, the initial spinner selection stores the first location.
        assertEquals("Romania", app.getLocationItem().getCountry());

        ((Spinner) splash.findViewById(R.id.splash_location_spinner)).setSelection(1);
        idle();

        assertEquals("Moldova", app.getLocationItem().getCountry());
        assertNull(nextStarted());
    }

    @Test
    public void returningUserIsLoggedInWithTheStoredCredentials() throws Exception {
        loggedInBefore("ana@x.example", "secret1");
        reply("{\"login\":1}");
        launch();
        // The automatic login starts only once 300 ms of main-looper time have passed.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        RecordedRequest request = request();
        // The first 15 characters of the request line are the method and the path, so this checks
        // for a POST to /login.php.
        assertEquals("POST /login.php", request.getRequestLine().substring(0, 15));
        assertEquals("email=ana%40x.example&password=secret1", request.getBody().readUtf8());
        waitForStarted(MainActivity.class);
    }

    @Test
    public void refusedStoredCredentialsAreClearedAndLoginOpens() throws Exception {
        loggedInBefore("ana@x.example", "old-password");
        // A login value of 0 for stored credentials clears them and gives the automatic-login
        // message rather than the manual one.
        reply("{\"login\":0}");
        SplashActivity splash = launch();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        waitForStarted(LoginActivity.class);
        assertEquals(text(R.string.login_invalid_creds_auto), toast());
        assertNull(app.getUserEmail());
        assertNull(app.getUserPassword());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutStoredCredentialsOrNetworkLoginOpens() throws Exception {
        // Landing off with no stored credentials goes straight to login without a request.
        app.setShowLanding(false);
        launch();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        loggedInBefore("ana@x.example", "secret1");
        // Stored credentials while offline also lead to login, with the no-connection toast and
        // still no request.
        disconnect();
        launch();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(text(R.string.no_internet_connection), toast());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void serverErrorsOrAFailedCallGiveTheUnknownErrorAndLogin() throws Exception {
        loggedInBefore("ana@x.example", "secret1");
        // The three launches meet a 500 status, an unknown login value of 2, and finally a
        // shut-down server, where the call fails outright.
        server.enqueue(new MockResponse().setResponseCode(500));
        reply("{\"login\":2}");
        for (int i = 0; i < 3; i++) {
            if (i == 2) {
                server.shutdown();
            }
            launch();
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            waitForStarted(LoginActivity.class);
            assertEquals(text(R.string.unknown_error), toast());
            // None of these failures clears the stored email.
            assertEquals("ana@x.example", app.getUserEmail());
        }
    }
}
