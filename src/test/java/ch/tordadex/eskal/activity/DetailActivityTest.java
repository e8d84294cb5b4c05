/*
 * Opens DetailActivity for each object kind with the Class and ID extras a list row would send,
 * waits for the bar to become visible, and checks the texts, picture pages, bookmark star and
 * which bar buttons can be tapped. The helpers read state as the screen exposes it: pages counts
 * the pager adapter, star reads the resource id of the star's drawable, assertBar compares
 * isClickable. Bookmark tests log in and reach the Bookmarks screen through the menu tab, and
 * related-list tests follow bar buttons and links into further list and detail screens.
 */
package ch.tordadex.eskal.activity;

import static ch.tordadex.eskal.activity.ListViewActivityTest.assertRows;
import static ch.tordadex.eskal.activity.ListViewActivityTest.list;
import static ch.tordadex.eskal.activity.ListViewActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import ch.tordadex.eskal.AppTestBase;
import ch.tordadex.eskal.R;
import ch.tordadex.eskal.components.Api;

import java.net.ServerSocket;

import org.junit.Test;

/** Detail screens, bookmarks and the related lists, against the stand-in. */
public class DetailActivityTest extends AppTestBase {

    /** The detail screen as a list row opens it (Class and ID), once its reply is shown. */
    public static DetailActivity detail(String cls, String id) {
        DetailActivity d = start(DetailActivity.class, new Intent().putExtra("Class", cls).putExtra("ID", id));
        // The bar turning visible is the sign used that the reply has been applied; checks made
        // earlier would read the empty layout.
        waitFor(() -> d.findViewById(R.id.bar).getVisibility() == View.VISIBLE);
        return d;
    }

    static int pages(Activity a) {
        // Counts through the adapter because a ViewPager only keeps the pages near the current one
        // as children.
        return ((ViewPager) a.findViewById(R.id.view_pager)).getAdapter().getCount();
    }

