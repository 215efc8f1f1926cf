/*
 * Tests the sign-up screen: a successful sign-up that posts the names, email and password, a
 * refusal for a taken email, and the order of the local checks, which stop at the first failure
 * without calling the server.
 */
package com.renritia.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.renritia.AppTest;
import com.renritia.R;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends AppTest {

    private RegisterActivity register;

    @Before
    public void openRegister() {
        register = Robolectric.setupActivity(RegisterActivity.class);
    }

    /**
     * Names are fixed; only the emails, the passwords and the terms box vary between cases.
     */
    private void fill(String email, String confirmEmail, String password, String confirmPassword, boolean terms) {
        type(register.findViewById(R.id.register_first_name_et), "Ana");
        type(register.findViewById(R.id.register_last_name_et), "Pop");
        type(register.findViewById(R.id.register_email_et), email);
        type(register.findViewById(R.id.register_confirm_email_et), confirmEmail);
        type(register.findViewById(R.id.register_password_et), password);
        type(register.findViewById(R.id.register_confirm_password_et), confirmPassword);
        ((CheckBox) register.findViewById(R.id.register_terms_cb)).setChecked(terms);
    }

    private String registerToast() {
        ShadowToast.reset();
        click(register.findViewById(R.id.register_register_button));
        // Read right after the click, so it catches only toasts the local checks give at once;
        // server answers come later and need waitForToast.
        return toast();
    }

    @Test
    public void registeringCreatesTheAccountAndGoesBackToLogin() throws Exception {
        // A signup value of 3 counts as success; the 1 in the next test means the email is taken.
        reply("{\"signup\":3}");
        // The confirmation differs only in letter case and is still accepted; the body carries the
        // first email field.
        fill("ana@x.example", "ANA@x.example", "secret1", "secret1", true);
        registerToast();

        RecordedRequest request = request();
        assertEquals("/sign_up.php", request.getPath());
        assertEquals("first_name=Ana&last_name=Pop&email=ana%40x.example&password=secret1", request.getBody().readUtf8());
        waitForToast(text(R.string.sign_up_succes));
        // On success the screen finishes, going back to login.
        assertTrue(register.isFinishing());
    }

    @Test
    public void takenEmailIsRefused() throws Exception {
        reply("{\"signup\":1}");
        fill("ana@x.example", "ana@x.example", "secret1", "secret1", true);
        registerToast();

        waitForToast(text(R.string.sign_up_exists));
        assertFalse(register.isFinishing());
    }

    @Test
    public void checksRunInOrderAndStopAtTheFirst() {
        fill("", "other@x.example", "abc", "abd", false);
        assertEquals(text(R.string.missing_fields), registerToast());
        fill("ana@x.example", "other@x.example", "abc", "abd", false);
        assertEquals(text(R.string.email_not_match), registerToast());
        // Five characters are too short while six pass, and the length check comes before the
        // match check even when the passwords differ.
        fill("ana@x.example", "ana@x.example", "abcde", "abd", false);
        assertEquals(text(R.string.password_too_short), registerToast());
        fill("ana@x.example", "ana@x.example", "abcdef", "abcdeg", false);
        assertEquals(text(R.string.password_not_match), registerToast());
        fill("ana@x.example", "ana@x.example", "abcdef", "abcdef", false);
        assertEquals(text(R.string.login_acc_terms), registerToast());
        // None of these attempts reaches the server.
        assertEquals(0, server.getRequestCount());
    }
}
