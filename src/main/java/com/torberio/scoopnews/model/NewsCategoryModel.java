/*
 * Keeps one news category's stored fields (ID, name, type, order, featured flags, image URLs) next
 * to screen-only fields, and reads and writes the categories table through DatabasePersistentData.
 * getJSONObject turns a model into a row keyed by the kFiledName constants, and the same constants
 * build the WHERE strings of every query and update. The type column splits rows into the fixed
 * menu (main and home) and the selectable ones (user selection and inactive).
 * setupDefaultNewsCategory empties the table and seeds the four fixed categories;
 * insertNewsCategory then adds new categories after the highest order and updates the ones already
 * present.
 */
package com.torberio.scoopnews.model;

import android.view.View;

import com.torberio.scoopnews.appllication.AppDelegate;
import com.torberio.scoopnews.configs.Util;
import com.torberio.scoopnews.database.DatabasePersistentData;
import com.torberio.scoopnews.parser.NewsCategoryParserDB;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class này chứa các thông tin của category.
 * Mỗi category được phân chia theo một số loại hoặc định dạng tương ứng trong field type.
 * 
 */
public class NewsCategoryModel {

	/**
	 * Key under which the result of DatabasePersistentData.loadData holds the array of rows; every
	 * loader below casts that entry to a JSONArray.
	 */
	public static final String entityName = "categories";
	
	//** special newsCategory IDs
	public static final int kNewsCategoryHomeID 			= 1000;
	/**
	 * IDs 1000 to 1004 are written as categoryID by setupDefaultNewsCategory, so categories added
	 * later share one ID space with them in the table.
	 */
	public static final int kNewsCategoryPopularID 			= 1001;
	public static final int kNewsCategoryRecommendationID 	= 1002;
	public static final int kNewsCategoryNewsFeedID 		= 1003;
	public static final int kNewsCategoryLatestNewsID		= 1004;
	
	//** 	names of the special categories
	public static final String kLocalizedStringHome 			= "Home";
	public static final String kLocalizedStringPopular 			= "Popular";
	public static final String kLocalizedStringRecommendation 	= "Recommendation";
	public static final String kLocalizedStringNewsFeed 		= "News Feed";
	public static final String kLocalizedStringLatestNews 		= "Latest News";
	
	
	//** 	 positions (order) of the default categories
	public static final int POSITION_ITEM_HOME				= 0;
	/**
	 * Written to c_order for the seeded rows, giving the order Home 0, Latest News 1, Popular 2,
	 * Recommendation 3.
	 */
	public static final int POSITION_ITEM_LATES_NEWS		= 1;
	public static final int POSITION_ITEM_POPULAR			= 2;
	public static final int POSITION_ITEM_RECOMMENDATION	= 3;
	
	
	/** 
	 * ** 	 Types of news category **
	*/
	public static final int kNewsCategoryTypeMain 			= 1;
	/**
	 * Stored in the type column; updateNewsCategoryTypeSelection moves a row between 2 and 3,
	 * while 1 and 4 mark the fixed menu rows.
	 */
	public static final int kNewsCategoryTypeUserSelection 	= 2;
	public static final int kNewsCategoryTypeInactive 		= 3;
	public static final int kNewsCategoryTypeHome 			= 4;
	
	
	//** Filed name */
		public static final String kFiledNameCategoryCategoryID 				= "categoryID";
		public static final String kFiledNameCategoryType 					= "type";
		public static final String kFiledNameCategoryCategoryName 			= "categoryName";
		public static final String kFiledNameCategoryOrder 					= "c_order";
		public static final String kFiledNameCategoryCategoryFeatured 		= "featured";
		public static final String kFiledNameCategoryCategoryImageColorUrl 	= "imageColorUrl";
		public static final String kFiledNameCategoryCategoryImageLargeUrl 	= "imageLargeUrl";
		public static final String kFiledNameCategoryCategoryImageWhiteUrl 	= "imageWhiteUrl";
		public static final String kFiledNameCategoryCategoryFeatured_tag 	= "featured_tag";
		
	/* Other filed */
	private int listType;
	private int iconLeftId;
	private int imgBtnRightId;
	private int categoryID;
	private String categoryName;
	private int type;
	private int c_order;
	
	/**
	 * Only the String featured_tag is serialized; this int featuredTag stays in memory.
	 */
	private int featuredTag;
	private String featured_tag;
	private String imageColorUrl;
	private String imageWhiteUrl;
	private String imageLargeUrl;
	private int featured;
	
