/*
 * Parses a category-service response into NewsCategoryModel objects. parsedArrayFromArray builds a
 * JSONObject from the response text and takes the array under the "categories" key. It passes each
 * element to parsedJsonObjectCategory and keeps only non-null results. The instance fields hold
 * the JSON key names both methods read, and they are not static, so a parser instance is needed.
 */
package com.torberio.scoopnews.parser;

import com.torberio.scoopnews.model.NewsCategoryModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsCategoryParser {
	String kSNCategoriesCategories = "categories";//field category
	String kSNServiceFieldNamefeatured = "featured";//field featured
	String kSNServiceFieldNamefeaturedTag = "featured_tag";//field tag
	String kSNServiceFieldNamefeaturedimageUrl = "image_url";//field image Url
	String kSNServiceFieldNamefeaturedimageLargeUrl = "image_large_url";//field image large url
	String kSNServiceFieldNamefeaturedimageColorUrl = "image_color_url";//field image color url
	String kSNServiceFieldNamefeaturedimageWhiteUrl = "image_white_url";//field image white url
	String kSNServiceFieldNamefeaturedimageGrayUrl = "image_gray_url";//field image gray url
	
	/**
	 * Values are taken with direct casts, so each key must exist and carry the exact type. An id
	 * or featured that is JSON null, a string, or a number too large for Integer fails the cast.
	 * Any exception drops the whole category by returning null, whereas the DB parsers keep a
	 * partial model.
	 */
	public NewsCategoryModel parsedJsonObjectCategory(JSONObject data){
		NewsCategoryModel newsCategories = new NewsCategoryModel();
	  	try
	  	{
	  	    int categoryID = (Integer) data.get("id");
			if(categoryID==0){
				categoryID =0;
			}
			newsCategories.setCategoryID(categoryID);		  
        
	  	    // JSONObject.get throws for a missing key rather than returning null, and
	  	    // JSONObject.NULL fails the String cast, so a category without a usable name is
	  	    // dropped by the catch below.
	  	    String categoryName = (String) data.get("name");
	  	    if(categoryName==null){
	  	    	categoryName ="";
	  	    }
	  	    newsCategories.setCategoryName(categoryName);
		  
	  	    int featured = (Integer) data.get(kSNServiceFieldNamefeatured);
			if(featured==0){
				featured =0;
			}
			newsCategories.setFeatured(featured);
			
	  	    String featured_tag = (String) data.get(kSNServiceFieldNamefeaturedTag);
	  	    if(featured_tag==null){
	  	    	featured_tag ="";
	  	    }
	  	    newsCategories.setFeatured_tag(featured_tag);
	  		
  
  	        //parsed image urls
	  	    String image_large_url = (String) data.get(kSNServiceFieldNamefeaturedimageLargeUrl);
	  	    if(image_large_url==null){
	  	    	image_large_url ="";
	  	    }
	  	    newsCategories.setImageLargeUrl(image_large_url);
	  	   
	  	    String image_color_url = (String) data.get(kSNServiceFieldNamefeaturedimageColorUrl);
	  	    if(image_color_url==null){
	  	    	image_color_url ="";
	  	    }
	  	    newsCategories.setImageColorUrl(image_color_url);
	  	   
	  	    String image_white_url = (String) data.get(kSNServiceFieldNamefeaturedimageWhiteUrl);
	  	    if(image_white_url==null){
	  	    	image_white_url ="";
	  	    }
	  	    newsCategories.setImageWhiteUrl(image_white_url);
	  	   
	  	    String image_gray_url = (String) data.get(kSNServiceFieldNamefeaturedimageGrayUrl);
	  	    
	  	}catch(Exception e){
	  		newsCategories = null;
	  	}
	  	return newsCategories;
	}

	/**
	 * Returns null if the text is not valid JSON, has no "categories" key, or an element read
	 * fails; an empty array gives an empty list. A "categories" value that is not an array, or an
	 * element that is not an object, throws ClassCastException, which escapes this method.
	 */
	public ArrayList<NewsCategoryModel> parsedArrayFromArray(String responeString){
		ArrayList<NewsCategoryModel> resultParser = new ArrayList<NewsCategoryModel>();
		try{
			JSONObject jsonObject = new JSONObject(responeString);
			JSONArray array;
			array = (JSONArray) jsonObject.get(kSNCategoriesCategories);

			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObjectCategory = (JSONObject) array.get(i);
				NewsCategoryModel resultData = parsedJsonObjectCategory(jsonObjectCategory);
				if(resultData!=null){
					resultParser.add(resultData);
				}
			}
			return resultParser;
		}	catch (JSONException e) {

			e.printStackTrace();
			return null;
		}
	}
	
}
