/*
 * Maps each PersistentTable constant to an SQLite table, a fixed column list and a JSON key, and
 * moves rows between those tables and org.json objects. Every method that touches the database
 * opens its own DatabaseHelper, calls getWritableDatabase first so that an open failure closes the
 * helper and rethrows, does one piece of work, and closes the helper again, so no connection is
 * shared between calls. insertData reads the getFieldNames columns out of each JSON object and
 * stores them as text. loadData reads the same columns back, turns stored JSON text into objects
 * again, and wraps the rows under the getDataName key. loadData, updateData, deleteData and
 * insertData are static synchronized, so they run one at a time; getMax and isRowExist are not
 * synchronized.
 */
package com.torberio.scoopnews.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.torberio.scoopnews.configs.Logging;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static; apart from TAG the class keeps no state, and every call builds and
 * closes its own helper.
 */
public class DatabasePersistentData {

    private static final String TAG = DatabasePersistentData.class.getSimpleName();

    /**
     * Constant names are the values the lookups below switch on; getTableName returns each name
     * unchanged as text, while getDataName differs for news_list and custom_categories.
     */
    public static enum PersistentTable{
        categories, news_list, custom_categories, localnews_category, news_flag_data, news_detail,
        recommended, user, news_featured, keyword_categories, user_history, user_activity, user_notification, news_status_local_history
    }

    /**
     * Gives the key under which loadData places its row array. Every constant has a case, so the
     * empty starting value is never what a non-null argument gets back.
     */
    public static String getDataName(PersistentTable tblName) {
        String dataName = "";

        switch (tblName) {
            case categories:
                dataName = "categories";
                break;
            case news_list:
                // The key is "news", not the table name "news_list", so readers of a loadData
                // result must use this shorter key.
                dataName = "news";
                break;
            // Shares the "categories" key with the categories table, so a loadData result from
            // either table is read the same way.
            case custom_categories:
                dataName = "categories";
                break;
            case localnews_category:
                dataName = "localnews_category";
                break;
            case news_flag_data:
                dataName = "news_flag_data";
                break;
            case news_detail:
                dataName = "news_detail";
                break;
            case recommended:
                dataName = "recommended";
                break;
            case user:
                dataName = "user";
                break;
            case news_featured:
                dataName = "news_featured";
                break;
            case keyword_categories:
                dataName = "keyword_categories";
                break;
            case user_history:
                dataName = "user_history";
                break;
            case user_activity:
                dataName = "user_activity";
                break;
            case user_notification:
                dataName = "user_notification";
                break;
            case news_status_local_history:
                dataName = "news_status_local_history";
                break;
        }

        return dataName;
    }

    /**
     * Returns the SQLite table name, which equals the constant's name in every case; all queries
     * and writes in this class take their table argument from here.
     */
    public static String getTableName(PersistentTable tblName) {
        String tableName = "";

        switch (tblName) {
            case categories:
                tableName = "categories";
                break;
            case news_list:
                tableName = "news_list";
                break;
            case custom_categories:
                tableName = "custom_categories";
                break;
            case localnews_category:
                tableName = "localnews_category";
                break;
            case news_flag_data:
                tableName = "news_flag_data";
                break;
            case news_detail:
                tableName = "news_detail";
                break;
            case recommended:
                tableName = "recommended";
                break;
            case user:
                tableName = "user";
                break;
            case news_featured:
                tableName = "news_featured";
                break;
            case keyword_categories:
                tableName = "keyword_categories";
                break;
            case user_history:
                tableName = "user_history";
                break;
            case user_activity:
                tableName = "user_activity";
                break;
            case user_notification:
                tableName = "user_notification";
                break;
            case news_status_local_history:
                tableName = "news_status_local_history";
                break;
        }

        return tableName;
    }

