/*
 * Exercises the settings screen: the language and location spinners, the notifications switch, the
 * shown account email, and the change-password dialog with its request to the mock server. Setup
 * stores an email and a password on the app before the activity is created, because the screen
 * shows that email and the dialog compares the typed current password with the stored one.
 * Server-backed tests queue a reply first, then act, then read the recorded request and wait for
 * the toast that the asynchronous callback shows.
 */
package com.renritia.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.widget.Spinner;
import android.widget.TextView;

import com.renritia.AppTest;
import com.renritia.R;
import com.renritia.main.MainActivity;

import java.util.Locale;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsActivityTest extends AppTest {

    private SettingsActivity settings;

    @Before
    public void openSettings() {
        app.setUserEmail("ana@x.example");
        app.setUserPassword("secret1");
        settings = Robolectric.setupActivity(SettingsActivity.class);
        idle();
    }

    /**
     * Each call opens a new dialog and takes the newest one, so repeated calls in one test fill a
     * fresh dialog. The toast record is reset just before submit, so toast() sees only this
     * attempt's message.
     */
    private void changePassword(String current, String password, String confirmation) {
        click(settings.findViewById(R.id.settings_update_pw_button));
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog.findViewById(R.id.update_pw_current_et), current);
        type(dialog.findViewById(R.id.update_pw_new_et), password);
        type(dialog.findViewById(R.id.update_pw_new_confirm_et), confirmation);
        ShadowToast.reset();
        click(dialog.findViewById(R.id.update_pw_submit_button));
    }

    @Test
    public void pickingALanguageSavesItAndRestartsTheMainScreen() {
        // The initial selection changes nothing
        assertNull(app.getLanguageItem());
        assertNull(nextStarted());

        ((Spinner) settings.findViewById(R.id.settings_language_spinner)).setSelection(1);
        idle();

        // Position 1 saves the language id ro, makes the default Locale ro with country RO, and
        // restarts the main screen.
        assertEquals("ro", app.getLanguageItem().getLangId());
        assertEquals(new Locale("ro", "RO"), Locale.getDefault());
        Intent restart = nextStarted();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The flags must equal FLAG_ACTIVITY_CLEAR_TOP exactly, with no other flag set alongside
        // it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.getFlags());
    }

    @Test
    public void locationAndNotificationsAreSavedAndTheEmailShows() {
        assertNull(app.getLocationItem());
        ((Spinner) settings.findViewById(R.id.settings_location_spinner)).setSelection(1);
        idle();
        // Position 1 of the location spinner is expected to be the Moldova entry of the app's
        // list.
        assertEquals("Moldova", app.getLocationItem().getCountry());

        SwitchCompat notifications = settings.findViewById(R.id.settings_notifications_switch);
        notifications.setChecked(false);
        // setChecked fires the change listener synchronously, so the saved option is already false
        // without idling.
        assertFalse(app.getOptionNotification());

        // The shown line is the account_settings_email format filled in with the stored email.
        assertEquals(String.format(text(R.string.account_settings_email), "ana@x.example"),
                ((TextView) settings.findViewById(R.id.settings_email)).getText().toString());
    }

    @Test
    public void changingThePasswordPostsTheNewOne() throws Exception {
        // The reply is queued before the dialog submits, so the request finds an answer waiting.
        reply("{\"change_password\":true}");
        changePassword("secret1", "better1", "better1");

        RecordedRequest request = request();
        assertEquals("/change_password.php", request.getPath());
        // The body is form-encoded, so the at sign becomes %40, and it carries the stored email
        // with the new password rather than the current one.
        assertEquals("email=ana%40x.example&password=better1", request.getBody().readUtf8());
        waitForToast(text(R.string.pw_update_success));
    }

    @Test
    public void passwordDialogChecksRunInOrder() {
        // The first attempt breaks all three rules, yet only the current-password toast appears.
        // The next attempts fix one rule at a time: five letters is too short, and six letters
        // with a differing confirmation fails the match check. No attempt reaches the server.
        changePassword("wrong", "abc", "abd");
        assertEquals(text(R.string.incorrect_password), toast());
        changePassword("secret1", "abcde", "abd");
        assertEquals(text(R.string.password_too_short), toast());
        changePassword("secret1", "abcdef", "abcdeg");
        assertEquals(text(R.string.password_not_match), toast());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void refusedOrFailedChangeGivesItsToast() throws Exception {
        // Two answers are queued in order: a false change_password answer gives pw_update_failed,
        // then an HTTP 500 gives unknown_error.
        reply("{\"change_password\":false}");
        server.enqueue(new MockResponse().setResponseCode(500));
        changePassword("secret1", "better1", "better1");
        waitForToast(text(R.string.pw_update_failed));
        changePassword("secret1", "better1", "better1");
        waitForToast(text(R.string.unknown_error));
    }
}
