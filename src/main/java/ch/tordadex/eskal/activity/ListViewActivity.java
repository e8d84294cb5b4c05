/*
 * Shows a list screen for one item type: either entries that open another screen of the same kind
 * or, for a chosen category without children, items that open DetailActivity. Each load posts a
 * JSON filter to the API through Api. The reply's callback rebuilds the adapter and click handlers
 * and, on filtered screens, a Filter and the drawer list of categories and regions. Drawer clicks,
 * distance buttons and bus messages of "reload" plus the type all call loadList again, which
 * reuses the filter, lastLocation and radius fields as shared state. For the place type, a Google
 * API client feeds lastLocation between onStart and onStop.
 */
package ch.tordadex.eskal.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ch.tordadex.eskal.BuildConfig;
import ch.tordadex.eskal.R;
import ch.tordadex.eskal.components.Api;
import ch.tordadex.eskal.components.CategoryListAdapter;
import ch.tordadex.eskal.components.Filter;
import ch.tordadex.eskal.components.HttpCallback;
import ch.tordadex.eskal.components.ItemArrayAdapter;
import ch.tordadex.eskal.components.SerializableJSONArray;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.squareup.otto.Subscribe;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own Google API connection and location listener, so the client built in onCreate
 * reports back to this screen.
 */
public class ListViewActivity extends Activity implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {
	// Log tag
	private static final String TAG = ListViewActivity.class.getSimpleName();
	// Array items
	private ItemArrayAdapter adapter;
	// Sidebar
	private DrawerLayout mDrawerLayout;
	private LinearLayout mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private String[] mNavigationDrawerItemTitles;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private LinearLayout frame;
	/**
	 * Start offset of the next zero-length slide animation on platforms without setTranslationX;
	 * each animation starts from where the previous one ended.
	 */
	private float lastTranslate = 0.0f;
	/**
	 * Filter sent with each request once it exists; created from the intent's filter or from a
	 * filtered reply, then changed by drawer clicks before the next load.
	 */
	private Filter filter;
	private LocationRequest locationRequest;
	private Location lastLocation;
	private GoogleApiClient googleApiClient;
	/**
	 * API path of the request and key of the categories in the reply: the intent's type, or
	 * type/Class/ID when both Class and ID are given, e.g. type "service", Class "A", ID "3" gives
	 * "service/A/3".
	 */
	public String type;
	String value;
	private ProgressDialog pDialog;
	/**
	 * Set when the screen was opened with Class and ID; such screens never build the Filter from a
	 * reply or fill the drawer.
	 */
	private boolean noChannelFilter = false;
	/**
	 * Distance picked with the drawer buttons (5, 20 or 50); 0 means no GPS part is added to the
	 * request.
	 */
	private int radius = 0;
	/**
	 * True once a categoryID is passed in; it switches the shown rows from top-level categories to
	 * children or data items.
	 */
	private boolean isFiltered = false;
	private String categoryID = "";
	private JSONObject filteredJsonObject;
	private JSONArray childrenJsonArray;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_listview);

		// Retrieve intent variables
		Intent intent = getIntent();
		// Only when both extras are present is the path made longer; one of them alone keeps the
		// plain type.
		if (intent.hasExtra("Class") && intent.hasExtra("ID")) {
			type = intent.getStringExtra("type") + "/"
					+ intent.getStringExtra("Class") + "/"
					+ intent.getStringExtra("ID");
			noChannelFilter = true;
		} else
			type = intent.getStringExtra("type");

		if (intent.hasExtra("categoryID")) {
			isFiltered = true;
			categoryID = intent.getStringExtra("categoryID");
			Log.d(this.getClass().getSimpleName(), "categoryID : " + categoryID);
		}

		// Filter handed down by the parent screen; loadList builds the first Filter from it. A
		// parse error is only logged and leaves the field null, so no Filter is built from it.
		if (intent.hasExtra("filterJsonObject")) {
			try {
				filteredJsonObject = new JSONObject(intent.getStringExtra("filterJsonObject"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		Log.d(this.getClass().getSimpleName(), "intent.hasExtra(\"Children\") : " + intent.hasExtra("Children"));
		// Children of the tapped parent entry; when present, a filtered screen shows these instead
		// of the reply's data.
		if (intent.hasExtra("Children")) {
			try {
				childrenJsonArray = new JSONArray(intent.getStringExtra("Children"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		}
		
		// If this is a place activity, retrieve user location;
		if ("place".equals(type) && googleApiClient == null) {
			int permissionStatus = ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_COARSE_LOCATION);

			if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
				locationRequest = LocationRequest.create();
				locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
				// Updates at most every 300000 ms, that is five minutes.
				locationRequest.setInterval(300000);
				locationRequest.setFastestInterval(300000);

				googleApiClient = new GoogleApiClient.Builder(this)
						.addConnectionCallbacks(this)
						.addOnConnectionFailedListener(this)
						.addApi(LocationServices.API).build();
			}
		}

		loadList(type);

		// Register otto
		TabActivity.bus.register(this);

		// Search input
		EditText searchInput = (EditText) findViewById(R.id.searchInput);

		searchInput.setBackgroundResource(R.color.backgroundLight2);
		searchInput.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the adapter field on each keystroke, so typing filters whichever adapter
				// the latest response installed; before the first one there is nothing to filter.
				if (adapter != null)
					adapter.getFilter().filter(s);
			}
		});

		// Filter drawer
		mNavigationDrawerItemTitles = getResources().getStringArray(
				R.array.navigation_drawer_items_array);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (LinearLayout) findViewById(R.id.left_drawer);
		frame = (LinearLayout) findViewById(R.id.content_frame);
		lastTranslate = 0.0f;

		// Set the drawer toggle as the DrawerListener
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.tab_list, R.string.drawer_open,
				R.string.drawer_close) {

			@SuppressLint("NewApi")
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// Moves the content by the drawer width times the slide fraction, e.g. a 300 px
				// drawer half open shifts it 150 px.
				float moveFactor = (mDrawerList.getWidth() * slideOffset);

				// Older platforms fake the shift with an instant animation whose fillAfter keeps
				// the content at the new offset.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					frame.setTranslationX(moveFactor);
				} else {
					TranslateAnimation anim = new TranslateAnimation(
							lastTranslate, moveFactor, 0.0f, 0.0f);
					anim.setDuration(0);
					anim.setFillAfter(true);
					frame.startAnimation(anim);

					lastTranslate = moveFactor;
				}
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// Locked closed, a swipe cannot open the drawer; openDrawer still opens it from code.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		// Init tab type
		switch (type) {
		case "place":
			((TextView) findViewById(R.id.tabLabel)).setText("Lieu");
			((ImageView) findViewById(R.id.tabImage))
					.setImageResource(R.drawable.tab_location);
			break;
		case "service":
			((TextView) findViewById(R.id.tabLabel)).setText("Offre");
			((ImageView) findViewById(R.id.tabImage))
					.setImageResource(R.drawable.iconproduct);
			break;
		case "company":
			((TextView) findViewById(R.id.tabLabel)).setText("Partenaires");
			((ImageView) findViewById(R.id.tabImage))
					.setImageResource(R.drawable.tab_company);
			break;
		case "event":
			((TextView) findViewById(R.id.tabLabel)).setText("Evénements");
			((ImageView) findViewById(R.id.tabImage))
					.setImageResource(R.drawable.tab_calend);
			break;
		}
	}

	/**
	 * Connect google api client.
	 */
	@Override
	protected void onStart() {
		// The client exists only on place screens with location permission, so other screens skip
		// connecting.
		if (googleApiClient != null)
			googleApiClient.connect();

		super.onStart();
	}

	/**
	 * Disconnect google api client.
	 */
	@Override
	protected void onStop() {
		if (googleApiClient != null)
			googleApiClient.disconnect();

		super.onStop();
	}

	/**
	 * Unregister otto, so a closed screen no longer reloads.
	 */
	@Override
	protected void onDestroy() {
		TabActivity.bus.unregister(this);
		super.onDestroy();
	}

	/**
	 * Start location listener.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		// The distance buttons are shown only once connected, so a radius can only be picked after
		// location updates are requested.
		findViewById(R.id.btnLieuContainer).setVisibility(View.VISIBLE);
		LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
	}

	/**
	 * Store user last location.
	 */
	public void onLocationChanged(Location location) {
		// Only stored; the next loadList call reads it, no reload is started here.
		lastLocation = location;
	}

	public void onConnectionSuspended(int cause) {
	}

	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	/**
	 * Reload list of item.
	 * 
	 * @param action
	 */
	@Subscribe
	public void answerAvailable(String action) {
		// Bus messages are plain strings shared by all screens; only "reload" plus this screen's
		// type, e.g. "reloadplace", reloads it.
		if (action.equals("reload" + type))
			loadList(type);
	}

	/**
	 * Load list of item type (company, place, service ...).
	 * 
	 * @param type
	 */
	public void loadList(final String type) {
		// Init filter object
		final JSONObject[] filterObject = { null };

		// Send API request
		Api request = new Api(type, "POST", "", new HttpCallback() {
			// Only code 200 is handled; other codes leave the list as it was. The one-element
			// array lets this callback hand the reply's filter to the click listeners below,
			// because a captured local must stay final.
			public void execute(Integer httpCode, String body) {
				try {
					switch (httpCode) {
					case 200:
						ListView listView = (ListView) findViewById(R.id.itemList);
						JSONObject[] list;
						JSONObject JSONBody = new JSONObject(body);
						JSONArray data = JSONBody.getJSONArray("data");
						// Kept so a category tap can pass the reply's filter on to the next
						// screen.
						filterObject[0] = JSONBody
								.getJSONObject("Parameter")
								.getJSONObject("Filter");

						// Read on every reply, even when children or data are shown; a missing key
						// throws JSONException and ends the callback before any adapter is set.
						JSONArray categories = JSONBody
								.getJSONObject("Parameter")
								.getJSONObject("Filter")
								.getJSONObject("category").getJSONArray(type);
						Log.d(this.getClass().getSimpleName(), type + " : " + categories);
							
						// Three row sources: children passed in on a filtered screen, top-level
						// categories when unfiltered, and the reply's data on a filtered screen
						// without children.
						if (isFiltered && childrenJsonArray != null) {
							list = new JSONObject[childrenJsonArray.length()];
							for (int i = 0; i < childrenJsonArray.length(); i++) {
								list[i] = childrenJsonArray.getJSONObject(i);								
							}
						}
						else if (!isFiltered) {
							list = new JSONObject[categories.length()];

							for (int i = 0; i < categories.length(); i++) {
								list[i] = categories.getJSONObject(i);
							}
						} else {
							list = new JSONObject[data.length()];

							for (int i = 0; i < data.length(); i++) {
								list[i] = data.getJSONObject(i);
							}
						}
						
						// Each reply installs a new adapter; the search watcher reads this field,
						// so typing filters the newest rows.
						adapter = new ItemArrayAdapter(
								getApplicationContext(), list);
						listView.setAdapter(adapter);

						// Only a filtered screen without children lists end items; each tap opens
						// DetailActivity with the row's ID and Class.
						if (isFiltered && childrenJsonArray == null) {
							// Set click listener
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {

									try {

										Intent intent = new Intent(
												ListViewActivity.this,
												DetailActivity.class);
										intent.putExtra("ID",
												adapter.values[position]
														.getString("ID"));
										intent.putExtra(
												"Class",
												adapter.values[position]
														.getString("Class"));

										// For these three classes the row's Name, Description and
										// Pictures are also passed, the pictures wrapped in
										// SerializableJSONArray so they fit in the intent.
										if (adapter.values[position].getString(
												"Class").equals(
												"CompanyReferencing")
												|| adapter.values[position]
														.getString("Class")
														.equals("ServiceQualification") || adapter.values[position]
												.getString("Class").equals("CompanyLocalisation")) {
											intent.putExtra("Name",
													adapter.values[position]
															.getString("Name"));
											intent.putExtra("Description",
													adapter.values[position]
															.getString("Description"));
											intent.putExtra(
													"Pictures",
													new SerializableJSONArray(
															adapter.values[position]
																	.getJSONArray("Pictures")));
										} 
										startActivityForResult(intent, 1);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						}
						else {
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(
										AdapterView<?> parent,
										View view, int position, long id) {
									try {
										Intent intent = new Intent(ListViewActivity.this, ListViewActivity.class);
										// A row without Children opens a data screen for its ID
										// with the reply's filter; a row with Children opens a
										// screen of those children, e.g. a category with three
										// subcategories gives a three-row list. Both set
										// categoryID, so the new screen is filtered.
										if (adapter.values[position].isNull("Children")) {
											
											intent.putExtra("type", type);
											intent.putExtra("categoryID",
													adapter.values[position]
															.getString("ID"));
											intent.putExtra("filterJsonObject",
													filterObject[0].toString());

										} else {
											intent.putExtra("type", type);
											intent.putExtra("categoryID",
													adapter.values[position]
															.getString("ID"));
											intent.putExtra("Children", adapter.values[position].getJSONArray("Children").toString());
								
										}
										startActivityForResult(intent, 2);
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}

							});
						}
						// Set channel filter if it is needed
						if (!noChannelFilter && isFiltered) {
							filter = new Filter(JSONBody.getJSONObject(
									"Parameter").getJSONObject("Filter"),
									type, BuildConfig.CHANNEL);
							addFilterList();
						}
						
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// Add filter if the activity is filtered
		if (isFiltered && filteredJsonObject != null && filter == null) {

			// Create filter object
			Log.d(this.getClass().getSimpleName(), "filteredJsonObject : " + filteredJsonObject);
			// Built only for the first request; later ones keep the filter that the replies and
			// the drawer set, so the user's choices are not thrown away.
			filter = new Filter(filteredJsonObject, type, BuildConfig.CHANNEL);
			Log.d(this.getClass().getSimpleName(), "filter1 not null : " + filter.toString());
			// Marks the category this screen was opened for in the first Filter.
			filter.toggleCategory(categoryID);
			Log.d(this.getClass().getSimpleName(), "filter2 not null : " + filter.toString());
			
		}

		// Add location
		if (filter != null && lastLocation != null && radius > 0) {
			// Location goes into the Filter only when a Filter exists, a location has arrived and
			// a distance was picked.
			filter.setLocation(lastLocation.getLatitude(),
					lastLocation.getLongitude());
			filter.setRadius(radius);
		}

		// Set API filter
		if (filter != null) {
			Log.d(this.getClass().getSimpleName(), "filter3 not null : " + filter.toString());
			// The whole Filter is sent as one JSON string in the "filter" post field.
			request.addPost("filter", filter.toString());
		}
		else
			request.addPost("filter", "{\"category\":{\"\":true},\"channel\":"
					+ Integer.parseInt(BuildConfig.CHANNEL)
					// Without a filter object the chosen distance is added here.
					+ (lastLocation != null && radius > 0 ? ",\"gps\":{\"latitude\":" + lastLocation.getLatitude()
							+ ",\"longitude\":" + lastLocation.getLongitude() + ",\"radius\":" + radius + "}" : "")
					+ "}");

		// Execute query
		request.execute();

	}

	/**
	 * Open the sidebar.
	 * 
	 * @param view
	 */
	public void openDrawer(View view) {
		// Opens the drawer from a button even though swipes are locked out.
		mDrawerLayout.openDrawer(Gravity.LEFT);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
	}

	private class DrawerItemClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	}

	public void clickLieuDistance(View view) {
		// Resets all three buttons to the unselected colours, then highlights the tapped one and
		// stores its distance, e.g. btnLieu20 sets radius 20. A view with another id keeps the old
		// radius but still reloads.
		final Button btnLieu5 = (Button) findViewById(R.id.btnLieu5);
		final Button btnLieu20 = (Button) findViewById(R.id.btnLieu20);
		final Button btnLieu50 = (Button) findViewById(R.id.btnLieu50);

		btnLieu5.setBackgroundResource(R.color.backgroundDrawer);
		btnLieu5.setTextColor(getResources().getColor(
				R.color.backgroundLight2Drawer));
		btnLieu20.setBackgroundResource(R.color.backgroundDrawer);
		btnLieu20.setTextColor(getResources().getColor(
				R.color.backgroundLight2Drawer));
		btnLieu50.setBackgroundResource(R.color.backgroundDrawer);
		btnLieu50.setTextColor(getResources().getColor(
				R.color.backgroundLight2Drawer));

		switch (view.getId()) {
		case R.id.btnLieu5:
			radius = 5;
			btnLieu5.setBackgroundResource(R.color.backgroundLight2Drawer);
			btnLieu5.setTextColor(getResources().getColor(
					R.color.backgroundDrawer));
			break;
		case R.id.btnLieu20:
			radius = 20;
			btnLieu20.setBackgroundResource(R.color.backgroundLight2Drawer);
			btnLieu20.setTextColor(getResources().getColor(
					R.color.backgroundDrawer));
			break;
		case R.id.btnLieu50:
			radius = 50;
			btnLieu50.setBackgroundResource(R.color.backgroundLight2Drawer);
			btnLieu50.setTextColor(getResources().getColor(
					R.color.backgroundDrawer));
			break;
		}

		loadList(type);
	}

	/**
	 * Binds a new CategoryListAdapter to the current filter each call, so the drawer always shows
	 * the Filter just built from the reply.
	 */
	private void addFilterList() {

		final ExpandableListView listCategory = (ExpandableListView) findViewById(R.id.listCategory);
		listCategory.setGroupIndicator(null);

		CategoryListAdapter listAdapter = new CategoryListAdapter(this, filter);

		listCategory.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Group 0 is the region group when the filter has regions; tapping it only resets
				// its icon. Any other group toggles the open state and selection of the category
				// whose id is the group id, and a true result from toggleCategory shows the
				// unchecked icon.
				if (groupPosition == 0
						&& filter.getRegions().size() != 0) {
					((ImageView) v.findViewById(R.id.categoryImage))
							.setImageResource(R.drawable.item_unchecked);
				} else {
					filter.toggleOpenCategory(String.valueOf(id));
					if (filter.toggleCategory(String.valueOf(id)))
						((ImageView) v.findViewById(R.id.categoryImage))
								.setImageResource(R.drawable.item_unchecked);
					else
						((ImageView) v.findViewById(R.id.categoryImage))
								.setImageResource(R.drawable.item_checked);
				}

				loadList(type);

				// Returning false leaves the list to expand or collapse the group as usual.
				return false;
			}
		});

		listCategory.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				boolean enabled;

				// Children of group 0 toggle regions when regions exist, all others toggle
				// categories; a true result shows the checked icon, and every tap reloads with the
				// changed filter.
				if (groupPosition == 0
						&& filter.getRegions().size() > 0)
					enabled = filter.toggleRegion(String.valueOf(id));
				else
					enabled = filter.toggleCategory(String.valueOf(id));

				if (enabled)
					((ImageView) v.findViewById(R.id.subCategoryImage))
							.setImageResource(R.drawable.mini_item_checked);
				else
					((ImageView) v.findViewById(R.id.subCategoryImage))
							.setImageResource(R.drawable.mini_item_unchecked);

				loadList(type);

				return false;
			}
		});

		listCategory.setAdapter(listAdapter);
	}
}
