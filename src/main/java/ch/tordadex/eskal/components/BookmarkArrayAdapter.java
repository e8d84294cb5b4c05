/*
 * Adapts an array of bookmark JSON objects to rows that show the name, an optional "Zip City
 * Country" address line and an optional region thumbnail loaded through the shared ImageLoader.
 */
package ch.tordadex.eskal.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.tordadex.eskal.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkArrayAdapter extends ArrayAdapter<JSONObject> {
    private final Context context;
    private final JSONObject[] values;

    public BookmarkArrayAdapter(Context context, JSONObject[] values) {
        // row_list goes only to the superclass; getView inflates its rows from row_bookmark.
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
        // A row that lacks a field is still shown, with what was set before it.
        View rowView = null;
        try{
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_bookmark, parent, false);
            JSONObject item = values[position];
            TextView itemName = (TextView) rowView.findViewById(R.id.name);
            itemName.setText(item.getString("Name"));

            // "Address" is optional, but when present it must contain Zip, City and Country,
            // giving "Zip City Country". If one is missing, the row is shown without them.
            if(item.has("Address")){
                TextView itemAddress = (TextView) rowView.findViewById(R.id.adresse);
                JSONObject address = item.getJSONObject("Address");
                itemAddress.setText(address.getString("Zip") + " " + address.getString("City") + " " + address.getString("Country"));
            }
            if(item.has("Region")){
                // A "Region" must hold a "Picture" with a "link", or a JSONException ends the row
                // early, with the name and any address already set.
                JSONObject picture = item.getJSONObject("Region").getJSONObject("Picture");
                ImageView regionPicture = (ImageView) rowView.findViewById(R.id.thumbnailReg);
                // The thumbnail URL is the link with "/200/200" appended, so a link L is requested
                // as L/200/200. ImageLoader loads it in the background and caches it in memory and
                // on disk, as set up in TabActivity.
                ImageLoader.getInstance().displayImage(picture.getString("link")+"/200/200", regionPicture);
            }
            return rowView;
        }catch(JSONException e){
            e.printStackTrace();
        }
        return rowView;
    }
}
