/*
 * Keeps per-news read, liked and commented flags in the local news_status_local_history table
 * through DatabasePersistentData, keyed by the newsID column. An instance carries one row's four
 * int values, and getJSONObject turns them into the JSON shape that the insert and update calls
 * write. Inserting refuses a news id that is already stored, and first clears the whole table once
 * it holds more than MAX_LENGTH rows. Static helpers update, read or wipe rows by news id, and the
 * readers take the row array from the load result under object_name.
 */
package com.torberio.scoopnews.model;

import android.util.Log;

import com.torberio.scoopnews.appllication.AppDelegate;
import com.torberio.scoopnews.database.DatabasePersistentData;
import com.torberio.scoopnews.database.DatabasePersistentData.PersistentTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsStatusLocalHistory {
    /**
     * These column names double as JSON keys, so a row written by getJSONObject lines up with the
     * where clauses built in the methods below.
     */
    public static final String kFiledNameNewsID = "newsID";
    public static final String kFiledNameNewsIsReaded = "isReaded";
    public static final String kFiledNameNewsIsCommented = "isCommented";
    public static final String kFiledNameNewsIsLiked = "isLiked";
    
    private int newsID;
	private int isReaded;
	private int isLiked;
	private int isCommented;
	/**
	 * Key under which the loadData result holds the row array; both readers cast that entry to
	 * JSONArray.
	 */
	public static final String object_name = "news_status_local_history";
	/**
	 * Row cap checked before each insert, strictly greater-than: with 41 rows stored the next
	 * insert empties the table and leaves only the new row, while with 40 rows the table simply
	 * grows to 41.
	 */
	private int MAX_LENGTH = 40;
	public int getNewsID() {
        return newsID;
    }

    public void setNewsID(int newsID) {
        this.newsID = newsID;
    }

    public int getIsReaded() {
        return isReaded;
    }
    
    public void setIsReaded(int isReaded) {
        this.isReaded = isReaded;
    }

   
    /**
     * Builds one table row from the four fields; on a JSONException the trace is printed and the
     * object built so far is returned.
     */
    public JSONObject getJSONObject() {
        JSONObject json = new JSONObject();
        try {
                json.put(kFiledNameNewsID, getNewsID());
                json.put(kFiledNameNewsIsReaded, getIsReaded());
                json.put(kFiledNameNewsIsCommented, getIsCommented());
                json.put(kFiledNameNewsIsLiked, getIsLiked());            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
    /**
     * Deletes by the argument's newsID, not this instance's, using a where text such as "newsID =
     * 12". Returns false only when deleteData throws.
     */
    public boolean deleteNewsStatusLocalHistory(NewsStatusLocalHistory newsStatusLocalHistory) {
        try {
           
            DatabasePersistentData.deleteData(AppDelegate.getContext(), PersistentTable.news_status_local_history, kFiledNameNewsID + " = " + newsStatusLocalHistory.getNewsID());
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean isNewsLocalHistoryExists(NewsStatusLocalHistory newsStatusLocalHistory) {
        return DatabasePersistentData.isRowExist(AppDelegate.getContext(), PersistentTable.news_status_local_history, kFiledNameNewsID + " = "
                + newsStatusLocalHistory.getNewsID());
    }

    
    /**
     * Returns false for a null model, a newsID of 0, or an id already stored, so an existing row
     * is never overwritten here; changing a stored row goes through the update methods instead.
     */
    public boolean insertNewsLocalHistoryExists(NewsStatusLocalHistory newsStatusLocalHistory) {
        if(newsStatusLocalHistory!=null && newsStatusLocalHistory.getNewsID() !=0) {
            if (isNewsLocalHistoryExists(newsStatusLocalHistory)) {
                Log.i("", "insert History read isNewsLocalHistoryExists :"+newsStatusLocalHistory.getJSONObject());
                return false;
            }
            // Every row is loaded just to count them before the insert.
            if(getAllNewsLocalHistoryExists().length() > MAX_LENGTH) {
            	deleteAll();	
            }
            JSONObject newsLocalHistory = newsStatusLocalHistory.getJSONObject();
            // insertData takes an array, so the single row is wrapped in a one-element array.
            JSONArray arrNewsLocalHistory = new JSONArray();
            arrNewsLocalHistory.put(newsLocalHistory);
            try {
                DatabasePersistentData.insertData(AppDelegate.getContext(), PersistentTable.news_status_local_history, arrNewsLocalHistory, null);
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
            return true;
        } else {
            Log.i("", "insert History read null");
            return false;
        }
    }
    
    //Update news local history in database with new Model
    public static boolean updateNewsWithModel(NewsStatusLocalHistory newsStatusLocalHistory, int newsID) { 
    	// Rows are matched on newsID, not on the model's own id. The model's newsID is written too,
    	// so the row can move to a different id.
    	Log.i("", "likeUpdate "+" likeAndCommentIconViewConfig "+" newsStatusLocalHistory.getJSONObject() "+newsStatusLocalHistory.getJSONObject()+"");
        // The where clause comes from the newsID parameter, so newsID 12 gives "newsID = 12".
        String categoryWhere = kFiledNameNewsID + " = " + newsID;
        try {
            DatabasePersistentData.updateData(AppDelegate.getContext(), PersistentTable.news_status_local_history, newsStatusLocalHistory.getJSONObject(),
                    categoryWhere);
        }
        catch (Exception ex) {
            ex.printStackTrace();
         }
     return true;
    }
    //Update news local history in database with jsonObject 
    public static boolean updateNewsWithJSON(JSONObject paramJson, int newsID) { 
    	Log.i("", "likeUpdate "+" likeAndCommentIconViewConfig "+" updateNewsWithJSON "+paramJson+"");
        String categoryWhere = kFiledNameNewsID + " = " + newsID;
        try {
            DatabasePersistentData.updateData(AppDelegate.getContext(), PersistentTable.news_status_local_history, paramJson, categoryWhere);
        }
        catch (Exception ex) {
            ex.printStackTrace();
         }

     return true;
        
    }
    
    /**
     * Passes a null where clause to deleteData; insertNewsLocalHistoryExists calls this when the
     * row cap is exceeded.
     */
    public static boolean deleteAll() {
        try {
            DatabasePersistentData.deleteData(AppDelegate.getContext(), PersistentTable.news_status_local_history, null);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }
    
    /**
     * Returns the rows for one news id as a JSONArray, or null if the load or the cast fails,
     * since the exception is only printed.
     */
    public static JSONArray getNewsStatusLocalHistory(int newsID) {
        JSONArray localHistory = null;
        String categoryWhere = kFiledNameNewsID + " = " + newsID;

        try {
            localHistory = (JSONArray) DatabasePersistentData.loadData(AppDelegate.getContext(), PersistentTable.news_status_local_history, categoryWhere, null)
                    .get(object_name);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return localHistory;
    }
    
    /**
     * Same load as getNewsStatusLocalHistory without a where clause; the length of its result
     * drives the row cap check on insert.
     */
    public static JSONArray getAllNewsLocalHistoryExists() {
        JSONArray localHistory = null;
        try {
            localHistory = (JSONArray) DatabasePersistentData.loadData(AppDelegate.getContext(), PersistentTable.news_status_local_history, null, null)
                    .get(object_name);
            Log.i("", "getAllNewsLocalHistoryExists:"+localHistory);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return localHistory;
    }

    public int getIsCommented() {
        return isCommented;
    }

    public void setIsCommented(int isCommented) {
        this.isCommented = isCommented;
    }

    public int getIsLiked() {
        return isLiked;
    }

    public void setIsLiked(int isLiked) {
        this.isLiked = isLiked;
    }
    

}
