/*
 * Keeps the app's settings and account state as key/value pairs in the default SharedPreferences
 * file of the given Context, with a static setter and getter for each key. Every access goes
 * through getSharedPreferences, which writes a log entry and then resolves the file. Setters write
 * their key (two keys for the session key) and commit synchronously, while getters return a fixed
 * default when the key has never been written. The session key is the only value changed on the
 * way: setSessionKey encrypts it with EncryptAES256 and stores the IV beside it, and getSessionKey
 * reads both back to decrypt it.
 */
package com.torberio.scoopnews.configs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.torberio.encryptionaes256.EncryptAES256;
import com.torberio.scoopnews.NewsDetailActivity;
import com.torberio.scoopnews.SettingActivity;

/**
 * Static-only helper with no cached SharedPreferences instance, so each call resolves the
 * preferences file again and logs again.
 */
public class SaveSharedPreference {
    /**
     * Key names are package-private, so other classes in this package can address the same
     * entries. The string values are what is stored on the device, so renaming one leaves existing
     * values unreachable and reads fall back to their defaults.
     */
    static final String PREF_Google_Notif_News_ID = "Prefs.notif.news_id";
    static final String PREF_Google_GCM = "Prefs.gcm";
    static final String PREF_FIRST_LAUNCH = "Pref.First.Launch";
    static final String PREF_READ_MODE = "Pref.Read.Mode";
    static final String PREF_SETUP_DEFAULT_CATEGORY = "Pref.Setup.DefaultCategory";
    static final String PREF_LOGIN_EMAIL = "Prefs.Login.Email";
    static final String PREF_TYPE_LAYOUT_NEWSLIST = "Prefs.Type.LayoutNewsList";
    static final String PREF_IS_LOGIN = "Prefs.Login.IsLogin";
    static final String PREF_SESSION_KEY = "Prefs.Session.Key";
    static final String PREF_SESSION_KEY_IV = "Prefs.Session.Key.Iv";
    static final String PREF_LOGIN_WITH_FACEBOOK = "Prefs.Login.WithFb";
    static final String PREF_LOGIN_WITH_FACEBOOK_SESSION ="Prefs.Login.WithFbSession";
    static final String PREF_CONNECT_WITH_FACEBOOK = "Prefs.Connect.WithFb";
    static final String PREF_CONNECT_WITH_FACEBOOK_SESSION = "Prefs.Connect.WithFbSession";
    static final String PREF_CONNECT_WITH_FACEBOOK_SESSION_EXPIRES = "Prefs.Connect.WithFbSessionExpires";
    static final String PREF_TWITTER_CONNECT = "Prefs.Twitter.Connect";
    static final String PREF_NOTIF_BREAKING_NEWS = "Prefs.Notif.Breaking.News";
    static final String PREF_NOTIF_COMMENTS = "Prefs.Notif.Comments";
    static final String PREF_NOTIF_LIKES = "Prefs.Notif.Likes";
    /**
     * This key backs setShowGraphicImage and getShowGraphicImage.
     */
    static final String PREF_SAFE_MODE = "Prefs.Safe.Mode.Status";
    static final String PREF_LOCAL_NOTIFICATION = "Prefs.Local.Notification";
    static final String PREF_LOCAL_NOTIFICATION_IS_APP_OPEN= "Prefs.Local.Notification.is.app.open";
    /**
     * Holds an int, written and read only through the reminder counter methods below.
     */
    static final String PREF_LOCAL_NOTIFICATION_COUNTER = "Prefs.Local.Notification.counter";
    static final String PREF_LATEST_COMMANDCENTER = "Pref.latest.commancenter";



