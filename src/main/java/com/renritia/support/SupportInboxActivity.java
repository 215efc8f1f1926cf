/*
 * Shows the signed-in user's support tickets in a list, with a navigation drawer and a button for
 * opening a new ticket. onStart registers for bus events and, when the list is empty, requests the
 * ticket id list for the stored user email. Each new id becomes a placeholder ticket holding only
 * its id, and a details request is sent for it. A details response either replaces the matching
 * placeholder or marks it failed so the adapter offers a retry. mTicketList is shared by reference
 * with SupportTicketsAdapter, so each change here is followed by a notify call at the same index.
 */
package com.renritia.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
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
import com.renritia.web.response.TicketDetailsResponse;
import com.renritia.web.response.TicketListResponse;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SupportInboxActivity extends CoreActivity {

    /**
     * Bundle key under which every details request stores its ticket id. The failure branch of
     * OnGetTicketDetailsResponse reads it back to find the row, and the new-ticket result is read
     * with it too.
     */
    public static final String KEY_TICKET_ID = "KEY_TICKET_ID";
    /**
     * Request codes that onActivityResult uses to tell the conversation screen's result from the
     * new-ticket screen's.
     */
    public static final int CODE_CONVERSATION = 1;
    public static final int CODE_NEW_TICKET = 2;

    private RecyclerView mRecyclerView;
    /**
     * The same instance the adapter holds and it is never reassigned, so in-place edits here are
     * exactly what the adapter renders.
     */
    private ArrayList<OtrsTicket> mTicketList = new ArrayList<>();
    private SupportTicketsAdapter mAdapter;
    private FloatingActionButton newTicketButton;
    private Context mContext;
    Toolbar mToolbar;
    ActionBar mActionBar;
    DrawerLayout mDrawerLayout;
    ActionBarDrawerToggle mDrawerToggle;
    MainDrawerFragment drawerFragment;
    /**
     * Shown while the ticket id list loads and dismissed by the list response or in onStop.
     */
    AlertDialog mProgressDialog;

    public static Intent getCallingIntent(Context context) {
        return new Intent(context, SupportInboxActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_support_inbox);
        mContext = this;

        mProgressDialog = Utils.getProgressDialog(mContext);

        mToolbar = (Toolbar) findViewById(R.id.inbox_toolbar);
        setSupportActionBar(mToolbar);
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.inbox_recycler_view);
        mAdapter = new SupportTicketsAdapter(mContext, mTicketList);
        mAdapter.setTicketsAdapterListener(mAdapterListener);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);

        newTicketButton = (FloatingActionButton) findViewById(R.id.inbox_new_ticket);
        newTicketButton.setOnClickListener(newTicketClickListener);

        mDrawerLayout = (DrawerLayout)findViewById(R.id.inbox_drawer);
        // The toggle ties the toolbar's home button to the drawer. syncState after adding the
        // listener makes the icon match the drawer's current open or closed state.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.open, R.string.close) {
            @Override
            public void onDrawerClosed(View drawerView)
            {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        // The cast expects the layout to hold a MainDrawerFragment at this id. Its menu choices
        // arrive through mDrawerListener.
        drawerFragment = (MainDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.inbox_drawer_fragment);
        drawerFragment.setDrawerListener(mDrawerListener);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so responses that arrive while the screen is
        // stopped are not handled here.
        EventBus.getDefault().register(this);

        // An empty list means the id list has not been loaded yet. A non-empty list means the
        // screen is restarting, so only rows still lacking details are fetched again.
        if(mTicketList.size() == 0) {
            if (!Utils.isNetworkAvailable(mContext)) {
                Toast.makeText(mContext, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
            } else {
                // The email is URI-encoded before it goes into the URL format, so characters such
                // as '@' or '+' arrive escaped.
                ConnectionManager.INSTANCE.newGetCall(String.format(Urls.GET_TICKET_LIST,
                        Uri.encode(CoreApplication.getInstance().getUserEmail())),
                        null, null, TicketListResponse.class);
                mProgressDialog.show();
            }
        } else {
            if (!Utils.isNetworkAvailable(mContext)) {
                Toast.makeText(mContext, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
            } else {
                // Reload details for tickets that are still placeholders
                for (OtrsTicket ticket : mTicketList) {
                    // A failed placeholder also has no number and is requested again here, but its
                    // failed flag is not cleared by this loop.
                    if (ticket.getTicketNumber() == null) {
                        Bundle b = new Bundle();
                        b.putInt(KEY_TICKET_ID, ticket.getId());
                        ConnectionManager.INSTANCE.newGetCall(String.format(Urls.GET_TICKET_DETAILS, ticket.getId()),
                                null, b, TicketDetailsResponse.class);
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == CODE_CONVERSATION) {
            if(resultCode == RESULT_OK) {
                // The returned ticket replaces the entry with the same id and the search stops at
                // the first match. If no id matches, the list is left unchanged.
                OtrsTicket ticket = data.getParcelableExtra(SupportConversationActivity.KEY_TICKET);
                for(int i = 0; i< mTicketList.size(); i++){
                    if(mTicketList.get(i).getId()==ticket.getId()){
                        mTicketList.set(i, ticket);
                        mAdapter.notifyItemChanged(i);
                        return;
                    }
                }
            }
        } else if(requestCode == CODE_NEW_TICKET) {
            if(resultCode == RESULT_OK) {
                // The new ticket starts as a placeholder holding only its id, or 0 if the extra is
                // missing. It is inserted at the top, so the adapter shows its loading view until
                // details arrive.
                OtrsTicket newTicket = new OtrsTicket();
                newTicket.setId(data.getIntExtra(KEY_TICKET_ID, 0));
                mTicketList.add(0, newTicket);
                mAdapter.notifyItemInserted(0);
                mRecyclerView.scrollToPosition(0);
                // onStart ran before this result, so the new ticket's details are loaded here
                mAdapterListener.OnRetry(newTicket.getId());
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Unregistering above means the list response that would dismiss the dialog can no longer
        // arrive, so it is closed here.
        if(mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnGetTicketListResponse(TicketListResponse response) {
        mProgressDialog.dismiss();
        if(response.getResponseCode() == ConnectionManager.CODE_OK) {
            // Ids already in the list are skipped, so repeating the request adds no duplicates,
            // and new ids are appended in response order. Example: the list holds 5 and 9 and the
            // response is [9, 12, 5]; only 12 is appended, at index 2, and one details call is
            // made for 12.
            for(Integer id : response.getTicketIdList()) {
                boolean isInList = false;
                for(OtrsTicket ticket : mTicketList) {
                    if(ticket.getId() == id) {
                        isInList = true;
                    }
                }
                if(!isInList) {
                    OtrsTicket ticket = new OtrsTicket();
                    ticket.setId(id);
                    mTicketList.add(ticket);
                    mAdapter.notifyItemInserted(mTicketList.size() - 1);
                    // Without a network the placeholder stays in its loading state and a toast is
                    // shown for each such id. The placeholder pass in a later onStart requests it
                    // again.
                    if (!Utils.isNetworkAvailable(mContext)) {
                        Toast.makeText(mContext, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                        continue;
                    }
                    Bundle b = new Bundle();
                    b.putInt(KEY_TICKET_ID, ticket.getId());
                    ConnectionManager.INSTANCE.newGetCall(String.format(Urls.GET_TICKET_DETAILS, id),
                            null, b, TicketDetailsResponse.class);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnGetTicketDetailsResponse(TicketDetailsResponse response) {
        if(response.getResponseCode() == ConnectionManager.CODE_OK) {
            for(int i = 0; i< mTicketList.size(); i++){
                // Matching is by id, and every entry with that id is replaced, not only the first.
                if(response.getTicket().getId()==mTicketList.get(i).getId()){
                    mTicketList.set(i, response.getTicket());
                    mAdapter.notifyItemChanged(i);
                }
            }
        } else {
            // Without params the failing ticket cannot be identified, so the response is ignored.
            // Otherwise the id comes from the same KEY_TICKET_ID entry the request's Bundle
            // carried.
            if(response.getParams()!=null) {
                // Mark the ticket as failed so the adapter shows the retry view
                int ticketId = response.getParams().getInt(KEY_TICKET_ID, 0);
                for(int i = 0; i < mTicketList.size(); i ++) {
                    if(mTicketList.get(i).getId()==ticketId) {
                        mTicketList.get(i).setFailed(true);
                        mAdapter.notifyItemChanged(i);
                    }
                }
            }
        }
    }

    /**
     * Handles menu actions from the drawer fragment. Every item except logout opens another screen
     * on top of this one.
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
            startActivity(WebviewActivity.getCallingIntent(mContext, getString(R.string.my_products), getString(R.string.url_products)));
        }

        @Override
        public void softwareUsageClicked() {
            startActivity(WebviewActivity.getCallingIntent(mContext, getString(R.string.terms_and_conditions), getString(R.string.url_terms)));
        }

        @Override
        public void aboutClicked() {
            startActivity(WebviewActivity.getCallingIntent(mContext, getString(R.string.about_vonino), getString(R.string.url_about)));
        }

        @Override
        public void logoutClicked() {
            // The stored email and password are cleared before the login screen opens, and finish
            // removes this screen from the back stack.
            CoreApplication.getInstance().setUserEmail(null);
            CoreApplication.getInstance().setUserPassword(null);
            startActivity(LoginActivity.getCallingIntent(mContext));
            finish();
        }
    };

    View.OnClickListener newTicketClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Launched for a result so onActivityResult can put the created ticket at the top of
            // the list.
            startActivityForResult(NewTicketActivity.getCallingIntent(mContext), CODE_NEW_TICKET);
        }
    };

    /**
     * Callbacks from the adapter's rows. OnRetry is also called directly from onActivityResult to
     * load a newly created ticket.
     */
    SupportTicketsAdapter.TicketsAdapterListener mAdapterListener = new SupportTicketsAdapter.TicketsAdapterListener() {
        @Override
        public void OnRetry(int ticketId) {
            if (!Utils.isNetworkAvailable(mContext)) {
                Toast.makeText(mContext, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
            } else {
                // Same request shape as the other details calls. The id in the Bundle lets a
                // failure be mapped back to its row.
                Bundle b = new Bundle();
                b.putInt(KEY_TICKET_ID, ticketId);
                ConnectionManager.INSTANCE.newGetCall(String.format(Urls.GET_TICKET_DETAILS, ticketId),
                        null, b, TicketDetailsResponse.class);
            }
        }

        @Override
        public void OnTicketClicked(OtrsTicket ticket) {
            Intent intent = new Intent(mContext, SupportConversationActivity.class);
            intent.putExtra(SupportConversationActivity.KEY_TICKET, ticket);
            // Launched for a result so that a ticket returned under KEY_TICKET replaces its row.
            startActivityForResult(intent, CODE_CONVERSATION);
        }
    };
}
