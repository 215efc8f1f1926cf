/*
 * Sign-up screen that checks the form locally, posts the fields through ConnectionManager and
 * shows the SignUpResponse that arrives on the EventBus. Validation runs in a fixed order and
 * stops at the first failing rule, which shows a single toast. On success it finishes and returns
 * to the screen that started it, such as LoginActivity's register button.
 */
package com.renritia.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renritia.R;
import com.renritia.core.CoreActivity;
import com.renritia.main.WebviewActivity;
import com.renritia.util.Utils;
import com.renritia.web.ConnectionManager;
import com.renritia.web.Urls;
import com.renritia.web.response.SignUpResponse;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RegisterActivity extends CoreActivity {

    private Context mContext;
    AlertDialog mProgressDialog;

    EditText firstNameET;
    EditText lastNameET;
    EditText emailET;
    EditText confirmEmailET;
    EditText passwordET;
    EditText confirmPasswordET;
    CheckBox termsCB;
    TextView termsLabel;

    TextView registerButton;

    /**
     * No flags are set, so this activity stacks on top of its caller and finish returns to that
     * caller.
     */
    public static Intent getCallingIntent(Context context) {
        return new Intent(context, RegisterActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        mContext = this;
        mProgressDialog = Utils.getProgressDialog(mContext);

        firstNameET = (EditText) findViewById(R.id.register_first_name_et);
        lastNameET = (EditText) findViewById(R.id.register_last_name_et);
        emailET = (EditText) findViewById(R.id.register_email_et);
        confirmEmailET = (EditText) findViewById(R.id.register_confirm_email_et);
        passwordET = (EditText) findViewById(R.id.register_password_et);
        confirmPasswordET = (EditText) findViewById(R.id.register_confirm_password_et);

        termsCB = (CheckBox) findViewById(R.id.register_terms_cb);
        termsLabel = (TextView) findViewById(R.id.register_terms_label);

        termsLabel.setOnClickListener(termsClickListener);

        registerButton = (TextView) findViewById(R.id.register_register_button);
        registerButton.setOnClickListener(registerClickListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The subscription lasts only until onStop, which also closes any progress dialog left
        // showing.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);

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
            if(!Utils.isNetworkAvailable(mContext)) {
                Toast.makeText(mContext, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                return;
            }

            // The confirmation fields are not tested for emptiness here; an empty confirmation
            // fails the matching checks below instead.
            if(firstNameET.getText().length() == 0 || lastNameET.getText().length() == 0 || emailET.getText().length() == 0 || passwordET.getText().length() == 0) {
                Toast.makeText(mContext, getString(R.string.missing_fields), Toast.LENGTH_SHORT).show();
            } else if(!emailET.getText().toString().equalsIgnoreCase(confirmEmailET.getText().toString())) {
                Toast.makeText(mContext, getString(R.string.email_not_match), Toast.LENGTH_SHORT).show();
            } else if(passwordET.getText().length() < 6) {
                Toast.makeText(mContext, getString(R.string.password_too_short), Toast.LENGTH_SHORT).show();
            } else if(!passwordET.getText().toString().equals(confirmPasswordET.getText().toString())) {
                Toast.makeText(mContext, getString(R.string.password_not_match), Toast.LENGTH_SHORT).show();
            } else if(!termsCB.isChecked()) {
                Toast.makeText(mContext, getString(R.string.login_acc_terms), Toast.LENGTH_SHORT).show();
            } else {
                // Only the primary email and password are sent; the confirmation fields serve only
                // the local checks.
                ArrayList<Pair<String, String>> params = new ArrayList<>();
                params.add(new Pair<>("first_name", firstNameET.getText().toString()));
                params.add(new Pair<>("last_name", lastNameET.getText().toString()));
                params.add(new Pair<>("email", emailET.getText().toString()));
                params.add(new Pair<>("password", passwordET.getText().toString()));

                mProgressDialog.show();
                // No Bundle is attached, unlike the login call, because OnSignUpResponse reads
                // nothing from the request.
                ConnectionManager.INSTANCE.newPostCall(Urls.SIGN_UP, null, params, null, SignUpResponse.class);
            }
        }
    };

    /**
     * Dismisses the dialog first. Only responses with CODE_OK show a toast: an existing-email
     * toast, a success toast followed by finish, or the generic error toast for any other result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnSignUpResponse(SignUpResponse response) {
        mProgressDialog.dismiss();
        if(response.getResponseCode() == ConnectionManager.CODE_OK) {
            switch (response.getResult()) {
                case SignUpResponse.SIGN_UP_EMAIL_EXISTS:
                    Toast.makeText(mContext, getString(R.string.sign_up_exists), Toast.LENGTH_SHORT).show();
                    break;
                case SignUpResponse.SIGN_UP_OK:
                    Toast.makeText(mContext, getString(R.string.sign_up_succes), Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                default:
                    Toast.makeText(mContext, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
