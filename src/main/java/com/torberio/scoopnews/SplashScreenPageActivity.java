/*
 * Decides where the app starts on each launch. onCreate checks the stored default-category flag.
 * When it is set, it goes straight to registerPushNotification and then openNextPage. When it is
 * not, it writes the default categories and fetches the server's list through TaskConnection. Each
 * of the three listener callbacks (success, refused request, connection failure) ends with the
 * same two calls, so the splash moves on whether or not the list arrived. openNextPage starts the
 * introduction or home screen, then any screen built by getNotificationIntent from the launch
 * extras, and finishes the splash so back does not return to it.
 */
package com.torberio.scoopnews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.torberio.requestmanagement.RequestModel;
import com.torberio.requestmanagement.TaskConnection;
import com.torberio.scoopnews.configs.Logging;
import com.torberio.scoopnews.configs.SaveSharedPreference;
import com.torberio.scoopnews.configs.Util;
import com.torberio.scoopnews.model.NewsCategoryModel;
import com.torberio.scoopnews.model.NewsDetailModel;
import com.torberio.scoopnews.parser.NewsCategoryParser;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The launcher. On the first run it stores the default categories and the server's categories,
 * then registers for push and opens the introduction (first launch) or the home screen. Extras of
 * a push or of the widget are handed on to the news or the comment screen, opened over the home
 * screen.
 */
public class SplashScreenPageActivity extends Activity implements TaskConnection.TaskConnectionListener {

	private static final String TAG = SplashScreenPageActivity.class.getName();

	/**
	 * the app's Google project number, the same sender ID GCMIntentService is built with
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	private static final String URL_CATEGORIES = "https://news-api.example/api/v3/categories";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_screen_page);

		// The categories are set up once. Push registration waits for them, because the
		// registration sends the selected categories to the server.
		if (SaveSharedPreference.getDefaultCategory(this)) {
			registerPushNotification();
			openNextPage();
		} else {
			// The defaults are written before the request, so they exist even when every callback
			// reports a failure.
			new NewsCategoryModel().setupDefaultNewsCategory();
			requestCategories();
		}
	}

	/**
	 * No tag is set on the connection, so the callbacks below ignore their tag argument and act
	 * the same for any reply.
	 */
	private void requestCategories() {
		RequestModel requestModel = new RequestModel();
		requestModel.setContext(this);
		requestModel.setUrl(URL_CATEGORIES);
		requestModel.setRequestMethod("GET");
		requestModel.setRequestParams("");

		TaskConnection taskConnection = new TaskConnection();
		taskConnection.setRequestModel(requestModel);
		taskConnection.setTaskConnectionListener(this);
		taskConnection.executeRequest();
	}

	/**
	 * Asks GCM for a registration ID when none is stored. GCMIntentService.onRegistered stores it
	 * and registers the device with the server.
	 */
	private void registerPushNotification() {
		GCMRegistrar.checkDevice(this);
		String registrationId = GCMRegistrar.getRegistrationId(this);
		Logging.setLog(Logging.LOGTYPE.info, TAG, "registrationId :" + registrationId, null);
		// An empty string means no registration ID is stored yet; when one is stored, no GCM
		// request is made, so calling this on every launch is harmless.
		if (registrationId.equals("")) {
			GCMRegistrar.register(this, SENDER_ID);
		}
	}

	/**
	 * The introduction on the first launch, the home screen afterwards; a news or comment screen
	 * asked for by a push or the widget is opened over it.
	 */
	private void openNextPage() {
		Intent nextIntent;
		if (SaveSharedPreference.getFirstLaunch(this)) {
			nextIntent = new Intent(this, IntroductionActivity.class);
		} else {
			nextIntent = new Intent(this, MainActivity.class);
		}
		// The next screen is started before the pushed screen and before finish, so the news or
		// comment screen lands on top of it and back leads there, not to the splash.
		startActivity(nextIntent);

		Intent notificationIntent = getNotificationIntent();
		if (notificationIntent != null) {
			startActivity(notificationIntent);
		}
		finish();
	}

