package eu.dalbetix.sdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the login web form at the String extra {@code EXTRA_WEB_FORM_URL}. When the form redirects
 * with an OAuth authorization result (a {@code code} or an {@code error} query parameter), that
 * redirect URI is returned to the caller as the result intent's data: {@link #RESULT_OK} with a
 * code, {@link #RESULT_CANCELED} otherwise (also when the user goes back).
 */
public class ITAuthActivity extends Activity {

    public static final String EXTRA_WEB_FORM_URL = "EXTRA_WEB_FORM_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Only hierarchical URIs (not e.g. about:blank) have query parameters
                if (!uri.isHierarchical()) {
                    return false;
                }
                String code = uri.getQueryParameter("code");
                if (code == null && uri.getQueryParameter("error") == null) {
                    // Still inside the form: let the WebView load the page
                    return false;
                }
                setResult(code != null ? RESULT_OK : RESULT_CANCELED, new Intent().setData(uri));
                finish();
                return true;
            }
        });
        setContentView(webView);

        setResult(RESULT_CANCELED);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_WEB_FORM_URL));
    }
}
