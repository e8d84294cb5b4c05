/*
 * Turns an array of JSON objects into list rows that show each object's "Name", building a new
 * row_barometer view for each position; the row count is the array length.
 */
package ch.tordadex.eskal.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.tordadex.eskal.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BarometerArrayAdapter extends ArrayAdapter<JSONObject> {
    private final Context context;
    private final JSONObject[] values;

    public BarometerArrayAdapter(Context context, JSONObject[] values) {
        // row_list goes only to the superclass; getView inflates its own layout, so changing
        // row_list does not change these rows.
        super(context, R.layout.row_list, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so every call inflates a new row. If "Name" is missing, the
        // error is logged and the row is returned without a name.
        View rowView = null;
        try{
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_barometer, parent, false);
            JSONObject item = values[position];
            TextView itemName = (TextView) rowView.findViewById(R.id.name);
            itemName.setText(item.getString("Name"));
            return rowView;
        }catch(JSONException e){
            e.printStackTrace();
        }
        return rowView;
    }
}