	private boolean isOppened;
	private View.OnClickListener imgBtnRightListener;
	
	
	public int getListType() {
		return listType;
	}
		
	public void setListType(int listType) {
		this.listType = listType;
	}

	public int getIconLeftId() {
		return iconLeftId;
	}

	public void setIconLeftId(int iconLeftId) {
		this.iconLeftId = iconLeftId;
	}
		
	public int getImgBtnRightId() {
		return imgBtnRightId;
	}

	public void setImgBtnRightId(int imgBtnRightId) {
		this.imgBtnRightId = imgBtnRightId;
	}
	
	public View.OnClickListener getImgBtnRightListener() {
		return imgBtnRightListener;
	}

	public void setImgBtnRightListener(View.OnClickListener imgBtnRightListener) {
		this.imgBtnRightListener = imgBtnRightListener;
	}
	
	
	public int getFeaturedTag() {
		return featuredTag;
	}

	public void setFeaturedTag(int featuredTag) {
		this.featuredTag = featuredTag;
	}
	
	public int getFeatured() {
		return featured;
	}
	

	public void setFeatured(int featured) {
		this.featured = featured;
	}
	
	public String getImageWhiteUrl() {
		return imageWhiteUrl;
	}

	public void setImageWhiteUrl(String imageWhiteUrl) {
		this.imageWhiteUrl = imageWhiteUrl;
	}
		
	public String getImageLargeUrl() {
		return imageLargeUrl;
	}

	public void setImageLargeUrl(String imageLargeUrl) {
		this.imageLargeUrl = imageLargeUrl;
	}
	
	public String getImageColorUrl() {
		return imageColorUrl;
	}

	public void setImageColorUrl(String imageColorUrl) {
		this.imageColorUrl = imageColorUrl;
	}

	public String getFeatured_tag() {
		return featured_tag;
	}

	public void setFeatured_tag(String featured_tag) {
		this.featured_tag = featured_tag;
	}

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
	
