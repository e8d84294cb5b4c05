/*
 * Runs the app once to look at it rather than to check it: main picks an API URL, starting an
 * ApiServer when eskal.api is unset or empty, hands it to the Robolectric run through that system
 * property and exits with 0 or 1 by the run's success. run launches TabActivity on a 360x640 dp
 * xhdpi screen, turns the main looper until the texts and slide pictures have arrived or 15 s
 * pass, then prints the visible texts and renders the decor view into a PNG.
 */
package ch.tordadex.eskal;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ch.tordadex.eskal.activity.TabActivity;
import ch.tordadex.eskal.components.Api;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.ApiServer;

/**
 * The start (not a test): the API stand-in (or -Deskal.api=URL), then the launcher TabActivity under
 * Robolectric; prints the visible texts of the screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        String api = System.getProperty("eskal.api", "");
        ApiServer server = api.isEmpty() ? ApiServer.start(0) : null;
        // The URL travels as a system property because run executes under Robolectric's own class
        // loader, where Api.BaseUrl is a separate static.
        System.setProperty("eskal.api", server != null ? server.url() : api);
        boolean ok = JUnitCore.runClasses(StartApp.class).wasSuccessful();
        if (server != null) {
            server.stop();
        }
        System.exit(ok ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Api.BaseUrl = System.getProperty("eskal.api");
        TabActivity app = Robolectric.buildActivity(TabActivity.class).setup().get();
        View screen = app.getWindow().getDecorView();
        String before = text(screen, "");
        // the replies: the summary, the pager pages and their pictures
        long deadline = System.currentTimeMillis() + 15000;
        // The loop ends once a line from the view with id title is shown, every visible homeSlide
        // holds a drawable and the texts differ from the first snapshot; after 15 s it goes on
        // without failing.
        while (!(text(screen, "").contains(" title ") && pictures(screen) && !text(screen, "").startsWith(before))
                && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("Screen texts (" + Api.BaseUrl + "):");
        System.out.print(text(screen, ""));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    /** The texts shown on screen, one a line, with their view id. */
    private static String text(View v, String found) {
        // A view whose global visible rectangle is empty lies off screen, so off-screen pager
        // pages are skipped with all their children.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return found;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // A view without a positive id prints as "-".
            String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-";
            found += "  " + id + " " + ((TextView) v).getText() + "\n";
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = text(((ViewGroup) v).getChildAt(i), found);
        }
        return found;
    }

    /** Every shown slide picture has arrived. */
    private static boolean pictures(View v) {
        // With no visible homeSlide this returns true, which is why run also waits for the title
        // text.
        if (v instanceof ImageView && v.getId() == R.id.homeSlide && v.isShown()) {
            return ((ImageView) v).getDrawable() != null;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (!pictures(((ViewGroup) v).getChildAt(i))) {
                return false;
            }
        }
        return true;
    }
}
