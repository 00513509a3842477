package com.torberio.scoopnews.wiget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.RemoteViews;

import com.torberio.scoopnews.R;
import com.example.android.bitmapfun.util.AsyncTask;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads a news image and shows it on all widgets.
 */

class DownloadBitmap extends AsyncTask<String, Void, Bitmap> {

	/**
	 * The url comes from the constructor; params[0] in doInBackground is only logged.
	 */
	private String url;
	private RemoteViews views;

	// declare the variables we'll be using
	Context context;
	int[] ids;
	AppWidgetManager appWidgetManager;

	public DownloadBitmap(Context context, String url,
			AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// handle being sent our application context, the desired URL to
		// download and the widget meta data
		this.context = context;
		this.appWidgetManager = appWidgetManager;
		this.ids = appWidgetIds;
		// One RemoteViews per task, holding only the image, goes to every id in ids as a partial
		// update, so the widget keeps its title and buttons.
		this.views = new RemoteViews(context.getPackageName(),
				R.layout.widget_layout);
		this.url = url;

	}

	@Override
	protected Bitmap doInBackground(String... params) {

		Bitmap bitmap = null;

		// Any failure returns null; decodeStream also returns null for data it cannot decode.
		try {

			// try to download the image
			InputStream in = new URL(url).openStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();

			Log.i("ImageDownload", "download succeeded");
			Log.i("ImageDownload", "Param 0 is: " + params[0]);
		} catch (Exception e) {
			Log.e("ImageDownload", "Download failed: " + e.getMessage());
		}

		return bitmap;

	}// end method to do in background
	
	@Override
	protected void onPostExecute(Bitmap result) {
		
		// A cancelled or failed task pushes nothing, so the placeholder stays.
		if (isCancelled()) {
	        result = null;
	    }
		if (result == null) {
			return;
		}
		// Build the Widget views XML
		views.setImageViewBitmap(R.id.image_news_widget, result);

		// Now update all widgets
		for (int widgetID : ids) {
			appWidgetManager.partiallyUpdateAppWidget(widgetID, views);
}
		

}// end method on post execute

}