    /**
     * Builds a fresh list on each call. The names are used both as the JSON keys insertData reads
     * from each object and as the cursor columns loadData reads back, so a column left out here is
     * neither stored nor loaded, even if the table has it.
     */
    public static ArrayList<String> getFieldNames(PersistentTable tblName) {
        ArrayList<String> fieldName = new ArrayList<String>();

        // The two category tables share one column set.
        if (tblName == PersistentTable.categories || tblName == PersistentTable.custom_categories) {
            fieldName.add("categoryID");
            fieldName.add("categoryName");
            fieldName.add("featured");
            fieldName.add("featured_tag");
            fieldName.add("imageColorUrl");
            fieldName.add("imageLargeUrl");
            fieldName.add("imageWhiteUrl");
            fieldName.add("c_order");
            fieldName.add("type");
        } else if(tblName == PersistentTable.keyword_categories){
            fieldName.add("categoryID");
            fieldName.add("categoryName");
            fieldName.add("c_order");
            fieldName.add("type");
            fieldName.add("isRSS");
        } else if (tblName == PersistentTable.news_list) {
            fieldName.add("newsID");
            fieldName.add("isUserLiked");
            fieldName.add("isUserRead");
            fieldName.add("newsImageType");
            fieldName.add("newsLink");
            fieldName.add("pictureLink");
            fieldName.add("published_date");
            fieldName.add("shortContent");
            fieldName.add("shortLink");
            fieldName.add("sourceID");
            fieldName.add("sourceLink");
            fieldName.add("sourceName");
            fieldName.add("title");
            fieldName.add("totalComment");
            fieldName.add("totalLike");
            fieldName.add("newsCategoryName");
            fieldName.add("newsCategoryID");
        }else if(tblName == PersistentTable.news_featured){
            fieldName.add("newsID");
            fieldName.add("isUserLiked");
            fieldName.add("isUserRead");
            fieldName.add("newsImageType");
            fieldName.add("newsLink");
            fieldName.add("pageLink");
            fieldName.add("pictureLink");
            fieldName.add("published_date");
            fieldName.add("shortContent");
            fieldName.add("shortLink");
            fieldName.add("sourceID");
            fieldName.add("sourceLink");
            fieldName.add("sourceName");
            fieldName.add("title");
            fieldName.add("totalComment");
            fieldName.add("totalLike");
            fieldName.add("newsCategoryName");
            fieldName.add("newsCategoryID");

        } else if (tblName == PersistentTable.localnews_category) {
            fieldName.add("city");
            fieldName.add("province");

        } else if (tblName == PersistentTable.news_flag_data) {
            fieldName.add("news_id");
            fieldName.add("already_share");
            fieldName.add("already_share_fb");
            fieldName.add("already_share_twitter");
            fieldName.add("already_comment");
            fieldName.add("already_read");
        } else if (tblName == PersistentTable.news_detail) {
            fieldName.add("content");
            fieldName.add("created");
            fieldName.add("isNewsLiked");
            fieldName.add("newsID");
            fieldName.add("newsImageType");
            fieldName.add("newsLink");
            fieldName.add("pictureLink");
            fieldName.add("publishDate");
            fieldName.add("shortContent");
            fieldName.add("shortLink");
            fieldName.add("sourceID");
            fieldName.add("sourceLink");
            fieldName.add("sourceName");
            fieldName.add("title");
            fieldName.add("totalComment");
            fieldName.add("totalLike");
            fieldName.add("userid_likes");
            fieldName.add("userid_comments");
        } else if (tblName == PersistentTable.recommended) {
            fieldName.add("categoryID");
            fieldName.add("categoryName");
            fieldName.add("created");
            fieldName.add("newsID");
            fieldName.add("newsImageType");
            fieldName.add("newsLink");
            fieldName.add("pageLink");
            fieldName.add("pictureLink");
            fieldName.add("publishDate");
            fieldName.add("shortContent");
            fieldName.add("shortLink");
            fieldName.add("sourceID");
            fieldName.add("sourceLink");
            fieldName.add("sourceName");
            fieldName.add("title");
            fieldName.add("newsID_detail");
        } else if (tblName == PersistentTable.user) {// user profile
            fieldName.add("_id");
            fieldName.add("username");
            fieldName.add("first_name");
            fieldName.add("last_name");
            fieldName.add("gender");
            fieldName.add("city");
            fieldName.add("facebook_user_id");
            fieldName.add("photo_url");
            fieldName.add("birthdate");
            fieldName.add("email");
        } else if (tblName == PersistentTable.user_history) {
            fieldName.add("news_id");
            fieldName.add("created_date");
            fieldName.add("user_id");
            fieldName.add("title");
        } else if (tblName == PersistentTable.user_activity) {
            fieldName.add("news_id");
            fieldName.add("created_date");
            fieldName.add("user_id");
            fieldName.add("title");
            fieldName.add("activity");
        } else if (tblName == PersistentTable.user_notification) {
            fieldName.add("id");
            fieldName.add("news_id");
            fieldName.add("parent_id");
            fieldName.add("user_id");
            fieldName.add("created_date");
            fieldName.add("text");
            fieldName.add("comment_id");
            fieldName.add("type");
        }else if(tblName == PersistentTable.news_status_local_history){
            fieldName.add("newsID");
            fieldName.add("isReaded");
            fieldName.add("isLiked");
            fieldName.add("isCommented");
        }


        return fieldName;
    }