    static int star(Activity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.bookmarkButton)).getDrawable()).getCreatedFromResId();
    }

    /** Whether each bar button can be tapped (a Count of "0" dims it). */
    static void assertBar(Activity a, boolean enabled, int... buttons) {
        for (int b : buttons) {
            // The button's resource entry name is the assertion message, so a failure names the
            // button.
            assertEquals(a.getResources().getResourceEntryName(b), enabled, a.findViewById(b).isClickable());
        }
    }

    @Test
    public void placeDetailShowsTextsAddressPicturesStarAndBar() {
        startApp();
        DetailActivity place = detail("Place", "2");
        assertEquals("Lieu", text(place, R.id.title));
        assertEquals("Terrasses de Lavaux", text(place, R.id.objectTitle));
        assertFalse(text(place, R.id.textDescscription).isEmpty());
        assertEquals("Domaine du Daley", text(place, R.id.lieu_txt_nom));
        assertEquals("Route de la Corniche 1 1071 Chexbres Suisse", text(place, R.id.lieu_txt_adresse));
        assertEquals("021 946 15 74", text(place, R.id.lieu_txt_contact_tel));
        assertEquals(3, pages(place));
        assertEquals(R.drawable.icon_favori_off, star(place));
        assertBar(place, true, R.id.btnBarometre, R.id.btnService, R.id.btnAmbassador);

        // Place 1 is expected to report zero counts, so all three of its buttons are dimmed.
        assertBar(detail("Place", "1"), false, R.id.btnBarometre, R.id.btnService, R.id.btnAmbassador);
    }

    @Test
    public void servicePriceShowsOrHidesItsBlock() {
        startApp();
        DetailActivity priced = detail("Service", "11");
        assertEquals("Offre", text(priced, R.id.title));
        assertEquals("45", text(priced, R.id.price));
        assertEquals(View.VISIBLE, priced.findViewById(R.id.priceContainer).getVisibility());
        assertBar(priced, true, R.id.btnBarometre, R.id.btnQualification);

        DetailActivity free = detail("Service", "13");
        // For the free service the whole price block is gone rather than showing an empty price.
        assertEquals(View.GONE, free.findViewById(R.id.priceContainer).getVisibility());
        assertBar(free, false, R.id.btnBarometre, R.id.btnQualification);
    }

    @Test
    public void eventTicketButtonFollowsTheTicketCount() {
        startApp();
        DetailActivity concert = detail("Event", "32");
        assertEquals("Evénement", text(concert, R.id.title));
        assertBar(concert, false, R.id.btnDetail);
        assertBar(concert, true, R.id.btnTicket);
        // Event 33 has all three buttons dimmed, btnTicket included, unlike event 32.
        assertBar(detail("Event", "33"), false, R.id.btnTicket, R.id.btnDetail, R.id.btnBarometre);
    }

    /** The Bookmarks screen as the menu (logged in) opens it, once its reply is shown. */
    static BookmarkActivity bookmarks(MenuActivity menu) {
        list(menu).performItemClick(null, 1, 1); // "Mes favoris"
        BookmarkActivity marks = next(menu, BookmarkActivity.class);
        // A set adapter is the sign used that the bookmarks reply has been handled.
        waitFor(() -> list(marks).getAdapter() != null);
        return marks;
    }

    @Test
    public void starCreatesAndDeletesTheBookmarkListedOnTheBookmarksScreen() {
        logIn("marie.dupont@example.ch", "raclette");
        TabActivity app = startApp();
        ((TabHost) app.findViewById(R.id.tabHost)).setCurrentTab(5);
        MenuActivity menu = (MenuActivity) currentTab(app);

        DetailActivity place = detail("Place", "2");
        place.findViewById(R.id.bookmarkButton).performClick();
        // The star flips at once on tap, checked without waiting for any reply.
        assertEquals(R.drawable.icon_favori_on, star(place));
        BookmarkActivity marks = bookmarks(menu);
        assertRows(list(marks), "Terrasses de Lavaux");
        assertEquals("1071 Chexbres Suisse",
                ((TextView) list(marks).getAdapter().getView(0, null, list(marks)).findViewById(R.id.adresse)).getText());

        list(marks).performItemClick(null, 0, 0);
        DetailActivity again = next(marks, DetailActivity.class);
        waitFor(() -> text(again, R.id.objectTitle).equals("Terrasses de Lavaux"));
        assertEquals(R.drawable.icon_favori_on, star(again));
        again.findViewById(R.id.bookmarkButton).performClick();
        assertEquals(R.drawable.icon_favori_off, star(again));
        assertRows(list(bookmarks(menu)));
    }

    @Test
    public void aFailedBookmarkPutsTheStarBackAndTheNextTapIsSent() throws Exception {
        startApp();
        DetailActivity place = detail("Place", "2");
        // Port 0 gets a free port from the system, and closing the socket when the try ends leaves
        // a port that refuses connections, so the bookmark request fails quickly.
        try (ServerSocket closed = new ServerSocket(0)) {
            Api.BaseUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/"; // no network
        }
        place.findViewById(R.id.bookmarkButton).performClick();
        // The star turns on at once, falls back to off after the failure, and a second tap turns
        // it on again, so the failed request does not block the next one.
        assertEquals(R.drawable.icon_favori_on, star(place));
        waitFor(() -> star(place) == R.drawable.icon_favori_off);
        place.findViewById(R.id.bookmarkButton).performClick();
        assertEquals(R.drawable.icon_favori_on, star(place));
    }

    /** Taps a bar button and checks the related list it opens. */
    static ListViewActivity related(Activity detail, int button, String... rows) {
        detail.findViewById(button).performClick();
        ListViewActivity list = next(detail, ListViewActivity.class);
        assertRows(list(list), rows);
        return list;
    }

    @Test
    public void relatedListsShowWhatTheObjectRelatesAndTheCompanyLinkOpensIt() {
        startApp();
        DetailActivity company = detail("Company", "21");
        assertEquals("Partenaire", text(company, R.id.title));
        assertBar(company, true, R.id.btnBarometre, R.id.btnService, R.id.btnLocalisation, R.id.btnReferencing);
        related(company, R.id.btnService, "Produits du terroir", "Visites guidées");
        related(company, R.id.btnLocalisation, "Points de vente", "Caves");
        ListViewActivity refs = related(company, R.id.btnReferencing, "Labels", "Guides");
        list(refs).performItemClick(null, 0, 0);
        // A referencing row opens one more list, the labels, before any detail.
        ListViewActivity labels = next(refs, ListViewActivity.class);
        assertRows(list(labels), "Label Vaud+");

        // A linked kind comes with Name, Description and Pictures in the extras.
        list(labels).performItemClick(null, 0, 0);
        DetailActivity label = next(labels, DetailActivity.class);
        assertEquals("Référence", text(label, R.id.title));
        assertEquals("Label Vaud+", text(label, R.id.objectTitle));
        assertFalse(text(label, R.id.textDescscription).isEmpty());
        assertEquals(1, pages(label));
        // A referenced item cannot be bookmarked; its star is INVISIBLE, not GONE, so it keeps its
        // place in the layout.
        assertEquals(View.INVISIBLE, label.findViewById(R.id.bookmarkButton).getVisibility());

        related(detail("Service", "11"), R.id.btnQualification, "Appellations", "Concours");
        related(detail("Event", "31"), R.id.btnDetail, "Culture");
        DetailActivity place = detail("Place", "2");
        related(place, R.id.btnAmbassador, "Producteurs", "Restaurants");
        // Tapping the place's owner name opens that company's detail, which loads its own reply,
        // so the test waits for its title.
        place.findViewById(R.id.lieu_txt_nom).performClick();
        DetailActivity owner = next(place, DetailActivity.class);
        waitFor(() -> text(owner, R.id.objectTitle).equals("Domaine du Daley"));
        assertEquals("Partenaire", text(owner, R.id.title));
    }
}
