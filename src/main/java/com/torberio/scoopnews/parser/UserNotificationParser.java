/*
 * Converts a JSON array of user notifications into UserNotificationModel objects and flags where
 * each display group starts. parsedArrayFromArray passes every element to
 * parsedJsonObjectCategory. sortingListForEnableHeader then parses each model's stored date text
 * with Global.sdf3 to decide group boundaries. Dates must therefore survive the Global.sdf round
 * trip in a form sdf3 accepts, or grouping returns null. No state is shared between calls.
 */
package com.torberio.scoopnews.parser;

import com.torberio.scoopnews.configs.Global;
import com.torberio.scoopnews.model.UserNotificationModel;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserNotificationParser {

    static String kSNServiceFieldUserNotification = "user_notification";
    static String kSNServiceFieldNotifId = "id";
    static String kSNServiceFieldCommentId = "comment_id";
    static String kSNServiceFieldParentId = "parent_id";
    static String kSNServiceFieldUserId = "user_id";
    static String kSNServiceFieldNewsId = "news_id";
    static String kSNServiceFieldCreatedDate = "created_date";
    static String kSNServiceFieldText = "text";
    static String kSNServiceFieldType = "type";

    public UserNotificationParser() {
    }

    public UserNotificationModel parsedJsonObjectCategory(JSONObject data) {
        UserNotificationModel notificationModel = new UserNotificationModel();

        try {

            // Fields are read in this order: id, comment id, parent id, user id, news id, date,
            // text, type. A missing key stops reading there, and the model returns with the later
            // fields unset.
            int notifId = Integer.valueOf(data.get(kSNServiceFieldNotifId).toString());
            notificationModel.setNotif_id(notifId);

            // comment_id must be numeric text. A JSON null prints as "null", and valueOf then
            // throws NumberFormatException, which neither catch handles.
            int commentId = Integer.valueOf(data.get(kSNServiceFieldCommentId).toString());
            notificationModel.setCommentId(commentId);

            // parent_id is kept as text, so a JSON null is stored as the string "null" rather than
            // rejected.
            String parentId = data.get(kSNServiceFieldParentId).toString();
            notificationModel.setParentId(parentId);

            int userId = Integer.parseInt(data.get(kSNServiceFieldUserId).toString());
            notificationModel.setUserId(userId);

            int newsId = Integer.parseInt(data.get(kSNServiceFieldNewsId).toString());
            notificationModel.setNewsId(newsId);

            String createdDate = data.get(kSNServiceFieldCreatedDate).toString();
            // Parsing and re-formatting with Global.sdf stores the date in that formatter's output
            // form; a ParseException leaves text and type unset.
            Date tempDate = Global.sdf.parse(createdDate);
            notificationModel.setCreatedDateOriginal(Global.sdf.format(tempDate));

            String text = data.get(kSNServiceFieldText).toString();
            notificationModel.setText(text);

            String type = data.get(kSNServiceFieldType).toString();
            notificationModel.setType(type);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return notificationModel;
    }

    public ArrayList<UserNotificationModel> parsedArrayFromArray(JSONArray data) {
        ArrayList<UserNotificationModel> resultParser = new ArrayList<UserNotificationModel>();
        try {
            // A JSONException at any element returns null, not the entries parsed so far.
            for (int i = 0; i < data.length(); i++) {

                JSONObject jsonObjectCategory = (JSONObject) data.get(i);
                UserNotificationModel resultData = parsedJsonObjectCategory(jsonObjectCategory);
                if (resultData != null) {
                    resultParser.add(resultData);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            resultParser = null;
        }
        return resultParser;
    }

    public ArrayList<UserNotificationModel> sortingListForEnableHeader(ArrayList<UserNotificationModel> userNotificationList) {
        ArrayList<UserNotificationModel> resultParser = new ArrayList<UserNotificationModel>();
        try {

            Date dayOfNews = null;

            for (int i = 0; i < userNotificationList.size(); i++) {
                UserNotificationModel tmp = userNotificationList.get(i);
                // Equal sdf3 values on adjacent entries share one header. With values A, A, B, A,
                // the first, third and fourth entries get flagged. The flag is set on the caller's
                // own models and never reset to false.
                Date tmpDayOfNews = Global.sdf3.parse(tmp.getCreatedDateOriginal());
                if (dayOfNews == null) {
                    dayOfNews = tmpDayOfNews;
                    tmp.setHeader(true);
                } else {
                    if (dayOfNews.compareTo(tmpDayOfNews) != 0) {
                        dayOfNews = tmpDayOfNews;
                        tmp.setHeader(true);
                    }
                }

                resultParser.add(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }
        return resultParser;
    }

}