	/**
	 * Any JSONException from put is printed and the object built so far is returned. Null strings
	 * such as unset image URLs are handled by org.json put, which drops that key.
	 */
	public JSONObject getJSONObject() {
		
		JSONObject obj = new JSONObject();
		
		try {
			 
			obj.put(kFiledNameCategoryCategoryID, getCategoryID());
			obj.put(kFiledNameCategoryType, getType());
			obj.put(kFiledNameCategoryOrder, getOrder());
			obj.put(kFiledNameCategoryCategoryName, getCategoryName());
			
			obj.put(kFiledNameCategoryCategoryFeatured, getFeatured());
			obj.put(kFiledNameCategoryCategoryImageColorUrl, getImageColorUrl());
			obj.put(kFiledNameCategoryCategoryImageLargeUrl, getImageLargeUrl());
			obj.put(kFiledNameCategoryCategoryImageWhiteUrl, getImageWhiteUrl());
			obj.put(kFiledNameCategoryCategoryFeatured_tag, getFeatured_tag());
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return obj;
	}
	
	/** Same as getJSONObject but without type and order, so an update keeps them. */
	public JSONObject getJSONObjectForUpdate() {
		
		JSONObject obj = new JSONObject();
		
		try {
			 
			obj.put(kFiledNameCategoryCategoryID, getCategoryID());
			obj.put(kFiledNameCategoryCategoryName, getCategoryName());
			
			obj.put(kFiledNameCategoryCategoryFeatured, getFeatured());
			obj.put(kFiledNameCategoryCategoryImageColorUrl, getImageColorUrl());
			obj.put(kFiledNameCategoryCategoryImageLargeUrl, getImageLargeUrl());
			obj.put(kFiledNameCategoryCategoryImageWhiteUrl, getImageWhiteUrl());
			obj.put(kFiledNameCategoryCategoryFeatured_tag, getFeatured_tag());
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return obj;
	}
		
	/**
	 * Uses no fields of this instance. All rows are deleted before inserting, so running it again
	 * does not duplicate the defaults, but any user-selected or inactive rows are lost.
	 */
	public void setupDefaultNewsCategory(){
		ArrayList<NewsCategoryModel> defaultCategories = new ArrayList<>();
		
		//** Delete all Category **/
		deleteAllCategories();

		
		try {
			//** Home Dict **/
			NewsCategoryModel homeDictCategory = new NewsCategoryModel();
			homeDictCategory.setCategoryID(kNewsCategoryHomeID);
			homeDictCategory.setCategoryName(kLocalizedStringHome);
			homeDictCategory.setOrder(POSITION_ITEM_HOME);
			// Home is the only seeded row with type 4; the other three get type 1, which is what
			// getStaticNewsCategory selects.
			homeDictCategory.setType(kNewsCategoryTypeHome);
			defaultCategories.add(homeDictCategory);
			
			//** LatesNews Dict ***/
			NewsCategoryModel latesNewsCategory = new NewsCategoryModel();
			latesNewsCategory.setCategoryID(kNewsCategoryLatestNewsID);
			latesNewsCategory.setCategoryName(kLocalizedStringLatestNews);
			latesNewsCategory.setOrder(POSITION_ITEM_LATES_NEWS);
			latesNewsCategory.setType(kNewsCategoryTypeMain);
			defaultCategories.add(latesNewsCategory);
		
			//** Popular Dict **/
			NewsCategoryModel popularDictCategory = new NewsCategoryModel();
			popularDictCategory.setCategoryID(kNewsCategoryPopularID);
			popularDictCategory.setCategoryName(kLocalizedStringPopular);
			popularDictCategory.setOrder(POSITION_ITEM_POPULAR);
			popularDictCategory.setType(kNewsCategoryTypeMain);
			defaultCategories.add(popularDictCategory);
			
			//** Recommendation_Dict **/
			NewsCategoryModel recommendationDictCategory = new NewsCategoryModel();
			recommendationDictCategory.setCategoryID(kNewsCategoryRecommendationID);
			recommendationDictCategory.setCategoryName(kLocalizedStringRecommendation);
			recommendationDictCategory.setOrder(POSITION_ITEM_RECOMMENDATION);
			recommendationDictCategory.setType(kNewsCategoryTypeMain);
			defaultCategories.add(recommendationDictCategory);
			
			
			// *** Save category array to DB **//
			DatabasePersistentData.insertData(AppDelegate.getContext(), DatabasePersistentData.PersistentTable.categories, 
					Util.parseListCategoryHolderToJSONArray(defaultCategories), null);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Method get list NewsCategory With Type save on DB
	 * 
	 * @param categoryType
	 * @return JSONArray, or null on error
	 */
	public static JSONArray getNewsCategoryWithType(int categoryType){
		
		JSONArray list = null;
		
		try {
			// Builds a WHERE such as "type = 2". Any exception from the load, the lookup or the
			// cast is printed and null is returned, so callers must handle null.
			list = (JSONArray) DatabasePersistentData.loadData(AppDelegate.getContext(), DatabasePersistentData.PersistentTable.categories, 
					kFiledNameCategoryType +" = "+ categoryType , null).get(entityName);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * Method get the IDs of the user selected categories on DB, separated by commas
	 * 
	 * @return String, or null if there is none
	 */
	public static String getActiveCategoryReturnString() {
		
		String categories = null;
		
		// Only type 2 rows count; inactive rows (type 3) are left out.
		JSONArray listCategory = getNewsCategoryWithType(NewsCategoryModel.kNewsCategoryTypeUserSelection);
		ArrayList<NewsCategoryModel> listCategoryModel = NewsCategoryParserDB.parsedArrayFromArray(listCategory);
		
		for (int i = 0; i < listCategoryModel.size(); i++) {
			
			if(i == 0){
				
				// The first ID starts the string and the rest are appended with commas, e.g. IDs 5
				// and 7 give "5,7"; when there are no rows the loop never runs and null is
				// returned.
				categories = String.valueOf(listCategoryModel.get(i).categoryID);
			}else{
				categories += ","+ listCategoryModel.get(i).categoryID;
			}
		}
		
		return categories;
		
	}

	/**
 * Method get list NewsCategory With CategoryID save on DB
 * 
 * @param newsCategoryID
 * @return JSONArray, or null on error
 */
	public static JSONArray getNewsCategoryWithID(int newsCategoryID) {
	
		JSONArray list = null;
		
		try {
			list = (JSONArray) DatabasePersistentData.loadData(AppDelegate.getContext(), DatabasePersistentData.PersistentTable.categories, 
				kFiledNameCategoryCategoryID +" = "+ newsCategoryID , null).get(entityName);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Selects rows whose type is neither 1 nor 4, which covers user-selected (2) and inactive (3)
	 * categories; returns null on any exception.
	 */
	public static JSONArray getAllDefaultNewsCategory(){
	
	JSONArray list = null;
	
	try {
		list = (JSONArray) DatabasePersistentData.loadData(AppDelegate.getContext(), DatabasePersistentData.PersistentTable.categories, 
				"("+NewsCategoryModel.kFiledNameCategoryType+" != "+NewsCategoryModel.kNewsCategoryTypeMain +") " +
				"AND("+NewsCategoryModel.kFiledNameCategoryType+" !="+NewsCategoryModel.kNewsCategoryTypeHome+")", null).get(NewsCategoryModel.entityName);
			
	} catch (Exception e) {
		e.printStackTrace();
	}
		
	return list;
	}
 
	
/**
 * Get all static Menu  News Category save on DB
 * 
 * @return JSONArray, or null on error
 */
public static JSONArray getStaticNewsCategory(){
	
	JSONArray list = null;
	
	try {
		// Matches type 1 or 4, the rows that setupDefaultNewsCategory seeds, e.g. Home plus the
		// three main categories.
		list = (JSONArray) DatabasePersistentData.loadData(AppDelegate.getContext(), DatabasePersistentData.PersistentTable.categories, 
				"("+NewsCategoryModel.kFiledNameCategoryType+" = "+NewsCategoryModel.kNewsCategoryTypeMain +") " +
				"OR("+NewsCategoryModel.kFiledNameCategoryType+" ="+NewsCategoryModel.kNewsCategoryTypeHome+")", null).get(NewsCategoryModel.entityName);
			
	} catch (Exception e) {
		e.printStackTrace();
	}	
	return list;
	}
			
/** 
* Delete All Categories in DB
* 
*/
public void deleteAllCategories(){
		try {
			// A null WHERE is passed, which the call here uses to clear every row of the table.
			DatabasePersistentData.deleteData(AppDelegate.getContext(), DatabasePersistentData.PersistentTable.categories, null);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
}

/**
* Insert new categories in DB; existing ones are updated */
	public boolean insertNewsCategory(ArrayList<NewsCategoryModel> dataCategories){
	
		// An empty list returns false without touching the database.
		if(!dataCategories.isEmpty()){
			
			ArrayList<NewsCategoryModel> copyOfNewsCategoryArray = new ArrayList<NewsCategoryModel>();
			NewsCategoryModel newsCategory;
			// New rows are numbered after the current maximum c_order.
			int order = maxNewsCategoryOrder();
			
			// With a stored maximum of 3, the first new category gets 4 and the next 5; when the
			// maximum is 0 the first new one gets 0.
			if(order > 0 ){order++;}
			
			for (int j = 0; j < dataCategories.size() ; j++) {
				
				 newsCategory = dataCategories.get(j);
				 // Existence is checked by categoryID, so a duplicate ID in the input is updated
				 // rather than inserted again.
				 if( !isNewsCategoryExists(newsCategory)){
					 
					// setOrder and setType change the caller's model objects in place, and each
					// new category is stored as user-selected.
					newsCategory.setOrder(order++);
					newsCategory.setType(NewsCategoryModel.kNewsCategoryTypeUserSelection);
					copyOfNewsCategoryArray.add(newsCategory);
					 
				 }else{
					 // ** update news category
					 updateNewsCategoryWithModel(newsCategory,newsCategory.getCategoryID());
					
				 }
			}
			
			
			// Serialized after the loop so each JSON row carries the order and type just assigned.
			JSONArray listCategory = parseListCategoryHolderToJSONArray(copyOfNewsCategoryArray);
			
			try {
				
				DatabasePersistentData.insertData(AppDelegate.getContext(), DatabasePersistentData.PersistentTable.categories, 
						listCategory, null);
				
				// true means the insert call did not throw, even when every category already
				// existed and the array was empty.
				return true;
			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	
	/** Method Max Order Category */
	public static int maxNewsCategoryOrder() {
		
		// Any value of 0 or below from getMax is returned as 0; a positive maximum is returned
		// unchanged.
		int maxOrder = DatabasePersistentData.getMax(AppDelegate.getContext(), DatabasePersistentData.PersistentTable.categories, 
				NewsCategoryModel.kFiledNameCategoryOrder);
	
		if(maxOrder <= 0 ){
			
			maxOrder =0;
		}else{
			return maxOrder;
		}
		
		return maxOrder;
	}
	
	/**
	 * Method check News Category Exists on DB 
	 */
	
	public boolean isNewsCategoryExists(NewsCategoryModel newsCategoryModel){		
		// Uses the categoryID field directly, e.g. "categoryID = 1003"; other fields of the model
		// are not compared.
		return DatabasePersistentData.isRowExist(AppDelegate.getContext(), DatabasePersistentData.PersistentTable.categories, 
				 kFiledNameCategoryCategoryID +" = "+newsCategoryModel.categoryID);
	}

	public static boolean isNewsCategoryExistsByID(int categoryID){
		return DatabasePersistentData.isRowExist(AppDelegate.getContext(), DatabasePersistentData.PersistentTable.categories, 
				 kFiledNameCategoryCategoryID + " = "+categoryID);
	}
	
			
	/** Method Update Category on DB **/ 
	public static void updateNewsCategoryWithModel(NewsCategoryModel newsCategoryModel, int categoryID) {
			
		// The row is selected by the categoryID argument, not by the model's own ID, so the two
		// may differ.
		String categoryWhere = kFiledNameCategoryCategoryID + " = "+categoryID;
		
		try {
			
			DatabasePersistentData.updateData(AppDelegate.getContext(), DatabasePersistentData.PersistentTable.categories, newsCategoryModel.getJSONObjectForUpdate() ,categoryWhere);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
			
	/** Method update the order of a Category on DB **/
	public static void updateNewsCategoryOrder(NewsCategoryModel newsCategoryModel, int categoryID) {
			
			// Only c_order is written, so name, type and the other columns stay as stored.
			String categoryWhere = NewsCategoryModel.kFiledNameCategoryCategoryID + " = "+categoryID;
			
			JSONObject paramOrder = new JSONObject();
			
			try {
				paramOrder.put(NewsCategoryModel.kFiledNameCategoryOrder, newsCategoryModel.getOrder());
			} catch (JSONException e1) {
				// If the put fails, the empty object is still passed to updateData.
				e1.printStackTrace();
			}
			
			try {
			
				DatabasePersistentData.updateData(AppDelegate.getContext(), DatabasePersistentData.PersistentTable.categories, paramOrder ,categoryWhere);

			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/** Method update the open state (isOpen = 1 or 0) of a Category on DB **/
	public static void updateCategoryIsOppened(boolean isOppened, int categoryID) {
			
			String categoryWhere = NewsCategoryModel.kFiledNameCategoryCategoryID + " = "+categoryID;
			
			int statusOppened = 0;
			
			if(isOppened)
				statusOppened = 1;
			
			JSONObject updateDataSelection = new JSONObject();
			
			try {
				// isOpen has no kFiledName constant and is not written by getJSONObject, so only
				// this method sets it, as 1 for open and 0 for closed.
				updateDataSelection.put("isOpen", statusOppened);
				
				DatabasePersistentData.updateData(AppDelegate.getContext(), DatabasePersistentData.PersistentTable.categories, updateDataSelection ,categoryWhere);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/*** Method update Category Type = 2 if isSelection = true and Type = 3 if isSelection = false */ 
		public static void updateNewsCategoryTypeSelection(boolean isSelection, int categoryID) {
			
			String categoryWhere = NewsCategoryModel.kFiledNameCategoryCategoryID + " = "+categoryID;
			
			int statusSelection = 0;
			
			if(isSelection)
				statusSelection = NewsCategoryModel.kNewsCategoryTypeUserSelection;
			else{
				statusSelection = NewsCategoryModel.kNewsCategoryTypeInactive;
				}
			
			JSONObject updateDataSelection = new JSONObject();
			
			try {
				// Only the type column changes; a row set to 2 is then returned by
				// getActiveCategoryReturnString, and one set to 3 is not.
				updateDataSelection.put(NewsCategoryModel.kFiledNameCategoryType, statusSelection);
				
				DatabasePersistentData.updateData(AppDelegate.getContext(), DatabasePersistentData.PersistentTable.categories, updateDataSelection ,categoryWhere);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
 /**
  * Keeps the list's order and writes every serialized field, including type and c_order, for each
  * model.
  */
 public static JSONArray parseListCategoryHolderToJSONArray(ArrayList<NewsCategoryModel> list){
	 
	 JSONArray jsonArray = new JSONArray();
	 NewsCategoryModel model;
	 for (int i = 0; i < list.size(); i++) {
		
		model = list.get(i);
		
		jsonArray.put(model.getJSONObject());
	}
	 
	 return jsonArray;
 }

/**
 * In-memory open flag; updateCategoryIsOppened writes the stored isOpen column separately, and
 * this value is not set from it here.
 */
public boolean isOppened() {
	return isOppened;
}

public void setOppened(boolean isOppened) {
	this.isOppened = isOppened;
}
 
	
}
