/*
 * Tests the service shop and the event ticket screen, each reached by pressing a DetailActivity
 * button as the lists open it, plus helpers the order tests share. api sends a GET through the
 * app's Api and blocks until the body arrives, cart reads one kind of cart line from it, and click
 * presses the first visible view showing a text. Ticket choices lead to lines added to the cart,
 * an immediate checkout for a free registration into an empty cart, or a server refusal shown as a
 * toast.
 */
package ch.tordadex.eskal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import ch.tordadex.eskal.AppTestBase;
import ch.tordadex.eskal.R;
import ch.tordadex.eskal.components.Api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The shop and event tickets, from the detail screen's Acheter / Billets buttons; helpers shared with the other order tests. */
public class ShopTest extends AppTestBase {
    /**
     * The account e-mail the order tests log in with.
     */
    static final String MARIE = "marie.dupont@example.ch";

    /** The body of a GET sent through the app's own Api (shared client, same session). */
    static String api(String path) {
        // A one-element array lets the callback store the body; the status code is ignored, so an
        // error body is returned like any other.
        String[] body = {null};
        new Api(path, "GET", "", (code, b) -> body[0] = b).execute();
        waitFor(() -> body[0] != null);
        return body[0];
    }

    static JSONArray cart(String kind) throws Exception {
        return new JSONObject(api("order/cart")).getJSONArray(kind);
    }

    /** Clicks the visible view showing this text, as a user would. */
    static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches contained text case-insensitively and skips views that are
        // not visible; the first match is clicked, and no match throws IndexOutOfBoundsException.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Opens the detail as the lists do, presses its shop button and returns the intent it sends. */
    static Intent shopIntent(String cls, String id) {
        DetailActivity detail = start(DetailActivity.class, new Intent().putExtra("Class", cls).putExtra("ID", id));
        // The title is filled by the detail reply, so the buttons are pressed only after it
        // appears.
        waitFor(() -> text(detail, R.id.objectTitle).length() > 0);
        if (cls.equals("Event")) {
            detail.findViewById(R.id.btnTicket).performClick();
        } else {
            click(detail, "Acheter");
        }
        return shadowOf(detail).getNextStartedActivity();
    }

    @Test
    public void shopSendsLoggedOutUsersAway() {
        startApp();
        ShopActivity shop = start(ShopActivity.class, shopIntent("Service", "11"));
        assertEquals("Connectez-vous pour commander.", ShadowToast.getTextOfLatestToast());
        assertTrue(shop.isFinishing());
    }

    @Test
    public void shopAddsTheChosenQuantityToTheCart() throws Exception {
        logIn(MARIE, "raclette");
        ShopActivity shop = start(ShopActivity.class, shopIntent("Service", "11"));
        assertEquals("Coffret Chasselas de Lavaux", text(shop, R.id.title));
        assertEquals("45", text(shop, R.id.total));
        // The quantity spinner offers 10 choices; selection 2 is quantity 3, so the total becomes
        // 3 × 45 = 135.
        assertEquals(10, ((Spinner) shop.findViewById(R.id.quantity)).getCount());
        ((Spinner) shop.findViewById(R.id.quantity)).setSelection(2);
        waitFor(() -> text(shop, R.id.total).equals("135"));
        click(shop, "Ajouter au panier");
        assertTrue(shop.isFinishing());
        JSONObject line = cart("Service").getJSONObject(0);
        assertEquals(11, line.getInt("ID"));
        assertEquals(3, line.getInt("Quantity"));
    }

    static Spinner ticket(ShopEventActivity shop, int row) {
        return (Spinner) ((ListView) shop.findViewById(R.id.ticketList)).getChildAt(row).findViewById(R.id.quantity);
    }

