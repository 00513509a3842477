/*
 * Builds UserActivityModel lists from a JSON array of activity records and marks where a new
 * display group starts. parsedArrayFromArray maps each element through parsedJsonObjectCategory.
 * sortingListForEnableHeader then reads each stored created date back through Global.sdf3, so that
 * text must parse with sdf3 or the second step returns null. No state is kept between calls.
 */
package com.torberio.scoopnews.parser;

import com.torberio.scoopnews.configs.Global;
import com.torberio.scoopnews.model.UserActivityModel;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserActivityParser {
    static String kSNServiceFieldUserActivity = "user_activity";
    static String kSNServiceFieldNewsId = "news_id";
    static String kSNServiceFieldUserId = "user_id";
    static String kSNServiceFieldCreatedDate = "created_date";
    static String kSNServiceFieldNewsTitle = "title";
    static String kSNServiceFieldNewsActivity = "activity";

    public UserActivityParser() {
    }

    public UserActivityModel parsedJsonObjectCategory(JSONObject data) {
        UserActivityModel newsActivityModel = new UserActivityModel();

        try {

            // Integer.valueOf throws NumberFormatException on non-numeric text, such as the "null"
            // a JSON null prints as. Only JSON and date errors are caught below, so that exception
            // reaches the caller.
            int newsId = Integer.valueOf(data.get(kSNServiceFieldNewsId).toString());
            newsActivityModel.setNewsId(newsId);

            int userId = Integer.valueOf(data.get(kSNServiceFieldUserId).toString());
            newsActivityModel.setUserId(userId);

            String createdDate = data.get(kSNServiceFieldCreatedDate).toString();
            // Parsing with Global.sdf and formatting with the same formatter stores the date in
            // that formatter's own output form. Text it cannot parse raises ParseException, and
            // the title and activity are left unset.
            Date tempDate = Global.sdf.parse(createdDate);
            newsActivityModel.setCreatedDateOriginal(Global.sdf.format(tempDate));

            String title = data.get(kSNServiceFieldNewsTitle).toString();
            newsActivityModel.setTitle(title);

            String activity = data.get(kSNServiceFieldNewsActivity).toString();
            newsActivityModel.setActivity(activity);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }


        return newsActivityModel;
    }

    public ArrayList<UserActivityModel> parsedArrayFromArray(JSONArray newsArray) {
        ArrayList<UserActivityModel> resultParser = new ArrayList<UserActivityModel>();
        // A JSONException anywhere in the loop returns null, discarding the entries already
        // parsed.
        try {
            for (int i = 0; i < newsArray.length(); i++) {

                JSONObject jsonObjectCategory = (JSONObject) newsArray.get(i);
                UserActivityModel resultData = parsedJsonObjectCategory(jsonObjectCategory);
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

    public ArrayList<UserActivityModel> sortingListForEnableHeader(ArrayList<UserActivityModel> userActivityList) {
        ArrayList<UserActivityModel> resultParser = new ArrayList<UserActivityModel>();
        try {

            Date dayOfNews = null;

            for (int i = 0; i < userActivityList.size(); i++) {
                UserActivityModel tmp = userActivityList.get(i);
                // An entry gets a header when its sdf3 value differs from the previous entry's
                // value, so only adjacent equal values share a group. For example, parsed values
                // A, A, B, A mark the first, third and fourth entries. Flags are only set to true
                // and the models are changed in place, so a flag set earlier stays set.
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
