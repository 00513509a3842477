/*
 * Builds a comment tree with like status from comment JSON. parsedDictionaryFromDictionary parses
 * one comment and its user, counts likes and checks whether userID is among the likers. It then
 * passes comment_childs to parserFromArray, which re-serializes each child and calls
 * parsedDictionaryFromDictionary again. The two methods recurse into each other until a comment
 * has no children, so the same userID decides the like flag at every level.
 */
package com.torberio.scoopnews.parser;

import com.torberio.scoopnews.model.CommentNewsModel;
import com.torberio.scoopnews.model.CommentUserModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsCommentParser {
	/**
	 * Needs user, created_date, like and comment_childs keys holding an object, an object, an
	 * array and an array. Anything missing or of the wrong type lands in the catch-all and the
	 * comment is returned as null. Text fields that are JSON null or empty become "", numeric ones
	 * become 0, and parent_id becomes -1.
	 */
	public static CommentNewsModel parsedDictionaryFromDictionary(String  responeString,int userID){
		CommentNewsModel commentNewsModel = new CommentNewsModel();
		CommentUserModel userModel = new CommentUserModel();
		ArrayList<CommentNewsModel> listCommentChild = new ArrayList<CommentNewsModel>();
		try	{
			JSONObject dataComment = new JSONObject(responeString);
			JSONObject dataUser =  (JSONObject) dataComment.get("user");
			JSONObject created_date =  (JSONObject) dataComment.get("created_date");
			JSONArray datalike =  (JSONArray) dataComment.get("like");
			JSONArray datacommentChilds =  (JSONArray) dataComment.get("comment_childs");

			commentNewsModel.setTotalLike(datalike.length());

			// For like [{"id":5},{"id":9}] and userID 9, totalLike is 2; the first entry sets the
			// flag false, and the second sets it true and stops the loop. A non-numeric like id
			// throws and nulls the comment.
			if(datalike.length()>0){
				for (int i = 0; i < datalike.length(); i++) {
					JSONObject obj = (JSONObject) datalike.get(i);
					int id= Integer.parseInt(obj.get("id").toString());
					if(id==userID){
						commentNewsModel.setLike(true);
						break;
					}else{
						commentNewsModel.setLike(false);
					}
				}
			}else{
				commentNewsModel.setLike(false);
			}
			
			String comment=  dataComment.get("comment").toString();
			if(comment==null || comment.equals("null") || comment.equals("")){
				comment="";
			}
			commentNewsModel.setComment(comment);
			String news_id=  dataComment.get("news_id").toString();
			if(news_id==null || news_id.equals("null") || news_id.equals("")){
				news_id="0";
			}
			commentNewsModel.setNewsID(Integer.parseInt(news_id));
			String parent_id=  dataComment.get("parent_id").toString();
			if(parent_id==null || parent_id.equals("null") || parent_id.equals("")){
				parent_id="-1";
			}
			commentNewsModel.setParentID(Integer.parseInt(parent_id));

			String comment_id=  dataComment.get("id").toString();
			if(comment_id==null || comment_id.equals("null") || comment_id.equals("")){
				comment_id="0";
			}
			commentNewsModel.setCommentID(Integer.parseInt(comment_id));
			
			String createdDate=  created_date.get("date").toString();
			if(createdDate==null || createdDate.equals("null") || createdDate.equals("")){
				createdDate="";
			}
			commentNewsModel.setCommentDate(createdDate);
			
	  		String last_name= dataUser.get("last_name").toString();
			if(last_name.equals("") || last_name==null || last_name.equals("null")){
				last_name="";
			}
			userModel.setLastName(last_name);
	  		
			
			String first_name= dataUser.get("first_name").toString();
			if(first_name.equals("") || first_name==null || first_name.equals("null")){
				first_name="";
			}
			userModel.setFirstName(first_name);
	  		
			
			// The user id is stored as raw text, so a JSON null arrives as the string "null".
			String id=  dataUser.get("id").toString();
			if(!id.equals("") && id!=null && id.equals("null")){
				
			}
			userModel.setUserID(id);
			
			String photo_url= dataUser.get("photo_url").toString();
			if(photo_url.equals("") || photo_url==null || photo_url.equals("null")){
				photo_url="";
			}
			userModel.setPhotoURL(photo_url);
			
	  		// With no children, the empty list created at the start is stored; a child list that
	  		// failed with JSONException is stored as null.
	  		if(datacommentChilds.length()!=0){
	  			listCommentChild = parserFromArray(datacommentChilds, userID);
	  		}
			commentNewsModel.setCommentChilds(listCommentChild);
			commentNewsModel.setUser(userModel);
		}catch(Exception e){
			commentNewsModel = null;
		}
		return commentNewsModel;
	}
	
	/**
	 * Children whose JSON object is empty are skipped, and children that fail to parse are
	 * dropped. A JSONException returns null for the whole list. A non-object element throws
	 * ClassCastException; when this method is called from parsedDictionaryFromDictionary, that
	 * exception is caught there and turns the parent comment into null.
	 */
	public static ArrayList<CommentNewsModel> parserFromArray(JSONArray newsArray,int userID){
		ArrayList<CommentNewsModel> resultParser = new ArrayList<CommentNewsModel>();
		try{
			
			for (int i = 0; i < newsArray.length(); i++) {
	  			JSONObject dataComment = (JSONObject) newsArray.get(i);
	  			if(dataComment.length() != 0 && !dataComment.equals(null)){
		  			
		  			CommentNewsModel commentModel = parsedDictionaryFromDictionary(dataComment.toString(), userID);
		  			if(commentModel!=null){
		  				resultParser.add(commentModel);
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
