/*
 * Rebuilds NewsModel objects from JSON whose keys are camelCase property names such as newsID and
 * shortContent, unlike the server keys read by NewsParser. parsedArrayFromArray feeds each entry
 * that is not JSON null to parsedJsonObjectCategory. That method copies every field as it is, with
 * no title cleaning, no date reformatting and no rejection of items. JSON null becomes "0" for
 * numeric fields and a single space for text fields.
 */
package com.torberio.scoopnews.parser;

import android.util.Log;

import com.torberio.scoopnews.model.NewsModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsParserDB {

	/**
	 * Never returns null. A missing key throws JSONException, which is printed, and the model
	 * filled up to that key is returned with later fields unset. Every key is read with get, so
	 * all of them are required. A non-numeric value for any integer field throws
	 * NumberFormatException to the caller.
	 */
	public static NewsModel parsedJsonObjectCategory(JSONObject data){
		
		NewsModel newsModel = new NewsModel();
		
		try {

			String newsID = data.get("newsID").toString();
			if (newsID == null || newsID.equals("null") ) newsID = "0";
			newsModel.setNewsID(Integer.parseInt(newsID));
			
			
			// The liked and read flags are read directly as integers rather than computed from a
			// likes list for a user, as NewsParser does.
			String isUserLiked = data.get("isUserLiked").toString();
			if(isUserLiked == null || isUserLiked.equals("null")) isUserLiked = "0";
			newsModel.setIsUserLiked(Integer.parseInt(isUserLiked));
			
			String userRead = data.get("isUserRead").toString();
			if (userRead == null || userRead.equals("null") ) userRead = "0";
			newsModel.setIsUserRead(Integer.parseInt(userRead));
			
			String newsImageType = data.get("newsImageType").toString();
			if (newsImageType == null || newsImageType.equals("null") ) newsImageType = "0";
			newsModel.setNewsImageType(Integer.parseInt(newsImageType));
			
			String newsLink = data.get("newsLink").toString();
			// Text fields fall back to a single space, not the empty string NewsParser uses, so an
			// isEmpty check on them is false.
			if (newsLink == null || newsLink.equals("null") ) newsLink = " ";
			newsModel.setNewsLink(newsLink);
			
			String pictureLink = data.get("pictureLink").toString();
			if (pictureLink == null || pictureLink.equals("null") ) pictureLink = " ";
			newsModel.setPictureLink(pictureLink);
			
			// The date is stored as the text found, with no parsing or reformatting, so it keeps
			// whatever shape it arrived in.
			String published_date = data.get("published_date").toString();
			if (published_date == null || published_date.equals("null") ) published_date = " ";
			newsModel.setPublishDate(published_date);
			
			String shortContent  = data.get("shortContent").toString();
			if (shortContent == null || shortContent.equals("null") ) shortContent = " ";
			newsModel.setShortContent(shortContent);
			
			String shortLink = data.get("shortLink").toString();
			if (shortLink == null || shortLink.equals("null") ) shortLink = " ";
			newsModel.setShortLink(shortLink);
			
			String sourceID = data.get("sourceID").toString();
			if (sourceID == null || sourceID.equals("null") ) sourceID = "0";
			newsModel.setSourceID(Integer.parseInt(sourceID));
			
			String sourceLink = data.get("sourceLink").toString();
			if (sourceLink == null || sourceLink.equals("null") ) sourceLink = " ";
			newsModel.setSourceLink(sourceLink);
			
			String sourceName = data.get("sourceName").toString();
			if (sourceName == null || sourceName.equals("null") ) sourceName = " ";
			newsModel.setSourceName(sourceName);
			
			String title = data.get("title").toString();
			if (title == null || title.equals("null") ) title = " ";
			// The title is kept as is; brackets and braces are not replaced here.
			newsModel.setTitle(title);
			
			String totalComment = data.get("totalComment").toString();
			if (totalComment == null || totalComment.equals("null") ) totalComment = "0";
			newsModel.setTotalComment(Integer.parseInt(totalComment));
			
			String totalLike = data.get("totalLike").toString();
			if(totalLike == null || totalLike.equals("null")) totalLike = "0";
			newsModel.setTotalLike(Integer.parseInt(totalLike));
			
			
			String newsCategoryName = data.get("newsCategoryName").toString();
			if(newsCategoryName == null || newsCategoryName.equals("null")) newsCategoryName = " ";
			newsModel.setNewsCategoryName(newsCategoryName);
			
			String newsCategoryID = data.get("newsCategoryID").toString();
			if(newsCategoryID == null || newsCategoryID.equals("null")) newsCategoryID = "0";
			newsModel.setNewsCategoryID(Integer.parseInt(newsCategoryID));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return newsModel;
	}
	
	
	/**
	 * Every non-null entry is added, since parsedJsonObjectCategory here never returns null. Order
	 * follows the input array. A null array gives an empty list. A JSONException turns the whole
	 * result into null instead of a partial list.
	 */
	public static ArrayList<NewsModel> parsedArrayFromArray(JSONArray newsArray){
		
		ArrayList<NewsModel> resultParser = new ArrayList<NewsModel>();
		
		if (newsArray == null) {
			Log.e("", "parsedArrayFromArray null ");
			return resultParser;
		}
		
		try {
			for(int i = 0; i < newsArray.length(); i++){
				// An entry whose text is "null", which is how JSON null prints, is skipped. Any
				// other non-object entry fails the cast with ClassCastException, which is not
				// caught.
				if (newsArray.get(i).toString() != null ) {
					if (!newsArray.get(i).toString().equals(null)) {
						if (!newsArray.get(i).toString().equals("null")) {

							JSONObject jsonObjectCategory = (JSONObject)newsArray.get(i);
				            NewsModel resultData = parsedJsonObjectCategory(jsonObjectCategory);
				            resultParser.add(resultData);

						}
						
					}
					
					
				}
			}

			
		} catch (JSONException e) {
			e.printStackTrace();
			
			Log.e("", "parsedArrayFromArray JSONException ");
			resultParser = null;
		}

		return resultParser;
	}
}
