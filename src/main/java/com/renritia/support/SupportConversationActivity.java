/*
 * Shows one ticket's conversation in a list built by SupportConversationAdapter from the ticket
 * passed in the starting intent, and sends replies typed into the list footer. A reply goes out as
 * a GET request through ConnectionManager, and the TicketReplyResponse comes back through the
 * default EventBus. The returned article is appended to the same ticket object the adapter reads,
 * and the adapter is then notified of the insert. Back returns that possibly grown ticket as the
 * activity result. The drawer wiring matches the new-ticket screen.
 */
package com.renritia.support;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.renritia.CoreApplication;
import com.renritia.R;
import com.renritia.account.LoginActivity;
import com.renritia.core.CoreActivity;
import com.renritia.data.OtrsTicket;
import com.renritia.main.MainActivity;
import com.renritia.main.MainDrawerFragment;
import com.renritia.main.WebviewActivity;
import com.renritia.settings.SettingsActivity;
import com.renritia.util.Utils;
import com.renritia.web.ConnectionManager;
import com.renritia.web.Urls;
import com.renritia.web.response.TicketReplyResponse;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SupportConversationActivity extends CoreActivity {
    /**
     * Used both for the ticket read from the starting intent and for the ticket returned to the
     * caller on Back.
     */
    public static final String KEY_TICKET = "KEY_TICKET";
    /**
     * Keys for the subject and body copies packed into the Bundle that accompanies the reply call.
     */
    public static final String KEY_SUBJECT = "KEY_SUBJECT";
    public static final String KEY_BODY = "KEY_BODY";

    private Context mContext;

    /**
     * Shared by reference with the adapter, so an article added here shows up there once the
     * adapter is notified.
     */
    private OtrsTicket mTicket;

    DrawerLayout mDrawerLayout;
    ActionBarDrawerToggle mDrawerToggle;
    MainDrawerFragment drawerFragment;
    Toolbar mToolbar;
    ActionBar mActionBar;
    AlertDialog mProgressDialog;

    private RecyclerView mRecyclerView;
    private SupportConversationAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_conversation);
        mContext = this;

        mProgressDialog = Utils.getProgressDialog(mContext);

        // Read without a null check and used right away for the toolbar title, so the starting
        // intent must carry a ticket under KEY_TICKET.
        mTicket = getIntent().getParcelableExtra(KEY_TICKET);

        mToolbar = (Toolbar) findViewById(R.id.conversation_toolbar);
        mToolbar.setTitle(mTicket.getTitle());
        setSupportActionBar(mToolbar);
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.conversation_recycler_view);
        mAdapter = new SupportConversationAdapter(mContext, mTicket);
        // The listener is set before the adapter is attached, so the footer's send button has a
        // target when it is first bound.
        mAdapter.setConversationAdapterListener(mAdapterListener);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.conversation_drawer);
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
        mDrawerToggle.syncState();

        drawerFragment = (MainDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.conversation_drawer_fragment);
        drawerFragment.setDrawerListener(mDrawerListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with the unregister call in onStop, so reply responses are delivered here only
        // while the activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);

        if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
    }

    /**
     * Same drawer actions as the new-ticket screen. Logout clears the stored credentials and
     * finishes this screen so Back cannot reopen the conversation.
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

    SupportConversationAdapter.ConversationAdapterListener mAdapterListener = new SupportConversationAdapter.ConversationAdapterListener() {
        @Override
        public void OnSendClicked(String subject, String body) {
            // With no network the reply is dropped with a toast. The adapter clears its text
            // fields after this call returns in either case.
            if (!Utils.isNetworkAvailable(mContext)) {
                Toast.makeText(mContext, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
            } else {
                Bundle b = new Bundle();
                b.putString(KEY_SUBJECT, subject);
                b.putString(KEY_BODY, body);
                // The ticket id is inserted as is, while subject, body and the user's email are
                // URL-encoded so characters such as ampersands in them cannot split the query.
                ConnectionManager.INSTANCE.newGetCall(String.format(Urls.SEND_NEW_REPLY,
                                                                                mTicket.getId(), encodeParam(subject), encodeParam(body), encodeParam(CoreApplication.getInstance().getUserEmail())),
                                                        null, b, TicketReplyResponse.class);
                // Shown after the call is queued; the response handler or onStop dismisses it.
                mProgressDialog.show();
            }
        }
    };

    /**
     * Same encoding as the new-ticket screen: a null becomes the text null, and the UTF-8
     * exception is only rethrown unchecked.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(KEY_TICKET, mTicket);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * The dialog is dismissed for every response, but only CODE_OK together with a non-null
     * article changes the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnGetTicketReplyResponse(TicketReplyResponse response) {
        mProgressDialog.dismiss();
        if (response.getResponseCode() == ConnectionManager.CODE_OK) {
            if (response.getArticle() != null) {
                // With 3 articles, the new one lands at index 3 and the size becomes 4. List
                // position 4 is that article, because the header holds position 0, and the footer
                // moves to position 5.
                mTicket.getArticles().add(response.getArticle());
                // Position is offset by the header row
                mAdapter.notifyItemInserted(mTicket.getArticles().size());
            }
        }
    }
}