    /**
     * Returns MAX(fieldResult) over the whole table as an int. fieldResult is pasted into the SQL
     * as-is, so it may be a column name or an expression. The aggregate yields a single row, so
     * the loop body runs once; result stays 0 only if the cursor has no row at all.
     */
    public static int getMax(Context context, PersistentTable tblName, String fieldResult) {
        int result = 0;
        DatabaseHelper dbhelper = new DatabaseHelper(context);
        try {
            // Opening the writable database first makes an unopenable database fail here, where
            // the helper is closed before the SQLException is rethrown; the later
            // getReadableDatabase call then gets the database already opened.
            dbhelper.getWritableDatabase();
        } catch (SQLException e) {
            e.printStackTrace();
            dbhelper.close();
            throw e;
        }

        String querys = "SELECT MAX(";
        // For example getMax(context, PersistentTable.user_notification, "id") builds "SELECT
        // MAX(id) FROM user_notification".
        querys += fieldResult + ") FROM " + getTableName(tblName);

        Cursor c = dbhelper.getReadableDatabase().rawQuery(querys, null);
        if (c.moveToFirst()) {
            do {
                result = c.getInt(0);
            } while (c.moveToNext());
        }
        c.close();
        dbhelper.close();

        return result;
    }

    /**
     * Reports whether SELECT * on the table with whereClause returns any row. whereClause is raw
     * SQL text with no argument binding, so the caller quotes literals itself; for example "newsID
     * = '42'" on news_status_local_history runs SELECT * FROM news_status_local_history WHERE
     * newsID = '42'.
     */
    public static boolean isRowExist(Context context, PersistentTable tblName, String whereClause) {
        DatabaseHelper dbhelper = new DatabaseHelper(context);
        try {
            dbhelper.getWritableDatabase();
        } catch (SQLException e) {
            e.printStackTrace();
            dbhelper.close();
            throw e;
        }

        boolean isRowExist = false;

        String querys = "SELECT * FROM ";
        querys += getTableName(tblName) + " WHERE " + whereClause;

        Cursor c = dbhelper.getReadableDatabase().rawQuery(querys, null);

        // One match or many both give true; only zero rows gives false.
        if (c.getCount() > 0) {
            isRowExist = true;
        }

        c.close();
        dbhelper.close();

        return isRowExist;
    }


    /**
     * Reads the rows matching whereClause (null reads all rows) in sortOrder (null leaves the
     * order to SQLite) and returns an object holding status, total_rows and the row array under
     * getDataName. Two news_list rows give status "success", total_rows 2 and the array under
     * "news"; no rows give status "failed", total_rows 0 and an empty array, so callers can test
     * status rather than the array length.
     */
    public static synchronized JSONObject loadData(Context context, PersistentTable tblName, String whereClause, String sortOrder) throws Exception {
        JSONArray result = new JSONArray();

        DatabaseHelper dbhelper = new DatabaseHelper(context);
        try {
            dbhelper.getWritableDatabase();
        } catch (SQLException e) {
            e.printStackTrace();
            dbhelper.close();
            throw e;
        }

        // Selecting * returns every column, but only the getFieldNames columns are copied into
        // each result object below.
        Cursor c = dbhelper.getReadableDatabase().query(getTableName(tblName), new String[]{"*"}, whereClause, null, null, null, sortOrder);
        if (c != null) {

            if (c.moveToFirst()) {
                JSONObject obj = null;
                String fieldValue;
                // Looked up once per call and reused for every row.
                ArrayList<String> fieldNames = getFieldNames(tblName);

                do {
                    obj = new JSONObject();
                    for (String field : fieldNames) {
                        int columnIdx = c.getColumnIndex(field);
                        // getString returns the column as text whatever type it was stored as, so
                        // a stored 5 comes back as "5".
                        fieldValue = c.getString(columnIdx);
                        // A stored value starting with "{" or "[" that is not valid JSON is kept as
                        // text.
                        try {
                            // stored JSON text is turned back into objects and arrays
                            if ((fieldValue.startsWith("{"))) {
                                obj.put(field, new JSONObject(fieldValue));
                            } else if ((fieldValue.startsWith("["))) {
                                obj.put(field, new JSONArray(fieldValue));
                            } else {
                                obj.put(field, fieldValue);
                            }
                        } catch (JSONException e) {
                            obj.put(field, fieldValue);
                        }
                    }
                    result.put(obj);


                } while (c.moveToNext());
            }
            c.close();
        }

        // The helper is closed only after the cursor, because the cursor reads from the helper's
        // database.
        dbhelper.close();

        JSONObject obj = new JSONObject();
        try {
            if (result.length() < 1)
                obj.put("status", "failed");
            else
                obj.put("status", "success");
            obj.put("total_rows", result.length());
            // Uses getDataName, so results from categories and custom_categories both sit under
            // "categories".
            obj.put(getDataName(tblName), result);
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }

        return obj;
    }

