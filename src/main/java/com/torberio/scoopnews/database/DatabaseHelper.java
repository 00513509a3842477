/*
 * Manages the app's local SQLite database file and builds its schema from two arrays of SQL
 * statements. On a fresh install, onCreate runs the baseline script and then every upgrade step in
 * order. On an existing database, onUpgrade runs only the steps from the stored version up to the
 * current one. Because a fresh database replays the whole upgrade chain, both paths end with the
 * same tables and columns. SQLiteOpenHelper chooses between the two callbacks by comparing the
 * version stored in the file with the version given to its constructor. Each step drops a table
 * before recreating it, so rows in the recreated tables are lost.
 */
package com.torberio.scoopnews.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.torberio.scoopnews.configs.Logging;

/**
 * Holds the schema scripts as constants and implements the create and upgrade callbacks that
 * SQLiteOpenHelper calls when the database is first opened for reading or writing.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The file is created under the app's databases directory; giving it a different name makes
     * the helper open a new empty file, which goes through onCreate rather than onUpgrade.
     */
    private static final String DATABASE_NAME = "scoopnews_db.sqlite";
    /**
     * Must stay equal to DB_UPDATE.length + 1, here 7 + 1, so that onUpgrade's index DB_UPDATE[i -
     * 1] stays in range for i up to 7. Raising it to 9 needs a new entry appended to DB_UPDATE;
     * installed databases at version 8 then run only that entry.
     */
    private static final int DATABASE_VERSION = 8;
    /**
     * Resolves to the fully qualified class name and is used only for the onCreate log entry;
     * onUpgrade logs under a literal tag instead.
     */
    private static final String TAG = DatabaseHelper.class.getName();

    /**
     * Version 1 baseline, run only by onCreate and always before the update entries. Entry 0 of
     * DB_UPDATE drops and replaces both of these tables, so their columns here do not survive in
     * any current database. Each element is one statement because execSQL runs a single statement
     * per call.
     */
    private static final String[] DB_CREATE = {
            "DROP TABLE IF EXISTS \"categories\";",

            "CREATE TABLE \"categories\" (" +
                    "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "\"category_id\" INTEGER NOT NULL, " +
                    "\"category_name\" VARCHAR NOT NULL, " +
                    "\"active\" BIT" +
                    ");",
            "DROP TABLE IF EXISTS \"news_list\";",

            "CREATE TABLE \"news_list\" (" +
                    "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "\"id\" INTEGER NOT NULL, " +
                    "\"content\" TEXT NOT NULL, " +
                    "\"category_name\" VARCHAR NOT NULL, " +
                    "\"menu_category_id\" INTEGER NOT NULL" +
                    ");"
    };


    // Entry i - 1 holds the statements that upgrade the schema from version i to i + 1
    private static final String[][] DB_UPDATE = {
            {
                    "DROP TABLE IF EXISTS categories;",

                    "CREATE TABLE categories (" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                            "selected BIT, " +
                            "c_order INTEGER NOT NULL, " +
                            "active INTEGER NOT NULL, " +
                            "id INTEGER NOT NULL, " +
                            "created_date VARCHAR NOT NULL, " +
                            "name VARCHAR NOT NULL" +
                            ");",
                    "DROP TABLE IF EXISTS news_list;",

                    "CREATE TABLE news_list (" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                            "id INTEGER NOT NULL, " +
                            "active INTEGER NOT NULL, " +
                            "title VARCHAR NOT NULL, " +
                            "rss_source TEXT NOT NULL, " +
                            "image_url VARCHAR NOT NULL, " +
                            "site_link VARCHAR NOT NULL, " +
                            "published_date TEXT NOT NULL, " +
                            "description TEXT NOT NULL, " +
                            "short_url VARCHAR NOT NULL, " +
                            "categories TEXT NOT NULL, " +
                            "menu_category_id INTEGER NOT NULL" +
                            ");",
            },
            {


                    "DROP TABLE IF EXISTS categories;",
                    "CREATE TABLE categories (" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                            "categoryID INTEGER NOT NULL, " +
                            "categoryName VARCHAR NOT NULL, " +
                            "featured BIT NOT NULL, " +
                            "featured_tag  VARCHAR NOT NULL, " +
                            "imageColorUrl VARCHAR NOT NULL, " +
                            "imageLargeUrl VARCHAR NOT NULL, " +
                            "imageWhiteUrl VARCHAR NOT NULL, " +
                            "c_order INTEGER NOT NULL, " +
                            "type INTEGER NOT NULL"+
                            ");",


                    "DROP TABLE IF EXISTS custom_categories;",

                    "CREATE TABLE custom_categories (" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                            "selected BIT, " +
                            "c_order INTEGER, " +
                            "active INTEGER, " +
                            "id INTEGER NOT NULL, " +
                            "created_date VARCHAR, " +
                            "name VARCHAR NOT NULL, " +
                            "featured BIT, " +
                            "image_url VARCHAR, " +
                            "featured_tag VARCHAR" +
                            ");",
                    "DROP TABLE IF EXISTS localnews_category;",

                    "CREATE TABLE localnews_category (" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                            "city VARCHAR NOT NULL, " +
                            "province VARCHAR" +
                            ");",
            },
            {
                    "DROP TABLE IF EXISTS news_flag_data;",

                    "CREATE TABLE news_flag_data (" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                            "news_id VARCHAR NOT NULL, " +
                            "already_share INTEGER, " +
                            "already_share_fb INTEGER, " +
                            "already_share_twitter INTEGER, " +
                            "already_comment INTEGER, " +
                            "already_read INTEGER" +
                            ");",
            },

            {
                    "DROP TABLE IF EXISTS categories;",
                    "CREATE TABLE categories (" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                            "categoryID INTEGER NOT NULL, " +
                            "categoryName VARCHAR NOT NULL, " +
                            "featured BIT NOT NULL, " +
                            "featured_tag  VARCHAR NOT NULL, " +
                            "imageColorUrl VARCHAR NOT NULL, " +
                            "imageLargeUrl VARCHAR NOT NULL, " +
                            "imageWhiteUrl VARCHAR NOT NULL, " +
                            "c_order INTEGER NOT NULL, " +
                            "type INTEGER NOT NULL" +
                            ");",


                    "DROP TABLE IF EXISTS keyword_categories;",
                    "CREATE TABLE keyword_categories (" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                            "categoryID INTEGER NOT NULL, " +
                            "categoryName VARCHAR NOT NULL, " +
                            "c_order INTEGER NOT NULL, " +
                            "type INTEGER NOT NULL" +
                            ");",

                    "DROP TABLE IF EXISTS news_detail;",
                    "CREATE TABLE news_detail (" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                            "content VARCHAR NOT NULL," +
                            "created TEXT NOT NULL," +
                            "isNewsLiked INTEGER NOT NULL," +
                            "newsID INTEGER NOT NULL," +
                            "newsImageType INTEGER NOT NULL," +
                            "newsLink VARCHAR NOT NULL," +
                            "pictureLink VARCHAR NOT NULL," +
                            "publishDate TEXT NOT NULL," +
                            "shortContent VARCHAR NOT NULL," +
                            "shortLink VARCHAR NOT NULL," +
                            "sourceID  INTEGER NOT NULL," +
                            "sourceLink  VARCHAR NOT NULL,"+
                            "sourceName  VARCHAR NOT NULL," +
                            "title  VARCHAR NOT NULL," +
                            "totalComment INTEGER NOT NULL," +
                            "totalLike INTEGER NOT NULL" +
                            ");",

                    "DROP TABLE IF EXISTS recommended;",
                    "CREATE TABLE recommended (" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                            "categoryID INTEGER NOT NULL," +
                            "categoryName VARCHAR NOT NULL," +
                            "created VARCHAR," +
                            "newsID INTEGER NOT NULL," +
                            "newsImageType INTEGER NOT NULL," +
                            "newsLink VARCHAR," +
                            "pageLink VARCHAR," +
                            "pictureLink VARCHAR," +
                            "publishDate TEXT," +
                            "shortContent VARCHAR," +
                            "shortLink VARCHAR," +
                            "sourceID INTEGER NOT NULL," +
                            "sourceLink VARCHAR," +
                            "sourceName VARCHAR," +
                            "title VARCHAR," +
                            "newsID_detail INTEGER NOT NULL," +
                            "FOREIGN KEY(newsID_detail) REFERENCES news_detail(newsID)" +
                            ");",

                    "DROP TABLE IF EXISTS news_featured;",
                    "CREATE TABLE news_featured (" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                            "newsID INTEGER NOT NULL," +
                            "isUserLiked BIT NOT NULL," +
                            "isUserRead BIT NOT NULL," +
                            "newsImageType INTEGER NOT NULL," +
                            "newsLink VARCHAR," +
                            "pageLink VARCHAR," +
                            "pictureLink VARCHAR," +
                            "published_date TEXT," +
                            "shortContent VARCHAR," +
                            "shortLink VARCHAR," +
                            "sourceID INTEGER," +
                            "sourceLink VARCHAR," +
                            "sourceName VARCHAR," +
                            "title VARCHAR," +
                            "totalComment INTEGER NOT NULL," +
                            "totalLike INTEGER NOT NULL," +
                            "newsCategoryName VARCHAR," +
                            "newsCategoryID INTEGER NOT NULL" +
                            ");",

                    "DROP TABLE IF EXISTS news_list;",
                    "CREATE TABLE news_list (" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                            "newsID INTEGER NOT NULL," +
                            "isUserLiked BIT NOT NULL," +
                            "isUserRead BIT NOT NULL," +
                            "newsImageType INTEGER NOT NULL," +
                            "newsLink VARCHAR," +
                            "pictureLink VARCHAR," +
                            "published_date TEXT," +
                            "shortContent VARCHAR," +
                            "shortLink VARCHAR," +
                            "sourceID INTEGER," +
                            "sourceLink VARCHAR," +
                            "sourceName VARCHAR," +
                            "title VARCHAR," +
                            "totalComment INTEGER," +
                            "totalLike INTEGER," +
                            "newsCategoryName VARCHAR," +
                            "newsCategoryID INTEGER NOT NULL" +
                            ");",


                    "DROP TABLE IF EXISTS user;",
                    "CREATE TABLE user (" +
                            "_id INTEGER PRIMARY KEY NOT NULL," +
                            "username VARCHAR," +
                            "first_name VARCHAR," +
                            "last_name VARCHAR," +
                            "gender VARCHAR," +
                            "city VARCHAR," +
                            "facebook_user_id VARCHAR," +
                            "photo_url VARCHAR," +
                            "birthdate TEXT," +
                            "email VARCHAR" +
                            ");",

                    "DROP TABLE IF EXISTS user_history;",
                    "CREATE TABLE user_history (" +
                            "news_id INTEGER PRIMARY KEY NOT NULL," +
                            "created_date DATE," +
                            "user_id VARCHAR," +
                            "title VARCHAR" +
                            ");",

                    "DROP TABLE IF EXISTS user_activity;",
                    "CREATE TABLE user_activity (" +
                            "news_id INTEGER PRIMARY KEY NOT NULL," +
                            "created_date DATE," +
                            "user_id VARCHAR," +
                            "title VARCHAR," +
                            "activity VARCHAR" +
                            ");",

                    "DROP TABLE IF EXISTS user_notification;",
                    "CREATE TABLE user_notification (" +
                            "comment_id INTEGER PRIMARY KEY NOT NULL," +
                            "news_id INTEGER," +
                            "parent_id INTEGER," +
                            "user_id INTEGER," +
                            "created_date DATE," +
                            "text VARCHAR," +
                            "type INTEGER" +
                            ");",


            },


            // Recreates user_notification with its own id as primary key
            {
                    "DROP TABLE IF EXISTS user_notification;",
                    "CREATE TABLE user_notification (" +
                            "id INTEGER PRIMARY KEY NOT NULL," +
                            "comment_id," +
                            "news_id INTEGER," +
                            "parent_id INTEGER," +
                            "user_id INTEGER," +
                            "created_date DATE," +
                            "text VARCHAR," +
                            "type INTEGER" +
                            ");",
            },


            {
                    //news_detail ( userid_comments , userid_likes)
                    "DROP TABLE IF EXISTS news_detail;",
                    "CREATE TABLE news_detail (" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                            "content VARCHAR NOT NULL," +
                            "created TEXT NOT NULL," +
                            "isNewsLiked INTEGER NOT NULL," +
                            "newsID INTEGER NOT NULL," +
                            "newsImageType INTEGER NOT NULL," +
                            "newsLink VARCHAR NOT NULL," +
                            "pictureLink VARCHAR NOT NULL," +
                            "publishDate TEXT NOT NULL," +
                            "shortContent VARCHAR NOT NULL," +
                            "shortLink VARCHAR NOT NULL," +
                            "sourceID  INTEGER NOT NULL," +
                            "sourceLink  VARCHAR NOT NULL,"+
                            "sourceName  VARCHAR NOT NULL," +
                            "title  VARCHAR NOT NULL," +
                            "totalComment INTEGER NOT NULL," +
                            "totalLike INTEGER NOT NULL," +
                            "userid_likes VARCHAR NOT NULL," +
                            "userid_comments VARCHAR NOT NULL" +
                            ");",


                    "DROP TABLE IF EXISTS news_status_local_history;",
                    "CREATE TABLE news_status_local_history (" +
                            "id INTEGER PRIMARY KEY NOT NULL," +
                            "newsID INTEGER," +
                            "isReaded INTEGER," +
                            "isLiked INTEGER," +
                            "isCommented INTEGER" +
                            ");",

            },

            {
                    "DROP TABLE IF EXISTS keyword_categories;",
                    "CREATE TABLE keyword_categories (" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                            "categoryID INTEGER NOT NULL, " +
                            "categoryName VARCHAR NOT NULL, " +
                            "c_order INTEGER NOT NULL, " +
                            "type INTEGER NOT NULL " +
                            ", " +
                            " isRSS INTEGER " +
                            ");",
            },

    };

    private SQLiteDatabase mDatabase;


    public DatabaseHelper(Context context) {
        // A null cursor factory makes queries return the default cursor type. After onCreate or
        // onUpgrade succeeds, SQLiteOpenHelper stores DATABASE_VERSION in the file, so on the next
        // open neither callback runs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Called when the file has no stored version yet, inside a transaction opened by
     * SQLiteOpenHelper. If any statement throws, the transaction rolls back and the version is not
     * written, so the next open runs onCreate again from the start.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Logging.setLog(Logging.LOGTYPE.info, TAG, "DatabaseHelper onCreate", null);
        // The baseline must come first: entry 0 drops categories and news_list, and those drops
        // only make sense once the baseline tables exist in the version 1 shape.
        for (int i = 0; i < DB_CREATE.length; i++) {
            db.execSQL(DB_CREATE[i]);
        }
        // With the current constants this logs DATABASE_VERSION:8 and DB_UPDATE :7, a quick check
        // that the two values still differ by one.
        Log.i("", "MYDB DATABASE_VERSION:" + DATABASE_VERSION + " DB_UPDATE :" + DB_UPDATE.length);
        // Replaying entries 0 through 6 reproduces the chain from version 1 to version 8. A fresh
        // install therefore gets the same schema as an upgraded one, and any new entry added to
        // DB_UPDATE also changes what fresh installs get. Tables recreated by several entries,
        // such as categories and news_detail, end up in the shape of the last entry that defines
        // them.
        for (int i = 0; i < DB_UPDATE.length; i++) {
            String[] dbUps = DB_UPDATE[i];

            // Statements run in array order within an entry. Each DROP must come before its
            // CREATE, or the CREATE would fail on a table that already exists.
            for (int j = 0; j < dbUps.length; j++) {
                // Logs under an empty tag with the entry index, for example "MYDB 3 ==> DROP TABLE
                // IF EXISTS categories;" for the first statement of the fourth entry.
                Log.i("", "MYDB " + i + " ==> " + dbUps[j]);
                // execSQL is meant for statements that return no rows, which fits these DROP and
                // CREATE statements. An SQLException from any of them ends onCreate and rolls back
                // everything run so far.
                db.execSQL(dbUps[j]);
            }
        }
    }

    @Override
    public synchronized void close() {
        if (mDatabase != null)
            mDatabase.close();
        // Lets SQLiteOpenHelper close the connection it opened through getReadableDatabase or
        // getWritableDatabase. The method is synchronized, like the base close it overrides.
        super.close();
    }

    /**
     * Called only when the stored version is lower than DATABASE_VERSION, inside the same kind of
     * transaction as onCreate. A stored version higher than 8 goes to onDowngrade instead. The
     * stored version is at least 1 here, because a version of 0 goes to onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps run in ascending order because each entry assumes the tables left by the one
        // before it. newVersion is the DATABASE_VERSION passed to the constructor, so the last
        // step applied is the one from version 7 to 8.
        for (int i = oldVersion; i < newVersion; i++) {
            // The array is zero-based while versions start at 1, so the step from version i sits
            // at i - 1. For example, oldVersion 5 and newVersion 8 give i = 5, 6, 7 and run
            // entries 4, 5 and 6: user_notification, then news_detail and
            // news_status_local_history, then keyword_categories.
            String[] updateString = DB_UPDATE[i - 1];
            for (int j = 0; j < updateString.length; j++) {
                // Logged at verbose level, one line per statement, in the same order as the
                // statements run.
                Log.v("DatabaseHelper", "update db: " + updateString[j]);
                // If a statement throws, the whole upgrade rolls back and the old version number
                // stays stored, so the next open retries from the same oldVersion.
                db.execSQL(updateString[j]);
            }
        }
    }
}
