/*
 * Holds one news item, turns it into a JSONObject whose keys double as column names, and stores,
 * looks up and deletes those rows in the news_list table through DatabasePersistentData, using the
 * app context from AppDelegate. Writes go through getJSONObject or parseNewsListToJSONArray, so
 * only the fields that method puts are persisted; created and arrayLikeByUserID are not. The
 * insert methods first check the category in NewsCategoryModel and KeywordCategoryModel, then
 * delete stored rows with the same news ID, stamp each model with the target category and insert
 * the whole list in one call. Predicates are built by joining key constants with int values, and
 * the list loads return the array stored under the news key.
 */
package com.torberio.scoopnews.model;

import android.util.Log;

import com.torberio.scoopnews.appllication.AppDelegate;
import com.torberio.scoopnews.database.DatabasePersistentData;
import com.torberio.scoopnews.database.DatabasePersistentData.PersistentTable;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsModel {
	private int newsImageType;
	private int totalLike;
	private String title;
	private String sourceName;
	private int sourceID;
	private String sourceLink;
	private String shortLink;
	private String pictureLink;
	private String shortContent;
	private int newsID;
	private String newsLink;
	private Date created;
	private String newsCategoryName;
	private int totalComment;
	private int newsCategoryID;
	private int isUserRead;
	private int isUserLiked;
	private int[] arrayLikeByUserID;
	private String publishDate;
	/**
	 * Key under which loadData's result holds the row array; getAllNewsByCategoryID and
	 * getNewsBynewsID cast the value stored there to JSONArray.
	 */
	static final String objectName = "news";
	/**
	 * Neither constant is read in this class; newsImageType is written to JSON as whatever int it
	 * holds.
	 */
	public static int NEWS_WITH_IMAGE = 2; 
	public static int NEWS_WITHOUT_IMAGE = 0; 
	
	/**
	 * Each key is both the JSON name written by getJSONObject and the column named in predicates,
	 * so renaming one changes both what is stored and what the exists, delete and load queries
	 * match. The publish date is written under published_date, although the field is publishDate.
	 */
	public static final String kFiledNameNewsNewsImageType = "newsImageType";
	public static final String kFiledNameNewsTotalLike = "totalLike";
	public static final String kFiledNameNewsTitle = "title";
	public static final String kFiledNameNewsSourceName = "sourceName";
	public static final String kFiledNameNewsSourceID = "sourceID";
	public static final String kFiledNameNewsSourceLink = "sourceLink";
	public static final String kFiledNameNewsShortLink = "shortLink";
	public static final String kFiledNameNewsPictureLink = "pictureLink";
	public static final String kFiledNameNewsShortContent = "shortContent";
	public static final String kFiledNameNewsID = "newsID";
	public static final String kFiledNameNewsNewsLink = "newsLink";
	public static final String kFiledNameNewsCategoryName = "newsCategoryName";
	public static final String kFiledNameNewsTotalComment = "totalComment";
	public static final String kFiledNameNewsCategoryID = "newsCategoryID";
	public static final String kFiledNameNewsIsUserRead = "isUserRead";
	public static final String kFiledNameNewsIsUserLiked = "isUserLiked";
	public static final String kFiledNameNewsPublished_date = "published_date";
	
	public Date getCreated() {
		return created;
	}
	public void setCreated(Date created) {
		this.created = created;
	}
	public String getNewsLink() {
		return newsLink;
	}
	public void setNewsLink(String newsLink) {
		this.newsLink = newsLink;
	}
	public int getNewsID() {
		return newsID;
	}
	public void setNewsID(int newsID) {
		this.newsID = newsID;
	}
	public String getShortContent() {
		return shortContent;
	}
	public void setShortContent(String shortContent) {
		this.shortContent = shortContent;
	}
	public String getPictureLink() {
		return pictureLink;
	}
	public void setPictureLink(String pictureLink) {
		this.pictureLink = pictureLink;
	}
	public String getShortLink() {
		return shortLink;
	}
	public void setShortLink(String shortLink) {
		this.shortLink = shortLink;
	}
	public String getSourceLink() {
		return sourceLink;
	}
	public void setSourceLink(String sourceLink) {
		this.sourceLink = sourceLink;
	}
	public int getSourceID() {
		return sourceID;
	}
	public void setSourceID(int sourceID) {
		this.sourceID = sourceID;
	}
	public String getSourceName() {
		return sourceName;
	}
	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}
	public int getTotalLike() {
		return totalLike;
	}
	public void setTotalLike(int totalLike) {
		this.totalLike = totalLike;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getNewsCategoryName() {
		return newsCategoryName;
	}
	public void setNewsCategoryName(String newsCategoryName) {
		this.newsCategoryName = newsCategoryName;
	}
	public int getTotalComment() {
		return totalComment;
	}
	public void setTotalComment(int totalComment) {
		this.totalComment = totalComment;
	}
	public int getNewsCategoryID() {
		return newsCategoryID;
	}
	public void setNewsCategoryID(int newsCategoryID) {
		this.newsCategoryID = newsCategoryID;
	}
	public String getPublishDate() {
		return publishDate;
	}
	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}
	public int getIsUserRead() {
		return isUserRead;
	}
	public void setIsUserRead(int isUserRead) {
		this.isUserRead = isUserRead;
	}
	public int getNewsImageType() {
		return newsImageType;
	}
	public void setNewsImageType(int newsImageType) {
		this.newsImageType = newsImageType;
	}
	public int getIsUserLiked() {
		return isUserLiked;
	}
	public void setIsUserLiked(int isUserLiked) {
		this.isUserLiked = isUserLiked;
	}
	
	
	
	/**
	 * Builds the news_list row by putting each persisted field under its key constant. A
	 * JSONException is printed and the object built so far is returned, so callers always get a
	 * non-null object.
	 */
	public JSONObject getJSONObject(){
		JSONObject resultJSON = new JSONObject();
		try {
			resultJSON.put(kFiledNameNewsID, getNewsID());
			resultJSON.put(kFiledNameNewsIsUserLiked, getIsUserLiked());
			resultJSON.put(kFiledNameNewsIsUserRead, getIsUserRead());
			resultJSON.put(kFiledNameNewsNewsImageType, getNewsImageType());
			resultJSON.put(kFiledNameNewsNewsLink, getNewsLink());
			resultJSON.put(kFiledNameNewsPictureLink, getPictureLink());
			resultJSON.put(kFiledNameNewsPublished_date, getPublishDate());
			resultJSON.put(kFiledNameNewsShortContent, getShortContent());
			resultJSON.put(kFiledNameNewsShortLink, getShortLink());
			resultJSON.put(kFiledNameNewsSourceID, getSourceID());
			resultJSON.put(kFiledNameNewsSourceLink, getSourceLink());
			resultJSON.put(kFiledNameNewsSourceName, getSourceName());
			resultJSON.put(kFiledNameNewsTitle, getTitle());
			resultJSON.put(kFiledNameNewsTotalComment, getTotalComment());
			resultJSON.put(kFiledNameNewsTotalLike, getTotalLike());
			resultJSON.put(kFiledNameNewsCategoryName, getNewsCategoryName());
			resultJSON.put(kFiledNameNewsCategoryID, getNewsCategoryID());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultJSON;
	}
	
	
	/**
	 * Converts each model in list order with getJSONObject; an empty list yields an empty array,
	 * and a null list throws.
	 */
	public static JSONArray parseNewsListToJSONArray(ArrayList<NewsModel> dataList) {
		JSONArray jsonArray = new JSONArray();
		for(int i = 0; i < dataList.size();i++){
			NewsModel newsModel = dataList.get(i);
			jsonArray.put(newsModel.getJSONObject());
		}
		
		return jsonArray;
	}
	
	/**
	 * Stores dataNews under categoryID. A category found in neither the news nor the keyword
	 * category table is only logged, and the items are still stored, unlike in
	 * insertNewsFromNewsDetail. Returns false only when insertData throws.
	 */
	public static boolean insertNews(ArrayList<NewsModel> dataNews, int categoryID){
		boolean isSucessfull = false;
		
		NewsCategoryModel newsCategory = new NewsCategoryModel();
		newsCategory.setCategoryID(categoryID);
		boolean isNewsCategoryExists = newsCategory.isNewsCategoryExists(newsCategory);
		boolean isKeywordCategoryExists = KeywordCategoryModel.isNewsCategoryExistsByID(categoryID);
		if(!isNewsCategoryExists && !isKeywordCategoryExists){
			Log.i("", categoryID+" category is not exist "+isKeywordCategoryExists);
		}
		
		// Replace any stored copies of these news items before inserting them again
		ArrayList<NewsModel> newsArrayCopy = new ArrayList<NewsModel>();

		for(int i = 0; i < dataNews.size(); i++){
			NewsModel aNewsModel = dataNews.get(i);
			
			// The check and the delete match on news ID alone, so a stored copy in any category is
			// removed and the item ends up under categoryID only. Every delete runs before the
			// single insert, so an ID that appears twice in dataNews is passed to insertData
			// twice.
			if(NewsModel.isNewsExists(aNewsModel.getNewsID())){
				NewsModel.deleteNewsByModel(aNewsModel);
			}

			// newsArrayCopy holds the same objects as dataNews, so this also changes the caller's
			// models to categoryID.
			aNewsModel.setNewsCategoryID(categoryID);
			newsArrayCopy.add(aNewsModel);
		}


		
		// The insert runs in one insertData call after all deletes; if it throws, the deleted rows
		// stay deleted and false is returned.
		JSONArray newsArray = NewsModel.parseNewsListToJSONArray(newsArrayCopy);
		
		try {
			DatabasePersistentData.insertData(AppDelegate.getContext(), PersistentTable.news_list, newsArray, null);
			
			isSucessfull = true;
			
		} catch (Exception e) {
			e.printStackTrace();
			isSucessfull = false;
		}
				
		return isSucessfull;
	}
	
	
	/**
	 * Works like insertNews, but returns false without storing anything when categoryID is in
	 * neither category table.
	 */
	public static boolean insertNewsFromNewsDetail(ArrayList<NewsModel> dataNews, int categoryID){
		boolean isSucessfull = false;
		
		NewsCategoryModel newsCategory = new NewsCategoryModel();
		newsCategory.setCategoryID(categoryID);
		boolean isNewsCategoryExists = newsCategory.isNewsCategoryExists(newsCategory);
		boolean isKeywordCategoryExists = KeywordCategoryModel.isNewsCategoryExistsByID(categoryID);
		if(!isNewsCategoryExists && !isKeywordCategoryExists){
			Log.i("", categoryID+" category is not exist "+isKeywordCategoryExists);
			// Returns before any row is deleted or any model is changed.
			return isSucessfull;
		}
		// Replace any stored copies of these news items before inserting them again
		ArrayList<NewsModel> newsArrayCopy = new ArrayList<NewsModel>();

		for(int i = 0; i < dataNews.size(); i++){
			NewsModel aNewsModel = dataNews.get(i);
			
			// The check uses the model's category before it is replaced below, but
			// deleteNewsByModel removes every row with this news ID. Example: item 7 is stored
			// under categories 3 and 5, the model says 3 and the target is 9, so both rows go and
			// the item is stored under 9 only; if the model says 4, no row matches, nothing is
			// deleted, and item 7 ends up under 3, 5 and 9.
			if(NewsModel.isNewsExists(aNewsModel.getNewsID(), aNewsModel.newsCategoryID)){
				NewsModel.deleteNewsByModel(aNewsModel);
			}

			// Same object as in dataNews, so the caller's model is changed as well.
			aNewsModel.setNewsCategoryID(categoryID);
			newsArrayCopy.add(aNewsModel);
		}


		
		JSONArray newsArray = NewsModel.parseNewsListToJSONArray(newsArrayCopy);
		
		try {
			DatabasePersistentData.insertData(AppDelegate.getContext(), PersistentTable.news_list, newsArray, null);
			
			isSucessfull = true;
			
		} catch (Exception e) {
			e.printStackTrace();
			isSucessfull = false;
		}
				
		return isSucessfull;
	}
	
	
	/**
	 * <p>
	 * updateNewsWithModel
	 * </p>
	 * <p>Updates the stored news row with the given id from the model's data.</p>
	 * @return true
	 */
	public static boolean updateNewsWithModel(NewsModel newsModel, int newsId){
		// The JSON is built twice, once for this log line and once for the update.
		Log.i("", "\n\n ==== SAVE changeLoveBarIconSelected JSON "+newsModel.getJSONObject().toString());
		
		// The row is picked by the newsId argument, not by the model's own ID, and the model's
		// newsID is written into the row too, so a mismatch changes that row's newsID to the
		// model's.
		String predicates = kFiledNameNewsID+" = "+newsId;
		try {
			DatabasePersistentData.updateData(AppDelegate.getContext(), PersistentTable.news_list, newsModel.getJSONObject(), predicates);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returned even when updateData throws.
		return true;
	}
	
	/**
	 * <p>
	 * updateNewsWithArray
	 * </p>
	 * <p>Does nothing.</p>
	 * @return true
	 */
	public boolean updateNewsWithArray(ArrayList<NewsModel> newsModel, int categoryID){
		return true;
	}
	
	

	/*
	 * deleteAllNews
	 */
	public static boolean deleteAllNews(){
		boolean isDeleted = false;
		try {
			// Passes no predicate; returns false only when deleteData throws.
			DatabasePersistentData.deleteData(AppDelegate.getContext(),PersistentTable.news_list, null);
			isDeleted = true;
		} catch (Exception e) {
			e.printStackTrace();
			isDeleted = false;
		}
		return isDeleted;
	}
	
	/*
	 * Delete News IN Category ID
	 */
	public static boolean deleteNewsInCategoryID(int categoryID){
		boolean isDeleted = false;
		// Removes rows by category alone, so an item stored under several categories keeps its
		// other rows.
		String predicates = NewsModel.kFiledNameNewsCategoryID+" = "+categoryID;
		
		try {
			DatabasePersistentData.deleteData(AppDelegate.getContext(),PersistentTable.news_list, predicates);
			isDeleted = true;
		} catch (Exception e) {
			e.printStackTrace();
			isDeleted = false;
		}
		return isDeleted;
	}
	
	/*
	 * deleteNewsByModel
	 */
	public static boolean deleteNewsByModel(NewsModel newsModel){
		boolean isDeleted = false;
		// Matches on news ID alone, so rows for this item in every category are removed; the
		// model's category is ignored.
		String predicates = NewsModel.kFiledNameNewsID+" = "+newsModel.getNewsID();
		
		try {
			DatabasePersistentData.deleteData(AppDelegate.getContext(),PersistentTable.news_list, predicates);
			isDeleted = true;
		} catch (Exception e) {
			e.printStackTrace();
			isDeleted = false;
		}
		return isDeleted;
	}

	
	
	/*
	 * isNewsExists
	 */
	public static boolean isNewsExists(int newsID){
		 String predicates = kFiledNameNewsID+" = "+newsID;
		 // Unlike the delete and load methods, this catches nothing, so any exception from
		 // isRowExist reaches the caller.
		 return DatabasePersistentData.isRowExist(AppDelegate.getContext(), PersistentTable.news_list, predicates);
	}
	
	public static boolean isNewsExists(int newsID, int categoryID){
		// Matches one news ID within one category; insertNewsFromNewsDetail calls it with the
		// model's category before overwriting it.
		String predicates = kFiledNameNewsID+" = "+newsID+" AND "+kFiledNameNewsCategoryID+" = "+categoryID;
		return DatabasePersistentData.isRowExist(AppDelegate.getContext(), PersistentTable.news_list, predicates);
	}

	
	
	/*
	 * getAllNews by category id
	 */
	public static JSONArray getAllNewsByCategoryID(int categoryID){
		JSONArray resultArray = null;
		
		try {
			// Any failure, including a null result, a missing news key or a value that is not a
			// JSONArray, is printed and leaves null as the result, so callers must check for null.
			JSONObject resultJSON = DatabasePersistentData.loadData(AppDelegate.getContext(), PersistentTable.news_list, kFiledNameNewsCategoryID+"="+categoryID, null);
			
			resultArray = (JSONArray) resultJSON.get(objectName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return resultArray;
	}
	
	
	public static JSONArray getNewsBynewsID(int newsID){
		JSONArray resultArray = null;
		
		try {
			// The same lookup keyed by news ID across all categories; returns null on any failure.
			JSONObject resultJSON = DatabasePersistentData.loadData(AppDelegate.getContext(), PersistentTable.news_list, kFiledNameNewsID+"="+newsID, null);
			
			resultArray = (JSONArray) resultJSON.get(objectName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return resultArray;
	}
	
	

	
	/*
	 * Loads all news without using the result; always returns null
	 */
	public static JSONArray getAllNewsByCategoryID2(int categoryID){
		JSONArray resultArray = null;
		
		try {
			DatabasePersistentData.loadData(AppDelegate.getContext(), PersistentTable.news_list, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return resultArray;
	}
	
	/**
	 * Not included in getJSONObject, so this class never writes the array to news_list.
	 */
	public int[] getArrayLikeByUserID() {
		return arrayLikeByUserID;
	}
	public void setArrayLikeByUserID(int[] arrayLikeByUserID) {
		this.arrayLikeByUserID = arrayLikeByUserID;
	}
	
	
}//end of NewsModel
