/*
 * Event page where users pick ticket counts and either add them to the cart or, for free tickets
 * into an empty cart, register directly. onCreate checks the login, reads the event JSON from the
 * Object extra and builds a TicketArrayAdapter over its Tickets array. updateTotal shows the
 * adapter's price and, for a free selection, asks the server whether the cart is empty to label
 * the button as registration or cart addition. addToCart first reads the cart, sends one addEvent
 * request per chosen ticket, and if the cart was empty and the chosen tickets cost nothing, posts
 * a checkout straight away.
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
import ch.tordadex.eskal.components.HttpCallback;
import ch.tordadex.eskal.components.TicketArrayAdapter;
import ch.tordadex.eskal.components.User;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopEventActivity extends Activity
{
    private JSONObject _object;
    private TicketArrayAdapter _adapter;
    private Integer _number = 1;
    private DecimalFormat df = new DecimalFormat("#.##");
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_event);
        
        User user = new User(this);
        if (!user.isLogged()) {
            Toast toast = Toast.makeText(getApplicationContext(), "Connectez-vous pour commander.", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            finish();
        }
        
        try
        {
            Intent intent = getIntent();
            _object = new JSONObject(intent.getStringExtra("Object"));
            
            TextView title = (TextView) findViewById(R.id.title);
            title.setText(_object.getString("Name"));
            
            ListView listView = (ListView) findViewById(R.id.ticketList);
            
            
            final JSONArray data = _object.getJSONArray("Tickets");
            
            JSONObject[] list = new JSONObject[data.length()];
            
            for (int i=0; i<data.length(); i++) {
                list[i] = data.getJSONObject(i);
            }
            
            // The activity itself is handed to the adapter along with the ticket objects.
            _adapter = new TicketArrayAdapter(getApplicationContext(), list, this);
            listView.setAdapter(_adapter);
            
            // Runs only when the event JSON parsed; a parse error leaves _adapter null.
            updateTotal();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    
    public void addToCart(View view) {
        // Ticket objects as held by the adapter; a chosen count is read from each one's Number
        // key.
        final JSONObject[] items = _adapter.getValues();
        
        Api requestCart = new Api("order/cart", "GET", "", new HttpCallback() {
            @Override
            public void execute(Integer httpCode, String body) {
                try
                {
                    switch(httpCode)
                    {
                        case 200:
                            JSONObject cart = new JSONObject(body);
                            final JSONArray services = cart.getJSONArray("Service");
                            final JSONArray ticket = cart.getJSONArray("Ticket");
                            
                            // Emptiness is taken from the cart as it was before this page's
                            // tickets are added, so the later checkout decision does not see them.
                            Boolean empty = true;
                            if (services.length() > 0) {
                                empty = false;
                            }
                            if (ticket.length() > 0) {
                                empty = false;
                            }
                            
                            for (final JSONObject item : items)
                            {
                                // Only tickets with a positive Number are sent; tickets left at 0
                                // or never set are skipped.
                                if (item.has("Number") && item.getInt("Number") > 0) {
                                    // ID and count go in the path, e.g. ticket 7 with 2 places
                                    // gives order/addEvent/7/2; the answers are ignored.
                                    Api request = new Api("order/addEvent/"+item.getInt("ID")+"/"+item.getInt("Number"), "GET", "", new HttpCallback() {
                                        @Override
                                        public void execute(Integer httpCode, String body)
                                        {
                                            
                                        }
                                    });
                                    request.execute();
                                }
                            }
                            double total = 0;
                            
                            // The price is summed only for an empty cart, since the sum is only
                            // used for the free-registration check; otherwise total stays 0 and
                            // empty stays false.
                            if (empty)
                            {
                                for (final JSONObject item : items)
                                {
                                    // A missing Number counts as 0, and a missing Price too: the
                                    // ticket is shown as free.
                                    total += (item.optInt("Number") * item.optDouble("Price", 0));
                                }
                            }
                            
                            // A free registration into an empty cart is checked out right away
                            if (empty && total == 0) {
                                // Example: two places at Price 0 give total 0, so the checkout is
                                // posted and a thank-you toast follows on 200.
                                Api request = new Api("order/checkout", "POST", "", new HttpCallback() {
                                    @Override
                                    public void execute(Integer httpCode, String body)
                                    {
                                        switch (httpCode)
                                        {
                                            case 200:
                                                Toast.makeText(getApplicationContext(), "Merci pour votre inscription", Toast.LENGTH_LONG).show();
                                                break;
                                            default:
                                                Toast.makeText(getApplicationContext(), "Error HTTP" + httpCode + " : " + body, Toast.LENGTH_SHORT).show();
                                                break;
                                        }
                                    }
                                });
                                request.execute();
                            }
                            
                            break;
                        default:
                            Toast.makeText(getApplicationContext(), "Error HTTP" + httpCode + " : " + body, Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
        requestCart.execute();
        
        // close(view) is called directly after requestCart.execute() returns, not from its
        // callback.
        close(view);
    }
    public void updateTotal()
    {
        // The adapter computes the price of the current selection.
        Double total = _adapter.getPrice();
        
        TextView textTotal = (TextView) findViewById(R.id.total);
        final TextView addToCartButton = (TextView) findViewById(R.id.addToCart);
        
        // A NaN price is shown as "0 CHF"; any other value is shown with at most two decimals and
        // the button reads "Ajouter au panier".
        if (Double.isNaN(total) || total.equals(0)) {
            textTotal.setText(df.format(0) + " CHF");
        } else {
            textTotal.setText(df.format(total) + " CHF");
            
            addToCartButton.setText("Ajouter au panier");
        }
        // For a free selection of at least one ticket the label depends on the cart: an empty cart
        // means addToCart will check out at once, so the button offers registration. Example: 1
        // free ticket selected and an empty cart gives "S'inscrire".
        if (_adapter.getSelectedCount() > 0 && total == 0) {
            Api requestCart = new Api("order/cart", "GET", "", new HttpCallback() {
                @Override
                public void execute(Integer httpCode, String body) {
                    try
                    {
                        switch(httpCode)
                        {
                            case 200:
                                JSONObject cart = new JSONObject(body);
                                final JSONArray services = cart.getJSONArray("Service");
                                final JSONArray ticket = cart.getJSONArray("Ticket");
                                
                                Boolean empty = true;
                                if (services.length() > 0) {
                                    empty = false;
                                }
                                if (ticket.length() > 0) {
                                    empty = false;
                                }
                                
                                // The button is captured as final so this callback can relabel it;
                                // answers other than 200 keep the current label.
                                if (empty) {
                                    addToCartButton.setText("S'inscrire");
                                } else {
                                    addToCartButton.setText("Ajouter au panier");
                                }
                                
                                break;
                                
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            requestCart.execute();
        }
    }
    
    public void close(View view) {
        finish();
    }
}
