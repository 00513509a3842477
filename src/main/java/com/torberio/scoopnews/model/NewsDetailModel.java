/*
 * Models one news article's full detail and stores it in the news_detail table of
 * DatabasePersistentData, with each row keyed by newsID. An instance is filled through its
 * setters, and getJSONObject turns it into the key/value object that insertNewsDetail writes.
 * Inserting first deletes any row with the same newsID, so each insert replaces the earlier copy.
 * The instance methods act on the model passed in, not on this. Reads hand back raw JSON rather
 * than models. Every database call catches its own exceptions and reports failure as false or
 * null, except isNewsDetailExists.
 */
package com.torberio.scoopnews.model;

import android.util.Log;

import com.torberio.scoopnews.appllication.AppDelegate;
import com.torberio.scoopnews.configs.Logging;
import com.torberio.scoopnews.configs.Logging.LOGTYPE;
import com.torberio.scoopnews.database.DatabasePersistentData;
import com.torberio.scoopnews.database.DatabasePersistentData.PersistentTable;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailModel {
	/**
	 * Key under which loadData's result holds the row array; getAllNewsDetail reads it.
	 */
	public final static String objectName = "news_detail";
	
	/**
	 * Both are stored as plain strings under the userid_likes and userid_comments keys.
	 */
	private String userIDlikes;
	private String userIDcomments;
	private  String content;
	private  int newsID;
	/**
	 * The only field serialized as a number (its milliseconds); deleteNewsDetailOlderThan filters
	 * rows on that value.
	 */
	private  Date created;
	private  int isNewsLiked;
	private  int newsImageType;
	private  String newsLink;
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
	 * These strings are used both as JSON keys on insert and as column names in the where clauses
	 * built below, so renaming one changes both the stored key and the filter text.
	 */
	public static String kFieldNameContent = "content";
	public static String kFieldNameNewsID = "newsID";
	public static String kFieldNameCreated = "created";
	public static String kFieldNameIsNewsLiked = "isNewsLiked";
	public static String kFieldNameNewsImageType = "newsImageType";
	public static String kFieldNameNewsLink = "newsLink";
	public static String kFieldNamePictureLink = "pictureLink";
	public static String kFieldNamePublishDate = "publishDate";
	public static String kFieldNameShortContent = "shortContent";
	public static String kFieldNameShortLink = "shortLink";
	public static String kFieldNameSourceID = "sourceID";
	public static String kFieldNameSourceLink = "sourceLink";
	public static String kFieldNameSourceName = "sourceName";
	public static String kFieldNameTitle = "title";
	public static String kFieldNameTotalComment = "totalComment";
	public static String kFieldNameTotalLike = "totalLike";
	public static String kFieldNameSiteLink = "site_link";
	public static String kFieldNameUsersIDLike = "userid_likes";
	public static String kFieldNameUsersIDComment = "userid_comments";

	public String getContent() {	
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}

	public int getNewsID() {
		return newsID;
	}
	public void setNewsID(int newsID) {
		this.newsID = newsID;
	}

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

	public String getPictureLink() {
		return pictureLink;
	}
	public void setPictureLink(String pictureLink) {
		this.pictureLink = pictureLink;
	}


	public String getShortContent() {
		return shortContent;
	}
	public void setShortContent(String shortContent) {
		this.shortContent = shortContent;
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}


	public String getShortLink() {
		return shortLink;
	}
	public void setShortLink(String shortLink) {
		this.shortLink = shortLink;
	}

	public int getSourceID() {
		return sourceID;
	}
	public void setSourceID(int sourceID) {
		this.sourceID = sourceID;
	}

	public String getSourceLink() {
		return sourceLink;
	}
	public void setSourceLink(String sourceLink) {
		this.sourceLink = sourceLink;
	}

	
	public String getSourceName() {
		return sourceName;
	}
	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public int getTotalComment() {
		return totalComment;
	}
	public void setTotalComment(int totalComment) {
		this.totalComment = totalComment;
	}


	public int getTotalLike() {
		return totalLike;
	}
	public void setTotalLike(int totalLike) {
		this.totalLike = totalLike;
	}

	
	public String getPublishDate() {
		return publishDate;
	}
	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}


	public int getIsNewsLiked() {
		return isNewsLiked;
	}
	public void setIsNewsLiked(int isNewsLiked) {
		this.isNewsLiked = isNewsLiked;
	}

	
	public int getNewsImageType() {
		return newsImageType;
	}
	public void setNewsImageType(int newsImageType) {
		this.newsImageType = newsImageType;
	}
	
	
	
	/**
	 * Serializes every field for a full-row insert. On org.json, a null value removes the key, so
	 * unset String fields or a null created are left out rather than stored as null. created is
	 * stored as its milliseconds, which deleteNewsDetailOlderThan compares.
	 */
	public JSONObject getJSONObject(){
		JSONObject obj = new JSONObject();
		
		try {
			obj.put(kFieldNameContent, getContent());
			obj.put(kFieldNameCreated, getCreated() == null ? null : getCreated().getTime());
			obj.put(kFieldNameIsNewsLiked, getIsNewsLiked());
			obj.put(kFieldNameNewsID, getNewsID());
			obj.put(kFieldNameNewsImageType, getNewsImageType());
			obj.put(kFieldNameNewsLink, getNewsLink());
			obj.put(kFieldNamePictureLink, getPictureLink());
			obj.put(kFieldNamePublishDate, getPublishDate());
			obj.put(kFieldNameShortContent, getShortContent());
			obj.put(kFieldNameShortLink, getShortLink());
			obj.put(kFieldNameSourceID, getSourceID());
			obj.put(kFieldNameSourceLink, getSourceLink());
			obj.put(kFieldNameSourceName, getSourceName());
			obj.put(kFieldNameTitle, getTitle());
			obj.put(kFieldNameTotalComment, getTotalComment());
			obj.put(kFieldNameTotalLike, getTotalLike());
			obj.put(kFieldNameUsersIDLike, getUserIDlikes());
			obj.put(kFieldNameUsersIDComment, getUserIDcomments());

			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return obj;
	}
	
	/**
	 * Yields an object with just the content key; with a null content, org.json drops the key and
	 * the object comes back empty.
	 */
	public JSONObject getJSONObjectForUpdateContent(){
		JSONObject obj = new JSONObject();
		try {
			obj.put(kFieldNameContent, getContent());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * Rejects a null model and a newsID of 0, the int default for an id never set, returning
	 * false. A row with the same id is deleted first, so inserting id 42 twice leaves one row. The
	 * result only shows that insertData did not throw; the outcome of the delete is ignored.
	 */
	public boolean insertNewsDetail(NewsDetailModel newsDetailModel){
		boolean success = false;
		
		if ( newsDetailModel==null || newsDetailModel.newsID == 0 ){
			return success;
		}else{
			if ( isNewsDetailExists(newsDetailModel) ){
				deleteNewsDetail(newsDetailModel);
			}
		}
		
		// The argument is serialized, not this.
		JSONObject newsDetail = newsDetailModel.getJSONObject();
		JSONArray arrNewsDetail = new JSONArray();
		arrNewsDetail.put(newsDetail);
	
		Logging.setLog(LOGTYPE.info, "", "newsDetail SAVE NEWS DETAIL "+ newsDetail.toString(), null);
		
		try {
			// insertData takes an array, so the single row is wrapped in a one-element array.
			DatabasePersistentData.insertData(AppDelegate.getContext(), PersistentTable.news_detail, arrNewsDetail, null);
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	
	/**
	 * Builds a throwaway model so the update values carry the content key alone; an id of 42 gives
	 * the filter "newsID=42".
	 */
	public boolean updateNewsDetailContent(String contents, int NewsID){
		boolean success = false;
		NewsDetailModel newsDetailModel= new NewsDetailModel();
		newsDetailModel.setContent(contents);
		
		try {
			DatabasePersistentData.updateData(AppDelegate.getContext(),PersistentTable.news_detail, newsDetailModel.getJSONObjectForUpdateContent(), kFieldNameNewsID+"="+NewsID);
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return success;
	}

	
	/**
	 * Writes the caller's object unchanged, so its keys must already match the column names used
	 * by the kFieldName constants.
	 */
	public static boolean updateNewsDetail(JSONObject newsDetailModel, int NewsID){
		boolean success = false;
		try {
			DatabasePersistentData.updateData(AppDelegate.getContext(),PersistentTable.news_detail, newsDetailModel, kFieldNameNewsID+"="+NewsID);
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Builds the filter "newsID = 42" for id 42. Exceptions are not caught here, so they reach the
	 * caller, and a null model throws.
	 */
	public boolean isNewsDetailExists(NewsDetailModel newsDetail){
		return DatabasePersistentData.isRowExist(AppDelegate.getContext(), PersistentTable.news_detail, kFieldNameNewsID + " = " + newsDetail.newsID);
	}


	/**
	 * Returns the whole object from loadData, not one row, and the caller must unwrap it. Any
	 * exception, including the toString call failing on a null result, makes it return null.
	 */
	public static JSONObject getNewsDetail(int newsID){
		JSONObject jsNewsData = null;

		try {
			jsNewsData = DatabasePersistentData.loadData(AppDelegate.getContext(), PersistentTable.news_detail, kFieldNameNewsID + " = " + newsID, null);
			
			Log.i("", "X2 getNewsDetail jsNewsData :"+jsNewsData.toString());
		
		} catch (Exception e) {
			e.printStackTrace();
			jsNewsData = null;
		} 
		
		return jsNewsData;
	}

	/**
	 * Unwraps the row array stored under objectName; returns null if loading, the lookup or the
	 * cast fails.
	 */
	public static JSONArray getAllNewsDetail(){
		try {
			 
			 return (JSONArray) DatabasePersistentData.loadData(AppDelegate.getContext(), PersistentTable.news_detail, null, null).get(objectName);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Passes a null filter to deleteData to clear the whole table.
	 */
	public static boolean deleteAll(){
		boolean success = false;
		
		try {
			DatabasePersistentData.deleteData(AppDelegate.getContext(), PersistentTable.news_detail, null);
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return success;
	}
	
	
	/**
	 * Filters on the given model's newsID; a null model throws inside the try and yields false.
	 */
	public boolean deleteNewsDetail(NewsDetailModel newsDetailModel){
		boolean success = false;
		
		try {
			DatabasePersistentData.deleteData(AppDelegate.getContext(), PersistentTable.news_detail, kFieldNameNewsID+ " = "+newsDetailModel.newsID);
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return success;
	}
	
	/**
	 * The cutoff is passed as a bind argument in milliseconds, matching how getJSONObject stores
	 * created; a date whose getTime is 5000 removes rows with created below 5000. A null date
	 * throws inside the try and yields false.
	 */
	public boolean deleteNewsDetailOlderThan(Date date){
		boolean success = false;
		
		try {
			DatabasePersistentData.deleteData(AppDelegate.getContext(), PersistentTable.news_detail, kFieldNameCreated+" < ?", String.valueOf(date.getTime()));
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return success;
	}
	/**
	 * Plain accessors for the two user-id strings that getJSONObject writes out.
	 */
	public String getUserIDlikes() {
		return userIDlikes;
	}
	public void setUserIDlikes(String userIDlikes) {
		this.userIDlikes = userIDlikes;
	}
	public String getUserIDcomments() {
		return userIDcomments;
	}
	public void setUserIDcomments(String userIDcomments) {
		this.userIDcomments = userIDcomments;
	}
}