    /**
     * Sets each key of data as a column in every row matching whereClause, which is raw SQL with
     * no bound arguments; a null clause updates every row. Unlike insertData, keys are not checked
     * against getFieldNames, so each key must name a real column of the table. Values are written
     * as the strings getString returns.
     */
    public static synchronized void updateData(Context context, PersistentTable tblName, JSONObject data, String whereClause) throws Exception {
        DatabaseHelper dbhelper = new DatabaseHelper(context);
        try {
            dbhelper.getWritableDatabase();
        } catch (SQLException e) {
            dbhelper.close();
            throw e;
        }

        ContentValues dataVal = new ContentValues();

        // keys() yields each key once, so each column is put into dataVal once.
        Iterator<?> keys = data.keys();
        while (keys.hasNext()) {
            String column = (String) keys.next();

            String columnValue;
            try {
                columnValue = data.getString(column);
            } catch (JSONException e) {
                e.printStackTrace();
                throw e;
            }

            String insertStr = columnValue.replace("'", "'");

            dataVal.put(column, insertStr);
        }


        // The single update runs inside a transaction; calling setTransactionSuccessful before
        // endTransaction is what commits it, and without that call endTransaction rolls it back.
        dbhelper.getWritableDatabase().beginTransaction();
        dbhelper.getWritableDatabase().update(getTableName(tblName), dataVal, whereClause, null);
        dbhelper.getWritableDatabase().setTransactionSuccessful();
        dbhelper.getWritableDatabase().endTransaction();

        dbhelper.close();

    }

    /**
     * Returns the value from SQLiteDatabase.delete, and -1 only if that line is never reached. A
     * null whereClause removes every row. whereArgs fill the clause's ? marks in order.
     */
    public static synchronized int deleteData(Context context, PersistentTable tblName, String whereClause, String... whereArgs) throws Exception {
        int resDeleted = -1;
        DatabaseHelper dbhelper = new DatabaseHelper(context);
        try {
            dbhelper.getWritableDatabase();
        } catch (SQLException e) {
            dbhelper.close();
            throw e;
        }


        // The deleted-row count is taken before the transaction ends, and the delete is committed
        // because setTransactionSuccessful is called before endTransaction.
        dbhelper.getWritableDatabase().beginTransaction();
        resDeleted = dbhelper.getWritableDatabase().delete(getTableName(tblName), whereClause, whereArgs);
        dbhelper.getWritableDatabase().setTransactionSuccessful();
        dbhelper.getWritableDatabase().endTransaction();

        dbhelper.close();

        return resDeleted;
    }

    /**
     * Inserts one row per element of data, taking exactly the getFieldNames columns from each JSON
     * object; keys outside that list are ignored. A null or empty array returns at once after a
     * log entry, before any database is opened. Each element must be a JSONObject: the first one
     * that is not closes the helper and rethrows, while rows inserted before it stay committed.
     */
    public static synchronized void insertData(Context context, PersistentTable tblName, JSONArray data, String tableAddition) throws Exception {
        if (data == null) {
            Logging.setLog(Logging.LOGTYPE.info, TAG, "data is null", null);
            return;
        } else {
            // Comparing the serialized text with "[]" catches an array that has no elements.
            if (data.toString().equals("[]")) {
                Logging.setLog(Logging.LOGTYPE.info, TAG, "insert data empty", null);
                return;
            }
        }
        DatabaseHelper dbhelper = new DatabaseHelper(context);
        try {
            dbhelper.getWritableDatabase();
        } catch (SQLException e) {
            dbhelper.close();
            e.printStackTrace();
            throw e;
        }

        JSONObject obj = null;
        // For example an array of three objects for news_list gives three inserts, each with the
        // 17 news_list columns.
        for (int i = 0; i < data.length(); i++) {
            try {
                obj = data.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
                dbhelper.close();
                throw e;
            }

            ContentValues dataVal = new ContentValues();
            // Recomputed for each element; the list is the same each time.
            ArrayList<String> fieldNames = getFieldNames(tblName);

            String insertStr;
            for (String field : fieldNames) {


                // missing fields are stored as empty strings
                String fieldValue = "";
                try {
                    // toString turns nested objects and arrays into JSON text, which loadData
                    // later parses back; a JSON null is stored as the text "null" and a number as
                    // its decimal text, so 12 becomes "12".
                    fieldValue = String.valueOf(obj.get(field).toString());
                } catch (JSONException e) {
                }

                insertStr = fieldValue.replace("'", "'");

                dataVal.put(field, insertStr);
            }

            // Each element gets its own transaction, so a failure on a later element does not undo
            // rows already inserted.
            dbhelper.getWritableDatabase().beginTransaction();
            dbhelper.getWritableDatabase().insert(getTableName(tblName), null, dataVal);
            dbhelper.getWritableDatabase().setTransactionSuccessful();
            dbhelper.getWritableDatabase().endTransaction();

        }
        dbhelper.close();
    }
}
