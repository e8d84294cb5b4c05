/*
 * Adapts a list of cart items, held as JSON objects, to rows that show the name, the quantity and
 * a line total in CHF, or "Gratuit" when the item's price is missing or zero.
 */
package ch.tordadex.eskal.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.tordadex.eskal.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CartArrayAdapter extends ArrayAdapter<JSONObject> {
    private final Context context;
    /**
     * Kept as passed in, not copied, so getCount reads the caller's list at its current size.
     */
    private final ArrayList<JSONObject> values;
    /**
     * At most two decimals and no trailing zeros: 12.75 prints "12.75", 12.5 prints "12.5" and
     * 12.0 prints "12".
     */
    private DecimalFormat df = new DecimalFormat("#.##");


    public CartArrayAdapter(Context context, ArrayList<JSONObject> values) {
        super(context, R.layout.row_list, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row that lacks a field is still shown, with what was set before it.
        View rowView = null;
        try{
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_cart, parent, false);
            JSONObject item = values.get(position);
            TextView itemName = (TextView) rowView.findViewById(R.id.name);
            itemName.setText(item.getString("Name"));

            TextView itemQuantity = (TextView) rowView.findViewById(R.id.quantity);
            // Quantity is shown in its string form, whatever its JSON type.
            itemQuantity.setText("Quantité : " + item.getString("Quantity"));
            TextView itemPrice = (TextView) rowView.findViewById(R.id.price);
            // optDouble gives NaN when "Price" is missing or not a number, so such items are shown
            // as free, the same as a zero price.
            Double price = item.optDouble("Price");
            if(Double.isNaN(price) || price.doubleValue() == 0){
                itemPrice.setText("Gratuit");
            }else{
                // The line total is price times quantity: 4.25 * 3 = 12.75 gives "12.75 CHF". A
                // Quantity that is not an int throws, and the row comes back without a price.
                itemPrice.setText(df.format(price*item.getInt("Quantity")) + " CHF");
            }
            return rowView;
        }catch(JSONException e){
            e.printStackTrace();
        }
        return rowView;
    }
}
