/*
 * Lists the barometers tied to one object, fetched from "<Class>/barometer/<ID>" using the "Class"
 * and "ID" intent extras and the same channel filter as the barometer screen. Tapping a row opens
 * BarometerActivity for that barometer's ID.
 */
package ch.tordadex.eskal.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ch.tordadex.eskal.BuildConfig;
import ch.tordadex.eskal.R;
import ch.tordadex.eskal.components.Api;
import ch.tordadex.eskal.components.BarometerArrayAdapter;
import ch.tordadex.eskal.components.HttpCallback;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BarometerListActivity extends Activity {
	/**
	 * Both are set once from the intent in onCreate, before loadList builds the endpoint from
	 * them.
	 */
	private String _objectClass, _objectID;
	
	/**
	 * Method called when loading Activity before creating 
	 * Used to setup Content layout and start loading data
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barometer_list);
        Intent intent = getIntent();
        
        // Get object ID and Class
        _objectID = intent.getStringExtra("ID");
        _objectClass = intent.getStringExtra("Class");
        
        loadList();
	}
	
	/**
	 * Request JSON Array from API then Fill ListView of Barometers (related to current Object)
	 */
	public void loadList(){
		// Start a new API request
        Api request = new Api( _objectClass +"/barometer/" + _objectID, "GET", "", new HttpCallback(){
			@Override
			public void execute(Integer httpCode, String body) {
				try {
					switch (httpCode) {
    		            case HttpURLConnection.HTTP_OK:
    		            	ListView listView = (ListView) findViewById(R.id.itemList);
    		            	// The body must be a JSON array; an empty one gives an empty list, and
    		            	// any status other than 200 leaves the list unset.
    		            	final JSONArray data = new JSONArray(body);
    		            	// Copied into a JSONObject array for the adapter in the same order as
    		            	// data. data is kept final so the click listener can read rows by
    		            	// position.
    		            	final JSONObject[] list = new JSONObject[data.length()];
    		            	for (int i = 0; i < data.length(); i++){
    		            		list[i] = data.getJSONObject(i);
    		            	}
    		            	BarometerArrayAdapter adapter = new BarometerArrayAdapter(getApplicationContext(), list);
    		            	listView.setAdapter(adapter);
    		            	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									try {
										
										Intent intent = new Intent(BarometerListActivity.this , BarometerActivity.class);
	    		    	            // The tapped position indexes data, which has the same order
	    		    	            // as the array given to the adapter. A row without "ID" only
	    		    	            // prints the stack trace and opens nothing.
	    		    	            intent.putExtra("ID", data.getJSONObject(position).getString("ID"));
	    		    	            startActivityForResult(intent, 1);
										
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
    		            	break;
                    }
				} catch (JSONException e) {
					e.printStackTrace();
				}    		
			}
		});
        // Channel filter, written as {"channel":8} for this build.
        request.addPost("filter", "{\"channel\":" + BuildConfig.CHANNEL + "}");
        request.execute();
	}
}
