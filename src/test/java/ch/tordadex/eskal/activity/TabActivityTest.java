/*
 * Robolectric tests of TabActivity that run through helpers of AppTestBase. Tab switches are
 * checked against the String events this test collects from the static bus while it is registered.
 * A destroyed activity is checked to keep its lists' adapters when reload events are posted
 * afterwards. A stored login is checked at start and again after a new login, by asking the server
 * for user/view.
 */
package ch.tordadex.eskal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import ch.tordadex.eskal.AppTestBase;
import ch.tordadex.eskal.R;
import ch.tordadex.eskal.components.Api;
import ch.tordadex.eskal.components.User;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class TabActivityTest extends AppTestBase {
    /**
     * Filled by on() only while this object is registered on TabActivity.bus, so it ends up
     * holding just the events posted by the two tab switches.
     */
    private final List<String> posted = new ArrayList<>();

    /**
     * Otto calls this for any String posted on a bus this test object is registered on.
     */
    @Subscribe
    public void on(String event) {
        posted.add(event);
    }

    @Test
    public void startsOnHomeAndTabChangesPostReload() {
        TabActivity app = startApp();
        TabHost tabHost = (TabHost) app.findViewById(R.id.tabHost);
        assertEquals(6, tabHost.getTabWidget().getTabCount());
        assertTrue(currentTab(app) instanceof HomeActivity);
        assertEquals(View.GONE, tabHost.getTabWidget().getVisibility());
        // Registered only after startApp, so events posted while the app starts are not collected.
        // The finally unregisters even when a switch throws, so later tests never deliver to this
        // object through the static bus.
        TabActivity.bus.register(this);
        try {
            tabHost.setCurrentTab(1);
            tabHost.setCurrentTab(5);
        } finally {
            TabActivity.bus.unregister(this);
        }
        // One event per switch, in order: tab 1 gives "reloadplace" and tab 5 gives "reload".
        assertEquals(List.of("reloadplace", "reload"), posted);
        assertTrue(currentTab(app) instanceof MenuActivity);
        assertEquals(View.VISIBLE, tabHost.getTabWidget().getVisibility());
    }

    @Test
    public void closedTabsNoLongerReload() {
        // Built here rather than through startApp, so that this test holds the controller and can
        // pause, stop and destroy the activity itself.
        ActivityController<TabActivity> closed = Robolectric.buildActivity(TabActivity.class).setup();
        TabHost tabHost = (TabHost) closed.get().findViewById(R.id.tabHost);
        tabHost.setCurrentTab(1);
        ListView places = (ListView) currentTab(closed.get()).findViewById(R.id.itemList);
        tabHost.setCurrentTab(5);
        ListView menu = (ListView) currentTab(closed.get()).findViewById(R.id.itemList);
        answered();
        Object[] shown = {places.getAdapter(), menu.getAdapter()};

        // After destroy, posts on both buses must leave both lists with the very same adapter
        // instances; assertSame compares identity, not content.
        closed.pause().stop().destroy();
        TabActivity.bus.post("reloadplace");
        MenuActivity.bus.post("reloadMenu");
        answered();
        assertSame(shown[0], places.getAdapter());
        assertSame(shown[1], menu.getAdapter());
    }

    @Test
    public void storedLoginIsCheckedAtStart() {
        User user = new User(RuntimeEnvironment.getApplication());
        // The stored password differs from the one used at logIn below, so after startApp the user
        // must not count as logged.
        user.login("marie.dupont@example.ch", "fondue");
        startApp();
        assertFalse(user.isLogged());

        logIn("marie.dupont@example.ch", "raclette");
        assertTrue(user.isLogged());
        // the server session is open: user/view answers
        int[] code = {0};
        new Api("user/view", "GET", "", (status, body) -> code[0] = status).execute();
        waitFor(() -> code[0] == 200);
    }
}
