/*
 * Turns a news-detail JSON response into a NewsDetailModel. parsedDictionaryFromDictionary unwraps
 * the news object, reads its nested rss_source and published_date objects, and copies each field
 * into a new model. Along the way it turns the text "null" into a blank or numeric default.
 * Free-text fields pass through clearCharacterJSON, which swaps brackets and braces for
 * parentheses. Key names come from the static fields, read on every call, and each call builds a
 * fresh model.
 */
package com.torberio.scoopnews.parser;

import com.torberio.scoopnews.model.NewsDetailModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailParser {
    /**
     * Key names used to look up values in the service JSON. They are plain static, non-final
     * strings, so assigning one changes the key that every later parse looks up.
     */
    static String kSNServiceFieldNameRSSSource = "rss_source";
    static String kSNServiceFieldNamePublishedDate = "published_date";
    static String kNewsDetailPropertyCreated = "created";
    static String kSNServiceFieldNameNewsTitle = "title";
    static String kSNServiceFieldNameDescription = "description";
    static String kSNServiceFieldNameShortenURL = "short_url";
    static String kSNServiceFieldNameNewsSiteLink = "site_link";
    static String kSNServiceFieldNamePageURL = "page_url";
    static String kSNServiceFieldNameRSSSourceID = "source_id";
    static String kSNServiceFieldNameRSSResourceName = "rss_resource_name";
    static String kSNServiceFieldNameRSSURL = "rss_url";
    static String kSNServiceFieldNameContent = "content";
    static String kSNServiceFieldNamePublishedDateTime = "date";
    static String kSNServiceFieldNamePublishedTimeZoneCode = "timezone";
    static String kNewsDetailParserPublishDateFormat = "yyyy-MM-dd HH:mm:ss";
    static String kSNServiceFieldNameNewsImage = "image";
    static String kSNServiceFieldNameType = "type";
    static String kSNServiceFieldNameNewsImageLink = "image_url";
    static String kSNServiceFieldNameNewsID = "id";
    static String kSNServiceFieldNameTotalComment = "total_comment";
    static String kSNServiceFieldNameTotalLike = "total_like";
    static String kSNServiceFieldNameUserLike = "user_like";
    
    
    /**
     * Returns null when rss_source or published_date is an empty object. A missing key other than
     * image raises JSONException, which is caught at the end, so the caller gets the model filled
     * only up to the failing field. Integer.parseInt errors are not caught and leave this method.
     */
    public NewsDetailModel parsedDictionaryFromDictionary(String respone) {
        NewsDetailModel newsDetailModel = new NewsDetailModel();
        try {
            JSONObject dataJsonobject = new JSONObject(respone);
            // The response must hold a news object. A missing key throws JSONException, and a
            // value that is not an object, JSON null included, fails the cast with
            // ClassCastException, which is not caught.
            JSONObject newsDetailJsonobject = (JSONObject)dataJsonobject.get("news");
            // The values of last_comment and likes are not copied into the model, but both keys
            // must be present and hold arrays, otherwise parsing stops here before any field is
            // set.
            JSONArray commentLastJsonobject = (JSONArray)newsDetailJsonobject.get("last_comment");
            JSONArray likeJsonobject = newsDetailJsonobject.getJSONArray("likes");
            JSONObject rssSourceJsonobject = (JSONObject)newsDetailJsonobject.get(kSNServiceFieldNameRSSSource);
            // For a present key, get never yields Java null, so this branch is reached by an empty
            // object ({}); a missing rss_source ends in the JSONException catch instead.
            if((rssSourceJsonobject == null) || (rssSourceJsonobject.length() <= 0)) {
                return null;
            }
            JSONObject publishJsonobject = (JSONObject)newsDetailJsonobject.get(kSNServiceFieldNamePublishedDate);
            if((publishJsonobject == null) || (publishJsonobject.length() <= 0)) {
                return null;
            }
            // created records the moment of parsing, not the publish time.
            newsDetailModel.setCreated(new Date());
            // toString renders JSON null as the text "null", which is why every field is compared
            // with that string. A number such as 42 becomes "42" for parseInt, while 4.5 becomes
            // "4.5", which parseInt rejects.
            String newsID = newsDetailJsonobject.get(kSNServiceFieldNameNewsID).toString();
            if((newsID == null) || (newsID.equals("null"))) {
                newsID = "0";
            }
            newsDetailModel.setNewsID(Integer.parseInt(newsID));
            String newsTitle = newsDetailJsonobject.get(kSNServiceFieldNameNewsTitle).toString();
            if((newsTitle == null) || (newsTitle.equals("null"))) {
                newsTitle = "";
            }
            // Example: a title "Vote [live] {update}" is stored as "Vote (live) (update)".
            newsTitle = clearCharacterJSON(newsTitle);
            newsDetailModel.setTitle(newsTitle);
            String shortContent = newsDetailJsonobject.get(kSNServiceFieldNameDescription).toString();
            if((shortContent == null) || (shortContent.equals("null"))) {
                shortContent = "";
            }
            shortContent = clearCharacterJSON(shortContent);
            newsDetailModel.setShortContent(shortContent);
            String shortLink = newsDetailJsonobject.get(kSNServiceFieldNameShortenURL).toString();
            if((shortLink == null) || (shortLink.equals("null"))) {
                shortLink = "";
            }
            newsDetailModel.setShortLink(shortLink);
            String newsSiteLink = newsDetailJsonobject.get(kSNServiceFieldNameNewsSiteLink).toString();
            if((newsSiteLink == null) || (newsSiteLink.equals("null"))) {
                newsSiteLink = "";
            }
            newsDetailModel.setNewsLink(newsSiteLink);
            // The source id, name and link come from the nested rss_source object, not from news
            // itself.
            String sourceID = rssSourceJsonobject.get(kSNServiceFieldNameRSSSourceID).toString();
            if((sourceID == null) || (sourceID.equals("null"))) {
                sourceID = "0";
            }
            newsDetailModel.setSourceID(Integer.parseInt(sourceID));
            String sourceName = rssSourceJsonobject.get(kSNServiceFieldNameRSSResourceName).toString();
            if((sourceName == null) || (sourceName.equals("null"))) {
                sourceName = "";
            }
            sourceName = clearCharacterJSON(sourceName);
            newsDetailModel.setSourceName(sourceName);
            String sourceLink = rssSourceJsonobject.get(kSNServiceFieldNameRSSURL).toString();
            if((sourceLink == null) || (sourceLink.equals("null"))) {
                sourceLink = "";
            }
            // Unlike the source name, the source link is stored without bracket replacement.
            newsDetailModel.setSourceLink(sourceLink);
            String contentNews = newsDetailJsonobject.get(kSNServiceFieldNameContent).toString();
            if((contentNews == null) || (contentNews.equals("null"))) {
                contentNews = "";
            }
            contentNews = clearCharacterJSON(contentNews);
            newsDetailModel.setContent(contentNews);
            String publishDateTime = publishJsonobject.get(kSNServiceFieldNamePublishedDateTime).toString();
            if((publishDateTime == null) || (publishDateTime.equals("null"))) {
                publishDateTime = "";
            }
            String publishTimeZoneCode = publishJsonobject.get(kSNServiceFieldNamePublishedTimeZoneCode).toString();
            if((publishTimeZoneCode == null) || (publishTimeZoneCode.equals("null"))) {
                publishTimeZoneCode = "";
            }
            // the received time zone code is always replaced by ICT
            publishTimeZoneCode = "ICT";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(kNewsDetailParserPublishDateFormat);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone(publishTimeZoneCode));
            try {
                // A missing date arrives here as "", which parse rejects with ParseException; the
                // catch below leaves the publish date unset and lets the remaining fields be read.
                if((publishDateTime == null) || (publishDateTime.equals("null"))) {
                    //do nothing
                } else {
                    // Parsing and then formatting with the same pattern and zone stores the text
                    // in yyyy-MM-dd HH:mm:ss form. Lenient parsing rolls out-of-range fields over,
                    // one-digit fields come back zero-padded, and any text after the seconds is
                    // dropped.
                    Date date = simpleDateFormat.parse(publishDateTime);
                    newsDetailModel.setPublishDate(simpleDateFormat.format(date));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            JSONObject imageJsonobject = newsDetailJsonobject.optJSONObject(kSNServiceFieldNameNewsImage);
            // A missing, null or non-object image (optJSONObject gives null), or an empty image
            // object, stores a blank link and type 0. Otherwise link and type are read, with
            // "null" mapped to "" and 0.
            if((imageJsonobject == null) || (imageJsonobject.length() <= 0)) {
                newsDetailModel.setPictureLink("");
                newsDetailModel.setNewsImageType(0);
            } else {
                // Inside a non-empty image object, both image_url and type must be present; a
                // missing one throws JSONException and leaves the counts and like flag below
                // unset.
                String pictureLink = imageJsonobject.get(kSNServiceFieldNameNewsImageLink).toString();
                if((pictureLink == null) || (pictureLink.equals("null"))) {
                    pictureLink = "";
                }
                String newsImageType = imageJsonobject.get(kSNServiceFieldNameType).toString();
                if((newsImageType == null) || newsImageType.equals("null")) {
                    newsImageType = "0";
                }
                newsDetailModel.setPictureLink(pictureLink);
                newsDetailModel.setNewsImageType(Integer.parseInt(newsImageType));
            }
            // The counts and like flag are read last, so any earlier JSONException leaves all
            // three unset.
            String totalComment = newsDetailJsonobject.get(kSNServiceFieldNameTotalComment).toString();
            if((totalComment == null) || totalComment.equals("null")) {
                totalComment = "0";
            }
            newsDetailModel.setTotalComment(Integer.parseInt(totalComment));
            String totalLike = newsDetailJsonobject.get(kSNServiceFieldNameTotalLike).toString();
            if((totalLike == null) || totalLike.equals("null")) {
                totalLike = "0";
            }
            newsDetailModel.setTotalLike(Integer.parseInt(totalLike));
            String isNewsLike = newsDetailJsonobject.get(kSNServiceFieldNameUserLike).toString();
            if((isNewsLike == null) || (isNewsLike.equals("null"))) {
                // A "null" user_like is stored as -1, while the counts above default to 0.
                isNewsLike = "-1";
            }
            newsDetailModel.setIsNewsLiked(Integer.parseInt(isNewsLike));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newsDetailModel;
    }
    
    /**
     * Replaces every [ and { with ( and every ] and } with ). The patterns are escaped because
     * these characters are regex metacharacters in replaceAll. Example: "{a}[b]" becomes "(a)(b)".
     * A Java null argument throws NullPointerException.
     */
    public String clearCharacterJSON(String stringParam) {
        String strObjet = stringParam;
        strObjet = strObjet.replaceAll("\\[", "(");
        strObjet = strObjet.replaceAll("\\]", ")");
        strObjet = strObjet.replaceAll("\\{", "(");
        strObjet = strObjet.replaceAll("\\}", ")");
        return strObjet;
    }
}
