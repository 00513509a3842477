/*
 * Models a featured news item and keeps it in the news_featured table of DatabasePersistentData,
 * with update and delete keyed by newsID or newsCategoryID. getJSONObject converts the model into
 * the row that insertNews and updateNewsWithModel write. insertNews clears the table whenever it
 * already holds rows, so the shown insert path leaves one row after a successful insert.
 * getNewsFeatured returns the raw row array, and insertNews uses it to decide whether to clear the
 * table. Database errors are caught and reported as false or null, except in isNewsFeaturedExists.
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

public class NewsFeaturedModel_2 {
	/**
	 * Key under which loadData's result holds the row array; getNewsFeatured reads it.
	 */
	final static String objectName = "news_featured";
	
	/**
	 * Each string is both the JSON key written on insert or update and the column name used in the
	 * where clauses.
	 */
	public static final String kFiledNameNewsCategoryID = "newsCategoryID";
	public static final String kFiledNameNewsCategoryName = "newsCategoryName";
	public static final String kFiledNameNewsID = "newsID";
	public static final String kFiledNameNewsImageType = "newsImageType";
	public static final String kFiledNameNewsIsUserLiked = "isUserLiked";
	public static final String kFiledNameNewsIsUserRead = "isUserRead";
	public static final String kFiledNameNewsNewsLink = "newsLink";
	public static final String kFiledNameNewsPageLink = "pageLink";
	public static final String kFiledNameNewsPictureLink = "pictureLink";
	public static final String kFiledNameNewsPublished_date = "published_date";
	public static final String kFiledNameNewsShortContent = "shortContent";
	public static final String kFiledNameNewsShortLink = "shortLink";
	public static final String kFiledNameNewsSourceID = "sourceID";
	public static final String kFiledNameNewsSourceLink = "sourceLink";
	public static final String kFiledNameNewsSourceName = "sourceName";
	public static final String kFiledNameNewsTitle = "title";
	public static final String kFiledNameNewsTotalComment = "totalComment";
	public static final String kFiledNameNewsTotalLike = "totalLike";
	
	
	
	private int newsCategoryID;
	private String newsCategoryName;
	private  int newsID;
	private  int newsImageType;
	private int isUserLiked;
	private  int isUserRead;
	private  String newsLink;
	private  String pageLink;
	private  String pictureLink;
	private  String publishDate;
	private  String shortContent;
	private  String shortLink;
	private  int sourceID;
	private  String sourceLink;
	private  String sourceName;
	private  String title;
	private  int totalComment;
	private  int totalLike;
	/**
	 * Not written by getJSONObject, so this value never reaches the table.
	 */
	private Date created;
	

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


	public String getPageLink() {
		return pageLink;
	}


	public void setPageLink(String pageLink) {
		this.pageLink = pageLink;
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
	 * Logs isUserLiked on every call, then writes all 18 keys. Null strings are dropped by
	 * org.json instead of being stored as null.
	 */
	public JSONObject getJSONObject(){
		Log.i("", "SAVE changeLoveBarIconSelected "+ getIsUserLiked());
		JSONObject obj = new JSONObject();
		
		try {
			obj.put(kFiledNameNewsID, getNewsID());
			obj.put(kFiledNameNewsIsUserLiked, getIsUserLiked());
			obj.put(kFiledNameNewsIsUserRead, getIsUserRead());
			obj.put(kFiledNameNewsImageType, getNewsImageType());
			obj.put(kFiledNameNewsNewsLink, getNewsLink());
			obj.put(kFiledNameNewsPageLink, getPageLink());
			obj.put(kFiledNameNewsPictureLink, getPictureLink());
			// Stored under "published_date", which differs from the field name publishDate.
			obj.put(kFiledNameNewsPublished_date, getPublishDate());
			obj.put(kFiledNameNewsShortContent, getShortContent());
			obj.put(kFiledNameNewsShortLink, getShortLink());
			obj.put(kFiledNameNewsSourceID, getSourceID());
			obj.put(kFiledNameNewsSourceLink, getSourceLink());
			obj.put(kFiledNameNewsSourceName, getSourceName());
			obj.put(kFiledNameNewsTitle, getTitle());
			obj.put(kFiledNameNewsTotalComment, getTotalComment());
			obj.put(kFiledNameNewsTotalLike, getTotalLike());
			obj.put(kFiledNameNewsCategoryName, getNewsCategoryName());
			obj.put(kFiledNameNewsCategoryID, getNewsCategoryID());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return obj;
	}
	
	/**
	 * Uses NewsModel's own getJSONObject, not this class's, and keeps list order. An empty list
	 * gives an empty array; a null list throws, since nothing catches it.
	 */
	static public JSONArray parseNewsListToJSONArray(ArrayList< NewsModel > newsList){
		
		JSONArray jsonArray = new JSONArray();
		
		for(int i=0; i< newsList.size(); i++){
			NewsModel	newsModel = newsList.get(i);
			jsonArray.put(newsModel.getJSONObject());	
		}
		
		return jsonArray;
	}
	
	
	
	/**
	 * When the stored array has rows, the whole table is cleared first. A null from
	 * getNewsFeatured counts as 0 rows, so nothing is deleted. The model must be non-null, because
	 * getJSONObject runs outside the try. The result reflects only the insert.
	 */
	public static boolean insertNews(NewsFeaturedModel_2 dataNewsFeature){
		boolean success=false;
		JSONArray newsFeatured = NewsFeaturedModel_2.getNewsFeatured();
		int jum = newsFeatured == null ? 0 : newsFeatured.length();
		if(jum>0){
			deleteAllNewsFeature();
		}
		
		
		JSONObject newsFeatureObj = dataNewsFeature.getJSONObject();
		JSONArray arrNewsFeature = new JSONArray();
		arrNewsFeature.put(newsFeatureObj);
		try {
			DatabasePersistentData.insertData(AppDelegate.getContext(), PersistentTable.news_featured, arrNewsFeature, null);
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return success;
	}
	
	/**
	 * The filter for id 7 is "newsID = 7". getJSONObject runs twice, once for this log and once
	 * for the update, so isUserLiked is logged twice. An exception returns false.
	 */
	public static boolean updateNewsWithModel(NewsFeaturedModel_2 newsModel,int newsID){
		Log.i("", "\n\n ==== SAVE changeLoveBarIconSelected JSON "+ newsModel.getJSONObject().toString());
		
		String categoryWhere = kFiledNameNewsID+" = "+newsID;
	
		try {
			DatabasePersistentData.updateData(AppDelegate.getContext(),PersistentTable.news_featured, newsModel.getJSONObject(), categoryWhere);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
    public boolean updateNewsWithArray(ArrayList< NewsFeaturedModel_2 > newsFeatureModel,int categoryID){
	return true;	
	}
    
	/**
	 * A null filter makes deleteData clear the whole featured table.
	 */
	public static boolean deleteAllNewsFeature(){
		boolean success = false;
		
		try {
			DatabasePersistentData.deleteData(AppDelegate.getContext(), PersistentTable.news_featured, null);
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return success;
	}
	
  /**
   * Removes every row whose newsCategoryID equals the argument; for 3 the filter is
   * "newsCategoryID = 3".
   */
  public boolean deleteNewsInCategoryID(int categoryID){
    boolean success = false;
		
		try {
			DatabasePersistentData.deleteData(AppDelegate.getContext(), PersistentTable.news_featured, kFiledNameNewsCategoryID+ " = "+categoryID);
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return success;
	  
  }
  
  /**
   * Filters on the passed model's newsID, not on this instance's.
   */
  public boolean deleteNewsByModel(NewsFeaturedModel_2 newsFeature){
		boolean success = false;
		
		try {
			DatabasePersistentData.deleteData(AppDelegate.getContext(), PersistentTable.news_featured, kFiledNameNewsID+ " = "+newsFeature.getNewsID());
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return success;
	  
  }
  
 /**
  * Exceptions from isRowExist are not caught here and reach the caller.
  */
 public boolean isNewsFeaturedExists(int newsID){
		return DatabasePersistentData.isRowExist(AppDelegate.getContext(), PersistentTable.news_featured, kFiledNameNewsID + " = " + newsID);
	}

  /**
   * Stays null when loading, the lookup or the cast fails, and insertNews reads that null as an
   * empty table.
   */
  public static JSONArray getNewsFeatured(){
	  JSONArray  newsFeature = null;
	  try {
		newsFeature =(JSONArray) DatabasePersistentData.loadData(AppDelegate.getContext(), PersistentTable.news_featured, null, null).get(objectName);
		
	} catch (Exception e) {
		e.printStackTrace();
	}
	  
	  return newsFeature;
  }
}
