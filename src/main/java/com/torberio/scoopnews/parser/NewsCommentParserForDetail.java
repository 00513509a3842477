/*
 * Reads the newest comments embedded in a news-detail response. parserLastComment descends through
 * news and then last_comment, and converts each entry with parsedDictionaryFromDictionary. That
 * method fills the comment, its ids and its author, but no likes, date or child comments. The two
 * static key-name fields supply the descent path.
 */
package com.torberio.scoopnews.parser;

import com.torberio.scoopnews.model.CommentNewsModel;
import com.torberio.scoopnews.model.CommentUserModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsCommentParserForDetail {
	public static String  last_comment = "last_comment";
	public static 	String news = "news";
	/**
	 * Every key, including user, is required, and any exception returns null. Empty or JSON null
	 * text becomes "", and numeric ids default to 0, so a comment without a parent gets parent 0
	 * here where NewsCommentParser uses -1. The user id stays a string and defaults to "0".
	 */
	public static CommentNewsModel parsedDictionaryFromDictionary(JSONObject commentObject){
		CommentNewsModel commentNewsModel = new CommentNewsModel();
		CommentUserModel commentUserModel = new CommentUserModel();
		try	{
			JSONObject dataUser =  (JSONObject) commentObject.get("user");
			
	  		String comment= commentObject.get("comment").toString();
			if(comment.equals("") || comment==null || comment.equals("null")){
				comment="";
			}
			// Brackets in the comment text are rewritten as parentheses before storage.
			String commentClear = clearCharacterJSON(comment);
			commentNewsModel.setComment(commentClear);
			
			String news_id= commentObject.get("news_id").toString();
			if(news_id.equals("") || news_id==null || news_id.equals("null")){
				news_id="0";
			}
			commentNewsModel.setNewsID(Integer.parseInt(news_id));
			
			String comment_id= commentObject.get("id").toString();
			if(comment_id.equals("") || comment_id==null || comment_id.equals("null")){
				comment_id="0";
			}
			commentNewsModel.setCommentID(Integer.parseInt(comment_id));
			
			String parent_id= commentObject.get("parent_id").toString();
			if(parent_id.equals("") || parent_id==null || parent_id.equals("null")){
				parent_id="0";
			}
			commentNewsModel.setParentID(Integer.parseInt(parent_id));
			
	  		String last_name= dataUser.get("last_name").toString();
			if(last_name.equals("") || last_name==null || last_name.equals("null")){
				last_name="";
			}
			commentUserModel.setLastName(last_name);
	  		
			String first_name= dataUser.get("first_name").toString();
			if(first_name.equals("") || first_name==null || first_name.equals("null")){
				first_name="";
			}
			commentUserModel.setFirstName(first_name);
	  		
			String id= dataUser.get("id").toString();
			if(id.equals("") || id==null || id.equals("null")){
				id="0";
			}
			commentUserModel.setUserID(id);
						
			String photo_url= dataUser.get("photo_url").toString();
			if(photo_url.equals("") || photo_url==null || photo_url.equals("null")){
				photo_url="";
			}
			commentUserModel.setPhotoURL(photo_url);
	  		
  			commentNewsModel.setUser(commentUserModel);
			
		}catch(Exception e){
			commentNewsModel = null;
		}
		return commentNewsModel;
	}

	/**
	 * Swaps square and curly brackets for parentheses using regex replacements, so "see [a]{b}"
	 * becomes "see (a)(b)". A null argument throws NullPointerException.
	 */
	public static String clearCharacterJSON(String stringParam){
		String strObjet = stringParam;
		strObjet = strObjet.replaceAll("\\[","(");
		strObjet = strObjet.replaceAll("\\]", ")");
		strObjet = strObjet.replaceAll("\\{","(");
		strObjet = strObjet.replaceAll("\\}", ")");
		return strObjet;
	}
	/**
	 * Comments that fail to parse are added as null rather than skipped, so callers must check
	 * entries. If news or last_comment is missing, or an element read fails, the JSONException is
	 * printed and the list holds whatever was added before. A wrong type at either level throws
	 * ClassCastException, which is not caught.
	 */
	public static ArrayList<CommentNewsModel> parserLastComment(JSONObject data){
		ArrayList<CommentNewsModel> arrayCommentList = new ArrayList<CommentNewsModel>();
		try {
			JSONObject dataNews =  (JSONObject) data.get(news);
			JSONArray lastComments =  (JSONArray) dataNews.get(last_comment);
			for (int i = 0; i < lastComments.length(); i++) {
				JSONObject commentObject = (JSONObject) lastComments.get(i);
				CommentNewsModel commentModel = parsedDictionaryFromDictionary(commentObject);
				arrayCommentList.add(commentModel);
			}
			return arrayCommentList;
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		return arrayCommentList;
	}
}
