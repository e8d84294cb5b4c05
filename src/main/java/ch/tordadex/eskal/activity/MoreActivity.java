/*
 * Shows the app's description page: on creation it asks the server for the configuration of the
 * channel this build was made for and renders that answer's AppDescription HTML in the content
 * WebView. The close button only finishes the activity.
 */
package ch.tordadex.eskal.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import ch.tordadex.eskal.BuildConfig;
import ch.tordadex.eskal.R;
import ch.tordadex.eskal.components.Api;
import ch.tordadex.eskal.components.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        loadDescription();
    }
    
    public void loadDescription()
    {
        // The build-time CHANNEL value picks which channel configuration is requested with an
        // empty GET body; answers other than 200 fall through the switch and leave the WebView
        // blank.
        Api request = new Api("config/channel/" + BuildConfig.CHANNEL, "GET", "", new HttpCallback() {
            @Override
            public void execute(Integer httpCode, String body)
            {
                try
                {
                    switch(httpCode)
                    {
                        case 200:
                            JSONObject data = new JSONObject(body);
                            WebView webView = (WebView) findViewById(R.id.content);
                            // A null base URL and history URL load the HTML as plain data with
                            // UTF-8 text.
                            webView.loadDataWithBaseURL(null, data.getString("AppDescription"), "text/html", "utf-8", null);
                        break;
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
        request.execute();
    }
    
    public void close(View view)
    {
        finish();
    }
}
