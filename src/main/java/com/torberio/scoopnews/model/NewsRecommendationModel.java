/*
 * Holds one recommended news item linked to a news detail through newsID_detail, and stores, reads
 * and deletes such rows in the recommended table through DatabasePersistentData. insertRecommended
 * needs an instance only to call isRecommendedExists and deleteRecommended. It checks through
 * NewsDetailModel.getNewsDetail that the detail has stored rows, stamps every item with the detail
 * ID and clears stored rows. It then converts the list with parseListCategoryHolderToJSONArray,
 * which calls getJSONObjectRecommendation for each item, and inserts it in one call. Key constants
 * name both JSON fields and columns; unlike NewsModel, the date key is publishDate and the
 * category key is categoryID.
 */
package com.torberio.scoopnews.model;

import com.torberio.scoopnews.appllication.AppDelegate;
import com.torberio.scoopnews.database.DatabasePersistentData;
import com.torberio.scoopnews.database.DatabasePersistentData.PersistentTable;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsRecommendationModel {
	/**
	 * Key under which loadData's result holds the row array; only getAllNewsRecommended reads it.
	 */
	public static final String objectName = "recommended";
	
	private int categoryID;
	private String categoryName;
	private Date created;
	private int newsID;
	private int newsID_detail;
	private int newsImageType;
	private String newsLink;
	private String pageLink;
	private String pictureLink;
	private String publishDate;
	private String shortContent;
	private String shortLink;
	private int sourceID;
	private String sourceLink;
	private String sourceName;
	private String title;
	
	/**
	 * Each key is both the JSON name written by getJSONObjectRecommendation and the column named
	 * in predicates; newsID identifies the recommended item, and newsID_detail the news detail the
	 * rows are grouped under.
	 */
	public static final String kFiledNameCategoryID = "categoryID";
	public static final String kFiledNameCategoryName = "categoryName";
	public static final String kFiledNameCreated = "created";
	public static final String kFiledNameNewsID = "newsID";
	public static final String kFiledNameNewsImageType = "newsImageType";
	public static final String kFiledNameNewsLink = "newsLink";
	public static final String kFiledNamePageLink = "pageLink";
	public static final String kFiledNamePictureLink = "pictureLink";
	public static final String kFiledNamePublishDate = "publishDate";
	public static final String kFiledNameShortContent = "shortContent";
	public static final String kFiledNameShortLink = "shortLink";
	public static final String kFiledNameSourceID = "sourceID";
	public static final String kFiledNameSourceLink = "sourceLink";
	public static final String kFiledNameSourceName = "sourceName";
	public static final String kFiledNameTitle = "title";
	public static final String kFiledNameNewsID_detail = "newsID_detail";
	
	public int getCategoryID() {
		return categoryID;
	}
	public void setCategoryID(int categoryID) {
		this.categoryID = categoryID;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public Date getCreated() {
		return created;
	}
	public void setCreated(Date created) {
		this.created = created;
	}
	public int getNewsID() {
		return newsID;
	}
	public void setNewsID(int newsID) {
		this.newsID = newsID;
	}
	public String getNewsLink() {
		return newsLink;
	}
	public void setNewsLink(String newsLink) {
		this.newsLink = newsLink;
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
	
	public String getPublishDate() {
		return publishDate;
	}
	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}
	public String getShortContent() {
		return shortContent;
	}
	public void setShortContent(String shortContent) {
		this.shortContent = shortContent;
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
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getNewsImageType() {
		return newsImageType;
	}
	public void setNewsImageType(int newsImageType) {
		this.newsImageType = newsImageType;
	}
	public int getNewsID_detail() {
		return newsID_detail;
	}
	public void setNewsID_detail(int newsID_detail) {
		this.newsID_detail = newsID_detail;
	}
	/**
	 * Builds one recommended row; created is put as the Date object itself, and the pageLink key
	 * always gets an empty string, whatever the field holds.
	 */
	public JSONObject getJSONObjectRecommendation(){
		JSONObject resultJSON = new JSONObject();
		try {
			resultJSON.put(kFiledNameCategoryID, getCategoryID());
			resultJSON.put(kFiledNameCategoryName, getCategoryName());
			resultJSON.put(kFiledNameCreated, getCreated());
			resultJSON.put(kFiledNameNewsID, getNewsID());
			resultJSON.put(kFiledNameNewsImageType, getNewsImageType());
			resultJSON.put(kFiledNameNewsLink, getNewsLink());
			
			resultJSON.put(kFiledNamePageLink, "");
			resultJSON.put(kFiledNamePictureLink, getPictureLink());
			resultJSON.put(kFiledNamePublishDate, getPublishDate());
			resultJSON.put(kFiledNameShortContent, getShortContent());
			resultJSON.put(kFiledNameShortLink, getShortLink());
			resultJSON.put(kFiledNameSourceID, getSourceID());
			resultJSON.put(kFiledNameSourceLink, getSourceLink());
			resultJSON.put(kFiledNameSourceName, getSourceName());
			resultJSON.put(kFiledNameTitle, getTitle());
			
			resultJSON.put(kFiledNameNewsID_detail, getNewsID_detail());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return resultJSON;
	}
	
	
	
	/**
	 * <p>
	 * insertRecommended
	 * </p>
	 * <p>
	 * Stores the recommendations for the given news detail, replacing stored ones.
	 * Nothing is stored when the news detail has no rows; a JSON error counts as success.
	 * </p>
	 * @return true || false
	 */
	public boolean insertRecommended(ArrayList<NewsRecommendationModel> recommendations, int newsID_detail){
		boolean isSucessfull = false;

		// The detail is looked up first so that recommendations are stored only for a news detail
		// that has rows; a total_rows of 0 skips the loop and returns false.
		JSONObject resultJSON = NewsDetailModel.getNewsDetail(newsID_detail);
		try {
			if(Integer.parseInt(resultJSON.get("total_rows").toString()) != 0)
			{
				ArrayList<NewsRecommendationModel> newsRecommendationInThisArray = new ArrayList<NewsRecommendationModel>();
				for(NewsRecommendationModel newsRecommendationModel : recommendations){
					
					// Must be set before isRecommendedExists, whose predicate uses it; this
					// changes the caller's objects and overrides any detail ID they held.
					newsRecommendationModel.setNewsID_detail(newsID_detail);
				
					// deleteRecommended matches on newsID_detail alone, so one stored match clears
					// every recommendation for this detail, and later checks in the loop find
					// nothing. Example: detail 12 holds items 4 and 5; storing [5, 6] finds 5,
					// deletes 4 and 5, and ends with 5 and 6, while storing [6, 7] finds neither,
					// deletes nothing, and ends with 4, 5, 6 and 7.
					if(isRecommendedExists(newsRecommendationModel)){
						deleteRecommended(newsRecommendationModel);
					}
					
					newsRecommendationInThisArray.add(newsRecommendationModel);
					
				}//end of for
				
				// The insert runs in one call after all deletes; if insertData throws, the deleted
				// rows stay deleted and false is returned.
				JSONArray jsonRecommendationArr = parseListCategoryHolderToJSONArray(newsRecommendationInThisArray);
				
				try {
					DatabasePersistentData.insertData(AppDelegate.getContext(), PersistentTable.recommended, jsonRecommendationArr, null);
					
					isSucessfull = true;
					
				} catch (Exception e) {
					e.printStackTrace();
					isSucessfull = false;
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			isSucessfull = true;
		}
		
		
		return isSucessfull;

	}


	/*
	 * isRecommendedExists
	 */
	public boolean isRecommendedExists(NewsRecommendationModel newsCategoryHolder){
		// True when this detail already has a row for this exact item.
		String predicates = kFiledNameNewsID_detail+" = "+newsCategoryHolder.getNewsID_detail()+" AND "+kFiledNameNewsID+" = "+newsCategoryHolder.getNewsID();
		return DatabasePersistentData.isRowExist(AppDelegate.getContext(), PersistentTable.recommended, predicates);
	}

	/**
	 * Returns the whole loadData object rather than the array under the recommended key, or null
	 * if loading throws.
	 */
	public static JSONObject getRecommendation(NewsRecommendationModel recommendation){
		JSONObject resultJSON = null;
		
		String predicates = kFiledNameNewsID_detail+" = "+recommendation.getNewsID_detail()+" AND "+kFiledNameNewsID+" = "+recommendation.getNewsID();
		try {
			resultJSON = DatabasePersistentData.loadData(AppDelegate.getContext(), PersistentTable.recommended, predicates, null);
		} catch (Exception e) {
			e.printStackTrace();
			return resultJSON;
		}
		
		return resultJSON;
	}

	
	public static JSONObject getRecommendationByNewsID(int newsID){
		JSONObject resultJSON = null;
		
		// The argument is matched against newsID_detail, so this returns the recommendations
		// stored for that news detail, not rows whose newsID equals it.
		String predicates = kFiledNameNewsID_detail+" = "+newsID;
		
		try {
			resultJSON = DatabasePersistentData.loadData(AppDelegate.getContext(), PersistentTable.recommended, predicates, null);
		} catch (Exception e) {
			e.printStackTrace();
			return resultJSON;
		}
		
		return resultJSON;
	}
	
	/*
	 * getAllNewsRecommended
	 */
	public static JSONArray getAllNewsRecommended(){
		JSONArray resultArray = null;
		
		try {
			// No predicate is passed; any failure, such as a null result or a missing recommended
			// key, leaves null as the result.
			JSONObject resultJSON = DatabasePersistentData.loadData(AppDelegate.getContext(), PersistentTable.recommended, null, null);
			
			resultArray = (JSONArray) resultJSON.get(objectName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return resultArray;
	}
	
	/*
	 * deleteAll
	 */
	public static boolean deleteAll(){
		boolean isDeleted = false;
		try {
			// Passes no predicate; returns false only when deleteData throws.
			DatabasePersistentData.deleteData(AppDelegate.getContext(),PersistentTable.recommended, null);
			isDeleted = true;
		} catch (Exception e) {
			e.printStackTrace();
			isDeleted = false;
		}
		return isDeleted;
	}
	
	/*
	 * deleteRecommended
	 */
	public boolean deleteRecommended(NewsRecommendationModel newsRecommendationModel){
		boolean isDeleted = false;

		// Only the detail ID is used, so every recommendation of that detail is removed, not just
		// this item; the instance's own fields are not used.
		String predicates = kFiledNameNewsID_detail+" = "+newsRecommendationModel.getNewsID_detail();
		try {
			DatabasePersistentData.deleteData(AppDelegate.getContext(),PersistentTable.recommended, predicates);
			isDeleted = true;
		} catch (Exception e) {
			e.printStackTrace();
			isDeleted = false;
		}
		return isDeleted;
	}
	
	/*
	 * deleteRecommendedByIdDetail
	 */
	public static boolean deleteRecommendedByIdDetail(int news_id){
		boolean isDeleted = false;

		// The same delete as deleteRecommended, but static and taking the detail ID directly.
		String predicates = kFiledNameNewsID_detail+" = "+news_id;
		try {
			DatabasePersistentData.deleteData(AppDelegate.getContext(),PersistentTable.recommended, predicates);
			isDeleted = true;
		} catch (Exception e) {
			e.printStackTrace();
			isDeleted = false;
		}
		return isDeleted;
	}

	/**
	 * Keeps list order; an empty list yields an empty array, which insertRecommended still passes
	 * to insertData.
	 */
	public static JSONArray parseListCategoryHolderToJSONArray(ArrayList<NewsRecommendationModel> recommendations) {
		JSONArray jsonArray = new JSONArray();
		int totalSize = recommendations.size();
		for(int i = 0; i < totalSize; i++){
			NewsRecommendationModel newsRecommendationModel = recommendations.get(i);
			JSONObject jsonObject = newsRecommendationModel.getJSONObjectRecommendation();
			
			jsonArray.put(jsonObject);
		}
		
		return jsonArray;
	}
	
}//end of NewsRecommendationModel
