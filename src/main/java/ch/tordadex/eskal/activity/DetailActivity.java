/*
 * Shows one catalogue item in a layout picked by the "Class" intent extra: a service, company,
 * place or event, or a linked referencing, qualification or localisation entry. Linked entries are
 * drawn straight from intent extras. The other kinds are fetched with an Api GET keyed by class
 * and ID, and the 200 reply fills the text, address, price, a picture pager, the bookmark icon and
 * an action bar whose buttons changeColor dims when their count is "0". Click handlers start other
 * activities with the same ID and class, and toggleBookmark sends create or delete requests while
 * keeping the icon in step with the reply.
 */
package ch.tordadex.eskal.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.tordadex.eskal.BuildConfig;
import ch.tordadex.eskal.R;
import ch.tordadex.eskal.components.Api;
import ch.tordadex.eskal.components.DetailSlidePagerAdapter;
import ch.tordadex.eskal.components.HttpCallback;
import ch.tordadex.eskal.components.SerializableJSONArray;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends FragmentActivity {
    private static final String TAG = DetailActivity.class.getSimpleName();

    /**
     * Parsed reply of loadObject, assigned only when that request returns 200. clickShop,
     * clickShopEvent and clickCompany read it later, so they depend on that reply having arrived.
     */
    private JSONObject _object;
    /**
     * Class and ID from the launching intent. Both are reused to build every request path and are
     * passed on to the activities started from here.
     */
    private String _objectClass;
    private String _objectID;
    private String urlJsonObj;

    /**
     * Bookmark state shown by the icon. It is flipped before the server answers, so it can briefly
     * differ from the server until the reply comes back.
     */
    private Boolean _isBookmark = false;
    /**
     * True from the moment a bookmark request is sent until its callback runs, whatever the reply
     * code.
     */
    private Boolean _bookmarkRequest = false;

    /**
     * All three faces are loaded from the app's assets once, in onCreate, before any view is
     * filled.
     */
    private Typeface _fontRegular;
    private Typeface _fontBold;
    private Typeface _fontLight;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Get Data
        Intent intent = getIntent();
        // Class must be non-null, because a switch on a null String throws NullPointerException.
        // It should also be one of the seven names below, since each case is what sets the content
        // view.
        _objectClass = intent.getStringExtra("Class");
        _objectID = intent.getStringExtra("ID");

        _fontRegular = Typeface.createFromAsset(getAssets(), "kelsonsansregular.ttf");
        _fontBold = Typeface.createFromAsset(getAssets(), "kelsonsansbold.ttf");
        _fontLight = Typeface.createFromAsset(getAssets(), "kelsonsanslight.ttf");

        // Some classes share a layout with their own header text: CompanyReferencing reuses the
        // company layout, ServiceQualification the service layout, and CompanyLocalisation the
        // place layout.
        String textTitle = "";
        switch (_objectClass) {
            case "Service":
                setContentView(R.layout.activity_service);
                textTitle = "Offre";
                break;
            case "Company":
                setContentView(R.layout.activity_company);
                textTitle = "Partenaire";
                break;
            case "Place":
                setContentView(R.layout.activity_place);
                textTitle = "Lieu";
                break;
            case "Event":
                setContentView(R.layout.activity_event);
                textTitle = "Evénement";
                break;
            case "CompanyReferencing":
                setContentView(R.layout.activity_company);
                textTitle = "Référence";
                break;
            case "ServiceQualification":
                setContentView(R.layout.activity_service);
                textTitle = "Qualification";
                break;
            case "CompanyLocalisation":
                setContentView(R.layout.activity_place);
                textTitle = "Lieu";
                break;
        }

        TextView title = (TextView)findViewById(R.id.title);
        title.setText(textTitle);

        // This test must name the same three linked classes as the switch above. Any other class
        // falls through to loadObject and is fetched by ID.
        if (_objectClass.equals("CompanyReferencing") || _objectClass.equals("ServiceQualification") ||
                _objectClass.equals("CompanyLocalisation")) {

            // Linked objects are passed in full by the caller, no request needed
            TextView objectTitle = (TextView) findViewById(R.id.objectTitle);
            objectTitle.setText(intent.getStringExtra("Name"));
            objectTitle.setTypeface(_fontLight);

            TextView description = (TextView) findViewById(R.id.textDescscription);
            description.setText(intent.getStringExtra("Description"));
            description.setTypeface(_fontLight);

            // Pictures arrives wrapped in SerializableJSONArray because org.json's JSONArray is
            // not Serializable and cannot be put in an intent directly.
            SerializableJSONArray pictureList = (SerializableJSONArray) intent.getSerializableExtra("Pictures");
            JSONArray pictures = pictureList.getJSONArray();

            // Copies each picture into a plain array for DetailSlidePagerAdapter. An element that
            // is not a JSON object is logged, left null at its index, and the loop goes on.
            JSONObject[] list = new JSONObject[pictures.length()];
            for(int i = 0; i < pictures.length(); i++){
                try {
                    list[i] = pictures.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            ViewPager mPager = (ViewPager) findViewById(R.id.view_pager);
            PagerAdapter mPagerAdapter = new DetailSlidePagerAdapter(getSupportFragmentManager(), list);
            mPager.setAdapter(mPagerAdapter);

            View btnFav = findViewById(R.id.bookmarkButton);
            // INVISIBLE rather than GONE keeps the button's space, so the layout looks the same as
            // for fetched items.
            btnFav.setVisibility(View.INVISIBLE);

        } else {
            loadObject();
        }
    }

    /**
     * Fetches <Class>/<ID> and fills the layout only on a 200 reply; any other code leaves the
     * views as inflated. All steps share one try block, so the first missing key or wrong type
     * stops the rest, and views filled before that point keep their values.
     */
    public void loadObject() {

        Api request = new Api(_objectClass + "/" + _objectID, "GET", "", new HttpCallback() {
            @Override
            public void execute(Integer httpCode, String body) {
                try {
                    switch (httpCode) {
                        case 200:
                            _object = new JSONObject(body);

                            TextView title = (TextView)findViewById(R.id.objectTitle);
                            title.setText(_object.getString("Name"));
                            title.setTypeface(_fontLight);

                            TextView description = (TextView)findViewById(R.id.textDescscription);
                            description.setText(_object.getString("Description"));
                            description.setTypeface(_fontLight);

                            WebView paper = (WebView)findViewById(R.id.paper);
                            // The embedded page is chosen by passing this item's ID and class as
                            // query parameters.
                            paper.loadUrl("http://www.eskal.example/index.php?r=site/paper&id="+_objectID+"&type="+_objectClass);

                            // Company and Address are optional blocks. Once a block is present,
                            // every key read inside it is required.
                            if (_object.has("Company")) {
                                TextView companyName = (TextView)findViewById(R.id.lieu_txt_nom);
                                companyName.setText(_object.getJSONObject("Company").getString("Name"));
                            }

                            if (_object.has("Address")) {
                                JSONObject addressJSON = _object.getJSONObject("Address");

                                TextView phone = (TextView)findViewById(R.id.lieu_txt_contact_tel);
                                phone.setText(addressJSON.getString("Phone"));

                                TextView address = (TextView)findViewById(R.id.lieu_txt_adresse);
                                // Parts are joined with single spaces. For example, Address "Rue
                                // 1", Zip "1000", City "Lausanne" and Country "CH" show as "Rue 1
                                // 1000 Lausanne CH".
                                address.setText(
                                        addressJSON.getString("Address")+" "+
                                                addressJSON.getString("Zip")+" "+
                                                addressJSON.getString("City")+" "+
                                                addressJSON.getString("Country")
                                );
                            }

                            if (_objectClass.equals("Service")) {
                                // Price is read only for Service, and a price of 0 or below hides
                                // the whole container. "#.##" keeps at most two decimals and drops
                                // trailing zeros, so 10.0 shows "10", 12.5 shows "12.5" and 7.25
                                // shows "7.25".
                                if (_object.getDouble("Price") > 0) {
                                    TextView priceText = (TextView) findViewById(R.id.price);
                                    DecimalFormat df = new DecimalFormat("#.##");
                                    priceText.setText(df.format(_object.getDouble("Price")));
                                } else {
                                    View priceContainer = findViewById(R.id.priceContainer);
                                    priceContainer.setVisibility(View.GONE);
                                }
                            }

                            // Pictures and Bookmark are required for every fetched class. Unlike
                            // the linked path, a non-object picture here throws and ends the
                            // callback.
                            JSONArray pictures = _object.getJSONArray("Pictures");

                            JSONObject[] list = new JSONObject[pictures.length()];
                            for(int i = 0; i < pictures.length(); i++){
                                list[i] = pictures.getJSONObject(i);
                            }

                            ViewPager mPager = (ViewPager) findViewById(R.id.view_pager);
                            PagerAdapter mPagerAdapter = new DetailSlidePagerAdapter(getSupportFragmentManager(), list);
                            mPager.setAdapter(mPagerAdapter);

                            // Takes the server's state so that the first toggle starts from it.
                            _isBookmark = _object.getBoolean("Bookmark");
                            setBookmarkImage();

                            // Without a Count block no button is recoloured and the bar is not
                            // made visible here.
                            if (_object.has("Count")) {
                                JSONObject count = _object.getJSONObject("Count");

                                String countBarometer = count.getString("Barometer");
                                LinearLayout btnBarometre = (LinearLayout)findViewById(R.id.btnBarometre);
                                ImageView iconBarometre = (ImageView)findViewById(R.id.iconBarometre);
                                TextView textBarometre = (TextView)findViewById(R.id.textBarometre);
                                // Counts are compared as strings: "0" disables a button, and any
                                // other value, such as "3", enables it. Every fetched class has a
                                // barometer button; the switch handles the buttons each layout
                                // adds.
                                changeColor(btnBarometre, iconBarometre, textBarometre, (countBarometer.equals("0") ? false : true));

                                // Each case reads only the count keys for its own buttons. If any
                                // key is missing it throws, and because setVisibility comes later,
                                // the bar then stays hidden.
                                switch (_objectClass) {
                                    case "Service":
                                        String countQualification = count.getString("Qualification");
                                        LinearLayout btnQualification = (LinearLayout)findViewById(R.id.btnQualification);
                                        ImageView iconQualification = (ImageView)findViewById(R.id.iconQualification);
                                        TextView textQualification = (TextView)findViewById(R.id.textQualification);
                                        changeColor(btnQualification, iconQualification, textQualification, (countQualification.equals("0") ? false : true));
                                        break;
                                    case "Place":
                                        String countService = count.getString("Service");
                                        LinearLayout btnServicePlace = (LinearLayout)findViewById(R.id.btnService);
                                        ImageView iconServicePlace = (ImageView)findViewById(R.id.iconService);
                                        TextView textServicePlace = (TextView)findViewById(R.id.textService);
                                        changeColor(btnServicePlace, iconServicePlace, textServicePlace, (countService.equals("0") ? false : true));

                                        String countAmbassador = count.getString("Ambassador");
                                        LinearLayout btnAmbassador = (LinearLayout)findViewById(R.id.btnAmbassador);
                                        ImageView iconAmbassador = (ImageView)findViewById(R.id.iconAmbassador);
                                        TextView textAmbassador = (TextView)findViewById(R.id.textAmbassador);
                                        changeColor(btnAmbassador, iconAmbassador, textAmbassador, (countAmbassador.equals("0") ? false : true));
                                        break;
                                    case "Company":
                                        String countService2 = count.getString("Service");
                                        LinearLayout btnService = (LinearLayout)findViewById(R.id.btnService);
                                        ImageView iconService = (ImageView)findViewById(R.id.iconService);
                                        TextView textService = (TextView)findViewById(R.id.textService);
                                        changeColor(btnService, iconService, textService, (countService2.equals("0") ? false : true));

                                        String countLocalisation = count.getString("Localisation");
                                        LinearLayout btnLocalisation = (LinearLayout)findViewById(R.id.btnLocalisation);
                                        ImageView iconLocalisation = (ImageView)findViewById(R.id.iconLocalisation);
                                        TextView textLocalisation = (TextView)findViewById(R.id.textLocalisation);
                                        changeColor(btnLocalisation, iconLocalisation, textLocalisation, (countLocalisation.equals("0") ? false : true));

                                        String countReferencing = count.getString("Referencing");
                                        LinearLayout btnReferencing = (LinearLayout)findViewById(R.id.btnReferencing);
                                        ImageView iconReferencing = (ImageView)findViewById(R.id.iconReferencing);
                                        TextView textReferencing = (TextView)findViewById(R.id.textReferencing);
                                        changeColor(btnReferencing, iconReferencing, textReferencing, (countReferencing.equals("0") ? false : true));
                                        break;
                                    case "Event":
                                        String countDetail = count.getString("Detail");
                                        LinearLayout btnDetail = (LinearLayout)findViewById(R.id.btnDetail);
                                        ImageView iconDetail = (ImageView)findViewById(R.id.iconDetail);
                                        TextView textDetail = (TextView)findViewById(R.id.textDetail);
                                        changeColor(btnDetail, iconDetail, textDetail, (countDetail.equals("0") ? false : true));

                                        String countTicket = count.getString("Ticket");
                                        LinearLayout btnTicket = (LinearLayout)findViewById(R.id.btnTicket);
                                        ImageView iconTicket = (ImageView)findViewById(R.id.iconTicket);
                                        TextView textTicket = (TextView)findViewById(R.id.textTicket);
                                        changeColor(btnTicket, iconTicket, textTicket, (countTicket.equals("0") ? false : true));
                                        break;
                                }

                                // Runs after the per-class pass, so in the BAROMETRE build the
                                // service, localisation and referencing buttons end up disabled
                                // whatever their counts were.
                                if (BuildConfig.APPTYPE.equals("BAROMETRE")) {

                                    LinearLayout btnService = (LinearLayout)findViewById(R.id.btnService);
                                    ImageView iconService = (ImageView)findViewById(R.id.iconService);
                                    TextView textService = (TextView)findViewById(R.id.textService);
                                    changeColor(btnService, iconService, textService, false);

                                    LinearLayout btnLocalisation = (LinearLayout)findViewById(R.id.btnLocalisation);
                                    ImageView iconLocalisation = (ImageView)findViewById(R.id.iconLocalisation);
                                    TextView textLocalisation = (TextView)findViewById(R.id.textLocalisation);
                                    changeColor(btnLocalisation, iconLocalisation, textLocalisation, false);

                                    LinearLayout btnReferencing = (LinearLayout)findViewById(R.id.btnReferencing);
                                    ImageView iconReferencing = (ImageView)findViewById(R.id.iconReferencing);
                                    TextView textReferencing = (TextView)findViewById(R.id.textReferencing);
                                    changeColor(btnReferencing, iconReferencing, textReferencing, false);
                                }

                                // Made visible only after every button has been coloured, so a
                                // Count block that fails part-way never shows a half-updated bar.
                                LinearLayout bar = (LinearLayout)findViewById(R.id.bar);
                                bar.setVisibility(View.VISIBLE);
                            }

                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        request.execute();
    }

    // ------ BAR
    public void changeColor(LinearLayout button, ImageView icon, TextView text, Boolean enable) {

        // Enabled buttons get opaque white and stay clickable. Disabled ones become unclickable
        // and get white with a low alpha in #AARRGGBB form. MULTIPLY tints the icon's drawable by
        // that colour, and the label text takes the same colour, so icon and text dim together.
        int color = Color.parseColor("#ffffff");
        button.setClickable(true);

        if (!enable) {
            button.setClickable(false);
            color = Color.parseColor("#44ffffff");
        }

        Drawable d = icon.getDrawable();
        d.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        text.setTextColor(color);

    }

    // ------ BOOKMARK
    public void toggleBookmark(View view) {
        // Only one bookmark request runs at a time, and taps while one is pending are ignored. The
        // flag is cleared by the reply; a failed one also flips the icon back.
        if (!_bookmarkRequest) {

            _bookmarkRequest = true;

            // Worked case: starting from false, the icon switches to on and a create path is sent.
            // A reply of 200 just clears the pending flag; any other code flips the state back to
            // false and restores the off icon.
            _isBookmark = (_isBookmark ? false : true);
            setBookmarkImage();

            // The state after the flip picks the path: bookmark/create/<Class>/<ID> when the item
            // is now bookmarked, bookmark/delete/<Class>/<ID> otherwise.
            String uri = (_isBookmark ? "create" : "delete");
            Api request = new Api("bookmark/"+uri+"/"+_objectClass+"/"+_objectID, "GET", "", new HttpCallback() {
                @Override
                public void execute(Integer httpCode, String body) {
                    switch (httpCode) {
                        case 200:
                            _bookmarkRequest = false;
                            break;
                        default:
                            _bookmarkRequest = false;
                            _isBookmark = (_isBookmark ? false : true);
                            setBookmarkImage();
                            break;
                    }
                }
            });
            request.execute();

        }
    }

    /**
     * Reads only _isBookmark. Call it after every change to that field so the icon and the state
     * agree.
     */
    public void setBookmarkImage() {
        ImageView button = (ImageView)findViewById(R.id.bookmarkButton);
        if (_isBookmark) {
            button.setImageResource(R.drawable.icon_favori_on);
        } else {
            button.setImageResource(R.drawable.icon_favori_off);
        }
    }

    /**
     * Hands the fetched item on as a JSON string. Like every activity started here, it uses
     * request code 1.
     */
    public void clickShop(View view) {
        Intent intent = new Intent(this, ShopActivity.class);
        intent.putExtra("Object", _object.toString());
        startActivityForResult(intent, 1);
    }
    public void clickShopEvent(View view) {
        Intent intent = new Intent(this, ShopEventActivity.class);
        intent.putExtra("Object", _object.toString());
        startActivityForResult(intent, 1);
    }

    /**
     * Opens another DetailActivity for the nested Company, which then loads it through loadObject
     * using the company's own ID and Class. A missing Company block or key is only logged, and
     * nothing is started.
     */
    public void clickCompany(View view) {
        try {
            final JSONObject company = _object.getJSONObject("Company");
            Intent intent = new Intent(this, DetailActivity.class);
            intent.putExtra("ID", company.getString("ID"));
            intent.putExtra("Class", company.getString("Class"));
            startActivityForResult(intent, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The barometer list is keyed by this item's ID and class, passed on unchanged.
     */
    public void clickBarometre(View view) {
        Intent intent = new Intent(this, BarometerListActivity.class);
        intent.putExtra("ID", _objectID);
        intent.putExtra("Class", _objectClass);
        startActivityForResult(intent, 1);
    }

    public void clickService(View view) {
        openList("service");
    }

    public void clickLocalisation(View view) {
        openList("localisation");
    }

    public void clickReferencing(View view) {
        openList("referencing");
    }

    public void clickQualification(View view) {
        openList("qualification");
    }

    public void clickAmbassador(View view) {
        openList("ambassador");
    }

    public void clickDetail(View view) {
        openList("detail");
    }

    /**
     * Shared by the six list buttons. Each passes a lowercase type name along with this item's ID
     * and Class, so the same list activity serves every related list.
     */
    private void openList(String type) {
        Intent intent = new Intent(this, ListViewActivity.class);
        intent.putExtra("ID", _objectID);
        intent.putExtra("Class", _objectClass);
        intent.putExtra("type", type);
        startActivityForResult(intent, 1);
    }

}
