/*
 * Checks the home tab: the two-slide summary pager, the login block that gives way to the account
 * block once logged in, and buttons that either switch the tab host or start MoreActivity and
 * ConditionsActivity. slide reads a pager page through its fragment tag, so it works whichever
 * page is on screen.
 */
package ch.tordadex.eskal.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import ch.tordadex.eskal.AppTestBase;
import ch.tordadex.eskal.R;

import org.junit.Test;

public class HomeActivityTest extends AppTestBase {

    @Test
    public void showsSummarySlidesAndLoginBlock() {
        HomeActivity home = (HomeActivity) currentTab(startApp());
        ViewPager pager = (ViewPager) home.findViewById(R.id.view_pager);
        // The adapter and the description both arrive after the activity starts, so asserting at
        // once could see an empty pager or description.
        waitFor(() -> pager.getAdapter() != null && text(home, R.id.textDescscription).startsWith("Découvrez"));
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Vignobles en terrasses", slide(home, 0, R.id.subtitle));
        assertEquals("Saveurs du Valais", slide(home, 1, R.id.title));
        assertEquals(null, slide(home, 1, R.id.subtitle)); // empty subtitle: hidden
        assertEquals(View.VISIBLE, home.findViewById(R.id.loginLayout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.accountLayout).getVisibility());
    }

    @Test
    public void showsAccountBlockWhenLoggedIn() {
        logIn("jean.favre@example.ch", "fendant");
        HomeActivity home = (HomeActivity) currentTab(startApp());
        assertEquals(View.VISIBLE, home.findViewById(R.id.accountLayout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.loginLayout).getVisibility());
    }

    @Test
    public void buttonsSwitchTabsAndOpenScreens() {
        TabActivity app = startApp();
        HomeActivity home = (HomeActivity) currentTab(app);
        TabHost tabHost = (TabHost) app.findViewById(R.id.tabHost);
        // Each pair is a view id and the tab index its click must select; the login text leads to
        // index 5, the tab MenuLoginAccountTest opens as MenuActivity.
        int[][] buttons = {{R.id.buttonPlace, 1}, {R.id.buttonService, 2}, {R.id.buttonCompany, 3},
                {R.id.buttonEvent, 4}, {R.id.textLogin, 5}};
        for (int[] button : buttons) {
            View view = home.findViewById(button[0]);
            // the login block: its parent has the click (showMenu)
            (button[0] == R.id.textLogin ? (View) view.getParent().getParent() : view).performClick();
            assertEquals(button[1], tabHost.getCurrentTab());
        }
        home.findViewById(R.id.textPlus).performClick();
        // getNextStartedActivity removes the intent it returns, so the second click's intent is
        // the next one read.
        assertEquals(MoreActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.textCondition).performClick();
        assertEquals(ConditionsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** A text view of a pager page: its text when shown, else null. */
    private static String slide(HomeActivity home, int position, int id) {
        // FragmentPagerAdapter tags pages as android:switcher:<pager id>:<position>; a page not
        // yet created gives null here and the call chain throws.
        TextView view = (TextView) home.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position).getView().findViewById(id);
        // Both GONE and INVISIBLE give null, which is how the empty subtitle of the second slide
        // is checked.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }
}
