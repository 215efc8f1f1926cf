/*
 * Drives the main screen's three pager tabs under Robolectric and checks, button by button, which
 * activity or view intent each button starts. Every check goes through press, which selects a tab
 * without animation, lets queued work run, clicks one button and takes the next started intent.
 * assertPage then expects the in-app web page with title and url extras, while assertView expects
 * a plain view intent. The location chosen in setup feeds the third tab's expected urls, so it is
 * stored on the app before the activity is created.
 */
package com.renritia.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;

import com.renritia.AppTest;
import com.renritia.R;
import com.renritia.data.LocationItem;
import com.renritia.support.ContactUsActivity;
import com.renritia.support.SupportInboxActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MainTabsTest extends AppTest {

    private MainActivity main;
    private LocationItem location;

    @Before
    public void openMain() {
        // Index 1 gives the third tab location-specific urls to compare against, so the app's
        // location list must hold at least two entries.
        location = app.getLocationList().get(1);
        app.setLocationItem(location);
        // setupActivity runs create, start and resume, so the screen reads the location that was
        // already stored on the app.
        main = Robolectric.setupActivity(MainActivity.class);
    }

    /**
     * Tab indexes count from 0: 0 is the support tab, 1 the products tab and 2 the third tab, as
     * the tests below use them.
     */
    private Intent press(int tab, int buttonId) {
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(tab, false);
        // Idling lets the newly selected page lay out and attach its buttons before the button is
        // looked up and clicked.
        idle();
        click(main.findViewById(buttonId));
        return nextStarted();
    }

    /**
     * The title is compared with the resolved string resource and the url with the exact value
     * passed in, through the key_title and key_url extras.
     */
    private void assertPage(int tab, int buttonId, int titleId, String url) {
        Intent intent = press(tab, buttonId);
        assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(text(titleId), intent.getStringExtra("key_title"));
        assertEquals(url, intent.getStringExtra("key_url"));
    }

    /**
     * Always presses on tab 2, the only tab whose buttons open external view intents in these
     * tests.
     */
    private void assertView(int buttonId, String url) {
        Intent intent = press(2, buttonId);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void supportTabOpensItsPagesAndScreens() {
        assertPage(0, R.id.support_faq_button, R.string.faq, text(R.string.url_faq));
        assertPage(0, R.id.support_downloads_button, R.string.downloads, text(R.string.url_downloads));
        assertPage(0, R.id.support_products_button, R.string.my_products, text(R.string.url_products));
        assertPage(0, R.id.support_products_warranty, R.string.warranty, text(R.string.url_warranty));
        // Contact and tickets open their own activities rather than a web page, so only the
        // component class is checked.
        assertEquals(ContactUsActivity.class.getName(), press(0, R.id.support_contact_button).getComponent().getClassName());
        assertEquals(SupportInboxActivity.class.getName(), press(0, R.id.support_tickets_button).getComponent().getClassName());
    }

    @Test
    public void productsTabOpensTheEightCategories() {
        assertPage(1, R.id.product_smartphones_button, R.string.smartphones, text(R.string.url_prod_smartphones));
        assertPage(1, R.id.product_tablets_button, R.string.tablets, text(R.string.url_prod_tablets));
        assertPage(1, R.id.product_multimedia, R.string.multimedia, text(R.string.url_prod_multimedia));
        assertPage(1, R.id.product_wearable_button, R.string.wearable, text(R.string.url_prod_wearable));
        assertPage(1, R.id.product_iot_button, R.string.iot, text(R.string.url_prod_iot));
        assertPage(1, R.id.product_accessories_button, R.string.accessories, text(R.string.url_prod_accessories));
        assertPage(1, R.id.product_other_button, R.string.other_products, text(R.string.url_prod_other));
        assertPage(1, R.id.product_archive_button, R.string.product_archive, text(R.string.url_prod_archive));
    }

    @Test
    public void thirdTabOpensTheLocationsNewsAndPages() {
        assertPage(2, R.id.myvon_news_button, R.string.latest_news, location.getNewsUrl());
        assertView(R.id.myvon_google_button, location.getGoogleUrl());
        assertView(R.id.myvon_youtube_button, location.getYoutubeUrl());
        assertView(R.id.myvon_fb_button, location.getFacebookUrl());
        assertView(R.id.myvon_instagram_button, location.getInstagramUrl());
        assertView(R.id.myvon_twitter_button, location.getTwitterUrl());

        // Until these three packages are installed through the shadow package manager, the social
        // buttons open the location's web urls. Once they are installed, the same buttons build
        // app-scheme uris from the location's ids instead, for example the page scheme followed by
        // getFacebookId().
        for (String packageName : new String[] {"com.facebook.katana", "com.instagram.android", "com.twitter.android"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        assertView(R.id.myvon_fb_button, "fb://page/" + location.getFacebookId());
        assertView(R.id.myvon_instagram_button, "instagram://user?username=" + location.getInstagramId());
        assertView(R.id.myvon_twitter_button, "twitter://user?user_id=" + location.getTwitterId());
    }
}
