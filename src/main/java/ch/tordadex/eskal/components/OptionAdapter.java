/*
 * Backs a menu list with one row_option row per entry of values, showing the label and the
 * drawable at the same index of icons; setData swaps the labels but keeps the icons.
 */
package ch.tordadex.eskal.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.tordadex.eskal.R;

/**
 * Une ligne de menu par libellé, avec l'icône de même position.
 */
public class OptionAdapter extends BaseAdapter {
    private final Context context;
    private String[] values;
    private final Drawable[] icons;

    public OptionAdapter(Context context, String[] values, Drawable[] icons) {
        this.context = context;
        this.values = values;
        this.icons = icons;
    }

    /**
     * The list only redraws after notifyDataSetChanged, and icons must still have at least as many
     * entries as the new values, or getView throws for the extra positions.
     */
    public void setData(String[] values) {
        this.values = values;
    }

    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public Object getItem(int position) {
        return values[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; both the label and the icon are set on every call, so
        // no stale content from its previous position stays.
        View rowView = convertView;
        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.row_option, parent, false);
        }
        ((TextView) rowView.findViewById(R.id.textViewName)).setText(values[position]);
        ((ImageView) rowView.findViewById(R.id.imageViewIcon)).setImageDrawable(icons[position]);
        return rowView;
    }
}