	/**
	 * GCMIntentService and MyWidgetIntentReceiver send the news id as "news_id", the screens read
	 * "newsID". A comment or like push (with a comment id) opens the comment page scrolled to that
	 * comment; any other push and the widget open the news. Null when not opened by either.
	 */
	private Intent getNotificationIntent() {
		// Launched from the app icon there are normally no extras, and no extra screen is added.
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			return null;
		}
		String openFrom = extras.getString(GCMIntentService.OPEN_FROM);
		// Only the push and widget origins are accepted. For example, OPEN_FROM IS_PUSH_NOTIF with
		// type typeComment and comment id "42" gives the comment page; the same push with no
		// comment id falls through to the news screen.
		if (!GCMIntentService.IS_PUSH_NOTIF.equals(openFrom) && !GCMIntentService.IS_WIDGET.equals(openFrom)) {
			return null;
		}
		String newsID = extras.getString(GCMIntentService.NEWS_ID);
		String commentID = extras.getString(GCMIntentService.NOTIFICATION_COMMENT_ID);
		String typeNotif = extras.getString(GCMIntentService.NOTIFICATION_TYPE);
		Logging.setLog(Logging.LOGTYPE.info, TAG, "notificationHandling " + extras, null);

		// Both a comment id and one of the two comment types are needed; a comment push without an
		// id opens the news instead.
		if (commentID != null && (GCMIntentService.typeComment.equals(typeNotif) || GCMIntentService.typeLikeComment.equals(typeNotif))) {
			Intent commentIntent = new Intent(this, CommentPageActivity.class);
			commentIntent.putExtra(NewsDetailModel.kFieldNameNewsID, newsID);
			commentIntent.putExtra(NewsDetailModel.kFieldNameTitle, extras.getString(GCMIntentService.NOTIFICATION_TITLE));
			commentIntent.putExtra(CommentPageActivity.IS_FROM_NOTIFICATION, true);
			commentIntent.putExtra(CommentPageActivity.COMMENT_ID_NOTIFICATION, commentID);
			return commentIntent;
		}

		// The other extras (title, shortContent, sourceName, published_date, shortLink,
		// newsImageType, open_from) already have the names NewsDetailActivity reads.
		Intent detailIntent = new Intent(this, NewsDetailActivity.class);
		// putExtras copies every extra first; the id is then written again under the key the
		// detail screen reads, because the push key differs.
		detailIntent.putExtras(extras);
		detailIntent.putExtra(NewsDetailModel.kFieldNameNewsID, newsID);
		return detailIntent;
	}

	@Override
	public void onPreExecute() {
		Logging.setLog(Logging.LOGTYPE.info, TAG, "onPreExecute", null);
	}

	@Override
	public void onTaskRequestSuccess(Object tag, JSONObject response) {
		Logging.setLog(Logging.LOGTYPE.info, TAG, "onTaskRequestSuccess : " + response.toString(), null);
		ArrayList<NewsCategoryModel> listCategory = new NewsCategoryParser().parsedArrayFromArray(response.toString());
		// A null list leaves the default-category flag unset, so the next launch runs the category
		// request again.
		if (listCategory != null) {
			new NewsCategoryModel().insertNewsCategory(listCategory);
			SaveSharedPreference.setDefaultCategory(this, true);
		}
		registerPushNotification();
		openNextPage();
	}

	/**
	 * Without the server's categories the app starts with the default ones; the next launch asks
	 * again.
	 */
	@Override
	public void onTaskRequestFailed(Object tag, JSONObject response, int responseCode) {
		Logging.setLog(Logging.LOGTYPE.info, TAG, "onTaskRequestFailed : " + responseCode + " " + response.toString(), null);
		// The toast is made with the application context because openNextPage finishes this
		// activity right after it.
		Toast.makeText(getApplicationContext(), Util.generateMessageFromHttpResponseCode(this, responseCode),
				Toast.LENGTH_LONG).show();
		registerPushNotification();
		openNextPage();
	}

	@Override
	public void onTaskConnectionFailedWithErrorCode(Object tag, int responseCode) {
		Logging.setLog(Logging.LOGTYPE.info, TAG, "onTaskConnectionFailedWithErrorCode : " + responseCode, null);
		Toast.makeText(getApplicationContext(), Util.generateMessageFromHttpResponseCode(this, responseCode),
				Toast.LENGTH_LONG).show();
		registerPushNotification();
		openNextPage();
	}
}
