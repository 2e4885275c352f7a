package com.quadaza.scade.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.application.prefs.ScadePref;
import com.quadaza.scade.ui.base.BaseActivity;

public final class InstargrammAuth extends BaseActivity {
    /** instagram auth data*/
    private final static String
            INST_CALLBACKURL = "http://scade.example/instagram_auth",
            INST_AUTH_URL = QuadaZaApplication.getContext().getResources().getString(R.string.instagram_host)+"/oauth/authorize/?client_id="+QuadaZaApplication.getContext().getResources().getString(R.string.inst_id)+"&"+
                    "redirect_uri="+INST_CALLBACKURL+"&"+
                    "response_type=code&"+
                    "display=touch";

    /**
     * UI
     * Overrode methods*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The static auth URL reads resources through the application context, which must already
        // be available when this class is first loaded.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instagramm_auth);
        final WebView webView = (WebView) findViewById(R.id.web);
        webView.setWebViewClient(new AuthWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(INST_AUTH_URL);
    }

    /** Processor*/
    public class AuthWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            Log.e(getClass().getSimpleName(), "Page error: " + description);

            super.onReceivedError(view, errorCode, description, failingUrl);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(getClass().getSimpleName(), "Loading URL: " + url);

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(getClass().getSimpleName(), "onPageFinished URL: " + url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("scade://?insToken=")) {
                final String[] parts = url.split("=");
                ScadePref.INST_TOKEN.set(parts[1]);
                setResult(RESULT_OK);
                finish();
                return true;
            } else if (url.startsWith("scade://?insError=")) {
                System.out.println(url);
                return true;
            }
            // Any other URL, including the Instagram pages, loads normally in the WebView.
            return false;
        }
    }
}
