/*
 * Stores a user's news activity entries in the local user_activity table via
 * DatabasePersistentData. Each instance is one entry; getJSONObject maps it to the five stored
 * columns, and parseNewsListToJSONArray turns a list into the batch insert payload.
 * insertUserActivity removes stored rows sharing a news_id with any incoming entry before
 * inserting the batch. getAllUserActivity reads the whole table ordered by created_date descending
 * and returns the array found under entityName.
 */
package com.torberio.scoopnews.model;

import com.torberio.scoopnews.appllication.AppDelegate;
import com.torberio.scoopnews.configs.Logging;
import com.torberio.scoopnews.database.DatabasePersistentData;
import com.torberio.scoopnews.database.DatabasePersistentData.PersistentTable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserActivityModel {
	
	/**
	 * Key that getAllUserActivity reads from the loadData result to get the row array.
	 */
	static final String entityName = "user_activity";
	
	public static final String kSNServiceFieldNewsTitle = "title";
	public static final String kSNServiceFieldNewsId = "news_id";
	public static final String kSNServiceFieldNewsActivity = "activity";
	public static final String kSNServiceFieldUserId = "user_id";
	public static final String kSNServiceFieldCreatedDate = "created_date";
	
	private int userId;
	private int newsId;
	/**
	 * Only this date string is written to the created_date column; createdDate and time are never
	 * passed to getJSONObject's output.
	 */
	private String createdDateOriginal;
	private String createdDate;
	private String time;
	private String title;
	private String activity;
	
	/**
	 * Not part of the stored row; getJSONObject leaves it out.
	 */
	private boolean isHeader;
	private static final String TAG = UserActivityModel.class.getName();
	
	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getNewsId() {
		return newsId;
	}

	public void setNewsId(int newsId) {
		this.newsId = newsId;
	}

	public String getCreatedDateOriginal() {
		return createdDateOriginal;
	}

	public void setCreatedDateOriginal(String createdDateOriginal) {
		this.createdDateOriginal = createdDateOriginal;
	}
	
	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}
	
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title){
		this.title = title;
	}

	public String getActivity() {
		return activity;
	}
	
	public void setActivity(String activity){
		this.activity = activity;
	}

	public boolean isHeader() {
		return isHeader;
	}

	public void setHeader(boolean isSection) {
		this.isHeader = isSection;
	}
	
	public UserActivityModel() {
	}
	
	//Insert user activity with checking on update (replace)
	public boolean insertUserActivity(ArrayList<UserActivityModel> dataNews) {
		// If newsModel exists on database, we need to update it
		// by deleting the current body then the new insert body will be add on. 
		ArrayList<UserActivityModel> copyOfNewsArray = new ArrayList<UserActivityModel>();
		for (int j=0; j < dataNews.size(); j++) {
			UserActivityModel newsModel = dataNews.get(j);
			// Each news_id already in the table is deleted before the batch insert, so a stored
			// entry is replaced rather than duplicated. The deletion's boolean result is ignored,
			// so the insert proceeds even if the delete failed.
			if (isNewsExists(newsModel.getNewsId())) {
				deleteNewsByModel(newsModel);
			}
			// Every model is copied in its original order, so nothing is filtered here. Two models
			// in one batch with the same news_id are both inserted, because the existence check
			// only sees rows stored before this call.
			copyOfNewsArray.add(newsModel);
		}
		
		// All rows go to insertData in a single call; false is returned only when that call
		// throws.
		final JSONArray newsList = parseNewsListToJSONArray(copyOfNewsArray);
		try {
			DatabasePersistentData.insertData(AppDelegate.getContext(), PersistentTable.user_activity,
					newsList, null);
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	
	public boolean isNewsExists(int newsID) {
		// The where text takes the form "news_id = 15".
		return DatabasePersistentData.isRowExist(AppDelegate.getContext(), PersistentTable.user_activity, kSNServiceFieldNewsId+" = "+ newsID);
	}
	
	public boolean deleteNewsByModel(UserActivityModel newsModel) {
		try {
			DatabasePersistentData.deleteData(AppDelegate.getContext(), PersistentTable.user_activity, kSNServiceFieldNewsId+" = "+ newsModel.getNewsId());
		} catch (Exception ex) {
			Logging.setLog(Logging.LOGTYPE.info, TAG, "Exception deleteNewsByModel", null);
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Passes a null where clause to deleteData; returns false only if deleteData throws.
	 */
	public static boolean deleteAllData() {
		try {
			DatabasePersistentData.deleteData(AppDelegate.getContext(), PersistentTable.user_activity, null);
		} catch (Exception ex) {
			Logging.setLog(Logging.LOGTYPE.info, TAG, "Exception deleteAllData", null);
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * getJSONObject runs twice per model, once for the log line and once for the stored element,
	 * and both calls build equal objects from the same fields.
	 */
	public static JSONArray parseNewsListToJSONArray(ArrayList<UserActivityModel> dataNews) {
		final JSONArray jsonArray = new JSONArray();
		for (int i =0; i < dataNews.size(); i++) {
			final UserActivityModel newsModel = dataNews.get(i);
			Logging.setLog(Logging.LOGTYPE.info, TAG, "NewsModel : " + newsModel.getJSONObject().toString(),null);
			jsonArray.put(newsModel.getJSONObject());
		}
		return jsonArray;
	}

	//Build the JSON row stored in the user activity table
	public JSONObject getJSONObject() {
		final JSONObject jsonobj = new JSONObject();
		try {
			jsonobj.put(kSNServiceFieldNewsId, getNewsId());
			jsonobj.put(kSNServiceFieldUserId, getUserId());
			// The created_date column takes the original date string, which is the value
			// getAllUserActivity sorts on.
			jsonobj.put(kSNServiceFieldCreatedDate, getCreatedDateOriginal());
			jsonobj.put(kSNServiceFieldNewsTitle, getTitle());
			jsonobj.put(kSNServiceFieldNewsActivity, getActivity());			
		} catch (JSONException e) {
			Logging.setLog(Logging.LOGTYPE.info, TAG, "JSONException  getJSONObject",null);
			e.printStackTrace();
		}
		return jsonobj;
	}

	public static JSONArray getAllUserActivity() {
		JSONObject obj;
		JSONArray jarray = null;
		try {
			// The ordering string handed to loadData is "created_date DESC"; a failed load or cast
			// leaves the returned array null.
			obj = DatabasePersistentData.loadData(AppDelegate.getContext(), PersistentTable.user_activity,
					null, kSNServiceFieldCreatedDate + " " + "DESC");
			jarray = (JSONArray) obj.get(entityName);
		} catch (Exception ex) {
			Logging.setLog(Logging.LOGTYPE.info, TAG, "Exception  getAllNewsActivity",null);
			ex.printStackTrace();
		}
		return jarray;
	}
	
}
