/*
 * Turns search-result JSON into ResultSearchModel objects: parsedArrayFromArray walks a JSONArray
 * and hands each usable element to parsedJsonObjectCategory, which copies the "id" and
 * "description" fields and the caller's rss flag into a new model. Both methods are static and
 * keep no state between calls.
 */
package com.torberio.scoopnews.parser;

import com.torberio.scoopnews.model.ResultSearchModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchNewsParser {


    static String idtag = "id";//int
    static String descriptiontag = "description";//string


    /**
     * A missing key makes get throw JSONException, which is caught here, so the model comes back
     * with only the fields set before that key. An empty id is stored as 0, but non-numeric text
     * makes parseInt throw NumberFormatException out to the caller.
     */
    public static ResultSearchModel parsedJsonObjectCategory(JSONObject data, boolean isrss) {
        ResultSearchModel resultSearchModel = new ResultSearchModel();

        try {
            String id = data.get(idtag).toString();
            if (id == null || id.length() <= 0) {
                id = "0";
            }
            resultSearchModel.setId(Integer.parseInt(id));

            String desctiption = data.get(descriptiontag).toString();
            if (id == null || id.length() <= 0) {
            }

            resultSearchModel.setDesctiption(desctiption);

            resultSearchModel.setRss(isrss);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultSearchModel;
    }


    public static ArrayList<ResultSearchModel> parsedArrayFromArray(JSONArray newsArray, boolean isrss) {
        ArrayList<ResultSearchModel> resultParser = new ArrayList<ResultSearchModel>();
        try {
            // An empty array yields null rather than an empty list, so callers must check for
            // null.
            if (newsArray.length() > 0) {
                for (int i = 0; i < newsArray.length(); i++) {
                    // A JSON null element prints as the text "null" and is skipped.
                    if (newsArray.get(i).toString() != null && !newsArray.get(i).toString().equals(null) && !newsArray.get(i).toString().equals("null")) {


                        JSONObject jsonObjectCategory = (JSONObject) newsArray.get(i);


                        ResultSearchModel resultData = SearchNewsParser.parsedJsonObjectCategory(jsonObjectCategory, isrss);
                        if (resultData != null) {
                            resultParser.add(resultData);
                        }
                    }
                }
            } else {
                resultParser = null;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            resultParser = null;
        }
        return resultParser;
    }

}
