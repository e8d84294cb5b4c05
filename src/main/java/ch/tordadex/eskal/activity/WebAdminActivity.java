package ch.tordadex.eskal.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ch.tordadex.eskal.R;
import ch.tordadex.eskal.components.User;

/**
 * Shows the admin web site in a WebView with JavaScript enabled.
 */
public class WebAdminActivity extends Activity {
    public String url = "https://app.example";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_admin);
        // The User instance is not kept.
        new User(WebAdminActivity.this);
        WebView webview = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webview.setWebViewClient(new MDGWebViewClient());
        webview.loadUrl(url);
    }

    /**
     * An inner, non-static class, so it can call the activity's startActivity.
     */
    public class MDGWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            // Only links whose host is exactly app.example stay in the WebView. Any other host,
            // subdomains included, is handed to an external ACTION_VIEW activity.
            if ("app.example".equals(uri.getHost())) {
                // This is my web site, so do not override; let my WebView load the page
                return false;
            }
            // Otherwise, the link is not for a page on my site, so launch another Activity that handles URLs
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            return true;
        }
    }
}
