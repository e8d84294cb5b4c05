/*
 * Both links on the home tab start a screen that loads its HTML into a WebView through
 * loadDataWithBaseURL and closes from a button in its bar. Both intents are taken right after
 * their clicks, since each getNextStartedActivity pops one.
 */
package ch.tordadex.eskal.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import ch.tordadex.eskal.AppTestBase;
import ch.tordadex.eskal.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class MoreConditionsTest extends AppTestBase {

    @Test
    public void moreShowsDescriptionAndConditionsShowUseConditions() {
        HomeActivity home = (HomeActivity) currentTab(startApp());
        home.findViewById(R.id.textPlus).performClick();
        Intent more = shadowOf(home).getNextStartedActivity();
        home.findViewById(R.id.textCondition).performClick();
        Intent conditions = shadowOf(home).getNextStartedActivity();
        // matches needs the whole string and . does not cross line breaks, so the HTML must be one
        // line opening with the heading, and the result must end with the text/html MIME type.
        assertTrue(showAndClose(MoreActivity.class, more).matches("<h1>Eskal Terroir</h1>.* text/html"));
        assertTrue(showAndClose(ConditionsActivity.class, conditions).matches("<h1>Conditions d'utilisation</h1>.* text/html"));
    }

    /** The HTML the screen's WebView loads as is (not as URL-encoded data); then its close button finishes it. */
    private static String showAndClose(Class<? extends Activity> screen, Intent intent) {
        Activity activity = start(screen, intent);
        ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.content));
        waitFor(() -> webView.getLastLoadDataWithBaseURL() != null);
        // The bar is the first child of the WebView's parent, and its second child is the close
        // button.
        ViewGroup bar = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.content).getParent()).getChildAt(0);
        bar.getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
        return webView.getLastLoadDataWithBaseURL().data + " " + webView.getLastLoadDataWithBaseURL().mimeType;
    }
}
