/*
 * Tests the login screen: a successful login that posts form-encoded credentials and opens the
 * main screen, the order of the local checks, server refusals and errors, the terms links, and the
 * forgot-password dialog, which sends the email in a query string. Each test opens a fresh login
 * screen after the base class has started the mock server.
 */
package com.renritia.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;

import com.renritia.AppTest;
import com.renritia.R;
import com.renritia.main.MainActivity;
import com.renritia.main.WebviewActivity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    private LoginActivity login;

    @Before
    public void openLogin() {
        login = Robolectric.setupActivity(LoginActivity.class);
    }

    private void fill(String email, String password, boolean terms) {
        type(login.findViewById(R.id.login_email_et), email);
        type(login.findViewById(R.id.login_pw_et), password);
        ((CheckBox) login.findViewById(R.id.login_terms_cb)).setChecked(terms);
    }

    private void logIn() {
        // Cleared before each click, so toast() reports only what this click produced.
        ShadowToast.reset();
        click(login.findViewById(R.id.login_login_button));
    }

    @Test
    public void loggingInStoresTheCredentialsAndOpensTheMainScreen() throws Exception {
        // Queued before the click so the login call finds it waiting.
        reply("{\"login\":1}");
        fill("ana@x.example", "secret1", true);
        logIn();

        RecordedRequest request = request();
        assertEquals("/login.php", request.getPath());
        // Form encoding turns the @ of the email into %40.
        assertEquals("email=ana%40x.example&password=secret1", request.getBody().readUtf8());
        waitForStarted(MainActivity.class);
        assertEquals("ana@x.example", app.getUserEmail());
        assertEquals("secret1", app.getUserPassword());
        // After a login the landing pages are no longer shown at start.
        assertFalse(app.getShowLanding());
        assertTrue(login.isFinishing());
    }

    @Test
    public void checksRunInOrderAndStopAtTheFirst() {
        // An empty password with terms unchecked reports missing fields, so the field check comes
        // before the terms check.
        fill("ana@x.example", "", false);
        logIn();
        assertEquals(text(R.string.missing_fields), toast());

        fill("ana@x.example", "secret1", false);
        logIn();
        assertEquals(text(R.string.login_acc_terms), toast());

        // Empty fields while offline report no connection, so the network check runs before the
        // field check, and nothing reaches the server.
        fill("", "", false);
        disconnect();
        logIn();
        assertEquals(text(R.string.no_internet_connection), toast());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void refusedOrFailedLoginGivesItsToast() throws Exception {
        // The two queued replies answer the two clicks in order: a login value of 0 means wrong
        // credentials, and the 500 status gives the unknown-error toast.
        reply("{\"login\":0}");
        server.enqueue(new MockResponse().setResponseCode(500));
        fill("ana@x.example", "wrong1", true);

        logIn();
        waitForToast(text(R.string.login_invalid_creds));
        logIn();
        waitForToast(text(R.string.unknown_error));
        // Neither failure stores the email or opens a screen.
        assertNull(app.getUserEmail());
        assertNull(nextStarted());
    }

    @Test
    public void termsLabelsOpenTheTermsPage() {
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        click(login.findViewById(R.id.login_terms_label));
        click(register.findViewById(R.id.register_terms_label));

        // Both labels start the same web page intent, and nextStarted takes them one after the
        // other.
        for (int i = 0; i < 2; i++) {
            Intent intent = nextStarted();
            assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(text(R.string.terms_and_conditions), intent.getStringExtra("key_title"));
            assertEquals(text(R.string.url_terms), intent.getStringExtra("key_url"));
        }
    }

    @Test
    public void forgotPasswordSendsTheEncodedEmail() throws Exception {
        click(login.findViewById(R.id.login_forgot_password));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty email is refused on the spot and keeps the dialog open.
        click(dialog.findViewById(R.id.dialog_email_submit_button));
        assertEquals(text(R.string.missing_fields), toast());
        assertTrue(dialog.isShowing());

        reply("{\"reset_password\":1}");
        type(dialog.findViewById(R.id.dialog_email_et), "ana b+1@x.example");
        // Reset so that waitForToast below cannot accept the missing-fields toast from the first
        // click.
        ShadowToast.reset();
        click(dialog.findViewById(R.id.dialog_email_submit_button));

        // In the query string the space becomes +, the plus becomes %2B and the @ becomes %40.
        assertEquals("/reset_password.php?email=ana+b%2B1%40x.example", request().getPath());
        waitForToast(text(R.string.pw_reset_success));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void unknownEmailCannotBeReset() throws Exception {
        reply("{\"reset_password\":0}");
        click(login.findViewById(R.id.login_forgot_password));
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog.findViewById(R.id.dialog_email_et), "nobody@x.example");
        click(dialog.findViewById(R.id.dialog_email_submit_button));

        // A reset_password value of 0 gives the failure toast.
        waitForToast(text(R.string.pw_reset_failed));
    }
}
