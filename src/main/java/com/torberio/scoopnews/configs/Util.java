/*
 * Stateless helpers shared by the screens: an e-mail check, the user text for a failed request
 * code, the device id, push bookkeeping and the relative age of a publish date. The text helpers
 * read string resources. getTimesince reaches them through the context AppDelegate stored, so it
 * works only after the Application has been created.
 */
package com.torberio.scoopnews.configs;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.Patterns;

import com.torberio.requestmanagement.TaskConnection;
import com.torberio.scoopnews.R;
import com.torberio.scoopnews.appllication.AppDelegate;
import com.torberio.scoopnews.model.NewsCategoryModel;

import org.json.JSONArray;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Static helpers shared by the screens.
 */
public class Util {

    private static final String TAG = Util.class.getName();

    public static boolean isValidEmail(String email) {
        // The whole string must match the platform's e-mail pattern; a null email throws, since
        // the matcher needs a string.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * User text for a failed request: 408 time-out, 600 no connection, 4xx a refused request,
     * 5xx a server fault, anything else a general failure.
     */
    public static String generateMessageFromHttpResponseCode(Context context, int responseCode) {
        Resources res = context.getResources();
        // The two TaskConnection codes are checked before the numeric ranges. For example, 404
        // gives the request text, 503 the server text, and 302 or -1 the general text.
        if (responseCode == TaskConnection.CODE_TIME_OUT) {
            return res.getString(R.string.util_error_timeout);
        } else if (responseCode == TaskConnection.CODE_NO_CONNECTION) {
            return res.getString(R.string.util_error_no_connection);
        } else if (responseCode >= 400 && responseCode < 500) {
            return res.getString(R.string.util_error_request);
        } else if (responseCode >= 500 && responseCode < 600) {
            return res.getString(R.string.util_error_server);
        }
        return res.getString(R.string.util_error_unknown);
    }

    /**
     * The device's ANDROID_ID, sent to the server as the device id.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Push messages are only logged; no screen listens for them.
     */
    public static void displayMessage(Context context, String message) {
        Logging.setLog(Logging.LOGTYPE.info, TAG, "displayMessage : " + message, null);
    }

    /**
     * Records the news id of the last push shown.
     */
    public static void setLastNotification(Context context, String newsId) {
        SaveSharedPreference.setSaveNotificationNewsID(context, newsId);
    }

    /**
     * Relative age of a publish date in the parsers' "yyyy-MM-dd HH:mm:ss" form, read in the same
     * zone the parsers store it in. Text that is not such a date is returned as it is.
     */
    public static String getTimesince(String publishDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("ICT"));
        Date date;
        try {
            date = formatter.parse(publishDate);
        } catch (ParseException e) {
            return publishDate;
        }
        Resources res = AppDelegate.getContext().getResources();
        // Counts whole minutes elapsed, rounded down. A future date gives a negative count and
        // falls into "just now"; 150 minutes gives 2 hours, and 3000 minutes gives 50 hours, so 2
        // days.
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes < 1) {
            return res.getString(R.string.util_time_just_now);
        } else if (minutes < 60) {
            // The count is passed twice: once to choose the plural form and once as the format
            // argument.
            return res.getQuantityString(R.plurals.util_time_minutes_ago, (int) minutes, (int) minutes);
        }
        long hours = minutes / 60;
        if (hours < 24) {
            return res.getQuantityString(R.plurals.util_time_hours_ago, (int) hours, (int) hours);
        }
        long days = hours / 24;
        return res.getQuantityString(R.plurals.util_time_days_ago, (int) days, (int) days);
    }

    public static JSONArray parseListCategoryHolderToJSONArray(ArrayList<NewsCategoryModel> list) {
        return NewsCategoryModel.parseListCategoryHolderToJSONArray(list);
    }
}
