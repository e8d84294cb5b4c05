/*
 * Lists the user's bookmarks from the "bookmark" endpoint. A tap opens DetailActivity with that
 * bookmark's "ID" and "Class". Unlike the barometer screens, this request carries no channel
 * filter.
 */
package ch.tordadex.eskal.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ch.tordadex.eskal.R;
import ch.tordadex.eskal.components.Api;
import ch.tordadex.eskal.components.BookmarkArrayAdapter;
import ch.tordadex.eskal.components.HttpCallback;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkActivity extends Activity {
	
	/**
	 * Method called when loading Activity before creating 
	 * Used to setup Content layout and start loading data
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);
		loadList();
	}
	
	/**
	 * Request JSON Array from API then Fill ListView of user bookmarks
	 */
	public void loadList(){
		// Start a new API request
        Api request = new Api( "bookmark", "GET", "", new HttpCallback(){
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
    		            	// data, which the click listener keeps and reads by position.
    		            	final JSONObject[] list = new JSONObject[data.length()];
    		            	for (int i = 0; i < data.length(); i++){
    		            		list[i] = data.getJSONObject(i);
    		            	}
    		            	BookmarkArrayAdapter adapter = new BookmarkArrayAdapter(getApplicationContext(), list);
    		            	listView.setAdapter(adapter);
    		            	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									try {
										
										Intent intent = new Intent(BookmarkActivity.this , DetailActivity.class);
	    		    	            // The tapped item must have both "ID" and "Class". If either
	    		    	            // is missing, the stack trace is printed and nothing opens.
	    		    	            intent.putExtra("ID", data.getJSONObject(position).getString("ID"));
	    		    	            intent.putExtra("Class", data.getJSONObject(position).getString("Class"));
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
        // Nothing is filled until the callback reports 200.
        request.execute();
	}
}
