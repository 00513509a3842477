/*
 * Runs a home-screen news widget that shows one news item (title and image) in every placed
 * instance and fetches fresh news when it needs to. All state lives in static fields shared across
 * callbacks: the context, the current views, the in-flight flag and the news list. Each callback
 * calls setContext before any static helper reads getContext. Data moves in this order:
 * getNewsHome fetches and stores the home news and any featured item, getUpdateData reads them
 * back with the featured item first, and refreshNewView pushes the current item to each widget id.
 */
package com.torberio.scoopnews.wiget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.torberio.requestmanagement.RequestModel;
import com.torberio.requestmanagement.TaskConnection;
import com.torberio.scoopnews.R;
import com.torberio.scoopnews.model.NewsCategoryModel;
import com.torberio.scoopnews.model.NewsFeaturedModel_2;
import com.torberio.scoopnews.model.NewsModel;
import com.torberio.scoopnews.model.UserDataModel_2;
import com.torberio.scoopnews.parser.NewsFeatureParser;
import com.torberio.scoopnews.parser.NewsParser;
import com.torberio.scoopnews.parser.NewsParserDB;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWidgetProvider extends AppWidgetProvider {

	/**
	 * Replaced by every callback through setContext; the static helpers render with whichever
	 * context came last.
	 */
	public static Context context;
	/**
	 * Full-update views; onUpdate and refreshNewView each build a fresh set and push it to all
	 * instances.
	 */
	static RemoteViews remoteViews;
	/**
	 * Set by getNewsHome and cleared in every listener callback; onReceive and onUpdate skip
	 * fetching or reloading while it is true.
	 */
	static boolean isRequest = false;
	/**
	 * Filled, together with offset, into the request URL's limit and offset parameters.
	 */
	static int limit = 15;
	static int offset = 0;
	static DownloadBitmap downloadBitmap;
	/**
	 * Stored home news, with the featured item inserted at index 0 when one is stored;
	 * MyWidgetIntentReceiver.clickCount indexes into it.
	 */
	public static ArrayList<NewsModel> listTemp;
	private static NewsModel feature;
	private static JSONArray arrNews = null;

	private static String TAG_NAME_NEWS = "news";
	private static String TAG_NAME_NEWS_FEATURE = "newsfeatured";

	int oneHour = 15;

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);

		setContext(context);
		// Shows stored news right away, before the first alarm fires.
		getUpdateData();
		Log.i("", "Widget Provider enabled.  Starting timer to update widget every second");
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, 1);
		// RTC does not wake a sleeping device; the first refresh comes one second from now, then
		// every two hours.
		alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HOUR * 2, createClockTickIntent(context));
	}

	/**
	 * onDisabled and onDeleted rebuild this PendingIntent to cancel the alarm, so the action and
	 * request code 0 must stay the same here.
	 */
	private PendingIntent createClockTickIntent(Context context) {
		Intent intent = new Intent(WidgetUtils.WIDGET_REFRESH);
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);

		Log.d("", "Widget Provider disabled. Turning off timer");
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(createClockTickIntent(context));
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);

		Log.d("", "Widget Provider onDeleted. Turning off timer");
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The alarm is shared: it stops only when no widget instance is left.
		if (AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, MyWidgetProvider.class)).length == 0)
			alarmManager.cancel(createClockTickIntent(context));
	}

	@Override
	public void onReceive(Context context, final Intent intent) {
		// The base class routes the standard widget broadcasts to onUpdate, onDeleted and the
		// others; only the refresh action is handled below.
		super.onReceive(context, intent);

		Log.i("", "Widget first view called onReceive" + intent.getAction());
		if (WidgetUtils.WIDGET_REFRESH.equals(intent.getAction())) {
			Log.i("", "Widget WIDGET_REFRESH");
			// A refresh that arrives while a request is outstanding is dropped, not queued.
			if (!isRequest) {
				setContext(context);
				getNewsHome();
			}
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		setContext(context);
		// A full update replaces everything, so the click intents must be attached again on every
		// new set of views.
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

		remoteViews.setOnClickPendingIntent(R.id.btn_next, buildButtonNextPendingIntent(context));
		remoteViews.setOnClickPendingIntent(R.id.image_news_widget, buildButtonOpenNewsDetailPendingIntent(context));
		remoteViews.setOnClickPendingIntent(R.id.btn_prev_wiget, buildButtonPrevPendingIntent(context));
		remoteViews.setOnClickPendingIntent(R.id.btn_logo, buildButtonOpenAppPendingIntent(context));
		Log.i("", "Widget  update");
		if (!isRequest)
			getUpdateData();

		// Updates every placed instance, not only the ids passed to this call.
		ComponentName thisAppWidget = new ComponentName(getContext(), MyWidgetProvider.class);
		int[] ids = appWidgetManager.getAppWidgetIds(thisAppWidget);
		for (int appWidgetID : ids) {
			updateAppWidgetFromAlarm(getContext(), appWidgetManager, appWidgetID, remoteViews);
		}


	}

	/**
	 * These views hold only the loading view, so they go out as a partial update: the widget keeps
	 * its title, image and buttons, and the static remoteViews are left as they were.
	 */
	public static void updateShowLoading(boolean isLoading) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		remoteViews.setViewVisibility(R.id.loading_view_wiget, (isLoading) ? View.VISIBLE : View.GONE);
		ComponentName thisAppWidget = new ComponentName(getContext(), MyWidgetProvider.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getContext());
		int[] ids = appWidgetManager.getAppWidgetIds(thisAppWidget);
		for (int appWidgetID : ids) {
			appWidgetManager.partiallyUpdateAppWidget(appWidgetID, remoteViews);
		}
	}

	public static PendingIntent buildButtonRefreshPendingIntent(Context context) {
		Intent intent = new Intent();
		intent.setAction(WidgetUtils.WIDGET_REFRESH);
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static PendingIntent buildButtonOpenAppPendingIntent(Context context) {
		Intent intent = new Intent();
		intent.setAction(WidgetUtils.WIDGET_OPEN_APP);
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static PendingIntent buildButtonOpenNewsDetailPendingIntent(Context context) {
		Intent intent = new Intent();
		intent.setAction(WidgetUtils.WIDGET_OPEN_NEWS_DETAIL);
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static PendingIntent buildButtonNextPendingIntent(Context context) {
		Intent intent = new Intent();
		intent.setAction(WidgetUtils.WIDGET_UPDATE_ACTION_NEXT);
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static PendingIntent buildButtonPrevPendingIntent(Context context) {
		Intent intent = new Intent();
		intent.setAction(WidgetUtils.WIDGET_UPDATE_ACTION_PREV);
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Needs setContext to have run and listTemp to hold at least one item; getUpdateData calls it
	 * only after reading a non-empty stored list.
	 */
	public static void refreshNewView() {
		ComponentName thisAppWidget = new ComponentName(getContext(), MyWidgetProvider.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getContext());
		int[] ids = appWidgetManager.getAppWidgetIds(thisAppWidget);
		// Resets the position so the first item shown is listTemp[0], the featured item if one is stored.
		MyWidgetIntentReceiver.clickCount = 0;

		remoteViews = new RemoteViews(getContext().getPackageName(), R.layout.widget_layout);

		String title = " - ";
		NewsModel news = listTemp.get(MyWidgetIntentReceiver.clickCount);
		if (news != null) {
			title = news.getTitle();
			String urlImage = news.getPictureLink();
			remoteViews.setTextViewText(R.id.title_news_widget, title);
			// JSON nulls can reach the model as the literal text "null", so a picture link of
			// "null" also gets the placeholder.
			if (urlImage == null || urlImage.equals("null") || urlImage == "" || urlImage.length() <= 0) {
				remoteViews.setImageViewResource(R.id.image_news_widget, R.drawable.placeholder_header_image);
			} else {
				// The placeholder goes in first so the widget has an image while DownloadBitmap
				// loads the real one for all the ids.
				remoteViews.setImageViewResource(R.id.image_news_widget, R.drawable.placeholder_header_image);
				downloadBitmap = new DownloadBitmap(context, urlImage, appWidgetManager, ids);
				downloadBitmap.execute("");

			}
		}
		// A null item leaves the title as " - ".
		remoteViews.setTextViewText(R.id.title_news_widget, title);
		// Hides the spinner that getNewsHome showed, since this full update is the end of a load.
		remoteViews.setViewVisibility(R.id.loading_view_wiget, View.GONE);

		remoteViews.setOnClickPendingIntent(R.id.btn_next, buildButtonNextPendingIntent(context));
		remoteViews.setOnClickPendingIntent(R.id.image_news_widget, buildButtonOpenNewsDetailPendingIntent(context));
		remoteViews.setOnClickPendingIntent(R.id.btn_prev_wiget, buildButtonPrevPendingIntent(context));
		remoteViews.setOnClickPendingIntent(R.id.btn_logo, buildButtonOpenAppPendingIntent(context));

		for (int appWidgetID : ids) {
			updateAppWidgetFromAlarm(getContext(), appWidgetManager, appWidgetID, remoteViews);
		}

		Log.i("", "Widget first view called : clickCount=" + MyWidgetIntentReceiver.clickCount);

	}


	/**
	 * Exceptions are logged and swallowed, so one failing id does not stop the loop over the other
	 * instances.
	 */
	public static void updateAppWidgetFromAlarm(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews remoteViews) {
		// Instruct the widget manager to update the widget
		try {
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		} catch (Exception e) {
			Log.e("", "widget error Exception updateAppWidget: " + e.getMessage());
		}
	}

	public static void getNewsHome() {
		isRequest = true;
		updateShowLoading(isRequest);
		String categoriesSelected = NewsCategoryModel.getActiveCategoryReturnString();
		RequestModel requestModel = new RequestModel();

		requestModel.setContext(getContext());
		// With limit 15 and offset 0 this gives "…limit=15&category_id=<active
		// categories>&type=home&offset=0".
		String url = String.format("https://news-api.example/api/v3/news?lang=en&limit=%1$s&category_id=%2$s&type=home&offset=%3$s", limit, categoriesSelected, offset);
		requestModel.setUrl(url);
		requestModel.setRequestMethod("GET");
		requestModel.setRequestParams("");

		TaskConnection taskConnection = new TaskConnection();
		taskConnection.setRequestModel(requestModel);
		taskConnection.setTaskConnectionListener(new TaskConnection.TaskConnectionListener() {

			@Override
			public void onTaskRequestSuccess(Object tag, JSONObject response) {
				// The flag is cleared before parsing, so a JSONException still leaves the next
				// refresh free to run.
				isRequest = false;
				//For Parser
				NewsFeatureParser newsFeatureParser = new NewsFeatureParser();

				try {
					JSONArray newsJsonArray = (JSONArray) response.get(TAG_NAME_NEWS);

					JSONArray userDataModelArr = UserDataModel_2.getUserDetail();
					// Falls back to "0" when no user is stored; the parser receives it as an int.
					String userID = "0";
					if (userDataModelArr.length() > 0) {
						userID = ((JSONObject) userDataModelArr.get(0)).get("_id").toString();
					}

					JSONObject newsFeaturejsonObject = new JSONObject();
					// org.json's get throws when the key is absent, which takes the catch path. A
					// JSON null value turns into the text "null" and is skipped.
					if ((response.get(TAG_NAME_NEWS_FEATURE) != null) && !(response.get(TAG_NAME_NEWS_FEATURE).toString().equals("null"))) {

						newsFeaturejsonObject = (JSONObject) response.get(TAG_NAME_NEWS_FEATURE);

						if (newsFeaturejsonObject.length() != 0) {

							NewsFeaturedModel_2 newsFeaturedModel = newsFeatureParser.parsedJsonObjectCategory(newsFeaturejsonObject);
							NewsFeaturedModel_2.insertNews(newsFeaturedModel);
						}
					}

					// An empty news array leaves the stored list untouched and does not call
					// getUpdateData; it only hides the loading view.
					if (newsJsonArray.length() != 0) {

						ArrayList<NewsModel> newsModelList = NewsParser.parsedArrayFromArray(newsJsonArray, Integer.parseInt(userID));

						// Deleting first makes the insert a full replace of the home category, not
						// an append.
						NewsModel.deleteNewsInCategoryID(NewsCategoryModel.kNewsCategoryHomeID);
						NewsModel.insertNews(newsModelList, NewsCategoryModel.kNewsCategoryHomeID);
						// Reads the new rows back and redraws; refreshNewView also hides the
						// loading view.
						getUpdateData();
					} else {
						updateShowLoading(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					updateShowLoading(false);
				}
			}

			@Override
			public void onTaskRequestFailed(Object tag, JSONObject response, int responseCode) {
				// Both failure callbacks clear the flag and hide the loading view, leaving the
				// current item on screen.
				isRequest = false;
				updateShowLoading(isRequest);
			}

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onTaskConnectionFailedWithErrorCode(Object tag, int responseCode) {
				isRequest = false;
				updateShowLoading(isRequest);
			}
		});

		taskConnection.executeRequest();
	}

	/**
	 * Rebuilds listTemp from storage and redraws. With no stored home news it starts a fetch
	 * instead, and that fetch's success path calls back here.
	 */
	public static void getUpdateData() {

		try {
			arrNews = null;
			arrNews = NewsModel.getAllNewsByCategoryID(NewsCategoryModel.kNewsCategoryHomeID);
			if (arrNews.length() > 0) {
				// The server may send no featured news; then no featured row is stored.
				JSONArray arrNewsFeatured = NewsFeaturedModel_2.getNewsFeatured();

				listTemp = NewsParserDB.parsedArrayFromArray(arrNews);
				// Index 0 is the featured item when one is stored, and the stored news follows it.
				if (arrNewsFeatured.length() > 0) {
					// Only the first stored featured row is used.
					feature = NewsParserDB.parsedJsonObjectCategory((JSONObject) arrNewsFeatured.get(0));
					listTemp.add(0, feature);
				}

				refreshNewView();
			} else {
				// Empty storage falls through to a network fetch; its success path calls this
				// method again once rows exist.
				getNewsHome();
			}


		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		MyWidgetProvider.context = context;
	}

}
