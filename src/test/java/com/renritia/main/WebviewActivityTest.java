/*
 * Checks the in-app web page screen that getCallingIntent builds from a title and a url. The tests
 * cover what the screen shows and loads, how it keeps both values across recreation, how it hands
 * downloads to other apps, and how back walks the web history. ShadowWebView records loaded urls
 * and goBack calls and exposes the client and download listener the activity installed, so the
 * tests call those hooks directly.
 */
package com.renritia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.renritia.AppTest;
import com.renritia.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class WebviewActivityTest extends AppTest {

    private static final String URL = "https://www.helpdesk.example/faq";

    private ActivityController<WebviewActivity> controller;

    @Before
    public void openPage() {
        // setup runs the full create-to-resume sequence, so the web view exists and has already
        // been asked to load URL.
        controller = Robolectric.buildActivity(WebviewActivity.class,
                WebviewActivity.getCallingIntent(app, "Questions", URL)).setup();
    }

    /**
     * Looked up on each call instead of cached, because recreate replaces the activity together
     * with its views.
     */
    private ShadowWebView webView() {
        return shadowOf((WebView) controller.get().findViewById(R.id.webview_webview));
    }

    @Test
    public void pageShowsItsTitleAndLoadsItsUrlWithAProgressDialog() {
        assertEquals("Questions", controller.get().getSupportActionBar().getTitle());
        assertEquals(URL, webView().getLastLoadedUrl());

        WebView view = controller.get().findViewById(R.id.webview_webview);
        // The page-start hook should show a progress dialog, and the finish hook should hide that
        // same dialog, which the test keeps a reference to.
        webView().getWebViewClient().onPageStarted(view, URL, null);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        webView().getWebViewClient().onPageFinished(view, URL);
        assertFalse(progress.isShowing());
    }

    @Test
    public void titleAndUrlSurviveRecreation() {
        // recreate destroys the activity and rebuilds it from saved state, so the title and url
        // must come back without being passed in again.
        controller.recreate();
        assertEquals("Questions", controller.get().getSupportActionBar().getTitle());
        assertEquals(URL, webView().getLastLoadedUrl());
    }

    @Test
    public void downloadsGoToAnotherApp() {
        // An ordinary https download is passed on as an ACTION_VIEW intent for the same uri.
        webView().getDownloadListener().onDownloadStart("https://www.helpdesk.example/manual.pdf", "agent", "", "application/pdf", 10);
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.helpdesk.example/manual.pdf", intent.getDataString());

        // No app handles a page's own generated file: the page stays open
        shadowOf(app).checkActivities(true);
        webView().getDownloadListener().onDownloadStart("blob:https://www.helpdesk.example/1", "agent", "", "text/plain", 4);
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void backWalksThePageHistoryBeforeLeaving() {
        // The first press goes back once in the history and keeps the screen open; once the
        // history is empty, the count stays at 1 and the activity finishes.
        webView().setCanGoBack(true);
        controller.get().onBackPressed();
        assertEquals(1, webView().getGoBackInvocations());
        assertFalse(controller.get().isFinishing());

        webView().setCanGoBack(false);
        controller.get().onBackPressed();
        assertEquals(1, webView().getGoBackInvocations());
        assertTrue(controller.get().isFinishing());
    }
}
