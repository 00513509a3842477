/*
 * Turns stored category JSON records back into NewsCategoryModel objects, in the same shape as the
 * keyword variant but with featured, featured_tag and three image URLs added. parsedArrayFromArray
 * filters out JSON null slots and delegates each object to parsedJsonObjectCategory. Both methods
 * are static and stateless.
 */
package com.torberio.scoopnews.parser;

import com.torberio.scoopnews.model.NewsCategoryModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsCategoryParserDB {
	/**
	 * Keys use the stored camelCase names (imageColorUrl, imageLargeUrl, imageWhiteUrl), not the
	 * service's image_* names. A JSON null becomes 0 or "", so {"featured":null} sets featured to
	 * 0. A missing key stops parsing at that point and returns the model with the earlier fields
	 * filled, so the method never returns null. Non-numeric ids throw NumberFormatException, which
	 * is not caught.
	 */
	public static NewsCategoryModel parsedJsonObjectCategory(JSONObject data){
		NewsCategoryModel newsCategoryModel = new NewsCategoryModel();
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
			
	  		String featured= data.get("featured").toString();
			if(featured==null || featured.equals("null")){
				featured ="0";
			}
			newsCategoryModel.setFeatured(Integer.parseInt(featured));

			String featured_tag= data.get("featured_tag").toString();
			if(featured_tag==null || featured_tag.equals("null")){
				featured_tag ="";
			}
			newsCategoryModel.setFeatured_tag(featured_tag);

	  		String imageColorUrl= data.get("imageColorUrl").toString();
			if(imageColorUrl==null || imageColorUrl.equals("null")){
				imageColorUrl ="";
			}
			newsCategoryModel.setImageColorUrl(imageColorUrl);
	  		
	  		String imageLargeUrl= data.get("imageLargeUrl").toString();
			if(imageLargeUrl==null || imageLargeUrl.equals("null")){
				imageLargeUrl ="";
			}
			newsCategoryModel.setImageLargeUrl(imageLargeUrl);

	  		String imageWhiteUrl= data.get("imageWhiteUrl").toString();
			if(imageWhiteUrl==null || imageWhiteUrl.equals("null")){
				imageWhiteUrl ="";
			}
			newsCategoryModel.setImageWhiteUrl(imageWhiteUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newsCategoryModel;
	}
	
	/**
	 * newsArray must not be null, since length() is called on it directly. JSON null elements are
	 * skipped. A JSONException while reading elements makes the whole result null instead of a
	 * partial list.
	 */
	public static ArrayList<NewsCategoryModel> parsedArrayFromArray(JSONArray newsArray){
		ArrayList<NewsCategoryModel> resultParser = new ArrayList<NewsCategoryModel>();
		try{
			for (int i = 0; i < newsArray.length(); i++) {
	  			if(newsArray.get(i).toString()!=null && !newsArray.get(i).toString().equals(null) && !newsArray.get(i).toString().equals("null")){
	  				JSONObject jsonObjectCategory = (JSONObject) newsArray.get(i);
	  				NewsCategoryModel resultData = parsedJsonObjectCategory(jsonObjectCategory);
		  			if(resultData!=null){
		  				resultParser.add(resultData);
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
