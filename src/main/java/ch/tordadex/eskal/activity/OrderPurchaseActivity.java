/*
 * Collects delivery choices and payment mode for the current order, then posts the checkout.
 * onCreate parses the Company JSON from the intent into a spinner of takeaway addresses and wires
 * two pairs of checkboxes that keep each other exclusive: takeaway versus delivery, and home
 * versus other address. The checkout buttons call checkout with the payment mode, which requires
 * the sales conditions box, adds the chosen delivery fields to a POST and sends it. On success an
 * online payment opens the payment page in the browser with the returned order ID, while a bill
 * payment simply closes the screen.
 */
package ch.tordadex.eskal.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import ch.tordadex.eskal.R;
import ch.tordadex.eskal.components.Api;
import ch.tordadex.eskal.components.HttpCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPurchaseActivity extends Activity
{
    /**
     * ID of the selected takeaway address, sent as the Takeaway field at checkout; starts as the
     * first address and follows the spinner selection.
     */
    public String IDTakeaway;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_purchase);
        
        try
        {
            // "Company" is the JSON string passed by OrderCartActivity, null when the cart had not
            // answered yet. Missing or malformed data or an empty address list throws
            // JSONException, caught below, which leaves the spinner unfilled and IDTakeaway null.
            String data = getIntent().getStringExtra("Company");
            final JSONArray ShippingAddresses = new JSONObject(data != null ? data : "{}").getJSONArray("ShippingAddresses");
            // The first address is taken before the spinner exists so IDTakeaway has a value even
            // if the user never touches the spinner.
            IDTakeaway = ShippingAddresses.getJSONObject(0).getString("ID");
            Spinner dropdown = (Spinner) findViewById(R.id.takeawayList);
            
            String[] items = new String[ShippingAddresses.length()];
            for (int i = 0; i < ShippingAddresses.length(); i++) {
                JSONObject address = ShippingAddresses.getJSONObject(i);
                // Each spinner label is "Zip City", in the same order as ShippingAddresses so a
                // spinner position maps to the same array index.
                items[i] = address.getString("Zip")+" "+address.getString("City");
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_item, items);
            dropdown.setAdapter(adapter);
            dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
                {
                    try {
                        // The spinner position indexes ShippingAddresses directly, which the
                        // matching label order guarantees.
                        IDTakeaway = ShippingAddresses.getJSONObject(position).getString("ID");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        CheckBox checkboxTakeaway = (CheckBox) findViewById(R.id.checkboxTakeaway);
        // Checking one box of a pair unchecks the other, whose own listener then runs with false
        // and sets this box checked again; since this box is already checked, setChecked causes no
        // further callback and the pair settles. Example: checking Takeaway hides the delivery
        // options, unchecks Delivery, and shows the address spinner, so exactly one of the two
        // stays checked.
        checkboxTakeaway.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                LinearLayout deliveryOptions = (LinearLayout) findViewById(R.id.deliveryOptions);
                CheckBox checkboxDelivery = (CheckBox) findViewById(R.id.checkboxDelivery);
                Spinner takeawayList = (Spinner) findViewById(R.id.takeawayList);
                if (isChecked) {
                    deliveryOptions.setVisibility(View.GONE);
                    checkboxDelivery.setChecked(false);
                    takeawayList.setVisibility(View.VISIBLE);
                } else {
                    deliveryOptions.setVisibility(View.VISIBLE);
                    checkboxDelivery.setChecked(true);
                    takeawayList.setVisibility(View.GONE);
                }
            }
        });
        
        // Mirror of the takeaway listener: delivery shows its options and hides the spinner, and
        // unchecking it switches back to takeaway.
        CheckBox checkboxDelivery = (CheckBox) findViewById(R.id.checkboxDelivery);
        checkboxDelivery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                LinearLayout deliveryOptions = (LinearLayout) findViewById(R.id.deliveryOptions);
                CheckBox checkboxTakeaway = (CheckBox) findViewById(R.id.checkboxTakeaway);
                Spinner takeawayList = (Spinner) findViewById(R.id.takeawayList);
                if (isChecked) {
                    deliveryOptions.setVisibility(View.VISIBLE);
                    checkboxTakeaway.setChecked(false);
                    takeawayList.setVisibility(View.GONE);
                } else {
                    deliveryOptions.setVisibility(View.GONE);
                    checkboxTakeaway.setChecked(true);
                    takeawayList.setVisibility(View.VISIBLE);
                }
            }
        });
        
        CheckBox checkboxDeliveryOther = (CheckBox) findViewById(R.id.checkboxDeliveryOther);
        // Same exclusive pairing for the delivery target: checking Other reveals the address form
        // and unchecks Home, unchecking it does the reverse.
        checkboxDeliveryOther.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                LinearLayout otherAddress = (LinearLayout) findViewById(R.id.otherAddress);
                CheckBox checkboxDeliveryHome = (CheckBox) findViewById(R.id.checkboxDeliveryHome);
                if (isChecked) {
                    otherAddress.setVisibility(View.VISIBLE);
                    checkboxDeliveryHome.setChecked(false);
                } else {
                    otherAddress.setVisibility(View.GONE);
                    checkboxDeliveryHome.setChecked(true);
                }
            }
        });
        
        CheckBox checkboxDeliveryHome = (CheckBox) findViewById(R.id.checkboxDeliveryHome);
        checkboxDeliveryHome.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                LinearLayout otherAddress = (LinearLayout) findViewById(R.id.otherAddress);
                CheckBox checkboxDeliveryOther = (CheckBox) findViewById(R.id.checkboxDeliveryOther);
                if (isChecked) {
                    otherAddress.setVisibility(View.GONE);
                    checkboxDeliveryOther.setChecked(false);
                } else {
                    otherAddress.setVisibility(View.VISIBLE);
                    checkboxDeliveryOther.setChecked(true);
                }
            }
        });
    }
    
    public void checkoutBill(View view)
    {
        checkout(false);
    }
    public void checkoutCredit(View view)
    {
        checkout(true);
    }
    /**
     * Nothing is sent unless the conditions box is checked; then a POST to order/checkout is
     * built, filled with fields, and executed. online is final so the callback can choose between
     * the browser and finish().
     */
    public void checkout(final Boolean online)
    {
        final CheckBox checkboxCondition = (CheckBox) findViewById(R.id.checkboxCondition);
        final CheckBox checkboxDeliveryOther = (CheckBox) findViewById(R.id.checkboxDeliveryOther);
        final CheckBox checkboxTakeaway = (CheckBox) findViewById(R.id.checkboxTakeaway);
        
        if (!checkboxCondition.isChecked())
        {
            Toast toast = Toast.makeText(getApplicationContext(), "Vous devez d'abord accepter les conditions générales de vente !", Toast.LENGTH_LONG);
            toast.show();
        }
        else
        {
            Api request = new Api("order/checkout", "POST", "", new HttpCallback() {
                @Override
                public void execute(Integer httpCode, String body)
                {
                    // Only a 200 answer is handled; any other status leaves the screen as it is
                    // with no message.
                    switch (httpCode)
                    {
                        case 200:
                            try
                            {
                                JSONObject data = new JSONObject(body);
                                
                                if (online) {
                                    String id = data.getString("ID");
                                    // The order ID from the answer is URL-encoded into the payment
                                    // page address opened with ACTION_VIEW.
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.shop.example/index.php?r=order/saferpay&id="+Uri.encode(id)));
                                    startActivity(browserIntent);
                                } else {
                                    finish();
                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            });
            
            // Bill payment sends no payment field at all; only online payment adds payment=online.
            if (online) {
                request.addPost("payment", "online");
            }
            
            // Takeaway sends just the selected address ID; home delivery sends no address fields;
            // only the other-address choice sends the form below.
            if (checkboxTakeaway.isChecked()) {
                request.addPost("Takeaway", IDTakeaway);
            } else if (checkboxDeliveryOther.isChecked())
            {
                // Form values are sent as typed, including empty strings, under OtherDelivery[...]
                // keys.
                EditText formUserName = (EditText) findViewById(R.id.formUserName);
                EditText formUserFirstname = (EditText) findViewById(R.id.formUserFirstname);
                EditText formUserAdresse = (EditText) findViewById(R.id.formUserAdresse);
                EditText formUserZip = (EditText) findViewById(R.id.formUserZip);
                EditText formUserCity = (EditText) findViewById(R.id.formUserCity);
                EditText formUserPhone = (EditText) findViewById(R.id.formUserPhone);
                request.addPost("OtherDelivery[Name]", formUserName.getText().toString());
                request.addPost("OtherDelivery[Firstname]", formUserFirstname.getText().toString());
                request.addPost("OtherDelivery[Address]", formUserAdresse.getText().toString());
                request.addPost("OtherDelivery[Zip]", formUserZip.getText().toString());
                request.addPost("OtherDelivery[City]", formUserCity.getText().toString());
                request.addPost("OtherDelivery[Phone]", formUserPhone.getText().toString());
            }
            
            request.execute();
        }
    }
    
    public void close(View view)
    {
        finish();
    }
}
