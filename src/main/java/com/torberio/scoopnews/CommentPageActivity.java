/*
 * Shows the comment thread for one news item and lets a logged-in user post, reply to and like
 * comments. The news id and title come from the starting intent; the comment list is fetched with
 * a GET through TaskConnection, and this activity receives every result through the
 * TaskConnectionListener callbacks. Each request carries one of the TAG_* values, and the
 * callbacks pick their branch by matching it. Post, reply and like successes all trigger a fresh
 * GET, so the list on screen is only ever rebuilt from the server's latest comments. The isRequest
 * and isReply flags are shared between the click handlers and the callbacks.
 */
package com.torberio.scoopnews;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torberio.requestmanagement.RequestModel;
import com.torberio.requestmanagement.TaskConnection;
import com.torberio.scoopnews.adapters.CommentPageAdapter;
import com.torberio.scoopnews.configs.Logging;
import com.torberio.scoopnews.configs.SaveSharedPreference;
import com.torberio.scoopnews.configs.Util;
import com.torberio.scoopnews.fragment.NewsDetailFragment;
import com.torberio.scoopnews.model.CommentNewsModel;
import com.torberio.scoopnews.model.NewsDetailModel;
import com.torberio.scoopnews.model.NewsStatusLocalHistory;
import com.torberio.scoopnews.model.UserDataModel_2;
import com.torberio.scoopnews.parser.NewsCommentParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentPageActivity extends SherlockActivity implements TaskConnection.TaskConnectionListener, CommentPageAdapter.CommentOnClickCommentListener
{
	private static final String TAG = CommentPageActivity.class.getName();
	
	
	/**
	 * Intent extra keys read in onCreate; when the notification flag is set, the comment id extra
	 * is used to scroll to that comment once the list loads.
	 */
	public static String IS_FROM_NOTIFICATION = "from_notification";
	public static String COMMENT_ID_NOTIFICATION = "comment_id_notification";
	public static String PARENT_COMMENT_ID_NOTIFICATION = "parent_comment_id_notification";
	
	/**
	 * Request tags passed to TaskConnection and read back in the callbacks with
	 * Integer.parseInt(tag.toString()), so each value must stay distinct.
	 */
	int TAG_GET_COMMENT 	= 1;
	int TAG_POST_COMMENT 	= 2;
	int TAG_LIKE_COMMENT 	= 3;
	int TAG_REPLY_COMMENT 	= 4;

	
	/**
	 * Set by OnReplyComment so that the next send click posts a reply instead of a top-level
	 * comment; it is cleared only when a reply succeeds.
	 */
	boolean isReply = false;
	
	String titleStr = "";
	
	TextView newsTimeTv;
	TextView sourceNameTv;
	private LinearLayout mLoadingView;
	
	CommentPageAdapter commentAdapter;
	ListView listCommentPageActivity;
	LinearLayout no_internet_layout;
	RelativeLayout layout_try_connect_again;
	
	// Variable untuk edit text
	EditText commentText;
	
	// Buuton comment
	Button btnSendComment;
	/**
	 * The post, like and reply methods do nothing while this is true. onPreExecute sets it when a
	 * request starts, and every result callback sets it back to false.
	 */
	boolean isRequest;
	int replyParrentID, replyNewsID; 
	
	private int userID;
	private int newsID;
	private String titleNews;
	
	TextView news_title_in_comment_page;

	/**
	 * listCommentModel holds the parsed top-level comments, and listDataComment holds the
	 * flattened list that the adapter shows and that positions index into.
	 */
	ArrayList<CommentNewsModel> listDataComment 			= new ArrayList<CommentNewsModel>();
	ArrayList<CommentNewsModel> listCommentModel 			= new  ArrayList<CommentNewsModel>();
	
	boolean isFromNotification = false;
	
	int notifCommentID;
	int notifParentCommentID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.comment_page_2);
		
		// When the flag is true, the comment id extra must be present and numeric, or parseInt
		// throws here.
		isFromNotification = getIntent().getBooleanExtra(IS_FROM_NOTIFICATION, false);
		if(isFromNotification)
			notifCommentID = Integer.parseInt(getIntent().getStringExtra(COMMENT_ID_NOTIFICATION));
		
		Logging.setLog(Logging.LOGTYPE.info, "", "notificationHandling comment "+ getIntent().getExtras(), null);

		// Reading the id through get().toString() accepts either a numeric or a string extra, as
		// long as its text parses as an int.
		String newsIdExtra = getIntent().getExtras().get(NewsDetailModel.kFieldNameNewsID).toString();
		titleStr = getIntent().getStringExtra(NewsDetailModel.kFieldNameTitle);
		Logging.setLog(Logging.LOGTYPE.info, "",titleStr + "||" + newsIdExtra + "||== notificationHandling comment "+ getIntent().getExtras(), null);
		setNewsId(Integer.parseInt(newsIdExtra));
		
		// Cofiguration Action Bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.back_icon_header);
		Drawable d = getResources().getDrawable(R.drawable.action_bar_bg);
		getSupportActionBar().setBackgroundDrawable(d);
		// The title is given as HTML so that Html.fromHtml can render it bold and colored.
		setTitle(Html.fromHtml("<b> <font color = #61a7b0>" + getResources().getString(R.string.comment_page_bar) + "</font> </b>"));
		
		
        // Insialize oncreated
        initView();
		
		// Request the comment list
		prepareRequestCommentParam();
		
	    // Configure the send comment button
		initViewCofiguration();
		
		super.onCreate(savedInstanceState);
	}
	
	@Override 
	protected void onResume() 
	{
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// ActionMenu
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) 
	{
		// Only the home button is handled; every item still returns true, marking it as consumed.
		int itemId = item.getItemId();
		switch (itemId) 
		{
		case android.R.id.home:
			onBackPressed();
			break;
		}	
		return true;
	}
	    
	// Insialize view comment page
	public void initView() 
	{
		btnSendComment			= (Button) findViewById(R.id.btnSendComment);
    	commentText				= (EditText) findViewById(R.id.commentText);	
    	news_title_in_comment_page	= (TextView) findViewById(R.id.news_title_in_comment_page);
    	no_internet_layout	= (LinearLayout) findViewById(R.id.no_internet_layout);
    	layout_try_connect_again	= (RelativeLayout) findViewById(R.id.layout_try_connect_again);

    	news_title_in_comment_page.setText(titleStr);
    	
    	// Show the loading view
    	mLoadingView = (LinearLayout) findViewById(R.id.loading_view);
    	mLoadingView.setVisibility(View.VISIBLE);
    	
    	
    	// Rebuilds the flattened list from the latest parsed comments, replacing the list that
    	// earlier positions referred to.
    	listDataComment = configListData(listCommentModel);
    	
		if(listDataComment.size() != 0)
		{
			listCommentPageActivity		= (ListView) findViewById(R.id.listCommentPageActivity);
			commentAdapter 				= new CommentPageAdapter(listDataComment, CommentPageActivity.this, false, true);
			commentAdapter.setListener(this);
			listCommentPageActivity.setAdapter(commentAdapter);
			
		}
		
	}
	
	// Configure the send comment button
	public void initViewCofiguration() 
	{		
		// Current method handle if user click button send comment
		btnSendComment.setOnClickListener(new View.OnClickListener() 
		{		
			@Override
			public void onClick(View v) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
				if(!SaveSharedPreference.getIsLogin(CommentPageActivity.this)){
					Intent intent = new Intent(CommentPageActivity.this,LoginActivity.class);
					intent.putExtra(LoginActivity.LOGIN_FROM, LoginActivity.FROM_COMMENT_PAGE);
					startActivity(intent);
				}else{
					// OnReplyComment has already stored the parent id, so this click sends a reply
					// to it.
					if(isReply)
						initReplyComment(replyParrentID, replyNewsID);
					else
						initPostComments();
				}
			}
		});
	}
	
	/**
	 * Linear scan of the flattened list that returns the first matching position. It returns 0
	 * when there is no match or the list is empty, so the scroll then goes to the top.
	 */
	public int findIndexOfTheCommentID(int commentID)
	{
		int indexArray = 0;
		for (int i= 0; i < listDataComment.size(); i++)
		{
			CommentNewsModel commentNewsModel = listDataComment.get(i);
			if(commentNewsModel.getCommentID() == commentID)
			{
				indexArray = i;
				return indexArray;
			}
		}
		return indexArray;
	}
	
	
	// Function for hidden keyboard
	public void hidenKeyboard() 
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
	}
	
	// Request the comment list of the news
	public void prepareRequestCommentParam()
	{
		// The same endpoint serves both fetching and posting comments for the current news id.
		String url = "https://news-api.example/api/v3/news/" + getNewsId() + "/comments";
		
		Logging.setLog(Logging.LOGTYPE.info, "", "notificationHandling comment  prepareRequestCommentParam ==>" + getNewsId() + " ==>" + newsID+" url: "+url, null);
		initRequestNewsComments(url);
	}
	
	// Function for method post
	public void initReplyComment(int parrentID, int newsID)
	{		
		if(!isRequest)
		{
			String url = "https://news-api.example/api/v3/news/" + getNewsId() + "/comments";
	    	
		    String comment 		= commentText.getText().toString();
			// An empty text sends nothing and leaves isReply set, so the next click is still a
			// reply.
			if(!comment.isEmpty()) 
			{
				
				RequestModel requestModel = new RequestModel();
				requestModel.setContext(this);
				requestModel.setUrl(url);
				requestModel.setRequestMethod("POST");
				requestModel.setNeedAuthorization(true);
				requestModel.setAuthorizationValue(SaveSharedPreference.getSessionKey(this));
				requestModel.setNeedDeviceId(true);
				requestModel.setDeviceIdValue(Util.getDeviceId(this));
				requestModel.setForm(true);
			
				List<NameValuePair> listNameValuePair = new ArrayList<NameValuePair>();
				listNameValuePair.add(new BasicNameValuePair("comment" 			, comment));
				listNameValuePair.add(new BasicNameValuePair("device_platform"  ,  Integer.toString(2)));
				listNameValuePair.add(new BasicNameValuePair("push_token"  ,  SaveSharedPreference.getGcmID(this)));
				// Sending the parent id is what turns this request into a reply rather than a new
				// top-level comment.
				listNameValuePair.add(new BasicNameValuePair("parent_id"  ,  parrentID+""));
				requestModel.setListNameValuePair(listNameValuePair);
	
				TaskConnection taskConnection = new TaskConnection();
				taskConnection.setTag(TAG_REPLY_COMMENT);
				taskConnection.setRequestModel(requestModel);
				taskConnection.setTaskConnectionListener(this);
				taskConnection.executeRequest();	
				// The no-connection panel is hidden when the reply is sent; only a failed GET
				// shows it again.
				no_internet_layout.setVisibility(View.GONE);
			}
		}
	}
	
	// Function for method post 	
	public void initLikeComment(int commentID, int newsID)
	{		
		if(!isRequest)
		{
			String url = "https://news-api.example/api/v3/comments/" + commentID + "/like";
	    	
			RequestModel requestModel = new RequestModel();
			requestModel.setContext(this);
			requestModel.setUrl(url);
			requestModel.setRequestMethod("POST");
			requestModel.setNeedAuthorization(true);
			requestModel.setAuthorizationValue(SaveSharedPreference.getSessionKey(this));
			requestModel.setForm(true);
			
			
			List<NameValuePair> listNameValuePair = new ArrayList<NameValuePair>();
			listNameValuePair.add(new BasicNameValuePair("device_platform" 		, Integer.toString(2)));
			listNameValuePair.add(new BasicNameValuePair("Device"  				,  Util.getDeviceId(this)));
			listNameValuePair.add(new BasicNameValuePair("push_token"  		,  SaveSharedPreference.getGcmID(this)));
			listNameValuePair.add(new BasicNameValuePair("news_id"  			,  newsID+""));
			requestModel.setListNameValuePair(listNameValuePair);
		
			TaskConnection taskConnection = new TaskConnection();
			taskConnection.setTag(TAG_LIKE_COMMENT);
			taskConnection.setRequestModel(requestModel);
			taskConnection.setTaskConnectionListener(this);
			taskConnection.executeRequest();	
		}
	}
	
	// Function for post comment
	public void  initPostComments()
	{				
		if(!isRequest)
		{
			String url = "https://news-api.example/api/v3/news/" + getNewsId() + "/comments";
	    	
		    String comment 		= commentText.getText().toString();
			// Empty input sends nothing.
			if(!comment.isEmpty()) 
			{
				RequestModel requestModel = new RequestModel();
				requestModel.setContext(this);
				requestModel.setUrl(url);
				requestModel.setRequestMethod("POST");
				requestModel.setNeedAuthorization(true);
				requestModel.setAuthorizationValue(SaveSharedPreference.getSessionKey(this));
				requestModel.setNeedDeviceId(true);
				requestModel.setDeviceIdValue(Util.getDeviceId(this));
				requestModel.setForm(true);
			
				List<NameValuePair> listNameValuePair = new ArrayList<NameValuePair>();
				listNameValuePair.add(new BasicNameValuePair("comment" 				, comment));
				listNameValuePair.add(new BasicNameValuePair("device_platform"  	,  Integer.toString(2)));
				listNameValuePair.add(new BasicNameValuePair("push_token"  			, SaveSharedPreference.getGcmID(this)));
				requestModel.setListNameValuePair(listNameValuePair);
	
				TaskConnection taskConnection = new TaskConnection();
				taskConnection.setTag(TAG_POST_COMMENT);
				taskConnection.setRequestModel(requestModel);
				taskConnection.setTaskConnectionListener(this);
				taskConnection.executeRequest();	
			}
		}
	}
	
	/**
	 * Fetches the comment list. It is not guarded by isRequest, so a refetch after a post, reply
	 * or like is always started.
	 */
	public void initRequestNewsComments(String Url)
	{		
        RequestModel requestModel = new RequestModel();
        requestModel.setContext(this);				
        requestModel.setUrl(Url);
		requestModel.setTag(TAG_GET_COMMENT);
        requestModel.setRequestMethod("GET");
		requestModel.setRequestParams("");
						
        TaskConnection taskConnection = new TaskConnection();
        taskConnection.setTag(TAG_GET_COMMENT);
        taskConnection.setRequestModel(requestModel);
        taskConnection.setTaskConnectionListener(this);
        taskConnection.executeRequest();
      }

	 // Method from interface
	@Override
	public void onPreExecute() 
	{
		// Blocks the post, reply and like methods until a result callback arrives, and shows the
		// loading spinner.
		isRequest = true;
		
		mLoadingView.setVisibility(View.VISIBLE);
	}
	@Override
	public void onTaskConnectionFailedWithErrorCode(Object tag, int responseCode) 
	{
		isRequest = false;
		
		Toast.makeText(this, Util.generateMessageFromHttpResponseCode(this, responseCode), Toast.LENGTH_LONG).show();
		mLoadingView.setVisibility(View.GONE);
		
		// Only a failed list fetch shows the no-connection panel; failed post, reply and like
		// requests just show the toast.
		if(Integer.parseInt(tag.toString()) == TAG_GET_COMMENT)
		{
			no_internet_layout.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onTaskRequestSuccess(Object tag, JSONObject response)
	{
		isRequest = false;
		
		// After a post succeeds, the list is fetched again, the news item is marked as commented
		// in local history, and the input is cleared.
		if(Integer.parseInt(tag.toString())  == TAG_POST_COMMENT)
		{
			prepareRequestCommentParam();
			updateDataCommentNews();
			commentText.setText("");
		}
			
		if(Integer.parseInt(tag.toString())  == TAG_GET_COMMENT)
		{
			// The current user's id comes from the "_id" of the first stored user record, and
			// stays 0 when there is none; the parser receives it together with the comments.
			int userID = 0;
			try
			{
				JSONArray dataUser =  UserDataModel_2.getUserDetail();
				if(dataUser != null && dataUser.length() >0){
					userID = Integer.parseInt(((JSONObject)dataUser.get(0)).get("_id").toString());
				}
				// If "comments" is missing, the user is told. An empty array leaves the previous
				// list on screen. In both cases the loading view is still hidden below.
				JSONArray commentList = (JSONArray) response.get("comments");
				if(commentList.length() != 0)
				{
				    listCommentModel	 	= NewsCommentParser.parserFromArray(commentList, userID);
				    initView();
				    
				    // Scrolling runs after initView so that the list view and adapter already
				    // exist.
				    scrollIndex();
				}
			} 
			catch (JSONException e) 
			{
				Toast.makeText(this, R.string.util_error_unknown, Toast.LENGTH_LONG).show();
			}
			mLoadingView.setVisibility(View.GONE);
		}
		
		if(Integer.parseInt(tag.toString())  == TAG_REPLY_COMMENT)
		{
			// Reply mode ends here, so the next send posts a top-level comment unless the user
			// taps reply again.
			isReply = false;
			
			try
			{
				int userID = 0;
				JSONArray dataUser =  UserDataModel_2.getUserDetail();
				if(dataUser.length() >0)
					userID = Integer.parseInt(((JSONObject)dataUser.get(0)).get("_id").toString());
				// The comment list is taken from the reply response itself; a JSONException is
				// ignored, and the refetch below still runs.
				JSONArray commentList = (JSONArray) response.get("comments");
				if(commentList.length() != 0)
				{
				    listCommentModel	 	= NewsCommentParser.parserFromArray(commentList, userID);
				    updateDataCommentNews();
				    initView();
				}
			} 
			catch (JSONException e) 
			{
			}
			prepareRequestCommentParam();
			commentText.setText("");
		}
		
		// A like only triggers a refetch, which shows the updated like state.
		if(Integer.parseInt(tag.toString())  == TAG_LIKE_COMMENT)
		{
			prepareRequestCommentParam();
			
		}
	}
	
	
	/**
	 * Only runs for notification launches. listCommentPageActivity is assigned only when initView
	 * had a non-empty list, which is the case on the GET path that calls this.
	 */
	public void scrollIndex(){
		if(isFromNotification)
		{
			int scrollTo = findIndexOfTheCommentID(notifCommentID);
			listCommentPageActivity.smoothScrollToPosition(scrollTo);
		}
	}
	
	@Override
	public void onTaskRequestFailed(Object tag, JSONObject response, int responseCode) 
	{	
		isRequest = false;
		
		Toast.makeText(this, Util.generateMessageFromHttpResponseCode(this, responseCode), Toast.LENGTH_LONG).show();
		mLoadingView.setVisibility(View.GONE);

		if(Integer.parseInt(tag.toString()) == TAG_GET_COMMENT)
		{
			no_internet_layout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void OnReplyComment(int position) 
	{
		isReply = true;
		// Positions index the flattened list, so a child comment's own id becomes the parent id of
		// the reply.
		replyParrentID = listDataComment.get(position).getCommentID();
		replyNewsID = listDataComment.get(position).getNewsID();
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Shows the keyboard and focuses the input so the user can type the reply straight away.
		imm.showSoftInput(commentText, 0);
		commentText.requestFocus();
	}
	
	@Override
	public void OnLikeComment(int position) 
	{
		initLikeComment(listDataComment.get(position).getCommentID(), listDataComment.get(position).getNewsID());
	}
	
	public int getUserID() {
		return userID;
	}


	public void setUserID(int userID) {
		this.userID = userID;
	}


	public int getNewsId() {
		return newsID;
	}

	public void setNewsId(int newsId) {
		this.newsID = newsId;
	}


	public String getTitleNews() {
		return titleNews;
	}


	public void setTitleNews(String titleNews) {
		this.titleNews = titleNews;
	}
	
	/**
	 * Flattens the comments into display order, with each top-level comment followed by its
	 * children, and sets the child flag on the same model objects. For example, P1 with children
	 * C1 and C2, followed by P2, becomes [P1, C1, C2, P2], with the flag true only for C1 and C2.
	 * An empty input returns a new empty list.
	 */
	public static ArrayList<CommentNewsModel> configListData(ArrayList<CommentNewsModel> arrList)
	{
		ArrayList<CommentNewsModel> arrayListData = new ArrayList<CommentNewsModel>();
		CommentNewsModel tempModel;
		if(!arrList.isEmpty())
		{
			for(int i=0; i < arrList.size(); i++)
			{
				tempModel = arrList.get(i);
				tempModel.setChild(false);
				
				arrayListData.add(tempModel);
				if(!tempModel.getCommentChilds().isEmpty())
				{
					for(int j=0; j < tempModel.getCommentChilds().size(); j++)
					{
						CommentNewsModel tempModelChild = tempModel.getCommentChilds().get(j);
						tempModelChild.setChild(true);
						
						arrayListData.add(tempModelChild);
					}
				}
			}
			return arrayListData;
		}
		return arrayListData; 
	}
	
	/**
	 * Writes an isCommented flag into the local history entry for this news id.
	 */
	public void updateDataCommentNews()
	{
		JSONObject jsonObjectUpdate =  new JSONObject();
		try {
			jsonObjectUpdate.put("isCommented", "1");
			} 
		catch (JSONException e1)
			{
				e1.printStackTrace();
			}
		
		NewsStatusLocalHistory.updateNewsWithJSON(jsonObjectUpdate, newsID);
	}
	
	/**
	 * Every back path, including the action bar home button, finishes with this result code and
	 * extra, which asks the caller to refresh its comment icon.
	 */
	public void backHandling()
	{
		Intent paramData = new Intent();
		paramData.putExtra(NewsDetailFragment.VALUE_ACTIVITY_RESULT_COMMENT, NewsDetailFragment.VALUE_REFRESH_COMMENT_ICON_TOPBAR);
        setResult(NewsDetailFragment.ACTIVITY_RESULT_CODE_COMMENT, paramData);
        finish();
	}
	
	@Override
	public void onBackPressed() {
		backHandling();
	}
}
