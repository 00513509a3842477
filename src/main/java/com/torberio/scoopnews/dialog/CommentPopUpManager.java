/*
 * Collects a comment in a full-screen popup, posts it for the news item chosen by the latest
 * CommentHandle call, and opens CommentPageActivity on success. CommentHandle inflates the view,
 * stores references in static fields and wires three tap paths: Send dismisses the popup and then
 * posts, Cancel only dismisses, and a tap on rootViewDetail posts while the popup stays open.
 * initPostComments reads the text field and sends an authorized form POST through TaskConnection,
 * with this object registered to receive the result. Both failure callbacks are empty.
 */
package com.torberio.scoopnews.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.torberio.requestmanagement.RequestModel;
import com.torberio.requestmanagement.TaskConnection;
import com.torberio.scoopnews.CommentPageActivity;
import com.torberio.scoopnews.R;
import com.torberio.scoopnews.configs.SaveSharedPreference;
import com.torberio.scoopnews.configs.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * This runs the same comment-posting flow as CommentDialog, inflating comment_popup_input_page_2
 * through the application context. Its fields are static, so the last CommentHandle call decides
 * which news item a later post goes to.
 */
public class CommentPopUpManager implements TaskConnection.TaskConnectionListener {
	static Activity activity;
	private static PopupWindow popupWindow;
	static int newsID;
	int TAG_POST_COMMENT = 2;
	static EditText editText_comment_popup;
	static LinearLayout rootViewDetail;
	static String titleStr;

	public void CommentHandle(View rootView, Activity actv, int news_ID, final String title_Str,
			final String categoryName) {
		activity = actv;
		// The inflater comes from the application context rather than the activity, so the
		// inflated views take the application theme, not the activity theme.
		LayoutInflater layoutInflater = (LayoutInflater) activity.getApplicationContext().getSystemService(
	            Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.comment_popup_input_page_2, null);
		newsID = news_ID;
		titleStr =  title_Str;
		editText_comment_popup = (EditText) popupView.findViewById(R.id.editText_comment_popup);
		rootViewDetail = (LinearLayout) popupView.findViewById(R.id.rootViewDetail);
		// The final true makes the window focusable at creation, which lets the text field get the
		// keyboard.
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT,true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources()));

		popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setTouchable(true);

		Button sendcomment = (Button) popupView.findViewById(R.id.btnSendComment);
		Button btnCancel = (Button) popupView.findViewById(R.id.btnCancel);
		
		sendcomment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing before the post means empty text just closes the popup and sends
				// nothing.
				popupWindow.dismiss();
				initPostComments();
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

			}
		});
		
		// A tap on this container also posts, but without dismissing, so the popup closes only
		// when onTaskRequestSuccess runs.
		rootViewDetail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initPostComments();
			}
		});
		
	}

	public void initPostComments() {
		// The stored id goes into the path, so newsID 7 yields a path ending in /news/7/comments.
		String url = "https://comments-api.example/api/v3/news/" + newsID + "/comments";

		String comment = editText_comment_popup.getText().toString();
		// Empty text sends nothing, and whitespace-only text is posted.
		if (!comment.isEmpty()) {
			RequestModel requestModel = new RequestModel();
			requestModel.setContext(activity);
			requestModel.setUrl(url);
			requestModel.setRequestMethod("POST");
			// Marks the request as needing both the session key and the device id, and fills them
			// in from app storage.
			requestModel.setNeedAuthorization(true);
			requestModel.setAuthorizationValue(SaveSharedPreference.getSessionKey(activity));
			requestModel.setNeedDeviceId(true);
			requestModel.setDeviceIdValue(Util.getDeviceId(activity));
			requestModel.setForm(true);

			List<NameValuePair> listNameValuePair = new ArrayList<NameValuePair>();
			listNameValuePair.add(new BasicNameValuePair("comment", comment));
			listNameValuePair.add(new BasicNameValuePair("device_platform", Integer.toString(2)));
			listNameValuePair.add(new BasicNameValuePair("push_token", SaveSharedPreference.getGcmID(activity)));
			requestModel.setListNameValuePair(listNameValuePair);

			TaskConnection taskConnection = new TaskConnection();
			taskConnection.setTag(TAG_POST_COMMENT);
			taskConnection.setRequestModel(requestModel);
			// The result comes back through the callbacks below, which read newsID and titleStr
			// from the static fields.
			taskConnection.setTaskConnectionListener(this);
			taskConnection.executeRequest();
		}
	}

	@Override
	public void onPreExecute() {

	}

	@Override
	public void onTaskConnectionFailedWithErrorCode(Object object, int errorCode) {

	}

	@Override
	public void onTaskRequestSuccess(Object object, JSONObject jsonObject) {
		// Closes the popup, which is still showing when the post came from the rootViewDetail tap,
		// and opens the comment page.
		popupWindow.dismiss();
		Intent intentCommentPage = new Intent(activity, CommentPageActivity.class);
		// The id is sent as a String extra, so 7 becomes "7".
		intentCommentPage.putExtra("newsID", "" + newsID);
		intentCommentPage.putExtra("title", titleStr);
		activity.startActivity(intentCommentPage);

	}

	@Override
	public void onTaskRequestFailed(Object object, JSONObject jsonObject, int errorCode) {

	}

}
