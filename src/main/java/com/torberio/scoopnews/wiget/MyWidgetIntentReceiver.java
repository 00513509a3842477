/*
 * Receives the widget's button broadcasts and moves a shared static index, clickCount, over
 * MyWidgetProvider.listTemp. Next and previous change the index, then showNewsAtClickCount
 * rebuilds the widget view with the title, a placeholder image and click intents for all four
 * buttons, and pushes it to every widget id of MyWidgetProvider. When the item has a picture link,
 * a DownloadBitmap task later swaps in the image through a partial update. Opening news detail
 * sends the current item's fields to the splash screen, and opening the app starts the splash
 * screen in a new task.
 */
package com.torberio.scoopnews.wiget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.RemoteViews;

import com.torberio.scoopnews.GCMIntentService;
import com.torberio.scoopnews.NewsDetailActivity;
import com.torberio.scoopnews.R;
import com.torberio.scoopnews.SplashScreenPageActivity;
import com.torberio.scoopnews.model.NewsModel;

/**
 * Handles the widget's button actions.
 */

public class MyWidgetIntentReceiver extends BroadcastReceiver {
	
	Bitmap bitmap;
	/**
	 * Holds only the most recently started image task.
	 */
	DownloadBitmap downloadBitmap;
	/**
	 * Replaced on each showNewsAtClickCount call, so it holds only the last view pushed to the
	 * widgets.
	 */
	RemoteViews remoteViews;
	// current position in the widget's news list
	public static int clickCount=0;
	
