/*
 * Drives ListViewActivity as a tab and as a pushed screen: the category list and its search box,
 * drilling from category to children to items and on to DetailActivity, the filter drawer of
 * regions and categories, reloads sent on the bus, and the distance buttons that need a granted
 * location permission. Rows are read through the adapter, and most checks go through assertRows,
 * which waits for a reply before comparing. next follows a click by checking the class of the last
 * started intent and starting that screen with it.
 */
package ch.tordadex.eskal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import ch.tordadex.eskal.AppTestBase;
import ch.tordadex.eskal.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The tab lists, the filter drawer and the distance buttons, against the stand-in. */
public class ListViewActivityTest extends AppTestBase {

    /** The names the rows of a list show (R.id.name in each row). */
    public static List<String> rows(ListView list) {
        // Each position is inflated with a null convertView, so off-screen rows count too; a list
        // with no adapter yet gives an empty list.
        List<String> names = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            names.add(((TextView) a.getView(i, null, list).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /** Waits until the list shows exactly these rows. */
    public static void assertRows(ListView list, String... names) {
        try {
            // If waitFor gives up with an AssertionError, the catch compares once more so the
            // failure shows expected and actual rows side by side.
            waitFor(() -> rows(list).equals(Arrays.asList(names)));
        } catch (AssertionError e) {
            assertEquals(Arrays.asList(names), rows(list));
        }
    }

    /** The screen that the activity asked to start, started as the app would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        // The intent is popped; a click that started nothing gives null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.itemList);
    }

    /** The place tab of a freshly started app, once its categories are shown. */
    static ListViewActivity placeTab() {
        TabActivity app = startApp();
        ((TabHost) app.findViewById(R.id.tabHost)).setCurrentTab(1);
        ListViewActivity places = (ListViewActivity) currentTab(app);
        assertRows(list(places), "Patrimoine", "Nature", "Marchés");
        answered(); // the tab change also posts "reloadplace": its reply is shown too
        return places;
    }

    /** Reloads through the bus event and waits for the new reply. */
    static void reload(ListView list, String type) {
        // The adapter is captured before posting because a new reply is recognised only by the
        // list getting a different adapter object.
        Object before = list.getAdapter();
        TabActivity.bus.post("reload" + type);
        waitFor(() -> list.getAdapter() != before);
    }

    @Test
    public void placeTabSearchesAndOpensChildrenItemsDetailAndReloads() {
        ListViewActivity places = placeTab();
        ListView list = list(places);
        assertEquals(View.GONE, places.findViewById(R.id.btnLieuContainer).getVisibility()); // no permission

        TextView search = (TextView) places.findViewById(R.id.searchInput);
        // With n typed, Nature matches at its start, Patrimoine only inside the word, and Marchés
        // not at all, so it drops out.
        search.setText("n");
        assertRows(list, "Nature", "Patrimoine"); // prefix matches first
        // Position 1 of the filtered list is Patrimoine, whose children are Monuments and Musées.
        list.performItemClick(null, 1, 1);
        ListViewActivity children = next(places, ListViewActivity.class);
        assertRows(list(children), "Monuments", "Musées");

        list(children).performItemClick(null, 0, 0);
        ListViewActivity monuments = next(children, ListViewActivity.class);
        assertRows(list(monuments), "Cathédrale de Lausanne", "Château de Chillon");
        list(monuments).performItemClick(null, 1, 1);
        // Only the extras of the detail intent are checked: class Place, id 3 and no name.
        Intent detail = shadowOf(monuments).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Place", detail.getStringExtra("Class"));
        assertEquals("3", detail.getStringExtra("ID"));
        assertFalse(detail.hasExtra("Name"));

        // Emptying the box restores the unfiltered list in its original order, and the reload
        // after it must give the same rows.
        search.setText("");
        assertRows(list, "Patrimoine", "Nature", "Marchés");
        reload(list, "place");
        assertRows(list, "Patrimoine", "Nature", "Marchés");
    }

    @Test
    public void textTypedBeforeTheFirstReplyDoesNotStopTheList() {
        // Requests wait on this latch until the countDown below, so the search text is set before
        // any reply is shown.
        CountDownLatch hold = holdRequests();
        ListViewActivity places = start(ListViewActivity.class, new Intent().putExtra("type", "place"));
        ((TextView) places.findViewById(R.id.searchInput)).setText("n");
        hold.countDown();
        assertRows(list(places), "Patrimoine", "Nature", "Marchés");
    }

    static String label(View row) {
        TextView t = (TextView) row.findViewById(R.id.lblListHeader);
        // Group rows carry lblListHeader and child rows lblListItem; a row with neither throws a
        // NullPointerException here.
        return (t != null ? t : (TextView) row.findViewById(R.id.lblListItem)).getText().toString();
    }

    static List<String> drawerRows(ExpandableListView drawer) {
        List<String> labels = new ArrayList<>();
        // getCount and getAdapter work on flat positions of the expanded drawer, so group and
        // child rows share one index range.
        for (int i = 0; i < drawer.getCount(); i++) {
            labels.add(label(drawer.getAdapter().getView(i, null, drawer)));
        }
        return labels;
    }

    static int find(ExpandableListView drawer, String name) {
        for (int i = 0; i < drawer.getCount(); i++) {
            if (label(drawer.getAdapter().getView(i, null, drawer)).equals(name)) {
                return i;
            }
        }
        // An AssertionError names the missing label instead of failing later on a bad index.
        throw new AssertionError("no drawer row " + name);
    }

    /** Taps the drawer row with this label through the list's own click handling. */
    static void tap(ExpandableListView drawer, String name) {
        int i = find(drawer, name);
        // The row is passed with its flat position and id, letting ExpandableListView decide
        // whether it is a group or a child click.
        drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, drawer.getAdapter().getItemId(i));
    }

    /** The check icon that the drawer row with this label shows. */
    static int icon(ExpandableListView drawer, String name, int image) {
        View row = drawer.getAdapter().getView(find(drawer, name), null, drawer);
        // getCreatedFromResId gives the drawable resource the ImageView was set from, which tells
        // checked from unchecked.
        return shadowOf(((ImageView) row.findViewById(image)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void drawerRegionAndCategoryChangeTheListAndSurviveAReload() {
        ListViewActivity places = placeTab();
        list(places).performItemClick(null, 1, 1);
        ListViewActivity nature = next(places, ListViewActivity.class);
        ListView items = list(nature);
        assertRows(items, "Terrasses de Lavaux", "Pyramides d'Euseigne", "Bisse du Rho");

        nature.openDrawer(null);
        ExpandableListView drawer = (ExpandableListView) nature.findViewById(R.id.listCategory);
        // Expected order: the region header with its three regions, then each category group
        // followed by its children.
        assertEquals(Arrays.asList("Région", "Lausanne et Lavaux", "Valais central", "Riviera et Chablais",
                "Patrimoine", "Monuments", "Musées", "Nature", "Marchés"), drawerRows(drawer));

        tap(drawer, "Valais central");
        // Choosing Valais central drops the Lavaux item, leaving the two Nature items of that
        // region.
        assertRows(items, "Pyramides d'Euseigne", "Bisse du Rho");
        tap(drawer, "Musées");
        // Adding Musées puts that category's item in front of the two Nature items instead of
        // replacing them.
        assertRows(items, "Musée d'art du Valais", "Pyramides d'Euseigne", "Bisse du Rho");
        reload(items, "place");
        // The reload must keep both choices: the same three rows and the check icons asserted
        // below.
        assertRows(items, "Musée d'art du Valais", "Pyramides d'Euseigne", "Bisse du Rho");
        assertEquals(R.drawable.mini_item_checked, icon(drawer, "Valais central", R.id.subCategoryImage));
        assertEquals(R.drawable.item_checked, icon(drawer, "Musées", R.id.categoryImage));
        assertEquals(R.drawable.item_unchecked, icon(drawer, "Monuments", R.id.categoryImage));
    }

    @Test
    public void distanceButtonsKeepOnlyPlacesWithinTheRadius() {
        // Permission and last known location are set before placeTab starts the app, so the screen
        // finds a position when it asks for one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location sion = new Location(LocationManager.NETWORK_PROVIDER);
        sion.setLatitude(46.2331);
        sion.setLongitude(7.3606);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(
                android.content.Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, sion);

        ListViewActivity places = placeTab();
        list(places).performItemClick(null, 1, 1);
        ListViewActivity nature = next(places, ListViewActivity.class);
        assertRows(list(nature), "Terrasses de Lavaux", "Pyramides d'Euseigne", "Bisse du Rho");
        // The distance buttons show only once a location is known, which can come after the list.
        waitFor(() -> nature.findViewById(R.id.btnLieuContainer).getVisibility() == View.VISIBLE);

        nature.findViewById(R.id.btnLieu20).performClick();
        // Of the three items only one is kept by the 20 button; the 5 button keeps none, and
        // assertRows with no names waits for an empty list.
        assertRows(list(nature), "Pyramides d'Euseigne");
        nature.findViewById(R.id.btnLieu5).performClick();
        assertRows(list(nature));
    }
}
