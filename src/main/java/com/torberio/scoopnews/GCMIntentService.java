/*
 * Receives Google Cloud Messaging callbacks: a new registration ID is saved to preferences and
 * passed on to RmsManager, and each incoming message is turned into a status-bar notification that
 * opens SplashScreenPageActivity. onMessage copies the message extras into static fields, defaults
 * a missing type to news, logs them and then calls generateNotification, which reads those same
 * fields. So the fields must be filled before generateNotification runs. generateNotification
 * drops the message when the user has switched off that notification type, or when it repeats the
 * last plain news item already shown.
 */
package com.torberio.scoopnews;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.torberio.scoopnews.configs.Logging;
import com.torberio.scoopnews.configs.Logging.LOGTYPE;
import com.torberio.scoopnews.configs.SaveSharedPreference;
import com.torberio.scoopnews.configs.Util;
import com.torberio.scoopnews.manager.RmsManager;
import com.torberio.scoopnews.model.NewsModel;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "GCMIntentService";

    /**
     * Shared static state written by onMessage and read by generateNotification; each message
     * overwrites the values from the previous one.
     */
    private static String notificationtitle;
    private static String news_id;
    private static String notif_news_parent_id;
    private static String notif_comment_id;
    private static String identifier;
    private static String typeNotif;
    
    static Intent intent;
    
    /**
     * Extra keys used both to read the incoming GCM payload and to forward the same values to
     * SplashScreenPageActivity.
     */
    public static String NOTIFICATION_TITLE = "title";
    public static String NEWS_ID = "news_id";
    public static String NOTIFICATION_ID = "id";
    public static String NOTIFICATION_NEWS_PARENT_ID = "parent_id";
    public static String NOTIFICATION_COMMENT_ID = "comment_id";
    public static String NOTIFICATION_TYPE = "type";
    public static String IDENTIFIER = "identifier";

    public static String OPEN_FROM = "openFrom";
    public static String IS_PUSH_NOTIF = "pushNotif";
    public static String IS_WIDGET = "widget";

    /**
     * Type codes arrive as strings. typeNews "-1" matches case -1 of the switch in
     * generateNotification.
     */
    public static String typeComment = "2";
    public static String typeLikeComment = "3";
    public static String typeNews = "-1";

    /**
     * the app's Google project number for the sender ID
     */
    public GCMIntentService() {
        // The base service registers and filters messages using this sender ID.
        super(SplashScreenPageActivity.SENDER_ID);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {

        Logging.setLog(LOGTYPE.info, TAG, "onRegistered :"+registrationId, null);
        // The ID is saved in preferences first; RmsManager is then called with this class's name.
        SaveSharedPreference.setGcmID(context, registrationId);
        RmsManager.registerRMS(context, GCMIntentService.class.getName());

    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {

        Logging.setLog(LOGTYPE.info, TAG, "Device unregistered", null);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {

        // Assumes the message carries extras; if getExtras() returned null, this line would throw.
        notificationtitle = intent.getExtras().getString(NOTIFICATION_TITLE);
        news_id = intent.getExtras().getString(NEWS_ID);
        notif_news_parent_id= intent.getExtras().getString(NOTIFICATION_NEWS_PARENT_ID);
        notif_comment_id = intent.getExtras().getString(NOTIFICATION_COMMENT_ID);
        typeNotif = intent.getExtras().getString(NOTIFICATION_TYPE);
        identifier = intent.getExtras().getString(IDENTIFIER);
        
        // A message without a type is treated as breaking news, so the breaking-news setting
        // governs it.
        if(typeNotif==null){
        	typeNotif = typeNews;
        	Log.i("", "TypeNotif true:"+typeNotif);        	
        }else{
        	Log.i("", "TypeNotif else:"+typeNotif);
        }
        Logging.setLog(LOGTYPE.debug, "GCMIntentService", "Received message TYPE : " + typeNotif
            + "| intent.getExtras(): " + intent.getExtras(), null);

        Logging.setLog(LOGTYPE.debug, "GCMIntentService", "Received message TITLE  "
                + notificationtitle, null);
        
        
        Logging.setLog(LOGTYPE.debug, "GCMIntentService", "Received message Parent ID  "
                + notif_news_parent_id, null);
        
        Logging.setLog(LOGTYPE.debug, "GCMIntentService", "Received message Notif_comment_id   "
                + notif_comment_id, null);
        
        Logging.setLog(LOGTYPE.debug, "GCMIntentService", "Received message TypeNotif   "
                + typeNotif, null);
        
        Logging.setLog(LOGTYPE.debug, "GCMIntentService", "Received message Identifier   "
                + identifier, null);

        // Must run after the fields above are set, because generateNotification reads them rather
        // than taking them as arguments.
        generateNotification(context, notificationtitle);
        // Runs even when generateNotification suppresses the notification.
        Util.displayMessage(context, notificationtitle);

    }

    @Override
    protected void onDeletedMessages(Context context, int total) {

        Logging.setLog(LOGTYPE.info, TAG, "Received deleted messages notification", null);

    }

    @Override
    public void onError(Context context, String errorId) {

        Logging.setLog(LOGTYPE.info, TAG, "Received error: " + errorId, null);
        Util.displayMessage(context, getString(R.string.gcm_error, errorId));
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {

        Logging.setLog(LOGTYPE.info, TAG, "Received recoverable error: " + errorId, null);
        Util.displayMessage(context, getString(R.string.gcm_recoverable_error, errorId));
        // The base class decides whether registration is retried.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Filters the stored message by type against the three preference switches, then posts a
     * notification unless it repeats the last saved news ID.
     */
    private static void generateNotification(Context context, String response) {
    	
    	boolean notifLikekomentarStatus = SaveSharedPreference.getNotifLikes(context);
    	boolean notifBeritaterkiniStatus = SaveSharedPreference.getNotifBreakingNews(context);
    	boolean notifMengomentariStatus = SaveSharedPreference.getNotifComments(context);
    	boolean showNotification = true;
    	
        Log.i("", "notif typeNotif:"+typeNotif +"\n"+
        		"notif notifLikekomentarStatus:"+notifLikekomentarStatus+"\n"+
        		"notif otifBeritaterkiniStatus:"+notifBeritaterkiniStatus+"\n"+
        		"notif otifMengomentariStatus:"+notifMengomentariStatus);
        
        // A type that is not an integer throws NumberFormatException here, before any notification
        // is built.
        switch (Integer.parseInt(typeNotif)) {
        case -1:
        	if(!notifBeritaterkiniStatus)
            	showNotification = false;
            break;

        default:
        	// These checks compare strings, not the parsed number. For example, "03" parses to 3
        	// but does not equal "3", so it is always shown; "5" matches neither check and is also
        	// always shown.
        	if(typeNotif.equals(typeLikeComment)){
            	if(!notifLikekomentarStatus)
                	showNotification = false;
        	}
        	else
        	if(typeNotif.equals(typeComment)){
            	if(!notifMengomentariStatus)
                	showNotification = false;
        	}
            break;
        }
    	
        if(showNotification){
            String notificationIdPreferences = SaveSharedPreference.getSavedNotificationNewsID(context);
            Log.i(TAG, "notif news_id before:"+news_id+"|| notif_news_parent_id:"+notif_news_parent_id);
			
            // Only a plain news message (no parent ID, no comment ID) is suppressed as a
            // duplicate. With saved ID "42", a message with news_id "42" is skipped, but the same
            // ID with a comment ID still produces a notification.
            if((notificationIdPreferences!= null)
            		&& (notificationIdPreferences.equals(news_id))
            		&& (notif_news_parent_id==null)
            		&&(notif_comment_id==null)){
            	
            	Log.i(TAG, "Notification has been shown");
            }

            else{
            
	            // Only messages without a comment ID update the saved news ID, so comment
	            // notifications never change the duplicate check.
	            if(notif_comment_id==null){
	                Log.i("", "simpan notif berita");
	                Util.setLastNotification(context, news_id);
	                SaveSharedPreference.setSaveNotificationNewsID(context, news_id);
	            } 
	            
	        	int icon = R.drawable.plane_icon;
	            long when = System.currentTimeMillis();
	            // The cast keeps the low 32 bits of the millisecond clock, which can be negative,
	            // so the sign is flipped. This value is both the PendingIntent request code and
	            // the notification ID, so each message gets its own entry instead of replacing the
	            // previous one.
	            int identifierPushNotif = (int) System.currentTimeMillis();
	            if (identifierPushNotif < 0)
	            	identifierPushNotif *= -1;

	            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	            Notification notification = new Notification(icon, response, when);
				
	            String title = context.getString(R.string.app_name);
	            
	            Intent notificationIntent = new Intent(context, SplashScreenPageActivity.class);
	            notificationIntent.putExtra(NEWS_ID, news_id);
	            notificationIntent.putExtra(NOTIFICATION_NEWS_PARENT_ID, notif_news_parent_id);
	            notificationIntent.putExtra(NOTIFICATION_COMMENT_ID, notif_comment_id);
	            notificationIntent.putExtra(NOTIFICATION_TYPE, typeNotif);
	            notificationIntent.putExtra(OPEN_FROM, IS_PUSH_NOTIF);
	            notificationIntent.putExtra(NOTIFICATION_TITLE, notificationtitle);	        
	            // The origin is also tagged under NewsDetailActivity's own key for screens that
	            // read that one.
	            notificationIntent.putExtra(NewsDetailActivity.OPEN_FROM, NewsDetailActivity.OPEN_FROM_NOTIF);
	            notificationIntent.putExtra(IDENTIFIER, identifier);
	            notificationIntent.putExtra("newsImageType", NewsModel.NEWS_WITH_IMAGE);
	            
	            Log.i(TAG, " generateNotification respone message:"+response+" commet id :"+notif_comment_id+" identifier:"+identifier);

	            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request
	            // code, so the extras always come from this message.
	            PendingIntent pintent = PendingIntent.getActivity(context, identifierPushNotif, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	            notification.setLatestEventInfo(context, title, response, pintent);
	            // Auto-cancel removes the notification once the user taps it.
	            notification.flags |= Notification.FLAG_AUTO_CANCEL;
	            // The sound is the raw resource "card" in this app's package, and vibration is
	            // added through the defaults.
	            notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/raw/card");
	            notification.defaults |= Notification.DEFAULT_VIBRATE;
	            notificationManager.notify(identifierPushNotif, notification);
	            Log.e("", " generateNotification is Click 1");
            }
        }
    }

}
