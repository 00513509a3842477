/*
 * Maps keyword categories to rows of the local keyword_categories table and back. An instance
 * carries one row and turns it into a JSON object keyed by the column constants. Static helpers
 * load, check, insert, update and delete rows through DatabasePersistentData, building each where
 * clause by string concatenation. The type column moves a row between user-selected (2) and
 * inactive (3), and new rows start inactive, with an order taken from the highest order in this
 * table or in NewsCategoryModel, so both share one sequence. Most helpers catch every exception,
 * print or log it, and answer with null, false or nothing.
 */
package com.torberio.scoopnews.model;

import android.util.Log;

import com.torberio.scoopnews.appllication.AppDelegate;
import com.torberio.scoopnews.database.DatabasePersistentData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeywordCategoryModel {
    // entity news category
    public static final  String entityName = "keyword_categories";
    /**
     * Column names, used both as JSON keys when a row is built and inside the where clauses below.
     */
    public static final  String kFiledNameCategoryCategoryID = "categoryID";
    public static final  String kFiledNameCategoryOrder = "c_order";
    public static final  String kFiledNameCategoryType = "type";
    public static final  String kFiledNameCategoryCategoryName = "categoryName";
    public static final  String kFiledNameCategoryIsRSS = "isRSS";

    /**
     * Values of the type column: 2 marks a category the user selected and 3 an inactive one. Both
     * insert methods write 3, and the two type-selection methods switch a row between 2 and 3.
     */
    public static final int kNewsCategoryTypeUserSelection = 2;
    public static final int kNewsCategoryTypeInactive = 3;
    /**
     * Floor for generated IDs. maxNewsCategoryID never returns less than this, so
     * insertNewsCategory hands out IDs from 3001 upward.
     */
    public static final int kNewsKeywordCategoryID = 3000;


    /**
     * Held only in memory. getJSONObject leaves it out, so none of these methods write it to the
     * table.
     */
    private boolean isSelected;
    private int categoryID;
    private int c_order;
    private int type;
    private String categoryName;
    private boolean isRSS;

    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }

    public int getCategoryID() {
        return categoryID;
    }
    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    public int getOrder() {
        return c_order;
    }
    public void setOrder(int order) {
        this.c_order = order;
    }


    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    // func
    public JSONObject getJSONObject(){
        // Builds the full row, categoryID included, keyed by the column constants. A JSONException
        // is printed, and the partly filled object is still returned.
        JSONObject param = new JSONObject();
        try {
            param.put(kFiledNameCategoryCategoryID, this.getCategoryID());
            param.put(kFiledNameCategoryType, this.getType());
            param.put(kFiledNameCategoryOrder, this.getOrder());
            param.put(kFiledNameCategoryCategoryName, this.getCategoryName());
            param.put(kFiledNameCategoryIsRSS, this.isRSS());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Same as getJSONObject but without categoryID, so an update sets the other four columns while
     * the row key stays in the where clause.
     */
    public JSONObject getJSONObjectForUpdate() {
        JSONObject param = new JSONObject();
        try {
            param.put(kFiledNameCategoryType, this.getType());
            param.put(kFiledNameCategoryOrder, this.getOrder());
            param.put(kFiledNameCategoryCategoryName, this.getCategoryName());
            param.put(kFiledNameCategoryIsRSS, this.isRSS());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    // START - DB Local : News Categories -------------------------------------------------------------

    public static JSONArray getKeywordCategory() {
        JSONArray dataArr = null;

        try {

            // Loads every row (no where clause) and reads the array stored under entityName. Any
            // exception is caught and the method returns null, including one thrown when a null
            // array reaches toString in the log line.
            dataArr = (JSONArray) DatabasePersistentData.loadData(
                    AppDelegate.getContext(),
                    DatabasePersistentData.PersistentTable.keyword_categories,
                    null,
                    null
            ).get(KeywordCategoryModel.entityName);

            Log.i("", "****** getKeywordCategoryWithType:" + dataArr.toString());

        } catch (Exception e) {

            Log.i("", " Exception  getNewsCategoryWithType");

            e.printStackTrace();
            dataArr = null;
        }

        return dataArr;
    }


    public static JSONArray getKeywordCategoryWithID (int categoryID) {
        JSONArray dataArr = null;

        try {

            // Reads the rows whose categoryID equals the argument; since the ID is an int, the
            // clause is just the number, e.g. categoryID = 3001. Any exception gives null.
            dataArr = (JSONArray) DatabasePersistentData.loadData(
                    AppDelegate.getContext(),
                    DatabasePersistentData.PersistentTable.keyword_categories,
                    kFiledNameCategoryCategoryID + " = " + categoryID,
                    null).get(KeywordCategoryModel.entityName);

        } catch (Exception e) {

            Log.i("", " Exception  getKeywordCategoryWithID");

            e.printStackTrace();
            dataArr = null;
        }

        return dataArr;
    }


    public static JSONArray getAllKeywordCategory() {
        JSONArray dataArr = null;

        try {

            // Only rows of type 2 are returned, because the clause reads type=2, so inactive rows
            // are left out. A null array makes the log line throw, and the catch turns that into a
            // null return.
            dataArr = (JSONArray) DatabasePersistentData.loadData(
                    AppDelegate.getContext(),
                    DatabasePersistentData.PersistentTable.keyword_categories,
                    kFiledNameCategoryType + "=" + kNewsCategoryTypeUserSelection,
                    null).get(KeywordCategoryModel.entityName);

            Log.i("","keyword_category dataArr :"+dataArr.toString());

        } catch (Exception e) {

            Log.i("", " Exception  getNewsCategoryWithType");

            e.printStackTrace();
            dataArr = null;
        }

        return dataArr;
    }

    public static void deleteAllKeywordCategories() {
        try {
            // No where clause is passed, so the delete is not narrowed to any type or ID.
            DatabasePersistentData.deleteData(
                    AppDelegate.getContext(),
                    DatabasePersistentData.PersistentTable.keyword_categories,
                    null
            );

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    public static void deleteInactiveKeywordCategories() {
        try {
            // Removes only inactive rows (type=3). User-selected rows stay.
            DatabasePersistentData.deleteData(
                    AppDelegate.getContext(),
                    DatabasePersistentData.PersistentTable.keyword_categories,
                    kFiledNameCategoryType + "=" + kNewsCategoryTypeInactive
            );

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    public static void deleteKeywordCategoriesByID(int keywordCategoryID){
        // Called only for the log line inside getAllKeywordCategory, once before the delete and
        // once after it. Both returned arrays are dropped.
        getAllKeywordCategory();
        try {
        // deletedRows is the row count deleteData returns, and it is only logged. Failures are logged and
        // not rethrown.
        int deletedRows = DatabasePersistentData.deleteData(
                AppDelegate.getContext(),
                DatabasePersistentData.PersistentTable.keyword_categories,
                kFiledNameCategoryCategoryID + "=" + keywordCategoryID
        );
            Log.i ("","delete keyword "+deletedRows+" rows");
        }catch (Exception e) {
            Log.i ("","error deleteKeywordCategoriesByID :"+e.getMessage());

        }
        getAllKeywordCategory();
    }

    public static boolean insertKeywordCategory(String keywordCategory,int keywordCategoryID,boolean isRss) {
        boolean isSuccess = false;
        // A null or empty name, or an ID below 1, skips all work and returns false.
        if (keywordCategory != null && !keywordCategory.isEmpty() && keywordCategoryID >= 1 ) {
            KeywordCategoryModel modelKeyword = new KeywordCategoryModel();

            // Order is the higher of this table's and NewsCategoryModel's maximum order, plus one
            // when that maximum is above 0. For example, maxima 4 and 7 give order 8, while both
            // at 0 give 0.
            int maxOrder = KeywordCategoryModel.maxNewsCategoryOrder();

            if (maxOrder > 0) {
                maxOrder = maxOrder + 1;
            }
            modelKeyword.setCategoryName(keywordCategory);
            modelKeyword.setRSS(isRss);
            modelKeyword.setCategoryID(keywordCategoryID);
            modelKeyword.setOrder(maxOrder);
            modelKeyword.setType(KeywordCategoryModel.kNewsCategoryTypeInactive);

            // psh to array keyword

            ArrayList<KeywordCategoryModel> newscatArr =new ArrayList<>();

            // insert into DB
            if (isNewsCategoryExists(modelKeyword.getCategoryName())) {
                // exist / true = exist/true
                // not exist / false

                Log.i("isNewsCategoryExists","KEYWORD isNewsCategoryExists "+modelKeyword.categoryName+" <- sudah ada");

            } else {
                Log.i("isNewsCategoryExists","KEYWORD isNewsCategoryExists "+modelKeyword.categoryName+" <- belum ada");

                modelKeyword.setOrder(maxOrder);
                modelKeyword.setType(KeywordCategoryModel.kNewsCategoryTypeInactive);
                newscatArr.add(modelKeyword);

                // The single model becomes a one-element JSON array, and that array is what
                // insertData receives.
                JSONArray listCategory = parseListCategoryHolderToJSONArray(newscatArr);

                // insert into DB
                try {
                    DatabasePersistentData.insertData(AppDelegate.getContext(),
                            DatabasePersistentData.PersistentTable.keyword_categories,
                            listCategory,
                            null
                    );

                    isSuccess = true;

                } catch (Exception e) {
                    // log exception
                    e.printStackTrace();

                }
            }

        }
        // isSuccess becomes true only after insertData returns without throwing. A name already in
        // the table, a failed insert or a rejected argument all return false.
        return isSuccess;
    }


    /**
     * Adds a category by name alone, with a generated ID. Unlike insertKeywordCategory, isRSS
     * stays false, and a name already present goes to the update path instead of being skipped.
     */
    public static boolean insertNewsCategory(String keywordCategory) {
        boolean isSuccess = false;
        if (keywordCategory != null && !keywordCategory.isEmpty() ) {
            KeywordCategoryModel modelKeyword = new KeywordCategoryModel();

            ArrayList<KeywordCategoryModel> newscatArr =new ArrayList<>();

            int maxCategoryID = KeywordCategoryModel.maxNewsCategoryID();

            // maxNewsCategoryID never returns below 3000, so this branch always runs. A table
            // whose highest ID is at most 3000 yields 3000 + 1 = 3001, and a highest ID of 3005
            // yields 3006.
            if ( maxCategoryID >= kNewsKeywordCategoryID){
               maxCategoryID = maxCategoryID + 1;
            }

            // Order follows the same rule as in insertKeywordCategory.
            int maxOrder = KeywordCategoryModel.maxNewsCategoryOrder();

            if (maxOrder > 0) {
                maxOrder = maxOrder + 1;
            }
            modelKeyword.setCategoryName(keywordCategory);
            modelKeyword.setCategoryID(maxCategoryID);
            modelKeyword.setOrder(maxOrder);
            modelKeyword.setType(KeywordCategoryModel.kNewsCategoryTypeInactive);

            // insert into DB
            if (isNewsCategoryExists(modelKeyword.getCategoryName())) {
                KeywordCategoryModel.updateNewsCategoryWithModel(modelKeyword,modelKeyword.getCategoryID());
                isSuccess = true;
                Log.i("isNewsCategoryExists","KEYWORD isNewsCategoryExists "+modelKeyword.categoryName+" <- sudah ada");
            } else {
                Log.i("isNewsCategoryExists","KEYWORD isNewsCategoryExists "+modelKeyword.categoryName+" <- belum ada");
                modelKeyword.setOrder(maxOrder);
                modelKeyword.setType(KeywordCategoryModel.kNewsCategoryTypeInactive);
                newscatArr.add(modelKeyword);
                JSONArray listCategory = parseListCategoryHolderToJSONArray(newscatArr);

                // insert into DB
                try {
                    DatabasePersistentData.insertData(AppDelegate.getContext(),
                            DatabasePersistentData.PersistentTable.keyword_categories,
                            listCategory,
                            null
                    );

                    isSuccess = true;

                } catch (Exception e) {
                    // log exception
                    e.printStackTrace();

                }
            }

        }
        // False only when the name is null or empty, or when the insert throws. The existing-name
        // path always reports true.
        return isSuccess;
    }

    /**
     * Returns the larger of the highest c_order in keyword_categories and
     * NewsCategoryModel.maxNewsCategoryOrder(), so keyword and news categories draw their order
     * from one sequence. On a tie, the news value is taken, which is the same number.
     */
    public static int maxNewsCategoryOrder() {
        int maxOrderKeyword =  DatabasePersistentData.getMax(AppDelegate.getContext(),DatabasePersistentData.PersistentTable.keyword_categories,kFiledNameCategoryOrder);
        int maxOrderNewsCategory = NewsCategoryModel.maxNewsCategoryOrder();

        int paramMax = 0;
        if (maxOrderKeyword > maxOrderNewsCategory){
            paramMax = maxOrderKeyword;
        }else {
            paramMax = maxOrderNewsCategory;
        }
        return paramMax;
    }

    /**
     * Highest categoryID in the table, raised to 3000 when it is 3000 or less, so callers never
     * get a value below kNewsKeywordCategoryID. For example, a highest ID of 12 yields 3000.
     */
    public static int maxNewsCategoryID() {
        int max =  DatabasePersistentData.getMax(AppDelegate.getContext(),DatabasePersistentData.PersistentTable.keyword_categories,kFiledNameCategoryCategoryID);
        if (max <= KeywordCategoryModel.kNewsKeywordCategoryID) {
            max = KeywordCategoryModel.kNewsKeywordCategoryID;
        }
        return max;
    }


    /**
     * Matches on the exact categoryName. String.valueOf turns a null name into the text null, so a
     * null argument matches only a row literally named that.
     */
    public static boolean isNewsCategoryExists (String keywordCategory) {
        // escape single quotes so the name stays a string literal in the where clause
        return DatabasePersistentData.isRowExist(AppDelegate.getContext(),DatabasePersistentData.PersistentTable.keyword_categories,
                kFiledNameCategoryCategoryName + " = '" + String.valueOf(keywordCategory).replace("'", "''") +"'");
    }

    public boolean isRSS() {
        return isRSS;
    }

    public void setRSS(boolean RSS) {
        isRSS = RSS;
    }

    public void getKewwordByID() {

    }

    /**
     * The same existence test, keyed by the numeric ID instead of the name.
     */
    public static boolean isNewsCategoryExistsByID(int categoryID) {
        return DatabasePersistentData.isRowExist(AppDelegate.getContext(),DatabasePersistentData.PersistentTable.keyword_categories,
                kFiledNameCategoryCategoryID + " = " + categoryID);
    }



    /**
     * isSelection true sets type 2 and false sets type 3 on the row with this categoryID. Failures
     * are printed, and the caller gets no result.
     */
    public static void updateTypeSelection(boolean isSelection, int categoryID) {

        String categoryWhere = kFiledNameCategoryCategoryID + " = " + categoryID;
        JSONObject updateDataSelection = new JSONObject();
             int statusSelection= 0;
        if (isSelection) {
            statusSelection = KeywordCategoryModel.kNewsCategoryTypeUserSelection;
        }else {
            statusSelection = KeywordCategoryModel.kNewsCategoryTypeInactive;
        }
        try {
            updateDataSelection.put(KeywordCategoryModel.kFiledNameCategoryType,statusSelection);

         DatabasePersistentData.updateData(
                    AppDelegate.getContext(),
                    DatabasePersistentData.PersistentTable.keyword_categories,
                    updateDataSelection,
                    categoryWhere
            );

        } catch (Exception e) {
            e.printStackTrace();

        }
    }



    /**
     * Writes type, order, name and isRSS from the model onto the row with the given ID; the
     * model's own categoryID is not used. Returns true whenever updateData does not throw.
     */
    public static boolean updateNewsCategoryWithModel (KeywordCategoryModel newsCategoryModel, int categoryID) {
        boolean isSuccess = false;
        String categoryWhere = kFiledNameCategoryCategoryID + " = " + categoryID;

        try {
            DatabasePersistentData.updateData(AppDelegate.getContext(),
                    DatabasePersistentData.PersistentTable.keyword_categories,
                    newsCategoryModel.getJSONObjectForUpdate(),
                    categoryWhere
            );

            isSuccess = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSuccess;
    }



    /**
     * Writes only the c_order column of the row with this ID. If the put fails, the update is
     * still sent, with an empty object.
     */
    public static void updateKeywrdNewsCategoryOrder (KeywordCategoryModel newsCategoryModel, int categoryID) {
        String categoryWhere = kFiledNameCategoryCategoryID + " = " + categoryID;

        JSONObject paramOrder = new JSONObject();
        try {
            paramOrder.put(kFiledNameCategoryOrder,newsCategoryModel.getOrder());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            DatabasePersistentData.updateData(AppDelegate.getContext(),
                    DatabasePersistentData.PersistentTable.keyword_categories,
                    paramOrder,
                    categoryWhere
            );

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Performs the same update as the static updateTypeSelection, and reads no field of this
     * instance.
     */
    public void updateNewsCategoryTypeSelection (boolean isSelection, int categoryID) {

        String categoryWhere = kFiledNameCategoryCategoryID + " = " + categoryID;
        JSONObject updateDataSelection = new JSONObject();
        int statusSelection= 0;
        if (isSelection) {
            statusSelection = KeywordCategoryModel.kNewsCategoryTypeUserSelection;
        }else {
            statusSelection = KeywordCategoryModel.kNewsCategoryTypeInactive;
        }
        try {
            updateDataSelection.put(KeywordCategoryModel.kFiledNameCategoryType,statusSelection);

            DatabasePersistentData.updateData(
                    AppDelegate.getContext(),
                    DatabasePersistentData.PersistentTable.keyword_categories,
                    updateDataSelection,
                    categoryWhere
            );

        } catch (Exception e) {
            e.printStackTrace();

        }
    }



    // END - DB Local : News Categories -------------------------------------------------------------


    public static JSONArray parseListCategoryHolderToJSONArray(ArrayList<KeywordCategoryModel> listCategoryHolder) {

        JSONArray categoryHolderAsJSON = new JSONArray();

        // Each model becomes its getJSONObject form, in list order. An empty list gives an empty
        // array, and a null list throws NullPointerException.
        for (int i = 0; i < listCategoryHolder.size(); i++){

            KeywordCategoryModel holder = listCategoryHolder.get(i);
            JSONObject holderAsJSON = holder.getJSONObject();
            categoryHolderAsJSON.put(holderAsJSON);

        }

        return categoryHolderAsJSON;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
