/*
 * Builds the home screen of an activity hosted inside a parent tab activity. It applies fonts to
 * the static labels, shows either the account or the login panel from the stored login state, and
 * fires two Api requests: one for the channel's summary text and one for the slide pager. The
 * category buttons and showMenu switch tabs on the parent's TabHost, with tab indices that depend
 * on whether the build type is BAROMETRE; showMore and showConditions start separate activities.
 */
package ch.tordadex.eskal.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import ch.tordadex.eskal.BuildConfig;
import ch.tordadex.eskal.R;
import ch.tordadex.eskal.components.Api;
import ch.tordadex.eskal.components.HomeSlidePagerAdapter;
import ch.tordadex.eskal.components.HttpCallback;
import ch.tordadex.eskal.components.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends FragmentActivity {
    /**
     * The pager widget showing the home slides.
     */
    private ViewPager mPager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private PagerAdapter mPagerAdapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        // ---
        Typeface fontregular = Typeface.createFromAsset(getAssets(), "kelsonsansregular.ttf");
        Typeface fontbold = Typeface.createFromAsset(getAssets(), "kelsonsansbold.ttf");
        Typeface fontlight = Typeface.createFromAsset(getAssets(), "kelsonsanslight.ttf");

        // Declared final so the channel request's callback can write the summary into it after
        // onCreate has returned.
        final TextView textDescESKAL = (TextView)findViewById(R.id.textDescscription);
        textDescESKAL.setTypeface(fontregular);

        TextView textCondition = (TextView)findViewById(R.id.textCondition);
        textCondition.setTypeface(fontregular);

        TextView textPlus = (TextView)findViewById(R.id.textPlus);
        textPlus.setTypeface(fontregular);

        TextView textPlace = (TextView)findViewById(R.id.textPlace);
        textPlace.setTypeface(fontregular);

        TextView textService = (TextView)findViewById(R.id.textService);
        textService.setTypeface(fontregular);

        TextView textCompany = (TextView)findViewById(R.id.textCompany);
        textCompany.setTypeface(fontregular);

        TextView textEvent = (TextView)findViewById(R.id.textEvent);
        textEvent.setTypeface(fontregular);

        TextView textLogin = (TextView)findViewById(R.id.textLogin);
        textLogin.setTypeface(fontregular);

        TextView textSubscribe = (TextView)findViewById(R.id.textSubscribe);
        textSubscribe.setTypeface(fontregular);

        // --- Login Layout

        User user = new User(this);

        // Exactly one of the two panels is made visible here; the other keeps the visibility it
        // was inflated with.
        if (user.isLogged()) {
            LinearLayout accountLayout = (LinearLayout)findViewById(R.id.accountLayout);
            accountLayout.setVisibility(View.VISIBLE);
        } else {
            LinearLayout loginLayout = (LinearLayout)findViewById(R.id.loginLayout);
            loginLayout.setVisibility(View.VISIBLE);
        }

        // --- Load Slide
        loadSlideHome();

        // ---
        Api request = new Api("config/channel/" + BuildConfig.CHANNEL, "GET", "", new HttpCallback() {
            @Override
            public void execute(Integer httpCode, String body) {
                // Only a 200 reply that parses and has an AppSummary key replaces the description.
                // Other codes and JSON errors leave the inflated text in place.
                switch (httpCode) {
                    case 200:
                        try {
                            JSONObject data = new JSONObject(body);

                            textDescESKAL.setText(data.getString("AppSummary"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        request.execute();

        // --- Action Button
        LinearLayout buttonPlace = (LinearLayout)findViewById(R.id.buttonPlace);
        // Each category button changes the tab on the parent activity's TabHost. This activity
        // must therefore run inside a parent whose layout holds R.id.tabHost, or getParent() has
        // nothing to search.
        buttonPlace.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                TabHost tabHost = (TabHost)getParent().findViewById(R.id.tabHost);
                tabHost.setCurrentTab(1);
            }

        });

        LinearLayout buttonService = (LinearLayout)findViewById(R.id.buttonService);
        buttonService.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                TabHost tabHost = (TabHost)getParent().findViewById(R.id.tabHost);
                tabHost.setCurrentTab(2);
            }

        });

        LinearLayout buttonEvent = (LinearLayout)findViewById(R.id.buttonEvent);
        buttonEvent.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                TabHost tabHost = (TabHost)getParent().findViewById(R.id.tabHost);
                tabHost.setCurrentTab(4);
            }

        });

        LinearLayout buttonCompany = (LinearLayout)findViewById(R.id.buttonCompany);
        buttonCompany.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                TabHost tabHost = (TabHost)getParent().findViewById(R.id.tabHost);
                // In the BAROMETRE build, Company goes to tab 1, the same index Place uses in the
                // other build; every other build uses tab 3.
                tabHost.setCurrentTab((BuildConfig.APPTYPE.equals("BAROMETRE") ? 1 : 3));
            }

        });
    }

    /**
     * Posts the channel to the slide endpoint and, on a 200 reply, hands each element of the
     * reply's data array to HomeSlidePagerAdapter. A missing data key or a non-object element
     * throws; the error is logged and the pager is left without an adapter.
     */
    public void loadSlideHome() {

        Api request = new Api("slide", "POST", "", new HttpCallback() {
            @Override
            public void execute(Integer httpCode, String body) {
                switch (httpCode) {
                    case 200:
                        try {
                            JSONArray data = (new JSONObject(body)).getJSONArray("data");

                            JSONObject[] list = new JSONObject[data.length()];
                            for (int i = 0; i < data.length(); i++) {
                                list[i] = data.getJSONObject(i);
                            }

                            // The pager fields are assigned only here, so they stay null until the
                            // first successful slide reply.
                            mPager = (ViewPager) findViewById(R.id.view_pager);
                            mPagerAdapter = new HomeSlidePagerAdapter(getSupportFragmentManager(), list);
                            mPager.setAdapter(mPagerAdapter);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // The channel field has to be added before execute, after the callback has been built.
        request.addPost("IDChannel", BuildConfig.CHANNEL);
        request.execute();
    }

    // BUTTON
    public void showMore(View view) {
        Intent intent = new Intent(this, MoreActivity.class);
        startActivityForResult(intent, 1);
    }

    public void showConditions(View view) {
        Intent intent = new Intent(this, ConditionsActivity.class);
        startActivityForResult(intent, 1);
    }

    public void showMenu(View view) {
        TabHost tabHost = (TabHost)getParent().findViewById(R.id.tabHost);
        // The menu tab is 2 in the BAROMETRE build and 5 otherwise, following the same shifted tab
        // layout the category buttons use.
        tabHost.setCurrentTab((BuildConfig.APPTYPE.equals("BAROMETRE") ? 2 : 5));
    }


}
