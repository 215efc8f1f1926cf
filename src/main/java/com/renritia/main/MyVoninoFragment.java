/*
 * Shows six buttons, each opening a page for the location item held by the application. News opens
 * in WebviewActivity. Facebook, Instagram, Google, Twitter and YouTube go out as ACTION_VIEW
 * intents to whatever app handles the link. onCreateView inflates the layout, fetches the location
 * item, finds each button and attaches its listener. The listener fields are built when the
 * fragment is constructed but read mLocItem only when clicked, so they depend on onCreateView
 * having run first.
 */
package com.renritia.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renritia.CoreApplication;
import com.renritia.R;
import com.renritia.core.CoreFragment;
import com.renritia.data.LocationItem;
import com.renritia.util.Utils;

public class MyVoninoFragment extends CoreFragment {

    public static MyVoninoFragment newInstance() {
        return new MyVoninoFragment();
    }

    /**
     * Set in onCreateView from the application instance; every listener reads its URLs from here
     * at click time.
     */
    private LocationItem mLocItem;

    private LinearLayout newsButton;
    private LinearLayout facebookButton;
    private LinearLayout instagramButton;
    private LinearLayout googleButton;
    private LinearLayout twitterButton;
    private LinearLayout youtubeButton;

    View.OnClickListener newsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // News stays inside the app: the title comes from the latest_news string and the URL
            // from the item, both handed to WebviewActivity.getCallingIntent.
            startActivity(WebviewActivity.getCallingIntent(
                    getContext(),
                    getString(R.string.latest_news),
                    mLocItem.getNewsUrl())
            );
        }
    };

    View.OnClickListener facebookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Utils builds the link from the page URL and the id together; the returned string is
            // parsed into a Uri and sent as a view intent.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(Utils.getFacebookPageURL(
                            getContext(),
                            mLocItem.getFacebookUrl(),
                            mLocItem.getFacebookId()
                    ))));
        }
    };

    View.OnClickListener instagramClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same pattern as Facebook: Utils combines the Instagram URL and id into the string
            // that becomes the intent's data.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(Utils.getInstagramPageUrl(
                            getContext(),
                            mLocItem.getInstagramUrl(),
                            mLocItem.getInstagramId()
                    ))));
        }
    };

    View.OnClickListener googleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Google, like YouTube below, opens the item's URL as stored, with no Utils step and
            // no id.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(mLocItem.getGoogleUrl())));
        }
    };

    View.OnClickListener twitterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(Utils.getTwitterPageUrl(
                            getContext(),
                            mLocItem.getTwitterUrl(),
                            mLocItem.getTwitterId()
                    ))));
        }
    };

    View.OnClickListener youtubeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(mLocItem.getYoutubeUrl())));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_vonino, container, false);
        // Fetched on each view creation, so a recreated view picks up whatever item the
        // application holds at that moment.
        mLocItem = CoreApplication.getInstance().getLocationItem();

        newsButton = (LinearLayout) v.findViewById(R.id.myvon_news_button);
        facebookButton = (LinearLayout) v.findViewById(R.id.myvon_fb_button);
        instagramButton = (LinearLayout) v.findViewById(R.id.myvon_instagram_button);
        googleButton = (LinearLayout) v.findViewById(R.id.myvon_google_button);
        twitterButton = (LinearLayout) v.findViewById(R.id.myvon_twitter_button);
        youtubeButton = (LinearLayout) v.findViewById(R.id.myvon_youtube_button);

        // Set on click listeners
        newsButton.setOnClickListener(newsClickListener);
        facebookButton.setOnClickListener(facebookClickListener);
        instagramButton.setOnClickListener(instagramClickListener);
        googleButton.setOnClickListener(googleClickListener);
        twitterButton.setOnClickListener(twitterClickListener);
        youtubeButton.setOnClickListener(youtubeClickListener);

        return v;
    }

}
