/*
 * Opens the address passed in the launching intent's "url" extra in a WebView and watches each
 * later navigation. A navigation whose url contains the callback string ends the activity and
 * returns that url as the result data under TwitterUtils.RESULT_CODE_CALLBACK. Any other url keeps
 * loading in the same view. Without extras or a "url" extra, the layout is shown but no client is
 * set and nothing loads.
 */
package com.torberio.scoopnews.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torberio.scoopnews.R;
import com.torberio.scoopnews.socialmedia.TwitterUtils;

public class TwitterInternalWebview extends Activity {
	private WebView twitterInternalWebview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_internal_webview);
		twitterInternalWebview = (WebView) findViewById(R.id.twitter_internal_webview);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String url = extras.getString("url");
			if (url != null) {
				// Hand the callback url back to the caller, load everything else here
				twitterInternalWebview.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(
							WebView view, String url) {
						boolean returnValue = true;
						if (url.contains("http://news.example")) {
							Intent callbackIntent = new Intent();
							callbackIntent.setData(Uri.parse(url));
							// The caller must check for TwitterUtils.RESULT_CODE_CALLBACK to receive
							// the callback url.
							setResult(TwitterUtils.RESULT_CODE_CALLBACK, callbackIntent);
							// Returning false after finish lets the WebView handle the callback
							// url itself, while the else branch returns true because it has
							// already called loadUrl on the view.
							returnValue = false;
							finish();
						} else {
							view.loadUrl(url);
						}
						return returnValue;
					}
				});
				twitterInternalWebview.getSettings().setJavaScriptEnabled(true);
				twitterInternalWebview.getSettings().setDomStorageEnabled(true);
				twitterInternalWebview.getSettings().setSavePassword(false);
				twitterInternalWebview.getSettings().setSaveFormData(false);
				twitterInternalWebview.getSettings().setSupportZoom(false);

				// The client is installed before this first load, so redirects and links that
				// follow it already pass through shouldOverrideUrlLoading.
				twitterInternalWebview.loadUrl(url);
			} // end if
		} // end if
	}
}
