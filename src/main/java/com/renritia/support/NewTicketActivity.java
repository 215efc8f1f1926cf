/*
 * Collects a new support request from three spinners and four text fields, builds a URL-encoded
 * GET request from them and hands it to ConnectionManager. It then waits for a NewTicketResponse
 * delivered through the default EventBus. Submitting shows a progress dialog, which the response
 * handler or onStop dismisses. The activity is subscribed only between onStart and onStop, so a
 * response arriving outside that window is not handled here. On a positive ticket id it returns
 * RESULT_OK with that id and finishes, while a side drawer from MainDrawerFragment routes to other
 * screens or logs out.
 */
package com.renritia.support;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renritia.CoreApplication;
import com.renritia.R;
import com.renritia.account.LoginActivity;
import com.renritia.core.CoreActivity;
import com.renritia.main.MainActivity;
import com.renritia.main.MainDrawerFragment;
import com.renritia.main.WebviewActivity;
import com.renritia.settings.SettingsActivity;
import com.renritia.util.Utils;
import com.renritia.web.ConnectionManager;
import com.renritia.web.Urls;
import com.renritia.web.response.NewTicketResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewTicketActivity extends CoreActivity {

    /**
     * Set to this activity in onCreate and used by the anonymous listeners below wherever they
     * need a Context.
     */
    private Context mContext;

    Toolbar mToolbar;
    ActionBar mActionBar;
    DrawerLayout mDrawerLayout;
    ActionBarDrawerToggle mDrawerToggle;
    MainDrawerFragment drawerFragment;
    /**
     * Created once in onCreate, shown on submit, and dismissed by the response handler or by
     * onStop.
     */
    AlertDialog mProgressDialog;

    private Spinner brandSpinner, modelSpinner, problemSpinner;
    private EditText serialNoET, titleET, subjectET, bodyET;

    private TextView submitButton;

    /**
     * Plain explicit intent with no extras, because the form needs no input from its caller.
     */
    public static Intent getCallingIntent(Context c) {
        return new Intent(c, NewTicketActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById lookups below, otherwise every lookup
        // returns null.
        setContentView(R.layout.activity_new_ticket);
        mContext = this;

        mProgressDialog = Utils.getProgressDialog(mContext);

        mToolbar = (Toolbar) findViewById(R.id.new_ticket_toolbar);
        setSupportActionBar(mToolbar);
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }

        brandSpinner = (Spinner) findViewById(R.id.new_ticket_brand_spinner);
        modelSpinner = (Spinner) findViewById(R.id.new_ticket_model_spinner);
        problemSpinner = (Spinner) findViewById(R.id.new_ticket_problem_spinner);

        serialNoET = (EditText) findViewById(R.id.new_ticket_serial_no_et);
        titleET = (EditText) findViewById(R.id.new_ticket_title_et);
        subjectET = (EditText) findViewById(R.id.new_ticket_subject_et);
        bodyET = (EditText) findViewById(R.id.new_ticket_body_et);

        // Each spinner is filled from a string array resource and starts on its first entry. The
        // problem spinner's position later becomes the numeric problem type in the request.
        setBrandSpinner();
        setModelSpinner();
        setProblemSpinner();

        submitButton = (TextView) findViewById(R.id.new_ticket_submit_button);
        submitButton.setOnClickListener(submitClickListener);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.new_ticket_drawer);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.open, R.string.close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // syncState makes the toolbar's drawer indicator match the drawer's current open or closed
        // state. The overridden callbacks only call super.
        mDrawerToggle.syncState();

        drawerFragment = (MainDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.new_ticket_drawer_fragment);
        // The fragment is looked up and cast without a null check, so the layout must contain it
        // under this id.
        drawerFragment.setDrawerListener(mDrawerListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with the unregister call in onStop, so ticket responses reach this activity only
        // while it is started.
        EventBus.getDefault().register(this);
    }

    private void setBrandSpinner() {
        // Arrays.asList wraps the resource array in a fixed-size list, so the adapter's list
        // cannot grow or shrink.
        List<String> brandList = Arrays.asList(getResources().getStringArray(R.array.brand_array));
        ArrayAdapter<String> brandAdapter = new ArrayAdapter<String>(mContext, R.layout.support_simple_spinner_dropdown_item, brandList);
        brandSpinner.setAdapter(brandAdapter);
        brandSpinner.setSelection(0);
    }

    private void setModelSpinner() {
        List<String> modelList = Arrays.asList(getResources().getStringArray(R.array.model_array));
        ArrayAdapter<String> modelAdapter = new ArrayAdapter<String>(mContext, R.layout.support_simple_spinner_dropdown_item, modelList);
        modelSpinner.setAdapter(modelAdapter);
        modelSpinner.setSelection(0);
    }

    private void setProblemSpinner() {
        List<String> problemList = Arrays.asList(getResources().getStringArray(R.array.problem_array));
        ArrayAdapter<String> problemAdapter = new ArrayAdapter<String>(mContext, R.layout.support_simple_spinner_dropdown_item, problemList);
        problemSpinner.setAdapter(problemAdapter);
        problemSpinner.setSelection(0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);

        // Dismissing here keeps the dialog from outliving the visible window. Because the
        // subscriber is unregistered just above, a late response will not touch the dialog.
        if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
    }

    /**
     * Drawer actions. Navigation items start their screen on top of this one. Logout clears the
     * stored email and password, opens login and finishes this screen so Back cannot return to the
     * form.
     */
    MainDrawerFragment.DrawerListener mDrawerListener = new MainDrawerFragment.DrawerListener() {
        @Override
        public void closeDrawer() {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }

        @Override
        public void homeClicked() {
            startActivity(MainActivity.getCallingIntent(mContext));
        }

        @Override
        public void settingsClicked() {
            startActivity(SettingsActivity.getCallingIntent(mContext));
        }

        @Override
        public void myProductsClicked() {
            startActivity(WebviewActivity.getCallingIntent(
                    mContext,
                    getString(R.string.my_products),
                    getString(R.string.url_products)));
        }

        @Override
        public void softwareUsageClicked() {
            startActivity(WebviewActivity.getCallingIntent(
                    mContext,
                    getString(R.string.terms_and_conditions),
                    getString(R.string.url_terms)));
        }

        @Override
        public void aboutClicked() {
            startActivity(WebviewActivity.getCallingIntent(
                    mContext,
                    getString(R.string.about_vonino),
                    getString(R.string.url_about)));
        }

        @Override
        public void logoutClicked() {
            CoreApplication.getInstance().setUserEmail(null);
            CoreApplication.getInstance().setUserPassword(null);
            startActivity(LoginActivity.getCallingIntent(mContext));
            finish();
        }
    };

    View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The network is checked first, so with no connection the fields are not validated and
            // nothing is sent.
            if (!Utils.isNetworkAvailable(mContext)) {
                Toast.makeText(mContext, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
            } else {
                // Serial number, title and body must be non-empty. The subject field is optional
                // and may be sent as an empty encoded value.
                if (serialNoET.getText().length() > 0
                        && titleET.getText().length() > 0
                        && bodyET.getText().length() > 0) {

                    // Shown before the call is queued, and stays up until the EventBus response
                    // arrives or the activity stops.
                    mProgressDialog.show();
                    // Fields are joined with semicolons, which the conversation adapter later
                    // turns into line breaks. For example, brand A, model B, serial 123 and text
                    // hi give A;B;Serie - 123; then the fixed label with its semicolon, a space
                    // and hi.
                    String body = "";
                    body += brandSpinner.getSelectedItem() + ";";
                    body += modelSpinner.getSelectedItem() + ";";
                    body += "Serie - " + serialNoET.getText().toString() + ";";
                    body += "Problema clientului:; ";
                    body += bodyET.getText().toString();

                    // A fixed suffix is appended to whatever title was typed. In the request that
                    // follows, the first problem entry (position 0) is sent as 1.
                    String title = titleET.getText().toString() + " (SupportApp)";
                    // Problem types on the server are 1-based
                    ConnectionManager.INSTANCE.newGetCall(String.format(Urls.NEW_TICKET,
                                                                        encodeParam(title), encodeParam(subjectET.getText().toString()), encodeParam(body), encodeParam(CoreApplication.getInstance().getUserEmail()), problemSpinner.getSelectedItemPosition() + 1),
                                                    null, null, NewTicketResponse.class);
                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.missing_fields), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * String.valueOf runs first, so a null such as a missing stored email is sent as the text null
     * instead of throwing. URLEncoder then escapes reserved characters and turns spaces into plus
     * signs, so each value fits its format slot in the query. UTF-8 must be supported on every
     * Java platform, so the checked exception is only rethrown unchecked.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs on the main thread because it touches the dialog, shows toasts and may finish the
     * activity. The dialog is dismissed for every response. Only CODE_OK with an id above zero
     * counts as success, OK with id zero or below shows the generic error, and other codes show
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnNewTicketResponse(NewTicketResponse response) {
        mProgressDialog.dismiss();
        if (response.getResponseCode() == ConnectionManager.CODE_OK) {
            if (response.getTicketId() > 0) {
                Toast.makeText(mContext, getString(R.string.new_ticket_success), Toast.LENGTH_LONG).show();
                Intent resultIntent = new Intent();
                // The new id is returned under the inbox screen's key, so a caller that started
                // this screen for a result can read it.
                resultIntent.putExtra(SupportInboxActivity.KEY_TICKET_ID, response.getTicketId());
                setResult(RESULT_OK, resultIntent);
                finish();
            } else {
                Toast.makeText(mContext, getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
            }
        }
    }
}
