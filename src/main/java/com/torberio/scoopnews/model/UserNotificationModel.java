/*
 * Caches the user's notifications in the local user_notification table through
 * DatabasePersistentData. Each instance is one notification that getJSONObject maps to eight
 * columns keyed by the kSNServiceField constants. insertNotification takes a batch, removes stored
 * rows that share a notification id, skips later batch entries whose comment id was already seen,
 * and inserts the rest in one call. getAllNotification reads every row ordered by created_date
 * descending and returns the array under entityName, or null on failure.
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

public class UserNotificationModel {
	
	static final String entityName = "user_notification";
	
	/**
	 * Notification id column; existence checks and deletes match on this column, not on
	 * comment_id.
	 */
	public static final String kSNServiceFieldNotificationId = "id";
	public static final String kSNServiceFieldCommentId = "comment_id";
	public static final String kSNServiceFieldParentId = "parent_id";
	public static final String kSNServiceFieldUserId = "user_id";
	public static final String kSNServiceFieldNewsId = "news_id";
	public static final String kSNServiceFieldText = "text";
	public static final String kSNServiceFieldType = "type";
	public static final String kSNServiceFieldCreatedDate = "created_date";
	
	private int userId;
	private int newsId;
	/**
	 * Stored under the id column and used for replacement on insert.
	 */
	private int notif_id;
	private int commentId;
	/**
	 * Kept as a String, unlike the int ids, and written as is under parent_id.
	 */
	private String parentId;
	/**
	 * Only this date string is stored as created_date; createdDate, time and isHeader are not
	 * persisted.
	 */
	private String createdDateOriginal;
	private String createdDate;
	private String time;
	private String text;
	private String type;
	
	private boolean isHeader;

	private static final String TAG = UserNotificationModel.class.getName();
	
	
	

	public int getNotif_id() {
		return notif_id;
	}

	public void setNotif_id(int notif_id) {
		this.notif_id = notif_id;
	}

	public int getCommentId() {
		return commentId;
	}

	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}

	public String getParrentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	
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

	public String getText() {
		return text;
	}
	
	public void setText(String text){
		this.text = text;
	}

	public String getType() {
		return type;
	}
	
	public void setType(String type){
		this.type = type;
	}

	public boolean isHeader() {
		return isHeader;
	}

	public void setHeader(boolean isSection) {
		this.isHeader = isSection;
	}
	
	public UserNotificationModel() {
		
	}
	
	//Insert Notification news to database if notification id exist it will be updated by new data, 
	//else it will insert
	public boolean insertNotification(ArrayList<UserNotificationModel> data) {
		
		// Comment ids already taken from this batch; contains boxes the int and compares by value.
		ArrayList<Integer> seenCommentIds = new ArrayList<Integer>();
		ArrayList<UserNotificationModel> copyOfdataArray = new ArrayList<UserNotificationModel>();
		for(int j=0; j<data.size(); j++) {
			UserNotificationModel notificationModel = data.get(j);
			// The delete runs before the comment-id check, so a stored row with this notification
			// id is removed even when this model is then skipped.
			if(isNotificationExists(notificationModel.getNotif_id())) {
				deleteNotificationByModel(notificationModel);
			}
			// Only the first model for each comment id is kept: comment ids 7, 9, 7 keep the first
			// two and skip the third. The check covers this batch only, not rows already stored.
			if ( seenCommentIds.contains(notificationModel.getCommentId()) ) {
				//do nothing
			}else {
				copyOfdataArray.add(notificationModel);
				seenCommentIds.add(notificationModel.getCommentId());
			}
		}
		seenCommentIds.clear();
		// Rows keep their input order minus the skipped duplicates; false is returned only if
		// insertData throws.
		JSONArray notificationList = parseNotificationListToJSONArray(copyOfdataArray);
		try {
			DatabasePersistentData.insertData(AppDelegate.getContext(), PersistentTable.user_notification,
					notificationList, null);
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	
	
	public boolean isNotificationExists(int notifId) {
		// The where text takes the form "id = 42".
		return DatabasePersistentData.isRowExist(AppDelegate.getContext(), PersistentTable.user_notification, kSNServiceFieldNotificationId+" = "+ notifId);
	}
	
	public boolean deleteNotificationByModel(UserNotificationModel notificationModel) {
		try {
			DatabasePersistentData.deleteData(AppDelegate.getContext(), PersistentTable.user_notification, kSNServiceFieldNotificationId+" = "+ notificationModel.getNotif_id());
		} catch (Exception ex) {
			Logging.setLog(Logging.LOGTYPE.info, TAG, "Exception deleteNotificationByModel", null);
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	
	public static boolean deleteAllData() {
		try {
			DatabasePersistentData.deleteData(AppDelegate.getContext(), PersistentTable.user_notification, null);
		} catch (Exception ex) {
			Logging.setLog(Logging.LOGTYPE.info, TAG, "Exception deleteAll", null);
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Each element is built by getJSONObject, and the log line builds it once more.
	 */
	public static JSONArray parseNotificationListToJSONArray(ArrayList<UserNotificationModel> data) {
		final JSONArray jsonArray = new JSONArray();
		for (int i =0; i < data.size(); i++) {
			final UserNotificationModel newsModel = data.get(i);
			Logging.setLog(Logging.LOGTYPE.info, TAG, "UserNotificationModel : " + newsModel.getJSONObject().toString(),null);
			jsonArray.put(newsModel.getJSONObject());
		}
		return jsonArray;
	}

	/**
	 * A JSONException stops at the failing put; it is logged and the partly filled object is
	 * returned.
	 */
	public JSONObject getJSONObject() {
		final JSONObject jsonobj = new JSONObject();
		try {
			jsonobj.put(kSNServiceFieldNotificationId, getNotif_id());
			jsonobj.put(kSNServiceFieldCommentId, getCommentId());
			// With org.json, putting a null value removes the key, so a null parentId, date, text
			// or type leaves that column out of the row.
			jsonobj.put(kSNServiceFieldParentId, getParrentId());
			jsonobj.put(kSNServiceFieldNewsId, getNewsId());
			jsonobj.put(kSNServiceFieldUserId, getUserId());
			jsonobj.put(kSNServiceFieldCreatedDate, getCreatedDateOriginal());
			jsonobj.put(kSNServiceFieldText, getText());
			jsonobj.put(kSNServiceFieldType, getType());
			
		} catch (JSONException e) {
			Logging.setLog(Logging.LOGTYPE.info, TAG, "JSONException  getJSONObject",null);
			e.printStackTrace();
		}
		return jsonobj;
	}

	public static JSONArray getAllNotification() {
		JSONObject obj;
		JSONArray notification = null;
		try {
			// Ordering string is "created_date DESC"; a failed load or cast leaves the result
			// null.
			obj = DatabasePersistentData.loadData(AppDelegate.getContext(), PersistentTable.user_notification,
					null, kSNServiceFieldCreatedDate + " " + "DESC");
			notification = (JSONArray) obj.get(entityName);
		} catch (Exception ex) {
			Logging.setLog(Logging.LOGTYPE.info, TAG, "Exception  getAllNotification",null);
			ex.printStackTrace();
		}
		return notification;
	}
}
