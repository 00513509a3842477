/*
 * Shows a web page in a WebView under a custom action bar. The URL and the caller's origin come
 * from the URL_NAME and IS_FROM extras. A loading view is shown from page start to page finish.
 * Links from which MainActivity.getURLSchameNewsID gets a positive id open NewsDetailActivity;
 * other links load in the same view. When IS_FROM is "web_news", a Copy Link menu item copies the
 * starting URL.
 */
package com.torberio.scoopnews;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torberio.scoopnews.configs.Logging;
import com.torberio.scoopnews.model.NewsModel;

public class WebViewOriginalSourceActivity extends SherlockActivity {
	/**
	 * Set to this in onCreate.
	 */
	Activity activity;

	View customNavTopBarMenu;
	LinearLayout  loading_view;
	WebView webView;
	/**
	 * Group and item id of the Copy Link item; onMenuItemSelected compares against menuItemId.
	 */
	int menuGroupId = 1;
	int menuItemId = 1;
	/**
	 * Intent extra keys the caller sets.
	 */
	public static String URL_NAME = "url";
	public static String IS_FROM = "IS_FROM";

	/**
	 * Values the caller may pass under IS_FROM.
	 */
	public static String VALUE_WEB_NEWS = "web_news";
	public static String value_faq = "faq";
	
	/**
	 * Replaced in onCreate by the intent extras, which are null when the extra is absent.
	 */
	String urlName ="";
	String isFrom ="";
	private static final String TAG = WebViewOriginalSourceActivity.class.getName();
	

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;

		setContentView(R.layout.web_view_source);

		customNavTopBarMenu = LayoutInflater.from(this).inflate(
				R.layout.web_view_top_bar, null);
		getSupportActionBar().setCustomView(customNavTopBarMenu);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Makes the custom bar view fill the width, left-aligned and vertically centred; applied
		// once the custom view is set.
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        Drawable d = getResources().getDrawable(R.drawable.action_bar_bg);
        getSupportActionBar().setBackgroundDrawable(d);
        
		getSupportActionBar().setIcon(R.drawable.back_icon_header);
		getSupportActionBar().getCustomView().setLayoutParams(params);
		loading_view = (LinearLayout) findViewById(R.id.loading_view);
		 
		urlName = getIntent().getStringExtra(URL_NAME);
		isFrom = getIntent().getStringExtra(IS_FROM);
		Logging.setLog(Logging.LOGTYPE.info, TAG, "URL_NAME:"+urlName + "IS_FROM :"+isFrom, null);		
		WebView myWebView = (WebView) findViewById(R.id.my_web_view_source);
		WebSettings webSettings = myWebView.getSettings();
	    webSettings.setJavaScriptEnabled(true);
	    myWebView.getSettings().setLoadWithOverviewMode(true);
	    myWebView.getSettings().setUseWideViewPort(true);
	    myWebView.setWebViewClient(new MyWebViewClient());
	    
		// A WebView holds one client, so this one replaces the MyWebViewClient set just above.
		myWebView.setWebViewClient( new WebViewClient(){

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				loading_view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				
				loading_view.setVisibility(View.GONE);
			}

			@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri myUri = Uri.parse(url);

				// Links carrying a news id open in the native news detail screen
				int newsID = MainActivity.getURLSchameNewsID(myUri);
				// Only the news id carries data; the other extras are blank.
				// FLAG_ACTIVITY_NO_HISTORY keeps the detail screen out of the back stack once the
				// user leaves it.
				if(newsID > 0){
					Intent intent_news_detail = new Intent(WebViewOriginalSourceActivity.this, NewsDetailActivity.class);
					intent_news_detail.putExtra("newsID", String.valueOf(newsID));
					intent_news_detail.putExtra("title", "");
					intent_news_detail.putExtra("shortContent", "");
					intent_news_detail.putExtra("sourceName","");
					intent_news_detail.putExtra("published_date","");
					intent_news_detail.putExtra("isFeatured",false);
					intent_news_detail.putExtra("newsImageType", NewsModel.NEWS_WITH_IMAGE);
					
					intent_news_detail.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					intent_news_detail.putExtra(NewsDetailActivity.OPEN_FROM, NewsDetailActivity.OPEN_FROM_URLSCHAME);
					WebViewOriginalSourceActivity.this.startActivity(intent_news_detail);
					
				} else {
					// Returning true below means the WebView leaves the link to this method, so
					// other links are loaded here, in the same view.
					view.loadUrl(url);
				}

				return true; 
	        }} ); 
		
		// Starts loading the page passed in by the caller.
		myWebView.loadUrl(urlName);
	}
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.i("", "isFrom:"+isFrom);
		// Only the web_news origin gets the Copy Link item; others such as faq get just the
		// default menu.
		if(isFrom.equals(VALUE_WEB_NEWS)){
	 	menu.add(menuGroupId, menuItemId, Menu.NONE, "Copy LInk")
	 	.setIcon(R.drawable.copy_link_web_view_source)
	    .setShowAsAction(
	        MenuItem.SHOW_AS_ACTION_IF_ROOM |
	        MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	    return super.onCreateOptionsMenu(menu);
		}
		else{
			return super.onCreateOptionsMenu(menu);		}
	}
	 

	public boolean onMenuItemSelected(int featureId, MenuItem item) {
	    int id = item.getItemId();
	    if(id == android.R.id.home){
	    	onBackPressed();
	    }
	    else if(id == menuItemId) {
	    	copyLink();
	    }
	    return true;
	}	
	
	/**
	 * Copies urlName, the URL passed in, not any page reached by later navigation.
	 */
	public void copyLink(){
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText(getString(R.string.hyperlink), urlName);
		clipboard.setPrimaryClip(clip);
		Toast.makeText(getApplicationContext(), R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
	}


	/**
	 * Returning false lets the WebView load every link itself; onCreate replaces this client with
	 * the anonymous one.
	 */
	private class MyWebViewClient extends WebViewClient {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        return false;
	    }
	}
}
