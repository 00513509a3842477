/*
 * Builds UserHistoryModel lists from a JSON array of reading-history records and flags where a new
 * display group starts. Each array element goes through parsedJsonObjectCategory.
 * sortingListForEnableHeader then re-reads the stored date text with Global.sdf3, so the first
 * step's output must be parseable by that formatter. The class holds no state between calls.
 */
package com.torberio.scoopnews.parser;

import com.torberio.scoopnews.configs.Global;
import com.torberio.scoopnews.model.UserHistoryModel;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserHistoryParser {
    static String kSNServiceFieldUserHistory = "user_history";
    static String kSNServiceFieldNewsId = "news_id";
    static String kSNServiceFieldUserId = "user_id";
    static String kSNServiceFieldCreatedDate = "created_date";
    static String kSNServiceFieldNewsTitle = "title";

    public UserHistoryParser() {
    }


    public UserHistoryModel parsedJsonObjectCategory(JSONObject data) {
        UserHistoryModel newsHistoryModel = new UserHistoryModel();

        try {

            // Non-numeric text, including a JSON null's "null", makes valueOf throw
            // NumberFormatException. That exception is not among those caught below, so it reaches
            // the caller.
            int newsId = Integer.valueOf(data.get(kSNServiceFieldNewsId).toString());
            newsHistoryModel.setNewsId(newsId);

            int userId = Integer.valueOf(data.get(kSNServiceFieldUserId).toString());
            newsHistoryModel.setUserId(userId);

            String createdDate = data.get(kSNServiceFieldCreatedDate).toString();
            // Round-tripping through Global.sdf stores the date in that formatter's output form. A
            // ParseException leaves the title unset on the returned model.
            Date tempDate = Global.sdf.parse(createdDate);
            newsHistoryModel.setCreatedDateOriginal(Global.sdf.format(tempDate));

            String title = data.get(kSNServiceFieldNewsTitle).toString();
            newsHistoryModel.setTitle(title);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }


        return newsHistoryModel;
    }

    public ArrayList<UserHistoryModel> parsedArrayFromArray(JSONArray newsArray) {
        ArrayList<UserHistoryModel> resultParser = new ArrayList<UserHistoryModel>();
        // Any JSONException drops the partial list and returns null.
        try {
            for (int i = 0; i < newsArray.length(); i++) {

                JSONObject jsonObjectCategory = (JSONObject) newsArray.get(i);
                UserHistoryModel resultData = parsedJsonObjectCategory(jsonObjectCategory);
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

    public ArrayList<UserHistoryModel> sortingListForEnableHeader(ArrayList<UserHistoryModel> userHistoryList) {
        ArrayList<UserHistoryModel> resultParser = new ArrayList<UserHistoryModel>();
        try {

            Date dayOfNews = null;

            for (int i = 0; i < userHistoryList.size(); i++) {
                UserHistoryModel tmp = userHistoryList.get(i);
                // A header starts wherever the sdf3 value changes from the previous entry's value.
                // With values A, B, B, A the first, second and fourth entries are flagged, so only
                // adjacent runs are grouped. Flags are set on the caller's models and never
                // cleared.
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
