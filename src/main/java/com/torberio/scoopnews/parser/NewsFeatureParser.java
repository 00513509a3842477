/*
 * Converts one news-item JSON object into a NewsFeaturedModel_2. parsedJsonObjectCategory reads
 * the nested rss_source and published_date objects. It then copies ids, text, counts, read and
 * like flags, links, the first category and the image into a fresh model, turning the text "null"
 * into blank or numeric defaults. clearCharacterJSON swaps brackets and braces for parentheses in
 * the title, description, and the source name and link. Fields are read in a fixed order, and a
 * JSONException ends the sequence, so every later field stays unset.
 */
package com.torberio.scoopnews.parser;

import com.torberio.scoopnews.model.NewsFeaturedModel_2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFeatureParser {
    /**
     * Key names and the date pattern used for lookups and parsing. They are static and non-final,
     * so reassigning one affects every later call; the news and category id keys share the text
     * "id".
     */
    static String kNewsParserPublishDateFormat = "yyyy-MM-dd HH:mm:ss";
    static String kSNServiceFieldNameRSSSource = "rss_source";
    static String kSNServiceFieldNamePublishedDate =  "published_date";
    static String kSNServiceFieldNameNewsID = "id";
    static String kSNServiceFieldNameID = "id";
    static String kSNServiceFieldNameNewsTitle = "title";
    static String kSNServiceFieldNameDescription = "description";
    static String kSNServiceFieldNameTotalComment = "total_comment";
    static String kSNServiceFieldNameTotalLike = "total_like";
    static String kSNServiceFieldNameUserRead = "user_read";
    static String kSNServiceFieldNameUserLike = "user_like";
    static String kSNServiceFieldNameShortenURL = "short_url";
    static String kSNServiceFieldNameNewsSiteLink = "site_link";
    static String kSNServiceFieldNamePageURL = "page_url";
    static String kSNServiceFieldNameRSSSourceID = "source_id";
    static String kSNServiceFieldNameRSSResourceName = "rss_resource_name";
    static String kSNServiceFieldNameRSSURL = "rss_url";
    static String kSNServiceFieldNamePublishedDateTime = "date";
    static String kSNServiceFieldNamePublishedTimeZoneCode = "timezone";
    static String kSNServiceFieldNameCategories = "categories";
    static String kSNServiceFieldNameCategoryName = "name";
    static String kSNServiceFieldNameNewsImage = "image";
    static String kSNServiceFieldNameNewsImageLink = "image_url";
    static String kNewsPropertyPictureLink = "pictureLink";
    static String kSNServiceFieldNameType = "type";
    static String kNewsPropertyNewsImageType = "newsImageType";
    
    /**
     * Returns null when rss_source or published_date is an empty object. A missing key throws
     * JSONException, caught at the end, so the model comes back filled only up to that key.
     * ClassCastException from a value of the wrong JSON type, and NumberFormatException from
     * Integer.parseInt, are not caught.
     */
    public NewsFeaturedModel_2 parsedJsonObjectCategory(JSONObject data) {
        NewsFeaturedModel_2 newsFeatureModel = new NewsFeaturedModel_2();
        try {
            JSONObject rssSourceJsonobject = (JSONObject)data.get(kSNServiceFieldNameRSSSource);
            // A present key never yields Java null from get, so this branch is reached by an empty
            // object ({}); a missing key goes to the JSONException catch.
            if((rssSourceJsonobject == null) || (rssSourceJsonobject.length() <= 0)) {
                return null;
            }
            JSONObject publishJsonobject = (JSONObject)data.get(kSNServiceFieldNamePublishedDate);
            if((publishJsonobject == null) || (publishJsonobject.length() <= 0)) {
                return null;
            }
            newsFeatureModel.setCreated(new Date());
            // toString renders JSON null as "null", hence the string comparisons. A number such as
            // 17 gives "17", while 17.5 gives text that parseInt rejects.
            String newsIDString = data.get(kSNServiceFieldNameNewsID).toString();
            if((newsIDString == null) || newsIDString.equals("null")) {
                newsIDString = "0";
            }
            newsFeatureModel.setNewsID(Integer.parseInt(newsIDString));
            String newsTitleString =  data.get(kSNServiceFieldNameNewsTitle).toString();
            if((newsTitleString == null) || newsTitleString.equals("null")) {
                newsTitleString = "";
            }
            newsTitleString = clearCharacterJSON(newsTitleString);
            newsFeatureModel.setTitle(newsTitleString);
            String shortContent = data.get(kSNServiceFieldNameDescription).toString();
            if((shortContent == null) || (shortContent.equals("null"))) {
                shortContent = "";
            }
            shortContent = clearCharacterJSON(shortContent);
            newsFeatureModel.setShortContent(shortContent);
            String totalCommentString = data.get(kSNServiceFieldNameTotalComment).toString();
            if((totalCommentString == null) || (totalCommentString.equals("null"))) {
                totalCommentString = "0";
            }
            newsFeatureModel.setTotalComment(Integer.parseInt(totalCommentString));
            String totalLikeString = data.get(kSNServiceFieldNameTotalLike).toString();
            if((totalLikeString == null) || (totalLikeString.equals("null"))) {
                totalLikeString = "0";
            }
            newsFeatureModel.setTotalLike(Integer.parseInt(totalLikeString));
            // Unlike the detail parser's -1, a "null" read or like flag is stored here as 0.
            String isUserReadString = data.get(kSNServiceFieldNameUserRead).toString();
            if((isUserReadString == null) || (isUserReadString.equals("null"))) {
                isUserReadString = "0";
            }
            newsFeatureModel.setIsUserRead(Integer.parseInt(isUserReadString));
            String isUserLikeString = data.get(kSNServiceFieldNameUserLike).toString();
            if((isUserLikeString == null) || (isUserLikeString.equals("null"))) {
                isUserLikeString = "0";
            }
            newsFeatureModel.setIsUserLiked(Integer.parseInt(isUserLikeString));
            String shortLinkString = data.get(kSNServiceFieldNameShortenURL).toString();
            if((shortLinkString == null) || shortLinkString.equals("null")) {
                shortLinkString = "";
            }
            newsFeatureModel.setShortLink(shortLinkString);
            String newsLinkString = data.get(kSNServiceFieldNameNewsSiteLink).toString();
            if((newsLinkString == null) || newsLinkString.equals("null")) {
                newsLinkString = "";
            }
            newsFeatureModel.setNewsLink(newsLinkString);
            String sourceIDString = rssSourceJsonobject.get(kSNServiceFieldNameRSSSourceID).toString();
            if((sourceIDString == null) || sourceIDString.equals("null")) {
                sourceIDString = "0";
            }
            newsFeatureModel.setSourceID(Integer.parseInt(sourceIDString));
            String sourceNameString = rssSourceJsonobject.get(kSNServiceFieldNameRSSResourceName).toString();
            if((sourceNameString == null) || sourceNameString.equals("null")) {
                sourceNameString = "";
            }
            sourceNameString = clearCharacterJSON(sourceNameString);
            newsFeatureModel.setSourceName(sourceNameString);
            String sourceLinkString = rssSourceJsonobject.get(kSNServiceFieldNameRSSURL).toString();
            if((sourceLinkString == null) || sourceLinkString.equals("null")) {
                sourceLinkString = "";
            }
            // The source link also passes through clearCharacterJSON, so a link containing [ or {
            // is stored with parentheses.
            sourceLinkString = clearCharacterJSON(sourceLinkString);
            newsFeatureModel.setSourceLink(sourceLinkString);
            String publishDateTimeString = publishJsonobject.get(kSNServiceFieldNamePublishedDateTime).toString();
            if((publishDateTimeString == null) || publishDateTimeString.equals("null")) {
                publishDateTimeString = "";
            }
            String publishTimeZoneCodeString = publishJsonobject.get(kSNServiceFieldNamePublishedTimeZoneCode).toString();
            // any received time zone code is replaced by ICT
            if((publishTimeZoneCodeString == null) || publishTimeZoneCodeString.equals("null")) {
                publishTimeZoneCodeString = "";
            } else {
                publishTimeZoneCodeString = "ICT";
            }
            // A timezone of "null" leaves "" here, which getTimeZone does not recognise and so
            // answers with GMT; any other received value is looked up as ICT.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(kNewsParserPublishDateFormat);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone(publishTimeZoneCodeString));
            try {
                // A missing date reaches parse as "", which throws ParseException; the catch
                // leaves the publish date unset, and parsing continues with categories.
                if((publishDateTimeString == null) || publishDateTimeString.equals("null")) {
                    
                } else {
                    // Parsing and then formatting with the same pattern and zone re-renders the
                    // text in yyyy-MM-dd HH:mm:ss form, zero-padding one-digit fields and dropping
                    // anything after the seconds.
                    Date date = simpleDateFormat.parse(publishDateTimeString);
                    newsFeatureModel.setPublishDate(simpleDateFormat.format(date));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // categories is required: a missing key throws JSONException here, which also skips
            // the image fields below, and JSON null fails the cast with ClassCastException.
            JSONArray categoriesArray = (JSONArray)data.get(kSNServiceFieldNameCategories);
            if((categoriesArray != null) && (categoriesArray.length() != 0)) {
                // Only the first category is used, and an empty array leaves the category id and
                // name unset. Example: [{"id":3,"name":"Sport"},{"id":5,"name":"Tech"}] stores id
                // 3 and name "Sport".
                JSONObject firstCategory = (JSONObject)categoriesArray.get(0);
                String categoryName = firstCategory.get(kSNServiceFieldNameCategoryName).toString();
                String newsCategoryID = firstCategory.get(kSNServiceFieldNameID).toString();
                // A "null" id also blanks the name, so id 0 never carries a name; a real id paired
                // with a "null" name keeps the text "null".
                if((newsCategoryID == null) || newsCategoryID.equals("null")) {
                    newsCategoryID = "0";
                    categoryName = "";
                }
                newsFeatureModel.setNewsCategoryID(Integer.parseInt(newsCategoryID));
                newsFeatureModel.setNewsCategoryName(categoryName);
            }
            JSONObject imageJsonobject = data.optJSONObject(kSNServiceFieldNameNewsImage);
            // A missing image or a value of another class (optJSONObject gives null), or an empty
            // image object, stores a blank link and type 0. Otherwise a "null" link becomes "" and
            // a "null" type becomes 0.
            if((imageJsonobject == null) || (imageJsonobject.length() <= 0)) {
                newsFeatureModel.setPictureLink("");
                newsFeatureModel.setNewsImageType(0);
            } else {
                // Inside a non-empty image object, both image_url and type must be present; a
                // missing one throws JSONException and leaves the picture link and type unset.
                String pictureLink = imageJsonobject.get(kSNServiceFieldNameNewsImageLink).toString();
                if((pictureLink == null) || pictureLink.equals("null")) {
                    pictureLink = "";
                }
                String newsImageType = imageJsonobject.get(kSNServiceFieldNameType).toString();
                if((newsImageType == null) || newsImageType.equals("null")) {
                    newsImageType = "0";
                }
                newsFeatureModel.setPictureLink(pictureLink);
                newsFeatureModel.setNewsImageType(Integer.parseInt(newsImageType));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newsFeatureModel;
    }
    
    /**
     * Replaces every [ and { with ( and every ] and } with ), escaping each as a regex
     * metacharacter. Example: "Q&A {part 2} [video]" becomes "Q&A (part 2) (video)". A Java null
     * argument throws NullPointerException.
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
