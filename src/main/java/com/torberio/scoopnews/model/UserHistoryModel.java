/*
 * Keeps a user's read-news history in the local user_history table via DatabasePersistentData. An
 * instance is one entry that getJSONObject maps to four stored columns, without the activity
 * column of the activity model. insertUserHistoryRead removes stored rows whose news_id appears in
 * the incoming list, then inserts the whole list in one batch. Every database helper here is
 * static, so callers need no instance, and getAllUserHistoryRead returns the table ordered by
 * created_date descending, or null on failure.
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

public class UserHistoryModel {
	
	/**
	 * Key looked up in the loadData result by getAllUserHistoryRead.
	 */
	static final String entityName = "user_history";
	
	public static final String kSNServiceFieldNewsTitle = "title";
	public static final String kSNServiceFieldNewsId = "news_id";
	public static final String kSNServiceFieldUserId = "user_id";
	public static final String kSNServiceFieldCreatedDate = "created_date";
	
	private int userId;
	private int newsId;
	/**
	 * Only this date string is stored; createdDate, time and isHeader are not written to the
	 * table.
	 */
	private String createdDateOriginal;
	private String createdDate;
	private String time;
	private String title;
	
	private boolean isHeader;
	private static final String TAG = UserHistoryModel.class.getName();
	
	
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

	public boolean isHeader() {
		return isHeader;
	}

	public void setHeader(boolean isSection) {
		this.isHeader = isSection;
	}
	
	public UserHistoryModel() {
	}
	
	public static boolean insertUserHistoryRead(ArrayList<UserHistoryModel> dataNews) {
		// If newsModel exists on database, we need to update it
		// by deleting the current body then the new insert body will be add on. 
		ArrayList<UserHistoryModel> copyOfNewsArray = new ArrayList<UserHistoryModel>();
		for (int j=0; j < dataNews.size(); j++) {
			UserHistoryModel newsModel = dataNews.get(j);
			// Delete-then-insert keeps one row for an id already stored, but ids repeated within
			// dataNews still produce several rows, because every check runs before anything in the
			// batch is inserted.
			if (isNewsExists(newsModel.getNewsId())) {
				deleteNewsByModel(newsModel);
			}
			copyOfNewsArray.add(newsModel);
		}
		
		// copyOfNewsArray holds every input model in order, so the payload matches dataNews one
		// for one.
		final JSONArray newsList = parseNewsListToJSONArray(copyOfNewsArray);
		try {
			DatabasePersistentData.insertData(AppDelegate.getContext(), PersistentTable.user_history,
					newsList, null);
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	
	public static boolean isNewsExists(int newsID) {
		// The where clause takes the form "news_id = 8"; being static, it can be called from
		// insertUserHistoryRead without an instance.
		return DatabasePersistentData.isRowExist(AppDelegate.getContext(), PersistentTable.user_history, kSNServiceFieldNewsId+" = "+ newsID);
	}
	
	public static boolean deleteNewsByModel(UserHistoryModel newsModel) {
		try {
			DatabasePersistentData.deleteData(AppDelegate.getContext(), PersistentTable.user_history, kSNServiceFieldNewsId+" = "+ newsModel.getNewsId());
		} catch (Exception ex) {
			Logging.setLog(Logging.LOGTYPE.info, TAG, "Exception deleteNewsByModel", null);
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	
	public static boolean deleteAllData() {
		try {
			DatabasePersistentData.deleteData(AppDelegate.getContext(), PersistentTable.user_history, null);
		} catch (Exception ex) {
			Logging.setLog(Logging.LOGTYPE.info, TAG, "Exception deleteAllData", null);
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Each element is built by getJSONObject, and the log line builds it a second time.
	 */
	public static JSONArray parseNewsListToJSONArray(ArrayList<UserHistoryModel> dataNews) {
		final JSONArray jsonArray = new JSONArray();
		for (int i =0; i < dataNews.size(); i++) {
			final UserHistoryModel newsModel = dataNews.get(i);
			Logging.setLog(Logging.LOGTYPE.info, TAG, "NewsModel : " + newsModel.getJSONObject().toString(),null);
			jsonArray.put(newsModel.getJSONObject());
		}
		return jsonArray;
	}

	/**
	 * Writes four columns only; on a JSONException the error is logged and the partly filled
	 * object is returned.
	 */
	public JSONObject getJSONObject() {
		final JSONObject jsonobj = new JSONObject();
		try {
			jsonobj.put(kSNServiceFieldNewsId, getNewsId());
			jsonobj.put(kSNServiceFieldUserId, getUserId());
			jsonobj.put(kSNServiceFieldCreatedDate, getCreatedDateOriginal());
			jsonobj.put(kSNServiceFieldNewsTitle, getTitle());
		} catch (JSONException e) {
			Logging.setLog(Logging.LOGTYPE.info, TAG, "JSONException  getJSONObject",null);
			e.printStackTrace();
		}
		return jsonobj;
	}

	public static JSONArray getAllUserHistoryRead() {
		JSONObject obj;
		JSONArray jarray = null;
		try {
			// Reads all rows with the ordering "created_date DESC"; if loadData throws or the cast
			// fails, jarray stays null.
			obj = DatabasePersistentData.loadData(AppDelegate.getContext(), PersistentTable.user_history,
					null, kSNServiceFieldCreatedDate + " " + "DESC");
			jarray = (JSONArray) obj.get(entityName);
		} catch (Exception ex) {
			Logging.setLog(Logging.LOGTYPE.info, TAG, "Exception  getAllNewsHistory",null);
			ex.printStackTrace();
		}
		return jarray;
	}
	
}
