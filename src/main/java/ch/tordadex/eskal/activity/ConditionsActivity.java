package ch.tordadex.eskal.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import ch.tordadex.eskal.BuildConfig;
import ch.tordadex.eskal.R;
import ch.tordadex.eskal.components.Api;
import ch.tordadex.eskal.components.HttpCallback;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ConditionsActivity extends Activity {
    /**
     * Method called when loading Activity before creating 
     * Used to setup Content layout and start loading data
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conditions);
        // Touches outside the window do not close it, so the close button is the only way out
        // besides back.
        setFinishOnTouchOutside(false);
        loadCondition();

    }

    /**
     * Request the use conditions (UseCondition) from API then fill the WebView with the html content
     */
    public void loadCondition(){
        // Start a new API request
        Api request = new Api( "config/channel/"+ BuildConfig.CHANNEL, "GET", "", new HttpCallback(){
            @Override
            public void execute(Integer httpCode, String body) {
                try {
                    switch (httpCode) {
                        // Only HTTP 200 fills the page; other codes leave the WebView empty.
                        case HttpURLConnection.HTTP_OK:
                            JSONObject data = new JSONObject(body);
                            WebView webView = (WebView) findViewById(R.id.content);
                            // The "UseCondition" value is HTML and is shown as text/html in UTF-8,
                            // as is (loadData would read % and # as URL escapes); a missing key throws
                            // and leaves the page blank.
                            webView.loadDataWithBaseURL(null, data.getString("UseCondition"), "text/html", "utf-8", null);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        request.execute();
    }

    public void close(View view) {
        finish();
    }
}
