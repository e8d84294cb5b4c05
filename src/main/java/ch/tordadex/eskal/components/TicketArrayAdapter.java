/*
 * Shows each JSON ticket as a row with its name, its price and a quantity spinner from 0 to 10.
 * Picking a quantity writes it back into that ticket's JSON as "Number" and asks the parent
 * activity to update its total. getPrice and getSelectedCount read the same array, so they reflect
 * the quantities chosen in the rows.
 */
package ch.tordadex.eskal.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import ch.tordadex.eskal.R;
import ch.tordadex.eskal.activity.ShopEventActivity;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketArrayAdapter extends ArrayAdapter<JSONObject> {

    private final Context context;

    /**
     * The pattern keeps at most two decimals and drops trailing zeros, so 12.5 shows as "12.5 CHF"
     * and 12.0 shows as "12 CHF".
     */
    private DecimalFormat df = new DecimalFormat("#.##");
    public JSONObject[] getValues() {
        return values;
    }

    /**
     * The spinners change the JSON objects in this array, and getValues hands out this same array,
     * so callers see the chosen "Number" values.
     */
    private final JSONObject[] values;

    //Referrer graph dans le ShopEventActivity pour gérer l'affichage du total
    private ShopEventActivity _parent;

    public TicketArrayAdapter(Context context,
                              JSONObject[] values,
                              ShopEventActivity parent) {

        super(context, R.layout.row_list, values);
        this.context = context;
        this.values = values;
        _parent = parent;
    }

    @Override
    public int getCount(){
        return values.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A row that lacks a field is still shown, with what was set before it.
        View view = null;
        try {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.row_ticket, parent, false);
            // This is kept final so that the spinner listener below writes into this exact ticket
            // object.
            final JSONObject item = values[position];

            final TextView itemName = (TextView) view.findViewById(R.id.name);
            itemName.setText(item.getString("Name"));

            // optDouble with no default gives NaN when "Price" is absent or not numeric, and the
            // row then shows "Gratuit", as it does for 0.
            final Double price = item.optDouble("Price");
            final TextView textPrice = (TextView) view.findViewById(R.id.price);
            if(!Double.isNaN(price) && price != 0.0){
                textPrice.setText(this.df.format(price) + " CHF");
            }else{
                textPrice.setText("Gratuit");
            }

            final Spinner dropdown = (Spinner) view.findViewById(R.id.quantity);
            String[] items = new String[]{"0",
                    "1", "2", "3",
                    "4", "5", "6",
                    "7", "8", "9",
                    "10",};
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.context, R.layout.spinner_item, items);
            dropdown.setAdapter(adapter);
            // A rebuilt row shows the quantity already chosen, so its first selection event keeps it.
            dropdown.setSelection(item.optInt("Number"));

            dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Each spinner label equals its position, so parseInt yields the quantity 0 to
                    // 10.
                    String text = dropdown.getSelectedItem().toString();
                    try {
                        item.put("Number", Integer.parseInt(text));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The total is recomputed only after the new quantity is stored, so getPrice
                    // already sees it.
                    _parent.updateTotal();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            return view;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    public Double getPrice(){
        Double total = 0.0;
        for (JSONObject item : this.values) {
            if(item.has("Number")) {
                // A ticket with no "Price" counts as 0. For example, two tickets at 15.5 and one
                // at 20 give 51.0.
                total += (item.optDouble("Price", 0)*item.optInt("Number"));
            }
        }
        return total;
    }

    public int getSelectedCount(){
        int count = 0;
        for (JSONObject item : this.values) {
            // This counts ticket kinds with a quantity above zero, not tickets, so quantities 3
            // and 0 give 1.
            if(item.has("Number") && item.optInt("Number")>0) {
                count++;
            }
        }
        return count;
    }
}
