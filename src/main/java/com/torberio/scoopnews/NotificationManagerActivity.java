/*
 * Settings screen with four on/off notification switches: breaking news, comments, likes and a
 * daily local reminder. createView loads each saved flag from SaveSharedPreference and shows a
 * matching check icon. Each row and its icon button carry the same integer tag, so onClick treats
 * a tap on either one alike: it flips the flag, saves it and redraws the icon. Toggling the
 * reminder also resets its counter, reschedules the daily alarm and logs an analytics event.
 */
package com.torberio.scoopnews;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torberio.scoopnews.configs.SaveSharedPreference;
import com.torberio.scoopnews.manager.GoogleAnalyticManager;

import java.util.HashMap;

public class NotificationManagerActivity extends SherlockActivity implements View.OnClickListener{

	/**
	 * Tags set on both the row and the icon of each switch; onClick dispatches on them.
	 */
	public static final int BREAKINGS_NEWS_TAG = 1, COMMENTS_TAG = 2, LIKES_TAG = 3, LOCALREMINDER_TAG = 4;

	private ImageButton breakingNewsNotifImage;
	private ImageButton commentsNotifImage;
	private ImageButton likesNotifImage;
	private ImageButton localreminder_image;
	
	private LinearLayout linearNotifBreakingNews;
	private LinearLayout linearNotifComments;
	private LinearLayout linearNotifLikes;
	private LinearLayout linearLocalReminder;
	
	/**
	 * In-memory copies of the saved flags, loaded in createView and kept in step with
	 * SaveSharedPreference by onClick.
	 */
	private boolean notifBreakingNews;
	private boolean notifComments;
	private boolean notifLikes;
	private boolean localReminderStatus;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.notifications_layout);
		createView();
	}
	
	private void createView() {
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.back_icon_header);
		Drawable actionBarBackground = getResources().getDrawable(R.drawable.action_bar_bg);
		getSupportActionBar().setBackgroundDrawable(actionBarBackground);
		// The title text is wrapped in an HTML font tag so the action bar shows it in that colour.
		setTitle(Html.fromHtml("<font color = #3c7d86>" + getResources().getString(R.string.Setting_notification) + "</font>"));
		
		linearNotifBreakingNews = (LinearLayout) findViewById(R.id.breakingnews_linear_layout);
		linearNotifBreakingNews.setTag(BREAKINGS_NEWS_TAG);
		linearNotifBreakingNews.setOnClickListener(this);
		
		linearLocalReminder = (LinearLayout) findViewById(R.id.localreminder_linear_layout);
		linearLocalReminder.setTag(LOCALREMINDER_TAG);
		linearLocalReminder.setOnClickListener(this);
		
		linearNotifComments = (LinearLayout) findViewById(R.id.comments_linear_layout);
		linearNotifComments.setTag(COMMENTS_TAG);
		linearNotifComments.setOnClickListener(this);
		
		linearNotifLikes = (LinearLayout) findViewById(R.id.likes_linear_layout);
		linearNotifLikes.setTag(LIKES_TAG);
		linearNotifLikes.setOnClickListener(this);
		
		// Read before the icon buttons are set up, because each initial icon is chosen from these
		// flags.
		notifBreakingNews = SaveSharedPreference.getNotifBreakingNews(this);
		notifComments = SaveSharedPreference.getNotifComments(this);
		notifLikes = SaveSharedPreference.getNotifLikes(this);
		localReminderStatus = SaveSharedPreference.getReminderLocalNotification(this);
		
		breakingNewsNotifImage = (ImageButton) findViewById(R.id.breakingnews_notif_image);
		breakingNewsNotifImage.setImageResource(getIconDrawableId(notifBreakingNews));
		breakingNewsNotifImage.setTag(BREAKINGS_NEWS_TAG);
		breakingNewsNotifImage.setOnClickListener(this);
		
		localreminder_image = (ImageButton) findViewById(R.id.localreminder_image);
		localreminder_image.setImageResource(getIconDrawableId(localReminderStatus));
		localreminder_image.setTag(LOCALREMINDER_TAG);
		localreminder_image.setOnClickListener(this);
		
		
		commentsNotifImage = (ImageButton) findViewById(R.id.comments_notif_image);
		commentsNotifImage.setImageResource(getIconDrawableId(notifComments));
		commentsNotifImage.setTag(COMMENTS_TAG);
		commentsNotifImage.setOnClickListener(this);
		
		likesNotifImage = (ImageButton) findViewById(R.id.likes_notif_image);
		likesNotifImage.setImageResource(getIconDrawableId(notifLikes));
		likesNotifImage.setTag(LIKES_TAG);
		likesNotifImage.setOnClickListener(this);


	}
	


	/**
	 * The home icon closes the screen; true is returned for every item, so none reaches other
	 * handlers.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}

		return true;
	}
	
	@Override
	public void onClick(View v) {
		
		// Each view using this listener carries an Integer tag from the constants above; ==
		// unboxes it, so the comparisons are numeric.
		Integer id = (Integer) v.getTag();
		
		if(id == BREAKINGS_NEWS_TAG) {
			
			notifBreakingNews = !notifBreakingNews;
			SaveSharedPreference.setNotifBreakingNews(this, notifBreakingNews);
			breakingNewsNotifImage.setImageResource(getIconDrawableId(notifBreakingNews));

		}
		else if(id == COMMENTS_TAG) {

			notifComments = !notifComments;
			SaveSharedPreference.setNotifComments(this, notifComments);
			commentsNotifImage.setImageResource(getIconDrawableId(notifComments));

		}
		else if(id == LIKES_TAG) {
			
			notifLikes = !notifLikes;
			SaveSharedPreference.setNotifLikes(this, notifLikes);
			likesNotifImage.setImageResource(getIconDrawableId(notifLikes));

		} else if(id == LOCALREMINDER_TAG) {
			
			// Besides saving the flag, this branch sets the reminder counter back to zero and
			// passes the new state to ReminderAlarmReceiver.setDailyAlarm. status is read back
			// from preferences only for the log line.
			localReminderStatus = !localReminderStatus;
			SaveSharedPreference.setReminderLocalNotification(this, localReminderStatus);
			localreminder_image.setImageResource(getIconDrawableId(localReminderStatus));
			boolean status = SaveSharedPreference.getReminderLocalNotification(this);

			SaveSharedPreference.setReminderLocalNotificationCounter(this, 0);
			ReminderAlarmReceiver.setDailyAlarm(this, localReminderStatus);
			Log.e("", "localReminderStatus :" + localReminderStatus + "- status:" + status);

			// An analytics event is logged on every reminder toggle, whether it turns the reminder
			// on or off.
			HashMap<String, String> parameter = new HashMap<String, String>();
        	parameter.put("Access From", "Local Reminder Notification");
        	GoogleAnalyticManager.logEventWithGANew(this,
                "Setting Page", parameter, GoogleAnalyticManager.getTracker());
		}

	}


	/**
	 * Maps a flag to its check icon: the "on" drawable for true and the "off" drawable for false.
	 */
	private int getIconDrawableId(boolean enable) {
		int iconCheckId;
		if(enable) {
			iconCheckId = R.drawable.icon_check_setting_on;
		}
		else {
			iconCheckId = R.drawable.icon_check_setting_off;
		}	

		return iconCheckId;
	}

}
