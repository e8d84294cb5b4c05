/*
 * Checks that WebAdminActivity, started from a plain Intent, loads one URL with JavaScript
 * enabled. Its WebViewClient must keep links on that host inside the WebView and hand links to
 * other hosts to an ACTION_VIEW intent.
 */
package ch.tordadex.eskal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ch.tordadex.eskal.AppTestBase;
import ch.tordadex.eskal.R;

import org.junit.Test;

/** The web admin screen that the menu's MeMDG row opens (plain intent). */
public class WebAdminActivityTest extends AppTestBase {

    @Test
    public void loadsItsSiteWithJavaScriptAndSendsOtherHostsToTheBrowser() {
        // Clears the activity start left by startApp, so getNextStartedActivity below only sees
        // what the web client starts.
        shadowOf(startApp()).clearNextStartedActivities(); // the permission request
        WebAdminActivity admin = start(WebAdminActivity.class, new Intent());
        WebView web = (WebView) admin.findViewById(R.id.webview);
        assertEquals("https://app.example", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // false lets the WebView load the URL itself, and the next line confirms that no activity
        // was started for it.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://app.example/admin/orders"));
        assertNull(shadowOf(admin).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.other.example/page"));
        Intent browser = shadowOf(admin).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.other.example/page", browser.getDataString());
    }
}
