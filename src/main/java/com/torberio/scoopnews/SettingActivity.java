/*
 * Builds the settings rows once in createView and tags each clickable view with an int. Every
 * click goes through the single onClick, which dispatches on that tag. Layout and image choices
 * are written straight to SaveSharedPreference, and the checkbox icons are redrawn from the stored
 * or toggled value. Notification settings, FAQ and clear cache hand off to other screens or a
 * dialog. Log out clears the stored login and closes this screen.
 */
package com.torberio.scoopnews;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torberio.scoopnews.configs.Logging;
import com.torberio.scoopnews.configs.SaveSharedPreference;
import com.torberio.scoopnews.dialog.ClearDataCacheDialog;

/**
 * Settings screen: notification settings, news list layout, images on or off, clear cache, FAQ
 * and log out.
 */
public class SettingActivity extends SherlockActivity implements View.OnClickListener {

	/**
	 * View tag values that onClick reads to pick an action. A row and its image share one tag.
	 */
	public static final int NOTIFICATION_TAG = 1, LAYOUT_NORMAL_TAG = 2, LAYOUT_LANDSCAPE_TAG = 3,
			SHOW_IMAGE_TAG = 4, CLEAR_CACHE_TAG = 5, FAQ_TAG = 6, LOGOUT_TAG = 7;

	/**
	 * Values stored by SaveSharedPreference.setLayoutNewsList; the news list adapters use the
	 * landscape cells for 2 and the side cells otherwise.
	 */
	public static final int LAYOUT_NEWS_LIST_NORMAL = 1, LAYOUT_NEWS_LIST_LANDSCAPE = 2;

	/**
	 * Opened in WebViewOriginalSourceActivity with value_faq as IS_FROM.
	 */
	public static final String URL_FAQ = "https://backend.example/api/v3/faq";

	private static final String TAG = SettingActivity.class.getName();

	private ImageButton layoutNormalImage;
	private ImageButton layoutLandscapeImage;
	private ImageButton showImageImage;

	/**
	 * Copy of the stored flag, read once in createView and flipped on each click, so the icon
	 * follows toggles without reading the preferences again.
	 */
	private boolean showGraphicImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_layout);
		createView();
	}

	private void createView() {

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.back_icon_header);
		Drawable actionBarBackground = getResources().getDrawable(R.drawable.action_bar_bg);
		getSupportActionBar().setBackgroundDrawable(actionBarBackground);
		setTitle(Html.fromHtml("<font color = #3c7d86>" + getResources().getString(R.string.settings) + "</font>"));

		setRow(R.id.notification_setting_linear_layout, NOTIFICATION_TAG);
		setRow(R.id.layout_normal_linear_layout, LAYOUT_NORMAL_TAG);
		setRow(R.id.layout_landscape_linear_layout, LAYOUT_LANDSCAPE_TAG);
		setRow(R.id.showimage_linear_layout, SHOW_IMAGE_TAG);
		setRow(R.id.clearcache_linear_layout, CLEAR_CACHE_TAG);
		setRow(R.id.faq_linear_layout, FAQ_TAG);
		setRow(R.id.logout_linear_layout, LOGOUT_TAG);

		layoutNormalImage = (ImageButton) findViewById(R.id.layout_normal_image);
		layoutNormalImage.setTag(LAYOUT_NORMAL_TAG);
		layoutNormalImage.setOnClickListener(this);

		layoutLandscapeImage = (ImageButton) findViewById(R.id.layout_landscape_image);
		layoutLandscapeImage.setTag(LAYOUT_LANDSCAPE_TAG);
		layoutLandscapeImage.setOnClickListener(this);

		showGraphicImage = SaveSharedPreference.getShowGraphicImage(this, TAG);
		showImageImage = (ImageButton) findViewById(R.id.showimage_image);
		showImageImage.setImageResource(getIconDrawableId(showGraphicImage));
		showImageImage.setTag(SHOW_IMAGE_TAG);
		showImageImage.setOnClickListener(this);

		// Must come after both layout ImageButtons are found, because updateLayoutIcons draws both
		// of them.
		updateLayoutIcons();
	}

	/**
	 * Gives the row its tag and this activity as its click listener. The tag must be one that
	 * onClick checks, or a click does nothing.
	 */
	private void setRow(int rowId, int tag) {
		LinearLayout row = (LinearLayout) findViewById(rowId);
		row.setTag(tag);
		row.setOnClickListener(this);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		case android.R.id.home:
			// Up only finishes this screen, which returns to the activity that started it.
			finish();
			break;

		default:
			break;
		}

		return true;
	}

	@Override
	public void onClick(View v) {

		// Every clickable view here carries an Integer tag set in createView. Comparing it with
		// the int constants unboxes it.
		Integer id = (Integer) v.getTag();

		if (id == NOTIFICATION_TAG) {
			Intent i = new Intent(this, NotificationManagerActivity.class);
			startActivity(i);
		} else if (id == LAYOUT_NORMAL_TAG) {
			// Saved first and then redrawn, so exactly one of the two layout icons shows as on.
			SaveSharedPreference.setLayoutNewsList(this, LAYOUT_NEWS_LIST_NORMAL);
			updateLayoutIcons();
		} else if (id == LAYOUT_LANDSCAPE_TAG) {
			SaveSharedPreference.setLayoutNewsList(this, LAYOUT_NEWS_LIST_LANDSCAPE);
			updateLayoutIcons();
		} else if (id == SHOW_IMAGE_TAG) {
			// Flipped, stored and then drawn, so the icon always matches the saved value.
			showGraphicImage = !showGraphicImage;
			SaveSharedPreference.setShowGraphicImage(this, showGraphicImage);
			showImageImage.setImageResource(getIconDrawableId(showGraphicImage));
		} else if (id == CLEAR_CACHE_TAG) {
			new ClearDataCacheDialog().ClearDataCacheDialogHandle(v, this);
		} else if (id == FAQ_TAG) {
			Intent i = new Intent(this, WebViewOriginalSourceActivity.class);
			i.putExtra(WebViewOriginalSourceActivity.URL_NAME, URL_FAQ);
			i.putExtra(WebViewOriginalSourceActivity.IS_FROM, WebViewOriginalSourceActivity.value_faq);
			startActivity(i);
		} else if (id == LOGOUT_TAG) {
			// The profile screen's onResume sees IsLogin false, clears the user tables and closes.
			Logging.setLog(Logging.LOGTYPE.info, TAG, "log out", null);
			// Clears the login flag, the session key and the Facebook session and flag together.
			// MainActivity's profile cell checks only IsLogin, so it opens the login screen after
			// this.
			SaveSharedPreference.setIsLogin(this, false);
			SaveSharedPreference.setSessionKey(this, "");
			SaveSharedPreference.setLoginWithFacebookSession(this, "");
			SaveSharedPreference.setLoginWithFacebook(this, false);
			finish();
		}
	}

	private void updateLayoutIcons() {
		// Any stored value other than LAYOUT_NEWS_LIST_LANDSCAPE shows normal as the selected
		// layout.
		boolean landscape = SaveSharedPreference.getLayoutNewsList(this) == LAYOUT_NEWS_LIST_LANDSCAPE;
		layoutNormalImage.setImageResource(getIconDrawableId(!landscape));
		layoutLandscapeImage.setImageResource(getIconDrawableId(landscape));
	}

	/**
	 * Maps a setting's state to its checkbox icon: on for true, off for false.
	 */
	private int getIconDrawableId(boolean enable) {
		if (enable) {
			return R.drawable.icon_check_setting_on;
		}
		return R.drawable.icon_check_setting_off;
	}

}
