/*
 * Shows a full-screen popup over a given view and deletes the stored user history, notification,
 * activity, recommendation and news-detail data. It then animates a progress bar in steps of 5,
 * one every 80 ms, and closes. The deletes run on the calling thread before the animation thread
 * starts, so the percentage is a timed display, not deletion progress. A worker Runnable sends
 * each step to a Handler that updates the text; the final message sets isCleanDone and closes the
 * popup 500 ms later. popupWindow and activity are static, so a later call replaces what an
 * earlier one stored.
 */
package com.torberio.scoopnews.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberio.scoopnews.R;
import com.torberio.scoopnews.model.NewsDetailModel;
import com.torberio.scoopnews.model.NewsRecommendationModel;
import com.torberio.scoopnews.model.UserActivityModel;
import com.torberio.scoopnews.model.UserHistoryModel;
import com.torberio.scoopnews.model.UserNotificationModel;

public class ClearDataCacheDialog {
	private static PopupWindow popupWindow;
	static LinearLayout rootViewDetail;
	private ProgressBar progressBar;
	private RelativeLayout layout_clear_data_progress;
	private TextView txtPercent_clearData;
	static Activity activity;
	boolean isCleanDone;

	/**
	 * rootView only anchors the popup. The Activity supplies the inflater and resources, and it is
	 * kept so the worker thread and the handler can read strings.
	 */
	public void ClearDataCacheDialogHandle(final View rootView, final Activity actv) {
		activity = actv;
		LayoutInflater layoutInflater = (LayoutInflater) activity.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View popupView = layoutInflater.inflate(R.layout.clear_data_cache, null);
		// MATCH_PARENT in both directions makes the popup cover the whole screen, and the last
		// argument makes it focusable.
		popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources()));
		popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setTouchable(true);

		// Views are looked up in popupView, which was inflated above, so these calls work whether
		// or not the popup is already on screen.
		layout_clear_data_progress = (RelativeLayout) popupView.findViewById(R.id.layout_clear_data_progress);

		progressBar = (ProgressBar) popupView.findViewById(R.id.progressBar);
		txtPercent_clearData = (TextView) popupView.findViewById(R.id.percent_clearData);

		clearDataCaches();
	}

	/**
	 * Clears the five model stores and only then shows the progress layout and starts the timed
	 * animation.
	 */
	private void clearDataCaches() {

		UserHistoryModel.deleteAllData();
		UserNotificationModel.deleteAllData();
		UserActivityModel.deleteAllData();
		NewsRecommendationModel.deleteAll();
		NewsDetailModel.deleteAll();
		layout_clear_data_progress.setVisibility(View.VISIBLE);
		Thread t = new Thread(separateThread);
		t.start();
	}

	private Runnable separateThread = new Runnable() {
		public void run() {

			// Worked trace: the loop runs 21 times. jump reaches 5, 10, … 100, each sent as text
			// such as "45 %", and then 105, which sends the finish string. That takes about 21 ×
			// 80 ms ≈ 1.7 s.
			int jump = 0;
			// Steps of 5 from 0 land exactly on 105, which the equality check below relies on to
			// detect the last pass.
			while (jump < 105) {
				try {
					// If the sleep is interrupted, jump is not advanced and the loop simply tries
					// again.
					Thread.sleep(80);
					jump += 5;
					progressBar.setProgress(jump);

					Message msg = new Message();
					Bundle b = new Bundle();
					// Only the last message carries isFinish = true, which tells the handler to
					// close the popup.
					if (jump ==105 ) {
						b.putString("percent",activity.getResources().getString(R.string.start_clean_finish));
						b.putBoolean("isFinish", true);
						msg.setData(b);
					} else {
						b.putString("percent", jump + " %");
						b.putBoolean("isFinish", false);
					}
					msg.setData(b);
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	};

	/** Handler to update UI */
	private Handler handler = new Handler() {
		// On the finish message this marks the clean as done, recolors the text and closes the
		// popup 500 ms later, so the finish text shows in the meantime.
		public void handleMessage(android.os.Message msg) {
			// Each message carries a "percent" text and an "isFinish" flag, both set by the worker
			// Runnable.
			Bundle b = msg.getData();
			txtPercent_clearData.setText(b.getString("percent"));
			boolean statusFinish = b.getBoolean("isFinish");
			if (statusFinish) {
				activity.getResources().getColor(R.color.button_color_selected);
				isCleanDone = true;
				txtPercent_clearData.setTextColor(Color.parseColor("#f2d007"));
				// Posted to this same handler, so the close also runs on the thread that owns the
				// popup.
				postDelayed(new Runnable() {
					public void run() {
						popupWindow.dismiss();
					}
				}, 500);
			}
		}
	};

}