	/**
	 * Actions move the shared clickCount or open a screen; any exception, including a null action,
	 * is logged by the outer catch.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		Log.i("","widget onReceive " + intent.getAction());
		
		try {
			
			if (intent != null) {
				
				// getNews may load the list through MyWidgetProvider, which needs its context.
				MyWidgetProvider.setContext(context);
				if (intent.getAction().equals(WidgetUtils.WIDGET_UPDATE_ACTION_NEXT)) {
					
					if (context == null) {
						Log.i("", "widget context is null WIDGET_UPDATE_ACTION_NEXT");
					} else {

						// Only incremented here; getNews wraps it back to 0 once it passes the end
						// of the list.
						clickCount++;

						Log.i("","Next:" + clickCount);
						
						showNewsAtClickCount(context);
						
					}

				} else if (intent.getAction().equals(WidgetUtils.WIDGET_OPEN_NEWS_DETAIL)) {
					
					if (context == null) {
						Log.i("", "widget context is null WIDGET_OPEN_NEWS_DETAIL");
					} else {
						openNewsDetail(context);
					}

				} else if (intent.getAction().equals(WidgetUtils.WIDGET_OPEN_APP)) {
					
						openApp(context);
					

				} else if (intent.getAction().equals(WidgetUtils.WIDGET_UPDATE_ACTION_PREV)) {
					
					if (context == null) {
						Log.i("", "widget context is null WIDGET_UPDATE_ACTION_PREV");
					} else {

						// Going below 0 is allowed because getNews maps a negative index to the
						// last item.
						clickCount--;
						
						Log.i("","PREV:" + clickCount);
						
						showNewsAtClickCount(context);
					}

				}

			}
		} catch (Exception e) {
			Log.e("", "widget error Exception onReceive: " + e.getMessage());
		}
	}//end method on receive	
	
	private void openApp(Context context){

		Intent detailPageIntent = new Intent(context, SplashScreenPageActivity.class);
		// NEW_TASK with CLEAR_TASK starts the splash screen as the root of a fresh task and clears
		// the app's existing one; NEW_TASK is needed because a receiver context has no task of its
		// own.
		detailPageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		detailPageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(detailPageIntent);

	}
	
	
	private void openNewsDetail(Context context){
		// getNews may rewrite clickCount, so the POSITION extra below carries the wrapped index of
		// this item.
		NewsModel news = getNews(clickCount);
		if (news == null) {
			Log.i("", "widget news is null openNewsDetail");
		} else {

			if (context == null) {

				Log.i("", "context is null openNewsDetail");

			} else {
									
				Intent detailPageIntent = new Intent(context,SplashScreenPageActivity.class);					
				detailPageIntent.putExtra(GCMIntentService.NEWS_ID,news.getNewsID() + "");
				detailPageIntent.putExtra("title",news.getTitle());
				detailPageIntent.putExtra(GCMIntentService.OPEN_FROM,GCMIntentService.IS_WIDGET);
				detailPageIntent.putExtra("shortContent",news.getShortContent());
				detailPageIntent.putExtra("sourceName",news.getSourceName());
				detailPageIntent.putExtra("published_date",news.getPublishDate());
				detailPageIntent.putExtra("isFeatured",false);
				detailPageIntent.putExtra("shortLink",news.getShortLink());
				detailPageIntent.putExtra("newsImageType",news.getNewsImageType());
				// The launch is marked as coming from the widget under both the GCMIntentService
				// key and the NewsDetailActivity key.
				detailPageIntent.putExtra(NewsDetailActivity.OPEN_FROM,NewsDetailActivity.OPEN_FROM_WIDGET);
				detailPageIntent.putExtra(NewsDetailActivity.POSITION,clickCount);
				detailPageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				detailPageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(detailPageIntent);

			}

		}
	}
	
	
	private void showNewsAtClickCount(Context context) {

		ComponentName thisWidget = new ComponentName(context, MyWidgetProvider.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// ids lists every placed instance of MyWidgetProvider; when it is empty, neither the
		// download nor the loop below reaches a widget.
		int[] ids = appWidgetManager.getAppWidgetIds(thisWidget);

		Log.i("", "nextListener :" + clickCount);

		// Build the Widget views XML
		remoteViews = new RemoteViews(context.getPackageName(),R.layout.widget_layout);

		NewsModel news = getNews(clickCount);
		
		// With no item, title and image stay unset in the new RemoteViews, but the button intents
		// are still attached and pushed.
		if ( news != null ) {
			String title = news.getTitle();
			
			remoteViews.setTextViewText(R.id.title_news_widget,title);
			
			String urlImage = news.getPictureLink();

			// A null link, the literal text "null" or an empty link all fall back to the
			// placeholder image.
			if (urlImage == null || urlImage.equals("null") || urlImage == ""
						|| urlImage.length() <= 0) {
				remoteViews.setImageViewResource(R.id.image_news_widget,
						R.drawable.placeholder_header_image);
			} else {
				try {
					// The placeholder goes in first so the previous item's image is not shown
					// while the download runs; DownloadBitmap pushes nothing if the download
					// fails.
					remoteViews.setImageViewResource(R.id.image_news_widget,
							R.drawable.placeholder_header_image);
					// LOADING THE IMAGE IN ASYNCH

					downloadBitmap = new DownloadBitmap(context,urlImage, appWidgetManager, ids);
					// doInBackground only logs this argument; the task downloads the url given to
					// its constructor.
					downloadBitmap.execute("");

				} catch (Exception e) {
					Log.e("", "widget errorException downloadBitmap" + e.getMessage());
				}
			}

		}
		
		// Register an onClickListener
		remoteViews.setOnClickPendingIntent(R.id.btn_next,MyWidgetProvider.buildButtonNextPendingIntent(context));
		remoteViews.setOnClickPendingIntent(R.id.image_news_widget,MyWidgetProvider.buildButtonOpenNewsDetailPendingIntent(context));
		remoteViews.setOnClickPendingIntent(R.id.btn_logo,MyWidgetProvider.buildButtonOpenAppPendingIntent(context));
		remoteViews.setOnClickPendingIntent(R.id.btn_prev_wiget,MyWidgetProvider.buildButtonPrevPendingIntent(context));

		// Now update all widgets

		for (int widgetID : ids) {
			// Each widget id receives the same RemoteViews built above.
			MyWidgetProvider.updateAppWidgetFromAlarm(context, appWidgetManager, widgetID, remoteViews);
		}

	}
	
	/**
	 * The lookup reads the static clickCount rather than index; both callers pass clickCount, and
	 * the wrapped value stays for later broadcasts.
	 */
	private NewsModel getNews(int index){
		
		Log.i("", "getNews :" + clickCount + " index:" + index);
		
		if ( MyWidgetProvider.listTemp == null ) {
			
			MyWidgetProvider.getUpdateData();
			
		}
		
		// If the list is still null after getUpdateData, callers get null and only log it or skip
		// the title and image.
		if (MyWidgetProvider.listTemp == null) {
			return null;
		}
		
		// With 5 items, a clickCount of -1 becomes 4; 5 or more becomes 0.
		if (clickCount < 0){
			clickCount = MyWidgetProvider.listTemp.size() - 1; 
		}
		
		if (clickCount >= MyWidgetProvider.listTemp.size()){
			clickCount = 0;
		}
		
		Log.i("","widget clickCount:" + clickCount);
		
		return MyWidgetProvider.listTemp.get(clickCount);
	
	}
	
}//end broadcast receiver
