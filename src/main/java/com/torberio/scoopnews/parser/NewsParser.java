/*
 * Turns server news items into NewsModel objects for one user. parsedArrayFromArray walks a JSON
 * array and hands each object to parsedJsonObjectCategory, keeping only non-null results.
 * parsedJsonObjectCategory reads the snake_case keys held in the static fields and maps JSON null
 * to "" or 0. It also cleans the title and description with clearCharacterJSON, sets the liked
 * flag by matching userId against the likes array, and reformats the publish date. An item whose
 * rss_source or published_date object is empty is dropped, while a JSONException raised by the
 * array itself turns the whole list into null.
 */
package com.torberio.scoopnews.parser;

import com.torberio.scoopnews.model.NewsModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsParser {

	/**
	 * The same pattern parses the feed's date text and formats it back, so a publish date set by
	 * the parser always has this shape.
	 */
	static String kNewsParserPublishDateFormat = "yyyy-MM-dd HH:mm:ss";
	
	static String kSNServiceFieldNameRSSSource = "rss_source";
	
	static String  kSNServiceFieldNamePublishedDate = "published_date";
	
	/**
	 * The news id and the category id share the key "id": the first is read from the item object,
	 * the second from its first category object.
	 */
	static String kSNServiceFieldNameNewsID = "id";
	static String kSNServiceFieldNameID = "id";
	static String kSNServiceFieldNameNewsTitle = "title";
	static String kSNServiceFieldNameDescription = "description";
	static String kSNServiceFieldNameTotalComment = "total_comment";
	static String kSNServiceFieldNameTotalLike = "total_like";
	static String kSNServiceFieldNameUserRead = "user_read";
	static String kSNServiceFieldNameUserLike = "likes";
	static String kSNServiceFieldNameShortenURL = "short_url";
	static String kSNServiceFieldNameNewsSiteLink = "site_link";
	static String kSNServiceFieldNamePageURL = "page_url";
	
	static String kSNServiceFieldNameRSSSourceID = "source_id";
	static String kSNServiceFieldNameRSSResourceName = "rss_resource_name";
	static String kSNServiceFieldNameRSSURL = "rss_url";
	
	static String kSNServiceFieldNamePublishedDateTime = "date";
	static String kSNServiceFieldNamePublishedTimeZoneCode = "timezone";
	
	static String kSNServiceFieldNameCategories = "categories";
	static String kSNServiceFieldNameCategoryName  = "name";
	
	/**
	 * The image object is optional and read with optJSONObject, but once present, both image_url
	 * and type inside it are required.
	 */
	static String kSNServiceFieldNameNewsImage = "image";
	static String kSNServiceFieldNameNewsImageLink = "image_url";

	static String kNewsPropertyPictureLink = "pictureLink";
	
	static String kSNServiceFieldNameType = "type";
	static String kNewsPropertyNewsImageType = "newsImageType";
	
	
	
	/**
	 * Builds one NewsModel. An empty rss_source or published_date object gives null, which the
	 * caller skips. A missing required key throws JSONException, which is printed here, so the
	 * caller receives a model filled only up to that key. A non-numeric id, count or type throws
	 * NumberFormatException out of the method. Values are read with get, so a JSON null comes back
	 * as the text "null", which each field maps to "" or "0".
	 */
	public static NewsModel parsedJsonObjectCategory(JSONObject data,int userId){
		
		NewsModel newsModel = new NewsModel();
		
		try {
			// If the rss_source key is missing, this throws before any field is set, and an empty
			// but non-null NewsModel is returned. A JSON null value fails the cast with
			// ClassCastException.
			JSONObject rssSourceDictionary = (JSONObject) data.get(kSNServiceFieldNameRSSSource);
			if (rssSourceDictionary == null || rssSourceDictionary.length() == 0) {
				newsModel  = null;
				
			}else {
				//rss source body item
				JSONObject publishedTimeDictionary = (JSONObject) data.get(kSNServiceFieldNamePublishedDate);
				
				if (publishedTimeDictionary == null || publishedTimeDictionary.length() == 0) {
					newsModel = null;
					
				}else {
					
					// The creation time is the moment of parsing, not a value from the feed.
					newsModel.setCreated(new Date());
					
					// toString turns both numbers and JSON null into text, and "null" becomes "0"
					// before parseInt. For example, id 42 gives "42", then 42.
					String newsID = data.get(kSNServiceFieldNameNewsID).toString();
					if (newsID == null || newsID.equals("null") ) newsID = "0";
					newsModel.setNewsID(Integer.parseInt(newsID));
					
					
					String title = data.get(kSNServiceFieldNameNewsTitle).toString();
					
					if (title == null || title.equals("null") ) title = "";
					
					// Brackets and braces become parentheses, so "Scores [live]" is stored as
					// "Scores (live)".
					String titleClear = clearCharacterJSON(title);
					
					newsModel.setTitle(titleClear);
					
					String shortContent = data.get(kSNServiceFieldNameDescription).toString();
					if (shortContent == null || shortContent.equals("null") ) shortContent = "";
					String shortContentClear = clearCharacterJSON(shortContent);
					newsModel.setShortContent(shortContentClear);
					

					String totalComment = data.get(kSNServiceFieldNameTotalComment).toString();
					if (totalComment == null || totalComment.equals("null") ) totalComment = "0";
					newsModel.setTotalComment(Integer.parseInt(totalComment));
					
					String totalLike = data.get(kSNServiceFieldNameTotalLike).toString();
					if (totalLike == null || totalLike.equals("null") ) totalLike = "0";
					newsModel.setTotalLike(Integer.parseInt(totalLike));

					String userRead = data.get(kSNServiceFieldNameUserRead).toString();
					if (userRead == null || userRead.equals("null") ) userRead = "0";
					newsModel.setIsUserRead(Integer.parseInt(userRead));
					
					
					
					// Each comparison overwrites the liked flag, and the loop stops at the first
					// like whose id equals userId. For likes [{id:5},{id:9}] and userId 9, the
					// flag goes to 0, then to 1, and the loop breaks; with userId 7 it ends at 0.
					// A missing likes key throws JSONException.
					JSONArray userLikes = (JSONArray) data.get(kSNServiceFieldNameUserLike);
					if (userLikes.length() > 0) {
						for (int i=0; i< userLikes.length(); i++) {
							JSONObject obj = (JSONObject) userLikes.get(i);
							
							int likedUserId = Integer.parseInt(obj.get("id").toString());
							
							
							if (likedUserId == userId) {
								newsModel.setIsUserLiked(1);
									break;
								
							}else {
								newsModel.setIsUserLiked(0);
								
							}
						}
						
					}else {
						newsModel.setIsUserLiked(0);
					}

					
					
					String shortLink = data.get(kSNServiceFieldNameShortenURL).toString();
					if (shortLink == null || shortLink.equals("null") ) shortLink = "";
					newsModel.setShortLink(shortLink);


					
					String newsLink = data.get(kSNServiceFieldNameNewsSiteLink).toString();
					if (newsLink == null || newsLink.equals("null") ) newsLink = "";
					newsModel.setNewsLink(newsLink);
					
					//RSS SOURCE 
					String sourceID = rssSourceDictionary.get(kSNServiceFieldNameRSSSourceID).toString();
					if(sourceID == null || sourceID.equals("null")) sourceID = "0";
					newsModel.setSourceID(Integer.parseInt(sourceID));
					
					
					String sourceName = rssSourceDictionary.get(kSNServiceFieldNameRSSResourceName).toString();
					if (sourceName == null || sourceName.equals("null") ) sourceName = "";
					newsModel.setSourceName(sourceName);
					
					
					String sourceLink = rssSourceDictionary.get(kSNServiceFieldNameRSSURL).toString();
					if (sourceLink == null || sourceLink.equals("null") ) sourceLink = "";
					newsModel.setSourceLink(sourceLink);
					
					
					//PUBLISH DATETIME
					
					String publishedDateString = publishedTimeDictionary.get(kSNServiceFieldNamePublishedDateTime).toString();
					if (publishedDateString == null || publishedDateString.equals("null") ) publishedDateString = "";
					
					
					// The feed's timezone text is only tested for JSON null: null gives "", and
					// any other value is replaced by "ICT".
					String publishedTimezoneString = publishedTimeDictionary.get(kSNServiceFieldNamePublishedTimeZoneCode).toString();
					if (publishedTimezoneString == null || publishedTimezoneString.equals("null") ) publishedTimezoneString = "";
					else publishedTimezoneString = "ICT";
					
					
					SimpleDateFormat formatter = new SimpleDateFormat(kNewsParserPublishDateFormat);
					
					// TimeZone.getTimeZone returns GMT for an ID it does not recognise, which
					// covers the empty string.
					formatter.setTimeZone(TimeZone.getTimeZone(publishedTimezoneString));
					
					try {
						
						if(publishedDateString != null || !publishedDateString.equals("null")){
							
							// Parsing and then formatting with the same formatter normalises the
							// text. SimpleDateFormat is lenient by default, so "2021-02-30
							// 10:00:00" comes back as "2021-03-02 10:00:00". Text that does not
							// match, including "", throws ParseException.
							java.util.Date date = formatter.parse(publishedDateString);
                        
                        newsModel.setPublishDate(formatter.format(date));
							
						}
						
					} catch (ParseException e) {
						// A bad date is only printed; the model gets no publish date and parsing
						// goes on with the categories.
						e.printStackTrace();
						
					}
					
					
					//CATEGORIES
					
					JSONArray categoriesArray = (JSONArray)data.get(kSNServiceFieldNameCategories);
					// Only the first category is used. An empty array leaves category name and id
					// unset, while a missing categories key throws JSONException.
					if (categoriesArray != null && categoriesArray.length() != 0) {
						JSONObject firstCategories = (JSONObject) categoriesArray.get(0);
						String categoriesName = firstCategories.get(kSNServiceFieldNameCategoryName).toString();
						String categoryID = firstCategories.get(kSNServiceFieldNameID).toString();
						
						// A null category id also clears the name, so the pair reads as 0 and "".
						if (categoryID == null || categoryID.equals("null") ){ 
							categoryID = "0";
							categoriesName = "";
						}
						
						newsModel.setNewsCategoryName(categoriesName);
						newsModel.setNewsCategoryID(Integer.parseInt(categoryID));
						
						
					}
					
					
					//PICTURE LINK
					JSONObject imageURLDictionary = data.optJSONObject(kSNServiceFieldNameNewsImage);
					// optJSONObject gives null when image is absent or not an object, so such
					// items still parse, with an empty picture link and image type 0.
					if (imageURLDictionary == null || imageURLDictionary.length() == 0) {
						newsModel.setPictureLink("");
						newsModel.setNewsImageType(0);
					}else {
						String pictureLink = imageURLDictionary.get(kSNServiceFieldNameNewsImageLink).toString();
						if (pictureLink == null || pictureLink.equals("null") ){ 
							pictureLink = "";
						}
						
						String newsCellType = imageURLDictionary.get(kSNServiceFieldNameType).toString();
						if (newsCellType == null || newsCellType.equals("null") ){ 
							newsCellType = "0";
						}
						
						newsModel.setPictureLink(pictureLink);
						newsModel.setNewsImageType(Integer.parseInt(newsCellType));
					}

				}
			}
			
		} catch (JSONException e) {
			// The model filled up to the failing key is still returned, and callers cannot tell it
			// from a complete one.
			e.printStackTrace();
		}
		
		return newsModel;
		
		
	}
	
	/**
	 * Parses the entries in order for userID, skips entries whose text is "null", and leaves out
	 * items the item parser rejects. A JSONException while reading the array discards everything
	 * and returns null. A non-object entry fails the cast with ClassCastException, which is not
	 * caught.
	 */
	public static ArrayList<NewsModel> parsedArrayFromArray(JSONArray newsArray,int userID){
		
		ArrayList<NewsModel> resultParser = new ArrayList<NewsModel>();
		
		try {
			for(int i = 0; i < newsArray.length(); i++){
				if (newsArray.get(i).toString() != null ) {
					if (!newsArray.get(i).toString().equals(null)) {
						if (!newsArray.get(i).toString().equals("null")) {

							JSONObject jsonObjectCategory = (JSONObject)newsArray.get(i);
				            NewsModel resultData = parsedJsonObjectCategory(jsonObjectCategory,userID);
							if (resultData != null) {
								resultParser.add(resultData);
							}

						}
						
					}
					
					
				}
			}

			
		} catch (JSONException e) {
			e.printStackTrace();
			resultParser = null;
		}

		return resultParser;
	}
	
	/**
	 * Replaces every [ and { with ( and every ] and } with ). The patterns are escaped because
	 * replaceAll treats these characters as regex syntax. For example, "{A} [B]" becomes "(A)
	 * (B)". A null argument throws NullPointerException.
	 */
	public static String clearCharacterJSON(String stringParam){
		String strObjet = stringParam;
		
		strObjet = strObjet.replaceAll("\\[", "(");
		strObjet = strObjet.replaceAll("\\]", ")");
		strObjet = strObjet.replaceAll("\\{", "(");
		strObjet = strObjet.replaceAll("\\}", ")");
		
		return strObjet;
	}

}
