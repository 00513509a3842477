/*
 * Converts stored keyword-category JSON records into KeywordCategoryModel objects.
 * parsedArrayFromArray walks a JSONArray, skips JSON null entries and logs each object. It then
 * hands the object to parsedJsonObjectCategory, which copies categoryID, type, c_order,
 * categoryName and isRSS into a new model. Both methods are static and share no state.
 */
package com.torberio.scoopnews.parser;

import com.torberio.scoopnews.configs.Logging;
import com.torberio.scoopnews.model.KeywordCategoryModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeywordNewsCategoryParserDB {
	/**
	 * Each key must be present. A missing key throws JSONException, which is printed, and the
	 * model comes back with only the fields set before that key, so the result is never null. A
	 * JSON null reads as the text "null" and becomes 0 for numbers or "" for the name. A
	 * non-numeric value makes Integer.parseInt throw NumberFormatException, which is not caught
	 * here.
	 */
	public static KeywordCategoryModel parsedJsonObjectCategory(JSONObject data){
		KeywordCategoryModel newsCategoryModel = new KeywordCategoryModel();
		try{
			String categoryID = data.get("categoryID").toString();
			if(categoryID==null || categoryID.equals("null")){
				categoryID ="0";
			}
			newsCategoryModel.setCategoryID(Integer.parseInt(categoryID));
			String type = data.get("type").toString();
			if(type==null || type.equals("null")){
				type ="0";
			}
			newsCategoryModel.setType(Integer.parseInt(type));
			String c_order = data.get("c_order").toString();
			if(c_order==null || c_order.equals("null")){
				c_order ="0";
			}
			newsCategoryModel.setOrder(Integer.parseInt(c_order));
			
	  		String categoryName= data.get("categoryName").toString();
			if(categoryName==null || categoryName.equals("null")){
				categoryName ="";
			}
			newsCategoryModel.setCategoryName(categoryName);

	  	    // getBoolean accepts true/false or their string forms; anything else throws
	  	    // JSONException and leaves isRSS unset.
	  	    boolean isRSS = data.getBoolean("isRSS");
	  	    newsCategoryModel.setRSS(isRSS);
	  	    
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newsCategoryModel;
	}
	
	public static ArrayList<KeywordCategoryModel> parsedArrayFromArray(JSONArray newsArray){
		ArrayList<KeywordCategoryModel> resultParser = new ArrayList<KeywordCategoryModel>();
		try{
			// A null array yields an empty list; null is returned only when reading an element
			// throws JSONException.
			if(newsArray!=null){
				for (int i = 0; i < newsArray.length(); i++) {
		  			// JSONObject.NULL prints as "null", so null slots are skipped. Any other
		  			// non-object element fails the cast below with ClassCastException, which is
		  			// not caught here.
		  			if(newsArray.get(i).toString()!=null && !newsArray.get(i).toString().equals(null) && !newsArray.get(i).toString().equals("null")){
		  				JSONObject jsonObjectCategory = (JSONObject) newsArray.get(i);
		  	        	Logging.setLog(Logging.LOGTYPE.info, "", "keyword parser jsonObjectCategory:"+jsonObjectCategory,null);
		  				KeywordCategoryModel resultData = parsedJsonObjectCategory(jsonObjectCategory);
			  			if(resultData!=null){
			  				resultParser.add(resultData);
			  			}	
		  			}
				}
			}
		}	catch (JSONException e) {
			e.printStackTrace();
			resultParser = null;
		}
		return resultParser;
	}
}
