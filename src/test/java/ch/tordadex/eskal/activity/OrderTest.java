/*
 * Tests the cart screen, reached as the third menu row, and the checkout screen it starts. Cart
 * contents are set on the server through ShopTest.api, which shares the app's session, and read
 * back with ShopTest.cart; orders that checkout submits are read from server.orders(). checkout()
 * builds the shared start point, a logged-in cart with one service line, and waits for the cart's
 * Company data before pressing Commander, so the checkout intent carries the addresses.
 */
package ch.tordadex.eskal.activity;

import static ch.tordadex.eskal.activity.MenuLoginAccountTest.openMenu;
import static ch.tordadex.eskal.activity.MenuLoginAccountTest.tap;
import static ch.tordadex.eskal.activity.ShopTest.MARIE;
import static ch.tordadex.eskal.activity.ShopTest.api;
import static ch.tordadex.eskal.activity.ShopTest.cart;
import static ch.tordadex.eskal.activity.ShopTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import ch.tordadex.eskal.AppTestBase;
import ch.tordadex.eskal.R;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The cart opened from the menu, and checkout opened from the cart. */
public class OrderTest extends AppTestBase {

    static String row(ListView list, int row) {
        View view = list.getChildAt(row);
        return ((TextView) view.findViewById(R.id.name)).getText() + " | "
                + ((TextView) view.findViewById(R.id.quantity)).getText() + " | "
                + ((TextView) view.findViewById(R.id.price)).getText();
    }

    /** Drags a row sideways across most of the list, as a finger would. */
    static void swipe(ListView list, int row) {
        View view = list.getChildAt(row);
        // The gesture runs along the middle of the row: down at x 5, eight moves from 30 to 240 in
        // 30 px steps, up at 240 after 300 ms.
        float y = view.getTop() + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        for (int x = 30; x <= 240; x += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 240, y, 0));
        // Idling 500 ms of looper time lets the swipe animation and the removal request run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void cartListsLinesSwipesOneAwayAndOpensCheckout() throws Exception {
        TabActivity app = logIn(MARIE, "raclette");
        api("order/addEvent/2/3");
        api("order/add/11/2");
        api("order/add/13/1");
        OrderCartActivity cart = start(OrderCartActivity.class, tap(openMenu(app), 2));
        ListView list = (ListView) cart.findViewById(R.id.cartList);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("Coffret Chasselas de Lavaux | Quantité : 2 | 90 CHF", row(list, 0));
        assertEquals("Visite des caves du Daley | Quantité : 1 | Gratuit", row(list, 1));
        assertEquals("Caves ouvertes vaudoises – Verre de dégustation | Quantité : 3 | 45 CHF", row(list, 2));
        // The total sums the line prices: 90 + 0 + 45 = 135.
        assertEquals("CHF 135", text(cart, R.id.total));

        swipe(list, 0);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Visite des caves du Daley | Quantité : 1 | Gratuit", row(list, 0));
        // Swiping the first line away leaves 135 − 90 = 45, and the server cart keeps one service
        // line.
        assertEquals("CHF 45", text(cart, R.id.total));
        assertEquals(1, cart("Service").length());

        click(cart, "Commander");
        Intent purchase = shadowOf(cart).getNextStartedActivity();
        assertEquals(OrderPurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        // The checkout intent carries the company as JSON, here with two shipping addresses.
        assertEquals(2, new JSONObject(purchase.getStringExtra("Company")).getJSONArray("ShippingAddresses").length());
    }

    @Test
    public void anEmptyCartToastsAndCloses() {
        OrderCartActivity cart = start(OrderCartActivity.class, tap(openMenu(logIn(MARIE, "raclette")), 2));
        waitFor(cart::isFinishing);
        assertEquals("Vous n'avez pas de commande en cours.", ShadowToast.getTextOfLatestToast());
    }

    /** Logged in with 2 × Raclette (57 CHF) in the cart: the checkout screen as the cart opens it. */
    OrderPurchaseActivity checkout() {
        logIn(MARIE, "raclette");
        api("order/add/12/2");
        OrderCartActivity cart = start(OrderCartActivity.class, new Intent());
        // Pressing Commander before Company is set starts checkout without company data, as the
        // next test shows.
        waitFor(() -> cart.Company != null);
        click(cart, "Commander");
        return start(OrderPurchaseActivity.class, shadowOf(cart).getNextStartedActivity());
    }

