/*
 * Turns recommendation items from server JSON into NewsRecommendationModel objects.
 * parsedArrayFromArray passes each array entry to parsedDictionaryFromObject and keeps the
 * non-null results. That method reads the same snake_case keys as NewsParser, cleans the title and
 * description with clearCharacterJSON, and reformats the publish date. It also copies the first
 * category across through a NewsCategoryModel. There is no user id, so no liked or read flags and
 * no comment or like counts are set.
 */
package com.torberio.scoopnews.parser;

import com.torberio.scoopnews.model.NewsCategoryModel;
import com.torberio.scoopnews.model.NewsRecommendationModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendedParser {

	/**
	 * This field is public, unlike the other keys, so code outside this package can refer to it.
	 */
	public static String kSNServiceFieldNameRecommendations = "recommendations";
	 
	static String kSNServiceFieldNameCategories = "categories";
	static String kSNServiceFieldNameCategoryName = "name";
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
	
	/**
	 * The same pattern parses the date text and formats it back, so a publish date set here always
	 * has this shape.
	 */
	static String kNewsDetailParserPublishDateFormat = "yyyy-MM-dd HH:mm:ss";
	
	static String kSNServiceFieldNameNewsImage = "image";
	static String kSNServiceFieldNameType = "type";
	static String kSNServiceFieldNameNewsImageLink = "image_url";
	
	/**
	 * The news id and the category id share the key "id": the first is read from the item, the
	 * second from its first category object.
	 */
	static String kSNServiceFieldNameNewsID = "id";
	static String kSNServiceFieldNameID = "id";
	
	
	/**
	 * Returns null when rss_source or published_date is an empty object, and parsedArrayFromArray
	 * then drops the item. Any missing key other than image throws JSONException, which is only
	 * logged, and the model filled so far is returned. A JSON null reads as "null" and falls back to "" or "0". A
	 * non-numeric id throws NumberFormatException out of the method.
	 */
	public static NewsRecommendationModel parsedDictionaryFromObject(JSONObject data){
		
		NewsRecommendationModel recommendationModel = new NewsRecommendationModel();
		
		try {
			JSONObject rssSourceDictionary = (JSONObject) data.get(kSNServiceFieldNameRSSSource);
			
			if (rssSourceDictionary == null || rssSourceDictionary.length() == 0) {
				recommendationModel  = null;
				
			}else {
				//rss source body item
				JSONObject publishedDateDictionary = (JSONObject) data.get(kSNServiceFieldNamePublishedDate);
				
				if (publishedDateDictionary == null || publishedDateDictionary.length() == 0) {
					recommendationModel = null;
					
				}else {
					// start set data
					
					recommendationModel.setCreated(new Date());
					
					String newsID = data.get(kSNServiceFieldNameNewsID).toString();
					if (newsID == null || newsID.equals("null") ) newsID = "0";
					recommendationModel.setNewsID(Integer.parseInt(newsID));
					
					
					String title = data.get(kSNServiceFieldNameNewsTitle).toString();
					if (title == null || title.equals("null") ) title = "";
					
					// Brackets and braces become parentheses, so "Picks [today]" is stored as
					// "Picks (today)".
					String titleClear = clearCharacterJSON(title);
					
					recommendationModel.setTitle(titleClear);
					
					String shortContent = data.get(kSNServiceFieldNameDescription).toString();
					if (shortContent == null || shortContent.equals("null") ) shortContent = "";
					
					String shortContentClear = clearCharacterJSON(shortContent);
					recommendationModel.setShortContent(shortContentClear);
					
					String shortLink = data.get(kSNServiceFieldNameShortenURL).toString();
					if (shortLink == null || shortLink.equals("null") ) shortLink = "";
					
					recommendationModel.setShortLink(shortLink);
					
					//PICTURE LINK and IMAGE TYPE
					
					JSONObject imageURLDictionary = data.optJSONObject(kSNServiceFieldNameNewsImage);
					
					if (imageURLDictionary == null || imageURLDictionary.length() == 0) {
						recommendationModel.setPictureLink("");
						recommendationModel.setNewsImageType(0);
					}else {
						
						String pictureLink = imageURLDictionary.get(kSNServiceFieldNameNewsImageLink).toString();
						
						if (pictureLink == null || pictureLink.equals("null") ) pictureLink = "";
						
						String newsCellType = imageURLDictionary.get(kSNServiceFieldNameType).toString();
						if (newsCellType == null || newsCellType.equals("null") ) newsCellType = "0";
						
						recommendationModel.setPictureLink(pictureLink);
						
						recommendationModel.setNewsImageType(Integer.parseInt(newsCellType));
					}
					
					
					
					String newsLink = data.get(kSNServiceFieldNameNewsSiteLink).toString();
					if (newsLink == null || newsLink.equals("null") ) newsLink = "";
					
					recommendationModel.setNewsLink(newsLink);
					
					
					//RSS SOURCE & PUBLISHED DATETIME
					
					String sourceID = rssSourceDictionary.get(kSNServiceFieldNameRSSSourceID).toString();
					if (sourceID == null || sourceID.equals("null") ) sourceID = "0";
					
					recommendationModel.setSourceID(Integer.parseInt(sourceID));
					
					String sourceName = rssSourceDictionary.get(kSNServiceFieldNameRSSResourceName).toString();
					if (sourceName == null || sourceName.equals("null") ) sourceName = "";
					
					recommendationModel.setSourceName(sourceName);
					
					String sourceLink = rssSourceDictionary.get(kSNServiceFieldNameRSSURL).toString();
					if (sourceLink == null || sourceLink.equals("null") ) sourceLink = "";
					recommendationModel.setSourceLink(sourceLink);
					
					
					
					
					String publishedDateString = publishedDateDictionary.get(kSNServiceFieldNamePublishedDateTime).toString();
					if (publishedDateString == null || publishedDateString.equals("null") ) publishedDateString = "";
					
					// The timezone key must exist, since get throws without it, but its value is
					// not used: the next step sets "ICT" in every case.
					String publishedTimezoneString = publishedDateDictionary.get(kSNServiceFieldNamePublishedTimeZoneCode).toString();
					if (publishedTimezoneString == null || publishedTimezoneString.equals("null")) publishedTimezoneString = "";
					publishedTimezoneString = "ICT";
					
					SimpleDateFormat formatter = new SimpleDateFormat(kNewsDetailParserPublishDateFormat);
					
					formatter.setTimeZone(TimeZone.getTimeZone(publishedTimezoneString));
					
					try {
						
						if(publishedDateString != null || !publishedDateString.equals("null")){
							
							// Parsing and then formatting normalises the text, and lenient parsing
							// rolls "2021-02-30 10:00:00" over to "2021-03-02 10:00:00". An empty
							// or non-matching string throws ParseException.
							java.util.Date date = formatter.parse(publishedDateString);
                        
							recommendationModel.setPublishDate(formatter.format(date));
							
						}
						
					} catch (ParseException e) {
						// A bad date is only printed; the model gets no publish date and parsing
						// goes on with the categories.
						e.printStackTrace();
						
					}
					
					//CATEGORIES
					
					JSONArray categoriesArray = (JSONArray) data.get(kSNServiceFieldNameCategories);
					
					// Only the first category is used. An empty array leaves category id and name
					// unset, while a missing categories key throws JSONException.
					if (categoriesArray != null && categoriesArray.length() != 0) {
						JSONObject firstCategories = (JSONObject) categoriesArray.get(0);
						String categoriesName = firstCategories.get(kSNServiceFieldNameCategoryName).toString();
						String categoryID = firstCategories.get(kSNServiceFieldNameID).toString();
						
						// The name is never checked, so a JSON null name is stored as the text
						// "null". A null id becomes 0 but keeps whatever name was read.
						if (categoryID == null || categoryID.equals("null") ){ 
							categoryID = "0";
							
						}
						
						// The NewsCategoryModel only carries the values: its id and name are
						// copied onto the recommendation model, and the object itself is not kept.
						NewsCategoryModel categoryModel = new NewsCategoryModel();
						categoryModel.setCategoryName(categoriesName);
						categoryModel.setCategoryID(Integer.parseInt(categoryID));
						
						
						recommendationModel.setCategoryID(categoryModel.getCategoryID());
						recommendationModel.setCategoryName(categoryModel.getCategoryName());
						
					}
					
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return	recommendationModel;
		
	}
	
	/**
	 * Makes the same replacements as NewsParser.clearCharacterJSON, so "[x]{y}" becomes "(x)(y)".
	 * A null argument throws NullPointerException.
	 */
	public static String clearCharacterJSON(String stringParam){
		String strObjet = stringParam;
		
		strObjet = strObjet.replaceAll("\\[", "(");
		strObjet = strObjet.replaceAll("\\]", ")");
		strObjet = strObjet.replaceAll("\\{", "(");
		strObjet = strObjet.replaceAll("\\}", ")");
		
		return strObjet;
	}
	
	/**
	 * Keeps the input order and drops items for which the item parser returns null. Entries are
	 * not checked for JSON null, so a null entry fails the cast with ClassCastException, which
	 * escapes, and a null array throws NullPointerException. A JSONException while reading the
	 * array replaces the whole result with null.
	 */
	public static ArrayList<NewsRecommendationModel> parsedArrayFromArray(JSONArray arrRecommendation){
		
		ArrayList<NewsRecommendationModel> resultParser = new ArrayList<NewsRecommendationModel>();
		
		try {

			for(int i = 0;i < arrRecommendation.length();i++){
	            JSONObject jsonObjectCategory = (JSONObject)arrRecommendation.get(i);
	            NewsRecommendationModel resultData = parsedDictionaryFromObject(jsonObjectCategory);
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
	
}