    @Test
    public void ticketsShowTheTotalAndAddEachCountedTicket() throws Exception {
        logIn(MARIE, "raclette");
        ShopEventActivity shop = start(ShopEventActivity.class, shopIntent("Event", "31"));
        waitFor(() -> ((ListView) shop.findViewById(R.id.ticketList)).getChildCount() == 2);
        ListView list = (ListView) shop.findViewById(R.id.ticketList);
        assertEquals("Gratuit", ((TextView) list.getChildAt(0).findViewById(R.id.price)).getText().toString());
        assertEquals("15 CHF", ((TextView) list.getChildAt(1).findViewById(R.id.price)).getText().toString());
        // The paid ticket row offers 11 choices, and position n is a count of n starting at 0.
        assertEquals(11, ticket(shop, 1).getCount());
        ticket(shop, 0).setSelection(2);
        // Two free tickets alone give a 0 CHF total and the button reads S'inscrire.
        waitFor(() -> text(shop, R.id.addToCart).equals("S'inscrire"));
        assertEquals("0 CHF", text(shop, R.id.total));
        ticket(shop, 1).setSelection(3);
        // Three paid tickets at 15 CHF make 45 CHF, and the button goes back to Ajouter au panier.
        waitFor(() -> text(shop, R.id.total).equals("45 CHF"));
        assertEquals("Ajouter au panier", text(shop, R.id.addToCart));
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged(); // rows rebuilt, as when scrolled back
        settle();
        // Both selections and the total must survive the row rebuild.
        assertEquals(3, ticket(shop, 1).getSelectedItemPosition());
        assertEquals(2, ticket(shop, 0).getSelectedItemPosition());
        assertEquals("45 CHF", text(shop, R.id.total));
        shop.findViewById(R.id.addToCart).performClick();
        assertTrue(shop.isFinishing());
        // Both ticket lines reach the cart in row order with counts 2 and 3, and no order is
        // placed.
        waitFor(() -> cart("Ticket").length() == 2);
        assertEquals(2, cart("Ticket").getJSONObject(0).getInt("Quantity"));
        assertEquals(3, cart("Ticket").getJSONObject(1).getInt("Quantity"));
        assertTrue(server.orders().isEmpty());
    }

    @Test
    public void aFreeRegistrationIntoAnEmptyCartIsCheckedOut() throws Exception {
        logIn(MARIE, "raclette");
        ShopEventActivity shop = start(ShopEventActivity.class, shopIntent("Event", "31"));
        waitFor(() -> ticket(shop, 0) != null);
        ticket(shop, 0).setSelection(1);
        waitFor(() -> text(shop, R.id.addToCart).equals("S'inscrire"));
        click(shop, "S'inscrire");
        // One free ticket into an empty cart is checked out at once: one order holding ticket 1,
        // and an empty cart afterwards.
        waitFor(() -> "Merci pour votre inscription".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.orders().size());
        assertEquals(1, server.orders().get(0).getJSONArray("Ticket").getJSONObject(0).getInt("ID"));
        assertEquals(0, cart("Ticket").length());
    }

    @Test
    public void aRefusedCheckoutThanksNobody() throws Exception {
        logIn(MARIE, "raclette");
        ShopEventActivity shop = start(ShopEventActivity.class, shopIntent("Event", "31"));
        click(shop, "Ajouter au panier"); // no ticket chosen, empty cart: the server refuses the checkout
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The refusal shows as a toast carrying the HTTP status, and no order is recorded.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error HTTP400"));
        assertTrue(server.orders().isEmpty());
    }

    @Test
    public void aFreeTicketJoinsANonEmptyCartWithoutCheckout() throws Exception {
        logIn(MARIE, "raclette");
        api("order/add/11/1");
        ShopEventActivity shop = start(ShopEventActivity.class, shopIntent("Event", "31"));
        waitFor(() -> ticket(shop, 0) != null);
        ticket(shop, 0).setSelection(1);
        // With a service line already in the cart, the free ticket leaves the button on Ajouter au
        // panier.
        settle();
        assertEquals("Ajouter au panier", text(shop, R.id.addToCart));
        click(shop, "Ajouter au panier");
        waitFor(() -> cart("Ticket").length() == 1);
        settle();
        // The ticket joins the cart, the service line stays and no order is placed.
        assertEquals(1, cart("Service").length());
        assertTrue(server.orders().isEmpty());
    }
}