    @Test
    public void commanderBeforeTheCartAnswersStillOpensCheckout() {
        logIn(MARIE, "raclette");
        api("order/add/12/2");
        CountDownLatch hold = holdRequests();
        OrderCartActivity cart = start(OrderCartActivity.class, new Intent());
        click(cart, "Commander");
        hold.countDown();
        OrderPurchaseActivity buy = start(OrderPurchaseActivity.class, shadowOf(cart).getNextStartedActivity());
        // Commander was pressed while requests were held, so checkout opens with no company data
        // and an empty takeaway spinner.
        assertEquals(0, ((Spinner) buy.findViewById(R.id.takeawayList)).getCount());
    }

    @Test
    public void takeawayByBillNeedsTheTermsThenRecordsTheOrder() throws Exception {
        OrderPurchaseActivity buy = checkout();
        Spinner takeaway = (Spinner) buy.findViewById(R.id.takeawayList);
        assertEquals(View.VISIBLE, takeaway.getVisibility());
        assertEquals(View.GONE, buy.findViewById(R.id.deliveryOptions).getVisibility());
        assertEquals("1950 Sion", takeaway.getAdapter().getItem(1));
        takeaway.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();

        click(buy, "Payer sur facture");
        assertEquals("Vous devez d'abord accepter les conditions générales de vente !", ShadowToast.getTextOfLatestToast());
        // settle gives pending work time to run, so the checks show the refusal left the screen
        // open and the cart line in place.
        settle();
        assertFalse(buy.isFinishing());
        assertEquals(1, cart("Service").length());

        buy.findViewById(R.id.checkboxCondition).performClick();
        click(buy, "Payer sur facture");
        waitFor(buy::isFinishing);
        // The first recorded order has bill payment, takeaway delivery to the selected address and
        // the 57 CHF total, and the server cart is then empty.
        JSONObject order = server.orders().get(0);
        assertEquals("bill", order.getString("Payment"));
        assertEquals("takeaway", order.getJSONObject("Delivery").getString("Type"));
        assertEquals("Sion", order.getJSONObject("Delivery").getJSONObject("Address").getString("City"));
        assertEquals(57.0, order.getDouble("Total"), 0.001);
        assertEquals(0, cart("Service").length());
    }

    @Test
    public void deliveryToAnotherAddressPaidOnlineOpensThePaymentPage() throws Exception {
        OrderPurchaseActivity buy = checkout();
        // Choosing delivery hides the takeaway list, shows the delivery options and defaults to
        // the home address.
        buy.findViewById(R.id.checkboxDelivery).performClick();
        assertEquals(View.GONE, buy.findViewById(R.id.takeawayList).getVisibility());
        assertEquals(View.VISIBLE, buy.findViewById(R.id.deliveryOptions).getVisibility());
        assertFalse(((CheckBox) buy.findViewById(R.id.checkboxTakeaway)).isChecked());
        assertTrue(((CheckBox) buy.findViewById(R.id.checkboxDeliveryHome)).isChecked());
        assertEquals(View.GONE, buy.findViewById(R.id.otherAddress).getVisibility());
        // The other-address box unticks the home one and shows the address form filled in below.
        buy.findViewById(R.id.checkboxDeliveryOther).performClick();
        assertFalse(((CheckBox) buy.findViewById(R.id.checkboxDeliveryHome)).isChecked());
        assertEquals(View.VISIBLE, buy.findViewById(R.id.otherAddress).getVisibility());
        ((EditText) buy.findViewById(R.id.formUserName)).setText("Favre");
        ((EditText) buy.findViewById(R.id.formUserAdresse)).setText("Rue du Rhône 5");
        ((EditText) buy.findViewById(R.id.formUserZip)).setText("1950");
        ((EditText) buy.findViewById(R.id.formUserCity)).setText("Sion");

        buy.findViewById(R.id.checkboxCondition).performClick();
        click(buy, "Payer en ligne");
        // A one-element array lets the lambda keep the intent it popped; the payment page starts
        // only after the server answers.
        Intent[] page = {null};
        waitFor(() -> (page[0] = shadowOf(buy).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, page[0].getAction());
        assertEquals("https://www.shop.example/index.php?r=order/saferpay&id=1001", page[0].getDataString());
        JSONObject order = server.orders().get(0);
        assertEquals("online", order.getString("Payment"));
        assertEquals("other", order.getJSONObject("Delivery").getString("Type"));
        assertEquals("Rue du Rhône 5", order.getJSONObject("Delivery").getJSONObject("Address").getString("Address"));
        assertEquals(0, cart("Service").length());
    }
}
