/*
 * Shows the user's open order, lets them swipe items away, and hands over to checkout. loadList
 * fetches the cart, merges its Service and Ticket arrays into one list for the adapter, fills the
 * running total and wires the swipe listener. Each swipe sends a removal request per item, and
 * that request's callback drops the item and recomputes the total. The cart's Company string is
 * kept in a field so purchase() can pass it to OrderPurchaseActivity, which reads the shipping
 * addresses from it.
 */
package ch.tordadex.eskal.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ch.tordadex.eskal.R;
import ch.tordadex.eskal.components.Api;
import ch.tordadex.eskal.components.CartArrayAdapter;
import ch.tordadex.eskal.components.HttpCallback;
import ch.tordadex.eskal.components.SwipeDismissListViewTouchListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderCartActivity extends Activity
{
    /**
     * Raw JSON text of the cart's Company entry, set when the cart answers with 200; stays null
     * until then and is passed unchanged to the purchase screen.
     */
    public String Company;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_cart);
        
        loadList();
    }
    
    public void loadList()
    {
        Api request = new Api("order/cart", "GET", "", new HttpCallback() {
            @Override
            public void execute(Integer httpCode, String body)
            {
                try
                {
                    switch(httpCode)
                    {
                        case 200:
                            JSONObject cart = new JSONObject(body);
                            final JSONArray services = cart.getJSONArray("Service");
                            final JSONArray ticket = cart.getJSONArray("Ticket");
                            
                            // The cart counts as empty only when both arrays are empty; one
                            // service or one ticket is enough to keep the screen open.
                            Boolean empty = true;
                            if (services.length() > 0) {
                                empty = false;
                            }
                            if (ticket.length() > 0) {
                                empty = false;
                            }
                            
                            if (empty) {
                                Toast toast = Toast.makeText(getApplicationContext(), "Vous n'avez pas de commande en cours.", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                finish();
                            }
                            
                            Company = cart.getString("Company");
                            
                            ListView listView = (ListView) findViewById(R.id.cartList);
                            ArrayList<JSONObject> list = new ArrayList<>();
                            
                            for (int i = 0; i < services.length(); i++) {
                                list.add(services.getJSONObject(i));
                            }
                            // Tickets follow the services in the list. With 2 services and 3
                            // tickets, i runs 2 to 4 and reads tickets 0 to 2, so list positions
                            // 0-1 hold services and 2-4 hold tickets.
                            for (int i = services.length(); i < ticket.length()+services.length(); i++) {
                                list.add(ticket.getJSONObject(i - services.length()));
                            }
                            
                            // The total is shown before the adapter is attached, from the same
                            // list.
                            updateTotal(list);
                            
                            final CartArrayAdapter adapter = new CartArrayAdapter(getApplicationContext(), list);
                            listView.setAdapter(adapter);
                            
                            // Touch and scroll listeners are built from one instance so swiping is
                            // paused while the list scrolls; every row may be dismissed.
                            SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
                                listView,
                                new SwipeDismissListViewTouchListener.DismissCallbacks() {
                                    @Override
                                    public boolean canDismiss(int position) {
                                        return true;
                                    }
                                    @Override
                                    public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                                        // Positions are handled in the order given; going from the
                                        // highest down keeps the lower indexes valid while items
                                        // are removed.
                                        for (int position : reverseSortedPositions) {
                                            final JSONObject item = adapter.getItem(position);
                                            Api request = null;
                                            try {
                                                // The removal is sent per item using its ID, and the
                                                // item leaves the adapter and the total is
                                                // recomputed only inside the callback, whatever
                                                // status code the server returns.
                                                request = new Api("order/removeEvent/" + item.getInt("ID"), "GET", "", new HttpCallback() {
                                                    @Override
                                                    public void execute(Integer httpCode, String body)
                                                    {
                                                        adapter.remove(item);
                                                        updateTotal(list);
                                                    }
                                                });
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            request.execute();
                                        }

                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            listView.setOnTouchListener(touchListener);
                        listView.setOnScrollListener(touchListener.makeScrollListener());
                        break;
                        
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
        request.execute();
    }
    
    /**
     * Starts the purchase screen with request code 1, passing the Company JSON that
     * OrderPurchaseActivity parses for its takeaway addresses.
     */
    public void purchase(View view) {
        Intent intent = new Intent(this, OrderPurchaseActivity.class);
        intent.putExtra("Company", Company);
        startActivityForResult(intent, 1);
    }
    
    private void updateTotal(ArrayList<JSONObject> list) {
        double total = 0;
        for (JSONObject item : list) {
            // Sums Price times Quantity per item; 2 at 12.5 plus 1 at 4.0 gives 29 and shows "CHF
            // 29". A missing Quantity counts as 0, while a missing Price gives NaN and turns the
            // whole sum into NaN.
            total += (item.optDouble("Price") * item.optInt("Quantity"));
        }
        TextView textTotal = (TextView) findViewById(R.id.total);
        textTotal.setText("CHF "+new DecimalFormat("#.##").format((total)));
    }
}
