/*
 * Account menu whose entries follow login state and build type: logged out shows one entry that
 * opens LoginActivity, logged in shows account and favourites, plus cart and MeMDG unless APPTYPE
 * is BAROMETRE. The static bus lets other screens ask for a rebuild with "reloadMenu", and
 * returning from any started screen rebuilds it too, so the entries follow a login or logout.
 */
package ch.tordadex.eskal.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ch.tordadex.eskal.BuildConfig;
import ch.tordadex.eskal.R;
import ch.tordadex.eskal.components.OptionAdapter;
import ch.tordadex.eskal.components.User;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

public class MenuActivity extends Activity { 
	public OptionAdapter adapter;
	public User user;
	/**
	 * Static, so other screens post to it without a reference to this activity; LoginActivity
	 * posts "reloadMenu" on it.
	 */
	public final static Bus bus = new Bus();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);

		user = new User(this);
		
		loadList();
		
		bus.register(this);
	}

	@Override
	protected void onDestroy() {
		bus.unregister(this);
		super.onDestroy();
	}
	
	@Subscribe 
	public void answerAvailable(String action) {
		if (action=="reloadMenu")
			loadList();
	}
	
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Rebuilds on every return whatever the result code, since the started screen may have
		// logged the user in or out.
		loadList();
	    super.onActivityResult(requestCode, resultCode, data);
	}

	public String[] getMenu () {
		String[] menu;
		if (user.isLogged()) {
			if (BuildConfig.APPTYPE.equals("BAROMETRE")) {
				menu = new String[]{
					 "Mon compte",
					 "Mes favoris"
			 	};
				
			}
			else {
				menu = new String[]{
					 "Mon compte",
					 "Mes favoris",
					 "Mon panier",
					 "MeMDG"
			 	};
			} 
		}
		else { 
			menu = new String[]{
				 "Mon compte"
		 	};
		}
		return menu;
	}
	
	/**
	 * Refreshes the entries on the existing adapter without building a new list adapter.
	 */
	private void reloadAllData() {
		String[] menu = getMenu();
		adapter.setData(menu);
		adapter.notifyDataSetChanged();
	}

	public void loadList() { 
		String[] menu = getMenu ();
		ListView list = (ListView)findViewById(R.id.itemList);
		// The four icons follow the order of the full logged-in menu.
		Drawable[] icons = new Drawable[]{
		   getResources().getDrawable(R.drawable.icon_profil),
	   	   getResources().getDrawable(R.drawable.icon_favoris),
	   	   getResources().getDrawable(R.drawable.icon_basket),
	   	   getResources().getDrawable(R.drawable.icon_credits)
		};

		adapter = new OptionAdapter(this, menu, icons);
    	list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow the logged-in menu order; while logged out every row opens
				// LoginActivity.
				if (user.isLogged()) {
					Intent intent;
					switch (position) {
						case 0:
							intent = new Intent(MenuActivity.this, AccountActivity.class);
							break;
						case 1:
							intent = new Intent(MenuActivity.this, BookmarkActivity.class);
							break;
						case 2:
							intent = new Intent(MenuActivity.this, OrderCartActivity.class);
							break;
						case 3:
							intent = new Intent(MenuActivity.this, WebAdminActivity.class);
							break;
						default:
							intent = new Intent(MenuActivity.this, AccountActivity.class);
					}
					
					startActivityForResult(intent,1);
				}
				else {
					Intent intent = new Intent(MenuActivity.this, LoginActivity.class);
					startActivityForResult(intent,1);
				}
			}
		});
    	
	}
}
