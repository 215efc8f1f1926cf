/*
 * Login screen that checks the email, password and terms checkbox, then sends the credentials
 * through the shared ConnectionManager and waits for the answer on the EventBus. The entered
 * values travel with the request in a Bundle, so that OnLoginResponse can store them through
 * CoreApplication, clear the landing flag and open MainActivity. A forgot-password dialog sends a
 * GET request carrying the encoded email and reports the ResetPasswordResponse. Responses reach
 * the handlers only while the activity is registered, which is between onStart and onStop.
 */
package com.renritia.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renritia.CoreApplication;
import com.renritia.R;
import com.renritia.dialog.SubmitEmailDialog;
import com.renritia.main.MainActivity;
import com.renritia.main.WebviewActivity;
import com.renritia.util.Constants;
import com.renritia.util.Utils;
import com.renritia.web.ConnectionManager;
import com.renritia.web.Urls;
import com.renritia.web.response.LoginResponse;
import com.renritia.web.response.ResetPasswordResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends AppCompatActivity {

    private Context mContext;
    /**
     * One progress dialog is shown before each request and dismissed by the matching response
     * handler, or by onStop if the screen stops first.
     */
    AlertDialog mProgressDialog;

    EditText emailET;
    EditText passwordET;
    CheckBox termsCB;
    TextView termsLabel;
    TextView loginButton;
    TextView registerButton;
    TextView facebookButton;
    TextView twitterButton;

    LinearLayout forgotPasswordButton;

    public static Intent getCallingIntent(Context context) {
        Intent mIntent = new Intent(context, LoginActivity.class);
        // NEW_TASK combined with CLEAR_TASK removes every existing activity in the task, so Back
        // cannot return to the screens that were open before login.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return mIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mContext = this;
        mProgressDialog = Utils.getProgressDialog(mContext);

        loginButton = (TextView) findViewById(R.id.login_login_button);
        registerButton = (TextView) findViewById(R.id.login_register_button);
        facebookButton = (TextView) findViewById(R.id.login_facebook_button);
        twitterButton = (TextView) findViewById(R.id.login_twitter_button);

        forgotPasswordButton = (LinearLayout) findViewById(R.id.login_forgot_password);

        termsCB = (CheckBox) findViewById(R.id.login_terms_cb);
        termsLabel = (TextView) findViewById(R.id.login_terms_label);

        emailET = (EditText) findViewById(R.id.login_email_et);
        passwordET = (EditText) findViewById(R.id.login_pw_et);

        termsLabel.setOnClickListener(termsClickListener);
        loginButton.setOnClickListener(loginClickListener);
        registerButton.setOnClickListener(registerClickListener);
        facebookButton.setOnClickListener(facebookClickListener);
        twitterButton.setOnClickListener(twitterClickListener);
        forgotPasswordButton.setOnClickListener(forgotPasswordClickListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregister in onStop; a response that arrives while the activity is stopped
        // is not delivered to these handlers.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);

        // The dialog is closed here because no handler will dismiss it once the activity is
        // unregistered.
        if(mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    View.OnClickListener termsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(WebviewActivity.getCallingIntent(mContext, getString(R.string.terms_and_conditions), getString(R.string.url_terms)));
        }
    };

    View.OnClickListener registerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(RegisterActivity.getCallingIntent(mContext));
        }
    };

    View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Connectivity is checked first, so no progress dialog appears for a request that
            // cannot be sent.
            if(!Utils.isNetworkAvailable(mContext)) {
                Toast.makeText(mContext, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                return;
            }

            // Only emptiness is checked; any non-empty email and password are sent unchanged.
            if(emailET.getText().length() == 0 || passwordET.getText().length() == 0) {
                Toast.makeText(mContext, getString(R.string.missing_fields), Toast.LENGTH_SHORT).show();
            } else if(!termsCB.isChecked()) {
                Toast.makeText(mContext, getString(R.string.login_acc_terms), Toast.LENGTH_SHORT).show();
            } else {
                ArrayList<Pair<String, String>> param = new ArrayList<>();
                param.add(new Pair<>("email", emailET.getText().toString()));
                param.add(new Pair<>("password", passwordET.getText().toString()));

                // Uses the same keys that OnLoginResponse later reads from response.getParams() to
                // store the credentials.
                Bundle params = new Bundle();
                params.putString(Constants.PREFS_USER_EMAIL, emailET.getText().toString());
                params.putString(Constants.PREFS_USER_PASSWORD, passwordET.getText().toString());

                mProgressDialog.show();
                ConnectionManager.INSTANCE.newPostCall(Urls.LOGIN, null, param, params, LoginResponse.class);
            }
        }
    };

    View.OnClickListener forgotPasswordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The OK handler closes the dialog before the network check, so any error toast
            // appears over the login screen.
            SubmitEmailDialog.Builder mBuilder = new SubmitEmailDialog.Builder(mContext).setOkClickListener(new SubmitEmailDialog.OkClickListener() {
                @Override
                public void onOkClicked(SubmitEmailDialog dialog, String email) {
                    dialog.dismiss();
                    if(!Utils.isNetworkAvailable(mContext)) {
                        Toast.makeText(mContext, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                    } else {
                        Bundle params = new Bundle();
                        params.putString(Constants.PREFS_USER_EMAIL, email);

                        // The e-mail goes into the query string, so it has to be URL-encoded
                        String encodedEmail = email;
                        if (email != null) {
                            try {
                                encodedEmail = URLEncoder.encode(email, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        mProgressDialog.show();
                        // The encoded email fills the format argument of Urls.RESET_PASSWORD. The
                        // Bundle carries the plain, unencoded email.
                        ConnectionManager.INSTANCE.newGetCall(String.format(Urls.RESET_PASSWORD, encodedEmail),  null, params, ResetPasswordResponse.class);
                    }
                }
            });

            mBuilder.build().show();
        }
    };

    View.OnClickListener facebookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    View.OnClickListener twitterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * Runs on the main thread because it shows toasts and starts an activity. A response code
     * other than CODE_OK, or an unrecognised result, produces the generic error toast. On LOGIN_OK
     * the credentials are stored, the landing screen is disabled, MainActivity is opened and this
     * activity finishes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnLoginResponse(LoginResponse response) {
        mProgressDialog.dismiss();
        if(response.getResponseCode() == ConnectionManager.CODE_OK) {
            switch (response.getResult()) {
                case LoginResponse.LOGIN_INVALID_CREDS:
                    Toast.makeText(mContext, getString(R.string.login_invalid_creds), Toast.LENGTH_LONG).show();
                    break;
                case LoginResponse.LOGIN_OK:
                    // If the Bundle lacks a key, null is stored, and the getter then behaves as if
                    // nothing had ever been saved.
                    CoreApplication.getInstance().setUserEmail(response.getParams().getString(Constants.PREFS_USER_EMAIL, null));
                    CoreApplication.getInstance().setUserPassword(response.getParams().getString(Constants.PREFS_USER_PASSWORD, null));
                    CoreApplication.getInstance().setShowLanding(false);
                    startActivity(MainActivity.getCallingIntent(mContext));
                    finish();
                    break;
                default:
                    Toast.makeText(mContext, getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
                    break;
            }
        }
        else {
            Toast.makeText(mContext, getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The success flag is an int compared with 1; any other value is reported as a failed reset.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnResetPwResponse(ResetPasswordResponse response) {
        mProgressDialog.dismiss();
        if(response.getResponseCode() == ConnectionManager.CODE_OK) {
            if(response.isSuccess() == 1) {
                Toast.makeText(mContext, getString(R.string.pw_reset_success), Toast.LENGTH_LONG).show();
            }
            else
                Toast.makeText(mContext, getString(R.string.pw_reset_failed), Toast.LENGTH_LONG).show();
        }
        else {
            Toast.makeText(mContext, getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
        }
    }
}
