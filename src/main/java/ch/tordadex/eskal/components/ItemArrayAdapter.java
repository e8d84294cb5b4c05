/*
 * Shows a list of JSON items as rows with a name and a thumbnail, and supports search by name. The
 * full array is kept in originalValues, while values holds the subset now shown. getCount and
 * getView read values, and the filter builds a new subset from originalValues on a background
 * thread, then swaps it into values and notifies the list.
 */
package ch.tordadex.eskal.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import ch.tordadex.eskal.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemArrayAdapter extends ArrayAdapter<JSONObject>  implements Filterable {
	 private final Context context;
	 private final JSONObject[] originalValues;
	 /**
	  * Public and replaced by the filter, while the array given to super stays the original one.
	  */
	 public JSONObject[] values;
	 public ItemArrayAdapter(Context context, JSONObject[] values) {
	    super(context, R.layout.row_list, values);
	    this.context = context;
	    this.originalValues=values;
	    this.values=values;	    
	  }
	 @Override
	public int getCount() {
		return this.values.length;
	}

	@Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    // A row that lacks a field is still shown, with what was set before it.
	    View rowView = null;
	    try {
	      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      // A new row is inflated on every call, and convertView is not reused.
	      rowView = inflater.inflate(R.layout.row_list, parent, false);
	      
	      JSONObject item = values[position];
	      TextView itemName = (TextView) rowView.findViewById(R.id.name);
	      // A name starting with '-' hides the label.
	      if(!item.getString("Name").startsWith("-")){
	    	  itemName.setText(item.getString("Name"));
	    	  itemName.setVisibility(View.VISIBLE);
	      }else{
	    	  itemName.setVisibility(View.GONE);	    	  
	      }
	     
	      // An item with a Pictures array uses the link of its first entry with a 250x250 size
	      // suffix; otherwise a Picture field is treated as a file name under the fixed upload
	      // URL.
	      if(!item.isNull("Pictures")){	    	 
	    	  JSONArray pictures=item.getJSONArray("Pictures");
	    	  if(!pictures.isNull(0)){	    		
	    		  ImageView itemPicture = (ImageView) rowView.findViewById(R.id.thumbnail);	    		  
	    		  JSONObject picture= pictures.getJSONObject(0);
	    		  ImageLoader.getInstance().displayImage(picture.getString("link")+"/250/250", itemPicture);	    		  
	    	  }
	      }else{
	    	  if(!item.isNull("Picture")){	    		
	    		  ImageView itemPicture = (ImageView) rowView.findViewById(R.id.thumbnail);	    		  
	    		  ImageLoader.getInstance().displayImage("http://www.app-host.example/images/upload/"+item.getString("Picture"), itemPicture);	    		  
	    	  }
	      }
	      
	     	      
	      return rowView;
	    } catch (JSONException e) {
			
			e.printStackTrace();
		}
		return rowView;
	}

	@Override
	public android.widget.Filter getFilter() {
		android.widget.Filter filter = new android.widget.Filter() {

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the main thread, so values is only reassigned there.
			values= (JSONObject[]) results.values;
			notifyDataSetChanged();
		}

			// RUN IN BACKGROUND second thread
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();  	
		    ArrayList<JSONObject> FilteredArrList = new ArrayList<JSONObject>();
		     
		    // An empty or null query shows the original array itself, not a copy.
		    if(constraint==null || constraint.length()==0){
		    	results.count = originalValues.length;
		        results.values = originalValues;
		    }else{
		    	// Both sides are lower-cased with the default locale before matching.
		    	constraint = constraint.toString().toLowerCase();
		    	int i;
		    	// Prefix matches are gathered first, then a second pass adds names that contain
		    	// the query elsewhere, so prefix hits rank ahead. Example: the query "ca" lists
		    	// "Café" before "Arcade". Items without a Name are skipped in both passes.
		    	for (i=0;i<originalValues.length;i++) {
		    		try {
						String data=originalValues[i].getString("Name");
						 if (data.toLowerCase().startsWith(constraint.toString()))  {
				              FilteredArrList.add(originalValues[i]);
				         }
					} catch (JSONException e) {						
						e.printStackTrace();
					}
		         }
		    	 for (i=0;i<originalValues.length;i++) {
		    		 try {
		    			 String data=originalValues[i].getString("Name");
		    			 if (data.toLowerCase().startsWith(constraint.toString()) == false && data.toLowerCase().contains(constraint.toString()))  {
		    				 FilteredArrList.add(originalValues[i]);
		    			 }
		    		 } catch (JSONException e) {						
		    			 e.printStackTrace();
		    		 }
		    	 }
		    	 results.count = FilteredArrList.size();
		    	 // The list is copied into a plain array because publishResults casts the result
		    	 // to JSONObject[].
		    	 results.values = new JSONObject[results.count];
		    	 for ( i=0;i<results.count;i++) {
		    		 ((JSONObject[]) results.values)[i]=FilteredArrList.get(i);
		    	 }
		     }
		     return results;
		     	
		   }
		 };
		return filter;
		}
}
