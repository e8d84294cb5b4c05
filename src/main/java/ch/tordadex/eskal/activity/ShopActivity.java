/*
 * Product page for ordering a single item in a chosen quantity. onCreate sends users who are not
 * logged in away with a message, reads the product JSON from the intent's Object extra, fills the
 * title and a quantity spinner of 1 to 10, and shows price times quantity. addToCart sends the
 * product ID and quantity to the server and closes the screen.
 */
package ch.tordadex.eskal.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ch.tordadex.eskal.R;
import ch.tordadex.eskal.components.Api;
import ch.tordadex.eskal.components.HttpCallback;
import ch.tordadex.eskal.components.User;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopActivity extends Activity
{
    /**
     * Product JSON from the intent; updateTotal and addToCart read its Price and ID.
     */
    private JSONObject _object;
    /**
     * Chosen quantity, 1 until the spinner reports a selection.
     */
    private Integer _number = 1;
    private DecimalFormat df = new DecimalFormat("#.##");
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        User user = new User(this);
        // Ordering needs a logged-in user; otherwise a centered toast explains it and the activity
        // finishes.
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
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        Spinner dropdown = (Spinner)findViewById(R.id.quantity);
        // Quantities are fixed at 1 to 10, and position p holds the text of p + 1, parsed back
        // into _number on selection.
        String[] items = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_item, items);
        dropdown.setAdapter(adapter);
        dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String text = dropdown.getSelectedItem().toString();
                _number = Integer.parseInt(text);
                updateTotal();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        
        updateTotal();
    }
    
    public void addToCart(View view) {
        try
        {
            String id = _object.getString("ID");
            // Product ID and quantity go in the GET path, e.g. ID 42 with quantity 3 gives
            // order/add/42/3; a 200 finishes the screen, anything else shows the status and body.
            Api request = new Api("order/add/"+id+"/"+_number, "GET", "", new HttpCallback() {
                @Override
                public void execute(Integer httpCode, String body)
                {
                    switch(httpCode)
                    {
                        case 200:
                            finish();
                            break;
                        default:
                            Toast.makeText(getApplicationContext(), "Error HTTP" + httpCode + " : " + body, Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            });
            request.execute();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        // close(view) is called directly after request.execute() returns, not from the callback.
        close(view);
    }
    public void updateTotal()
    {
        try
        {
            Double price = _object.getDouble("Price");
            
            TextView textTotal = (TextView) findViewById(R.id.total);
            
            // Example: price 4.5 with quantity 3 gives 13.5, shown as "13.5"; "#.##" keeps at most
            // two decimals and drops trailing zeros.
            Double total = price * _number;
            textTotal.setText(df.format(total));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    
    public void close(View view) {
        finish();
    }
}
