/*
 * Shows a full-screen comment popup for a news item and posts the typed text as an authorized form
 * POST. CommentHandle inflates the layout, keeps the item id, title and text field in static
 * fields, and wires the buttons. Send dismisses the popup and calls initPostComments, which builds
 * a RequestModel and runs a TaskConnection with this object as its listener. On success the
 * listener opens CommentPageActivity for the same item, while onTaskRequestFailed only logs and
 * onTaskConnectionFailedWithErrorCode is empty. Because the fields are static, CommentHandle must
 * run before initPostComments, and the latest call sets the target for every instance.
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
import com.torberio.scoopnews.configs.Logging;
import com.torberio.scoopnews.configs.SaveSharedPreference;
import com.torberio.scoopnews.configs.Util;
import com.torberio.scoopnews.model.NewsModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CommentDialog implements TaskConnection.TaskConnectionListener {
	/**
	 * Static, so all instances share one activity, which serves both as the request's context and
	 * as the starter of CommentPageActivity.
	 */
	static Activity activity;
	private static PopupWindow popupWindow;
	String TAG = CommentDialog.class.getName();
	static String shortenURL = "";
	String contentNews = "";
	static int newsID;
	static NewsModel newsModel;
	int TAG_POST_COMMENT = 2;
	static EditText editText_comment_popup;
	static LinearLayout rootViewDetail;
	static String titleStr;

	/**
	 * rootView is only the anchor that showAtLocation uses to find a window, and the popup is
	 * centered in that window.
	 */
	public void CommentHandle(View rootView, Activity actv, int news_ID, final String title_Str,
			final String categoryName) {
		activity = actv;
		LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.comment_popup_input_page_2, null);
		 // The final true makes the popup focusable from creation, so the EditText inside can take
		 // keyboard input.
		 popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
	                ViewGroup.LayoutParams.MATCH_PARENT,true);

		popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources()));
		newsID = news_ID;
		titleStr = title_Str;
		editText_comment_popup = (EditText) popupView.findViewById(R.id.editText_comment_popup);
		rootViewDetail = (LinearLayout) popupView.findViewById(R.id.rootViewDetail);

		popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setTouchable(true);

		Button sendcomment = (Button) popupView.findViewById(R.id.btnSendComment);
		Button btnCancel = (Button) popupView.findViewById(R.id.btnCancel);

		sendcomment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is dismissed before posting, so an empty comment simply closes it and
				// sends nothing.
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
	}

	public void initPostComments() {
		// The stored item id goes into the path, so newsID 42 yields a path ending in
		// /news/42/comments.
		String url = "https://comments-api.example/api/v3/news/" + newsID + "/comments";

		String comment = editText_comment_popup.getText().toString();
		// Only non-empty text is sent, and whitespace-only text still counts as non-empty.
		if (!comment.isEmpty()) {
			RequestModel requestModel = new RequestModel();
			requestModel.setContext(activity);
			requestModel.setUrl(url);
			requestModel.setRequestMethod("POST");
			// Marks the request as needing authorization and a device id, and supplies both values
			// from app storage and utilities.
			requestModel.setNeedAuthorization(true);
			requestModel.setAuthorizationValue(SaveSharedPreference.getSessionKey(activity));
			requestModel.setNeedDeviceId(true);
			requestModel.setDeviceIdValue(Util.getDeviceId(activity));
			// Form mode, so the name-value pairs below make up the body.
			requestModel.setForm(true);

			List<NameValuePair> listNameValuePair = new ArrayList<NameValuePair>();
			listNameValuePair.add(new BasicNameValuePair("comment", comment));
			listNameValuePair.add(new BasicNameValuePair("device_platform", Integer.toString(2)));
			listNameValuePair.add(new BasicNameValuePair("push_token", SaveSharedPreference.getGcmID(activity)));
			requestModel.setListNameValuePair(listNameValuePair);

			TaskConnection taskConnection = new TaskConnection();
			taskConnection.setTag(TAG_POST_COMMENT);
			taskConnection.setRequestModel(requestModel);
			// Registering this object routes the outcome into the callbacks below, which rely on
			// the static fields set in CommentHandle.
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

		Logging.setLog(Logging.LOGTYPE.info, TAG, "Comment Respone: " + jsonObject.toString(), null);
		// Closes the popup, which the Send handler has already dismissed, then opens the comment
		// page for the stored item.
		popupWindow.dismiss();
		Intent intentCommentPage = new Intent(activity, CommentPageActivity.class);
		// The id travels as a String extra, so 42 becomes "42".
		intentCommentPage.putExtra("newsID", "" + newsID);
		intentCommentPage.putExtra("title", titleStr);
		activity.startActivity(intentCommentPage);

	}

	@Override
	public void onTaskRequestFailed(Object object, JSONObject jsonObject, int errorCode) {
		// Failures are only logged, and the popup stays closed.
		Logging.setLog(Logging.LOGTYPE.info, TAG, "Comment Respone onTaskRequestFailed: " + jsonObject.toString(), null);
	}

}
