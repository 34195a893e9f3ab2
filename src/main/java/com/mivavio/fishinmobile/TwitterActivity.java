/*
 * Shows a web page whose address comes from the starting intent's "URL" extra and watches
 * navigation for a callback address taken from resources. When the web view is about to open that
 * callback, the activity ends. It returns RESULT_OK with the oauth_verifier query parameter added
 * to its own intent unless the URL contains "denied", in which case it returns RESULT_CANCELED.
 * All other addresses load normally in the web view.
 */
package com.mivavio.fishinmobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivavio.fishinmobile.utils.AppUsagePingingSystem;

/**
 * 	For Twitter Integration
 */
@SuppressLint("SetJavaScriptEnabled")
public class TwitterActivity extends BaseActivity {
	private WebView webView;
	private Intent intent;

	@Override
	public int getLayoutXML() {
		return -1;
	}

	@Override
	public int getMenuId() {
		return 1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before the content view is set, so this comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_screen);
		intent = getIntent();
		String url = intent.getStringExtra("URL");

		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setSavePassword(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the web view from loading the callback itself, while
                // returning false lets other pages load in place.
                if (url.contains(getResources().getString(R.string.TWITTER_CALLBACK))) {

                    if (!url.contains("denied")) {
                        Uri uri = Uri.parse(url);
                        String verifier = uri.getQueryParameter("oauth_verifier");
                        intent.putExtra("oauth_verifier", verifier);
                        setResult(Activity.RESULT_OK, intent);

                    } else {
                        if (!url.contains("denied")) {
                            return false;
                        }

                        setResult(Activity.RESULT_CANCELED);
                    }
                    TwitterActivity.this.finish();
                    return true;
                } else {
                    return false;
                }
			}
		});

        webView.loadUrl(url);
		CookieSyncManager.createInstance(this);
		// All stored cookies are removed once the load has been started.
		CookieManager.getInstance().removeAllCookie();
		new AppUsagePingingSystem(this).execute("");
	}
}
