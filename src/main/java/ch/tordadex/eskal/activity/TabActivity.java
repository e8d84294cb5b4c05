/*
 * Hosts the app's bottom tab bar, and each tab runs its own activity inside this one through a
 * LocalActivityManager. onCreate requests permissions, sets up the shared image cache, builds the
 * tabs and starts a background login with the stored credentials. Each tab switch goes through
 * onTabChanged, which restyles the bar and posts "reload" plus the tab tag on the static bus. The
 * bar is hidden while the first tab is selected, and shown above a bottom margin for any other
 * tab.
 */
package ch.tordadex.eskal.activity;

import android.Manifest;
import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;

import ch.tordadex.eskal.BuildConfig;
import ch.tordadex.eskal.R;
import ch.tordadex.eskal.components.Api;
import ch.tordadex.eskal.components.HttpCallback;
import ch.tordadex.eskal.components.User;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.otto.Bus;

public class TabActivity extends Activity implements TabHost.OnTabChangeListener {
    private TabHost tabHost;
    private LocalActivityManager mlam;
    /**
     * Static, so every class that uses TabActivity.bus shares one bus; tab switches are posted on
     * it as String events.
     */
    public static final Bus bus = new Bus();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
         * Demande des permissions requis par l'application. A partir du API 23 (Marshmallow) il faut
         * demander les droits à l'utilisateur lors de l'intégration de l'application.
         */
        if(ContextCompat.checkSelfPermission(TabActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(TabActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            // Request code 0; the request does not block, so onCreate carries on before the user
            // answers.
            ActivityCompat.requestPermissions(TabActivity.this, new String[]{Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
        }
        /*
         * Configuration de UniversalImageLoader, afin de cacher les images récupérées depuis le serveur.
         */
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(TabActivity.this)
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        // The ImageLoader singleton is set up before any tab activity exists, since the list
        // adapters call ImageLoader.getInstance().displayImage.
        ImageLoader.getInstance().init(config);
        setContentView(R.layout.activity_tab);
        this.tabHost = (TabHost) findViewById(R.id.tabHost);
        // With single set to false the manager can hold several tab activities at once.
        // dispatchCreate passes the saved state on to them, and setup(mlam) must run before any
        // addTab, because each tab's content is given as an intent.
        mlam = new LocalActivityManager(this, false);
        mlam.dispatchCreate(savedInstanceState);
        tabHost.setup(mlam);
        tabHost.setOnTabChangedListener(this);
        // Fill the tabhost
        this.createTab(HomeActivity.class, getResources().getDrawable(R.drawable.tab_home), true,"");
        // Only a FULL build adds the place, service and event tabs, giving home, place, service,
        // company, event, menu; any other build shows home, company, menu.
        if(BuildConfig.APPTYPE.equals("FULL")){
            this.createTab(ListViewActivity.class, getResources().getDrawable(R.drawable.tab_location), true, "place");
            this.createTab(ListViewActivity.class, getResources().getDrawable(R.drawable.tab_service), true, "service");
        }
        this.createTab(ListViewActivity.class, getResources().getDrawable(R.drawable.tab_company), true, "company");
        if(BuildConfig.APPTYPE.equals("FULL")){
            this.createTab(ListViewActivity.class, getResources().getDrawable(R.drawable.tab_calend), true, "event");
        }
        this.createTab(MenuActivity.class, getResources().getDrawable(R.drawable.tab_user), true, "");
        // Called once after all tabs exist, while the current tab is still 0, so the bar starts
        // hidden on the home tab.
        changeTabColor();
        /*
         * Connexion à l'API avec les identifiants enregistrés.
         */
        login();
    }

    /**
     * The tabs' activities follow this one through the manager: resumed, paused, stopped and
     * destroyed with it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mlam.dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mlam.dispatchPause(isFinishing());
    }

    @Override
    protected void onStop() {
        super.onStop();
        mlam.dispatchStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mlam.dispatchDestroy(isFinishing());
    }

    /**
     * Builds one tab from an intent for intentClass with type as its "type" extra, an indicator
     * inflated from nav_tab with icon as the tabIcon background, and type as the tab tag.
     */
    private void createTab(Class<?> intentClass, Drawable icon, Boolean enable, String type) {
        Intent intent = new Intent(this, intentClass);
        intent.putExtra("type", type);
        View tabIndicator = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.nav_tab, null);
        tabIndicator.setEnabled(enable);
        ImageView icon_tab = (ImageView) tabIndicator.findViewById(R.id.tabIcon);
        // changeTabColor tints getBackground(), so the icon has to stay a background to be
        // recoloured.
        icon_tab.setBackgroundDrawable(icon);
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(type).setIndicator(tabIndicator).setContent(intent);
        tabHost.addTab(tabSpec);
    }

    @Override
    public void onTabChanged(String tabId) {
        changeTabColor();
        // Posts "reload" plus the tag, for example "reloadcompany" for the company tab, or just
        // "reload" for a tab with an empty tag.
        bus.post("reload" + tabId);
    }

    public void changeTabColor(){
        // The selected indicator view is compared with child 0 to pick the layout, and with each
        // child to pick its tint.
        View tabSelected = tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab());
        if(tabSelected == tabHost.getTabWidget().getChildAt(0)){
            tabHost.getTabWidget().setVisibility(View.GONE);
            ImageView icon_tab = (ImageView)tabHost.findViewById(R.id.tabborder);
            icon_tab.setVisibility(View.GONE);
            FrameLayout fl = (FrameLayout) tabHost.findViewById(android.R.id.tabcontent);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fl.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            fl.setLayoutParams(params);
        }else{
            float scale = getResources().getDisplayMetrics().density;
            tabHost.getTabWidget().setVisibility(View.VISIBLE);
            ImageView icon_tab = (ImageView)tabHost.findViewById(R.id.tabborder);
            icon_tab.setVisibility(View.VISIBLE);
            FrameLayout fl = (FrameLayout) tabHost.findViewById(android.R.id.tabcontent);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fl.getLayoutParams();
            // Converts 50 dp to pixels, rounding to the nearest. At density 2.0, 50*2+0.5 = 100.5
            // gives 100 px; at 1.5, 75.5 gives 75 px.
            int dpAsPixels = (int) (50*scale + 0.5f);
            params.setMargins(0, 0, 0, dpAsPixels);
            fl.setLayoutParams(params);
        }
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            View tab = tabHost.getTabWidget().getChildAt(i);
            ImageView icon_tab = (ImageView)tab.findViewById(R.id.tabIcon);
            // Unselected icons are multiplied by #5b7183. The selected one is multiplied by white,
            // which leaves its own colours unchanged.
            int color = Color.parseColor("#5b7183");
            if(tab == tabSelected){
                color = Color.parseColor("#ffffff");
            }
            Drawable d = icon_tab.getBackground();
            d.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * POSTs the stored username and password to user/login as a form. The token is empty, so no
     * Authorization header is sent, and the callback runs later, when the request returns.
     */
    public void login(){
        final User user = new User(TabActivity.this);
        Api api = new Api("user/login", "POST", "", new HttpCallback() {
            @Override
            public void execute(Integer statusCode, String response) {
                switch (statusCode){
                    case 200:
                        // Only a 200 whose body is not exactly "ok" logs the user out; any other
                        // status leaves the stored login as it is.
                        if(!response.equals("ok")){
                            user.logout();
                        }
                        break;
                }
            }
        });
        api.addPost("User[Email]", user.getUsername());
        api.addPost("User[Password]", user.getPassword());
        api.execute();
    }
}