    /**
     * Writes with commit(), which blocks until the write finishes; its boolean result is not
     * checked. A null ctx makes getSharedPreferences return null, so .edit() throws
     * NullPointerException, as in every setter here.
     */
    public  static void setSaveNotificationNewsID(Context ctx, String news_id) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx, "setSaveNotificationNewsID").edit();
        editor.putString(PREF_Google_Notif_News_ID, news_id);
        editor.commit();
        Log.i("",  "setSaveNotificationNewsID news_id:"+news_id);
    }

    /**
     * Returns "" when no id has been saved yet.
     */
    public static String getSavedNotificationNewsID(Context ctx) {
        return getSharedPreferences(ctx , "getSavedNotificationNewsID").getString(PREF_Google_Notif_News_ID, "");
    }

    public static void setGcmID(Context ctx, String regID) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx, "setGcmID").edit();
        editor.putString(PREF_Google_GCM, regID);
        editor.commit();
        Log.i("",  "GCM setGcmID:"+regID);
    }

    public static String getGcmID(Context ctx) {
        // The empty callFrom label leaves the log entry with no caller name.
        return getSharedPreferences(ctx,"") .getString(PREF_Google_GCM, "");
    }

    public static void setReminderLocalNotification(Context ctx, boolean isEnable) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx,"").edit();
        editor.putBoolean(PREF_LOCAL_NOTIFICATION, isEnable);
        editor.commit();
    }

    public static boolean getReminderLocalNotification(Context ctx) {
        // Reads false until setReminderLocalNotification has stored a value.
        return getSharedPreferences(ctx,"").getBoolean(PREF_LOCAL_NOTIFICATION, false);
    }

    public static void setIsAppOpenToday(Context ctx, boolean isOppen) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx,"").edit();
        editor.putBoolean(PREF_LOCAL_NOTIFICATION_IS_APP_OPEN, isOppen);
        editor.commit();
    }

    public static boolean getIsAppOpenToday(Context ctx) {
        // Defaults to true, so before setIsAppOpenToday is first called the app counts as already
        // opened today.
        return getSharedPreferences(ctx,"").getBoolean(PREF_LOCAL_NOTIFICATION_IS_APP_OPEN, true);
    }



    public static void setReminderLocalNotificationCounter(Context ctx, int counter) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx,"").edit();
        editor.putInt(PREF_LOCAL_NOTIFICATION_COUNTER, counter);
        editor.commit();
    }

    public static int getReminderLocalNotificationCounter(Context ctx) {
        // Reads 0 when no counter has been stored.
        return getSharedPreferences(ctx,"").getInt(PREF_LOCAL_NOTIFICATION_COUNTER, 0);
    }

    public static void setReadMode(Context ctx, int readMode) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx, "setReadMode").edit();
        editor.putInt(PREF_READ_MODE, readMode);
        editor.commit();
    }

    public static int getReadMode(Context ctx, String callFrom) {
        // callFrom only goes into the log text. With no saved value the result is
        // NewsDetailActivity.MODE_READ_LIGHT.
        return getSharedPreferences(ctx , "getReadMode  callFrom:"+callFrom).getInt(PREF_READ_MODE, NewsDetailActivity.MODE_READ_LIGHT);
    }

    public static int getLatestCommandCenterID(Context ctx) {
        // Returns 0 until setLatestCommandCenterID has stored an id.
        return getSharedPreferences(ctx , "getLatestCommandCenterID").getInt(PREF_LATEST_COMMANDCENTER, 0);
    }

    public static void setLatestCommandCenterID(Context ctx, int latest_commandCenterID) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx, "setLatestCommandCenterID").edit();
        editor.putInt(PREF_LATEST_COMMANDCENTER, latest_commandCenterID);
        editor.commit();
    }

    /**
     * callFrom only goes into the log entry written on every access. The result is the shared
     * default preferences file, or null when ctx is null.
     */
    static SharedPreferences getSharedPreferences(Context ctx, String callFrom) {
        // The log entry is written before the null check, so a null ctx is still logged, as
        // "null", before null is returned.
        Logging.setLog(Logging.LOGTYPE.error, "", "getSharedPreferences ctx =:"+ ctx+" callFrom:"+callFrom, null);
        // getDefaultSharedPreferences resolves the same app-wide file for any Context of the app,
        // so a value set from one Activity is visible from another.
        if (ctx != null )
          return      PreferenceManager.getDefaultSharedPreferences(ctx);
        else
            return null;
    }

    public static void setFirstLaunch(Context ctx, boolean firstLaunch) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx, "setFirstLaunch").edit();
        editor.putBoolean(PREF_FIRST_LAUNCH, firstLaunch);
        editor.commit();
    }

    public static boolean getFirstLaunch(Context ctx) {
        // Defaults to true: a fresh install reads true until setFirstLaunch(ctx, false) has been
        // committed.
        return getSharedPreferences(ctx , "getFirstLaunch").getBoolean(PREF_FIRST_LAUNCH, true);
    }

    public static void setDefaultCategory(Context ctx, boolean setupDefaultCategory) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx, "setDefaultCategory").edit();
        editor.putBoolean(PREF_SETUP_DEFAULT_CATEGORY, setupDefaultCategory);
        editor.commit();
    }

    public static boolean getDefaultCategory(Context ctx) {
        // Reads false until setDefaultCategory has stored a value.
        return getSharedPreferences(ctx , "getDefaultCategory").getBoolean(PREF_SETUP_DEFAULT_CATEGORY, false);
    }


    public static void setLoginEmail(Context ctx, String loginEmail) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx , "setLoginEmail").edit();
        editor.putString(PREF_LOGIN_EMAIL, loginEmail);
        editor.commit();
    }

    public static String getLoginEmail(Context ctx) {
        // Returns "" when no email has been stored.
        return getSharedPreferences(ctx, "getLoginEmail").getString(PREF_LOGIN_EMAIL, "");
    }

    public static void setLayoutNewsList(Context ctx, int typeLayoutvalue) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx, "setLayoutNewsList").edit();
        editor.putInt(PREF_TYPE_LAYOUT_NEWSLIST, typeLayoutvalue);
        editor.commit();
    }

    public static int getLayoutNewsList(Context ctx) {
        // Falls back to SettingActivity.LAYOUT_NEWS_LIST_NORMAL when no layout has been chosen.
        return getSharedPreferences(ctx, "setLayoutNewsList").getInt(PREF_TYPE_LAYOUT_NEWSLIST, SettingActivity.LAYOUT_NEWS_LIST_NORMAL);
    }

    public  static void setIsLogin(Context ctx, boolean isLogin) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx, "setIsLogin").edit();
        editor.putBoolean(PREF_IS_LOGIN, isLogin);
        editor.commit();
    }

    public static boolean getIsLogin(Context ctx) {
        // Reads false until setIsLogin has stored a value.
        return getSharedPreferences(ctx,"getIsLogin").getBoolean(PREF_IS_LOGIN, false);
    }

    /**
     * Encrypts the session key before storing it, and stores the IV it used alongside it, so that
     * getSessionKey can reverse the step.
     */
    public static void setSessionKey(Context ctx, String sessionKey) {
        // The IV has to be kept because decryptText in getSessionKey needs the same IV that
        // encryptText used with Global.KEY_PASSWORD.
        String  iv = EncryptAES256.getIV();
        String encryptSessionKey = EncryptAES256.encryptText(sessionKey,iv,  Global.KEY_PASSWORD);
        Logging.setLog(Logging.LOGTYPE.info, TAG, "setSessionKey encryptSessionKey : "+encryptSessionKey, null);
        // Both entries go through one editor and one commit, so the ciphertext and its IV are
        // written together.
        SharedPreferences.Editor editor = getSharedPreferences(ctx, "").edit();
        editor.putString(PREF_SESSION_KEY_IV, iv);
        editor.putString(PREF_SESSION_KEY, encryptSessionKey);
        editor.commit();
    }

    public static String getSessionKey(Context ctx) {
        String decryptSessionKey = "";
        // When the key is absent, getString hands back the "" default passed here, the check below
        // fails and decryption is skipped, so callers get "" for a session key that was never
        // saved.
        String encryptSessionKey = getSharedPreferences(ctx, "getSessionKey").getString(PREF_SESSION_KEY, "");
        if (encryptSessionKey != "") {
            // The IV is read only once a ciphertext exists. This second read resolves the
            // preferences again and writes another log entry.
            String iv = getSharedPreferences(ctx, "getSessionKey").getString(PREF_SESSION_KEY_IV, "");
            decryptSessionKey = EncryptAES256.decryptText(encryptSessionKey,iv, Global.KEY_PASSWORD);
        }
        Logging.setLog(Logging.LOGTYPE.info, TAG, "getSessionKey encryptSessionKey : "+encryptSessionKey, null);
        return decryptSessionKey;
    }

    public static String getGoogleCloudMessanger(Context ctx) {
        return "";
    }

    public static void setLoginWithFacebookSession(Context ctx, String loginWithFbSession) {
        // Stores the string as given, with no encryption, unlike setSessionKey.
        SharedPreferences.Editor editor = getSharedPreferences(ctx, "setLoginWithFacebookSession").edit();
        editor.putString(PREF_LOGIN_WITH_FACEBOOK_SESSION, loginWithFbSession);
        editor.commit();
    }

    public static String getLoginWithFacebookSession(Context ctx) {
        // Returns "" when no session string has been stored.
        return getSharedPreferences(ctx, "getLoginWithFacebookSession").getString(PREF_LOGIN_WITH_FACEBOOK_SESSION, "");
    }

    public static void setLoginWithFacebook(Context ctx, boolean loginWithFb) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx, "setLoginWithFacebook").edit();
        editor.putBoolean(PREF_LOGIN_WITH_FACEBOOK, loginWithFb);
        editor.commit();
    }

    public static boolean getLoginWithFacebook(Context ctx) {
        // Reads false until setLoginWithFacebook has stored a value.
        return getSharedPreferences(ctx,"getLoginWithFacebook").getBoolean(PREF_LOGIN_WITH_FACEBOOK, false);
    }

    public static void setConnectWithFacebookSession(Context ctx, String connectWithFbSession) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx, "setConnectWithFacebookSession").edit();
        editor.putString(PREF_CONNECT_WITH_FACEBOOK_SESSION, connectWithFbSession);
        editor.commit();
    }

    public static String getConnectWithFacebookSession(Context ctx) {
        // Returns "" when no connect session has been stored.
        return getSharedPreferences(ctx, "getConnectWithFacebookSession").getString(PREF_CONNECT_WITH_FACEBOOK_SESSION, "");
    }

    public static void setConnectWithFacebookSessionExpires(Context ctx, long connectWithFbSessionExpires) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx , "setConnectWithFacebookSessionExpires").edit();
        // Stored as a long; getConnectWithFacebookSessionExpires reads 0L when it was never set.
        editor.putLong(PREF_CONNECT_WITH_FACEBOOK_SESSION_EXPIRES, connectWithFbSessionExpires);
        editor.commit();
    }

    public static long getConnectWithFacebookSessionExpires(Context ctx) {
        return getSharedPreferences(ctx,"getConnectWithFacebookSessionExpires").getLong(PREF_CONNECT_WITH_FACEBOOK_SESSION_EXPIRES, 0L);
    }

    public static void setConnectWithFacebook(Context ctx, boolean connectWithFb) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx, "setConnectWithFacebook").edit();
        editor.putBoolean(PREF_CONNECT_WITH_FACEBOOK, connectWithFb);
        editor.commit();
    }

    public static boolean getConnectWithFacebook(Context ctx) {
        // Reads false until setConnectWithFacebook has stored a value.
        return getSharedPreferences(ctx,"getConnectWithFacebook").getBoolean(PREF_CONNECT_WITH_FACEBOOK, false);
    }

    public static void setTwitterConnect(Context ctx, boolean twitterConnect) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx, "setTwitterConnect").edit();
        editor.putBoolean(PREF_TWITTER_CONNECT, twitterConnect);
        editor.commit();
    }

    public static boolean getTwitterConnect(Context ctx) {
        // Reads false until setTwitterConnect has stored a value.
        return getSharedPreferences(ctx,"getTwitterConnect").getBoolean(PREF_TWITTER_CONNECT, false);
    }

    public static void setNotifBreakingNews(Context ctx, boolean notifBreakingNews) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx, "setNotifBreakingNews").edit();
        editor.putBoolean(PREF_NOTIF_BREAKING_NEWS, notifBreakingNews);
        editor.commit();
    }

    public static boolean getNotifBreakingNews(Context ctx) {
        // Defaults to true: breaking-news notifications count as on until
        // setNotifBreakingNews(ctx, false) writes the key.
        return getSharedPreferences(ctx,"getNotifBreakingNews").getBoolean(PREF_NOTIF_BREAKING_NEWS, true);
    }

    public static void setNotifComments(Context ctx, boolean notifComments) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx , "setNotifComments").edit();
        editor.putBoolean(PREF_NOTIF_COMMENTS, notifComments);
        editor.commit();
    }

    public static boolean getNotifComments(Context ctx) {
        // Defaults to true, like the other notification flags, until setNotifComments stores a
        // value.
        return getSharedPreferences(ctx,"getNotifComments").getBoolean(PREF_NOTIF_COMMENTS, true);
    }

    public static void setNotifLikes(Context ctx, boolean notifLikes) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx, "setNotifLikes").edit();
        editor.putBoolean(PREF_NOTIF_LIKES, notifLikes);
        editor.commit();
    }

    public static boolean getNotifLikes(Context ctx) {
        // Defaults to true until setNotifLikes stores a value.
        return getSharedPreferences(ctx,"getNotifLikes").getBoolean(PREF_NOTIF_LIKES, true);
    }

    public static void setShowGraphicImage(Context ctx, boolean showGraphicImage) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx, " setShowGraphicImage ").edit();
        // The flag is stored under PREF_SAFE_MODE, which getShowGraphicImage reads back.
        editor.putBoolean(PREF_SAFE_MODE, showGraphicImage);
        editor.commit();
    }

    public static boolean getShowGraphicImage(Context ctx, String callFrom) {
        // callFrom only goes into the log text. With no saved value the result is true.
        return getSharedPreferences(ctx,  " getShowGraphicImage "+callFrom).getBoolean(PREF_SAFE_MODE, true);
    }

    /**
     * The fully qualified class name, used as the log tag for the session key entries. It is
     * initialised when the class loads, before any of the static methods above can run.
     */
    private static final String TAG = SaveSharedPreference.class.getName();

}
