/*
 * Each page starts from the NewsModel given to newInstance and redraws itself in
 * initViewFromFetchData from the best data it has: the stored detail when there is one, otherwise
 * the list fields. Only the page the pager shows sends requests and binds the shared bar. A detail
 * reply (tag 1) stores the article and last comments and then asks for related news (tag 2); a
 * like reply (tag 3) updates the stored counts, and every success redraws from storage. isRequest
 * allows one detail request at a time, and each callback first checks isAdded, so a reply that
 * outlives the page is dropped. Sharing and Twitter sign-in also run from here.
 */
package com.torberio.scoopnews.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.squareup.picasso.Picasso;
import com.torberio.requestmanagement.RequestModel;
import com.torberio.requestmanagement.TaskConnection;
import com.torberio.scoopnews.CommentPageActivity;
import com.torberio.scoopnews.LoginActivity;
import com.torberio.scoopnews.NewsDetailActivity;
import com.torberio.scoopnews.R;
import com.torberio.scoopnews.WebViewOriginalSourceActivity;
import com.torberio.scoopnews.adapters.CommentPageAdapter;
import com.torberio.scoopnews.adapters.NewsRecommendationAdapter;
import com.torberio.scoopnews.adapters.ShareIntentAdapter;
import com.torberio.scoopnews.configs.Logging;
import com.torberio.scoopnews.configs.SaveSharedPreference;
import com.torberio.scoopnews.configs.Util;
import com.torberio.scoopnews.dialog.CommentDialog;
import com.torberio.scoopnews.dialog.ReadingOptionPopUpManager;
import com.torberio.scoopnews.dialog.SharePopUpManager;
import com.torberio.scoopnews.dialog.ShowImageNewsDetailDialog;
import com.torberio.scoopnews.dialog.TweetStoryDialog;
import com.torberio.scoopnews.interfaces.IShareDialog;
import com.torberio.scoopnews.model.CommentNewsModel;
import com.torberio.scoopnews.model.NewsDetailModel;
import com.torberio.scoopnews.model.NewsModel;
import com.torberio.scoopnews.model.NewsRecommendationModel;
import com.torberio.scoopnews.model.NewsStatusLocalHistory;
import com.torberio.scoopnews.parser.NewsCommentParserForDetail;
import com.torberio.scoopnews.parser.NewsDetailParser;
import com.torberio.scoopnews.parser.RecommendedParser;
import com.torberio.scoopnews.socialmedia.TwitterUtils;
import com.torberio.scoopnews.view.TwitterInternalWebview;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the NewsDetailActivity pager: the article (from the server, kept in news_detail),
 * its last comments and related news. The detail bar (the activity's custom action bar view) is
 * shared by all pages, so the page being shown binds the bar's buttons to itself in
 * likeAndCommentIconViewConfig.
 */
public class NewsDetailFragment extends Fragment implements TaskConnection.TaskConnectionListener, IShareDialog {

	private static final String TAG = NewsDetailFragment.class.getName();

	/** Equal to NewsDetailActivity's, which SaveSharedPreference and the reading options compare with. */
	public static int MODE_READ_NIGHT = 1;
	public static int MODE_READ_LIGHT = 2;

	/** CommentPageActivity finishes with this result code and extra when it goes back. */
	public static int ACTIVITY_RESULT_CODE_COMMENT = 2;
	public static String VALUE_ACTIVITY_RESULT_COMMENT = "VALUE_ACTIVITY_RESULT_COMMENT";
	public static String VALUE_REFRESH_COMMENT_ICON_TOPBAR = "VALUE_REFRESH_COMMENT_ICON_TOPBAR";

	/**
	 * Only the position is kept in the arguments; newsModel is a plain field and is gone after the
	 * fragment is recreated, which onCreateView handles.
	 */
	private static final String BUNDLE_POSITION = "position";
	/**
	 * Request codes for startActivityForResult, told apart in onActivityResult.
	 */
	private static final int REQUEST_CODE_COMMENT_PAGE = 1;
	private static final int REQUEST_CODE_TWITTER = 2;

	/**
	 * Tags given to TaskConnection and read back as integers from tag.toString() in the callbacks.
	 */
	int TAG_REQUEST_NEWS_DETAIL = 1;
	int TAG_REQUEST_RELATED_NEWS = 2;
	int TAG_REQUEST_LIKE = 3;

	/** Font size of the article for the reading options' scale 0 and 100. */
	static int FONT_min_size = 15;
	static int FONT_max_size = 30;

	NewsModel newsModel;
	int position;

	public TextView title;
	/** True until the page has shown the stored article once. */
	public boolean isFirstLoad = true;

	View rootView;
	LinearLayout layoutNewsDetail, layoutNewsComments, layoutNewsRecommendation;
	TextView sourceName, time, txtOriginalSource, txtLastCommentsHeader, txtRelatedNewsHeader;
	ImageView imageNews;
	WebView webViewContent;
	ProgressBar loadingNewsDetail;

	ArrayList<CommentNewsModel> commentListModel = new ArrayList<CommentNewsModel>();
	JSONArray jsonArrayRecommendation = null;
	String newsLink = "", shortLink = "", pictureLink = "", categoryName = "";
	int newsImageType, totalLike, totalComment;
	/**
	 * isLiked and isCommented come from news_status_local_history; they pick the bar icons and
	 * decide whether a like is sent as POST or DELETE. isRequest is true while a detail request is
	 * pending.
	 */
	boolean isLiked = false, isCommented = false, isRequest = false;
	/**
	 * The read mode this page was last drawn with, compared with the stored mode each time the
	 * page binds the bar.
	 */
	int readModeShown = 0;

	public static NewsDetailFragment newInstance(NewsModel item, int position) {
		NewsDetailFragment fragment = new NewsDetailFragment();
		// newsModel is set on the instance only; the arguments carry just the position.
		fragment.newsModel = item;
		Bundle args = new Bundle();
		args.putInt(BUNDLE_POSITION, position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		position = getArguments().getInt(BUNDLE_POSITION);
		// A page the pager restores after the activity was recreated has no model yet; the
		// activity's list is rebuilt in the same order.
		if (newsModel == null) {
			newsModel = ((NewsDetailActivity) getActivity()).newsList.get(position);
		}
		rootView = inflater.inflate(R.layout.news_detail_fragment, container, false);
		layoutNewsDetail = (LinearLayout) rootView.findViewById(R.id.layout_news_detail);
		title = (TextView) rootView.findViewById(R.id.title_news_detail);
		sourceName = (TextView) rootView.findViewById(R.id.source_news_detail);
		time = (TextView) rootView.findViewById(R.id.time_news_detail);
		imageNews = (ImageView) rootView.findViewById(R.id.image_news_detail);
		webViewContent = (WebView) rootView.findViewById(R.id.webview_news_detail);
		loadingNewsDetail = (ProgressBar) rootView.findViewById(R.id.loading_news_detail);
		txtOriginalSource = (TextView) rootView.findViewById(R.id.txt_original_source);
		txtLastCommentsHeader = (TextView) rootView.findViewById(R.id.txt_last_comments_header);
		layoutNewsComments = (LinearLayout) rootView.findViewById(R.id.layout_news_comments_detail);
		txtRelatedNewsHeader = (TextView) rootView.findViewById(R.id.txt_related_news_header);
		layoutNewsRecommendation = (LinearLayout) rootView.findViewById(R.id.layout_news_recommendation_detail);

		imageNews.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// pictureLink is read at click time, so the dialog shows the link of the last
				// redraw, which may come from the stored detail.
				ShowImageNewsDetailDialog.showImageNewsDetailHandle(rootView, getActivity(), pictureLink);
			}
		});
		View.OnClickListener originalSourceListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOriginalSource();
			}
		};
		sourceName.setOnClickListener(originalSourceListener);
		txtOriginalSource.setOnClickListener(originalSourceListener);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The page is drawn from stored or list data before any request, so it has content while
		// the request runs.
		initViewFromFetchData();

		// The pager's page listener is attached after the opened page is set, and a page may be
		// created after it was selected, so the page being shown sets itself up here.
		if (isCurrentPage()) {
			// An article already in news_detail is not fetched again when the page opens.
			if (getStoredNewsDetail() == null) {
				initRequestNewsDetail();
			}
			likeAndCommentIconViewConfig(newsModel.getNewsID(), " open from fragment first load");
		}
	}

	/**
	 * Shows the article in the stored read mode: the stored detail when there is one, else what
	 * the list knew of it (title, source, date and short content).
	 */
	public void initViewFromFetchData() {
		int readMode = SaveSharedPreference.getReadMode(getActivity(), TAG);
		boolean readModeIsLight = readMode == MODE_READ_LIGHT;
		// Recorded so likeAndCommentIconViewConfig can tell whether the mode has changed since
		// this draw.
		readModeShown = readMode;

		String titleStr = textOf(newsModel.getTitle());
		String sourceStr = textOf(newsModel.getSourceName());
		String dateStr = textOf(newsModel.getPublishDate());
		String contentStr = textOf(newsModel.getShortContent());
		newsLink = textOf(newsModel.getNewsLink());
		shortLink = textOf(newsModel.getShortLink());
		pictureLink = textOf(newsModel.getPictureLink());
		categoryName = textOf(newsModel.getNewsCategoryName());
		newsImageType = newsModel.getNewsImageType();
		totalLike = newsModel.getTotalLike();
		totalComment = newsModel.getTotalComment();

		JSONObject newsDetail = getStoredNewsDetail();
		if (newsDetail != null) {
			try {
				// Each stored field overrides the list's. A missing key throws JSONException,
				// which leaves the fields read before it overridden and isFirstLoad still true.
				titleStr = newsDetail.getString(NewsDetailModel.kFieldNameTitle);
				sourceStr = newsDetail.getString(NewsDetailModel.kFieldNameSourceName);
				dateStr = newsDetail.getString(NewsDetailModel.kFieldNamePublishDate);
				contentStr = newsDetail.getString(NewsDetailModel.kFieldNameContent);
				newsLink = newsDetail.getString(NewsDetailModel.kFieldNameNewsLink);
				shortLink = newsDetail.getString(NewsDetailModel.kFieldNameShortLink);
				pictureLink = newsDetail.getString(NewsDetailModel.kFieldNamePictureLink);
				newsImageType = Integer.parseInt(newsDetail.getString(NewsDetailModel.kFieldNameNewsImageType));
				totalLike = Integer.parseInt(newsDetail.getString(NewsDetailModel.kFieldNameTotalLike));
				totalComment = Integer.parseInt(newsDetail.getString(NewsDetailModel.kFieldNameTotalComment));
				isFirstLoad = false;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		title.setText(titleStr);
		sourceName.setText(sourceStr);
		// A blank date shows nothing; otherwise getTimesince gives the age, or returns the text
		// itself if it does not parse.
		time.setText(dateStr.trim().isEmpty() ? "" : Util.getTimesince(dateStr));

		// Light mode is black text on white; any other mode is white text on near-black. The same
		// pair is used for the layout, the title and the article HTML.
		String backgroundColor = readModeIsLight ? "#FFFFFF" : "#111111";
		String textColor = readModeIsLight ? "#000000" : "#FFFFFF";
		layoutNewsDetail.setBackgroundColor(Color.parseColor(backgroundColor));
		title.setTextColor(Color.parseColor(textColor));
		txtOriginalSource.setVisibility(newsLink.isEmpty() ? View.GONE : View.VISIBLE);

		// The header image needs both the with-image type and a link. Picasso shows the
		// placeholder while loading and on error.
		if (newsImageType == NewsModel.NEWS_WITH_IMAGE && !pictureLink.isEmpty()) {
			imageNews.setVisibility(View.VISIBLE);
			Picasso.with(getActivity()).load(pictureLink)
					.placeholder(R.drawable.placeholder_header_image)
					.error(R.drawable.placeholder_header_image)
					.into(imageNews);
		} else {
			imageNews.setVisibility(View.GONE);
		}

		// The server's HTML is placed inside the body as it is. The viewport meta fits the page to
		// the screen width, and the body style repeats the read-mode colours so the WebView
		// matches the layout.
		String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\"/></head>"
				+ "<body style=\"margin:0;background-color:" + backgroundColor + ";color:" + textColor + "\">"
				+ contentStr + "</body></html>";
		webViewContent.setBackgroundColor(Color.parseColor(backgroundColor));
		webViewContent.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		// Reapplied on every redraw, so a scale changed in the reading options shows on the next
		// draw.
		fontSizeSetting();

		// The last comments come from commentListModel, which only a detail reply fills, so a page
		// drawn from storage alone shows none.
		showLastComments(readModeIsLight);
		showRelatedNews(readModeIsLight);
	}

	/**
	 * Applies the reading options' font scale (prefs file pref_fontsize, key scaleFont, 0 to 100)
	 * to the article.
	 */
	public void fontSizeSetting() {
		SharedPreferences preferences = getActivity().getApplicationContext().getSharedPreferences("pref_fontsize",
				Context.MODE_PRIVATE);
		int scaleFont = preferences.getInt("scaleFont", 0);
		// A linear scale with integer division: scale 50 gives 15 + 15 * 50 / 100 = 22 (22.5
		// rounded down), scale 100 gives 30, and the default 0 gives 15.
		int fontSize = FONT_min_size + (FONT_max_size - FONT_min_size) * scaleFont / 100;
		webViewContent.getSettings().setDefaultFontSize(fontSize);
		Logging.setLog(Logging.LOGTYPE.info, TAG, "fontSizeSetting scaleFont :" + scaleFont + " size :" + fontSize, null);
	}

	/**
	 * Asks the server for the article. A signed-in request also enters it in the user's read
	 * history there.
	 */
	public void initRequestNewsDetail() {
		// A second call while one is pending, for example from a comment result, is ignored;
		// requestFinished clears the flag on every outcome of this tag.
		if (isRequest) {
			return;
		}
		isRequest = true;
		loadingNewsDetail.setVisibility(View.VISIBLE);

		RequestModel requestModel = new RequestModel();
		requestModel.setContext(getActivity());
		requestModel.setUrl("https://news-api.example/api/v3/news/" + newsModel.getNewsID());
		requestModel.setRequestMethod("GET");
		requestModel.setRequestParams("");
		setUserHeaders(requestModel);

		TaskConnection taskConnection = new TaskConnection();
		taskConnection.setTag(TAG_REQUEST_NEWS_DETAIL);
		taskConnection.setRequestModel(requestModel);
		taskConnection.setTaskConnectionListener(this);
		taskConnection.executeRequest();
	}

	/**
	 * Sent only after a detail reply, and without user headers.
	 */
	private void initRequestRelatedNews() {
		RequestModel requestModel = new RequestModel();
		requestModel.setContext(getActivity());
		requestModel.setUrl("https://news-api.example/api/v3/news/" + newsModel.getNewsID() + "/related");
		requestModel.setRequestMethod("GET");
		requestModel.setRequestParams("");

		TaskConnection taskConnection = new TaskConnection();
		taskConnection.setTag(TAG_REQUEST_RELATED_NEWS);
		taskConnection.setRequestModel(requestModel);
		taskConnection.setTaskConnectionListener(this);
		taskConnection.executeRequest();
	}

	/** Like, or unlike when the user already likes the news. */
	private void initRequestLike() {
		RequestModel requestModel = new RequestModel();
		requestModel.setContext(getActivity());
		requestModel.setUrl("https://news-api.example/api/v3/news/" + newsModel.getNewsID() + "/like");
		setUserHeaders(requestModel);
		// The method follows the locally stored like state: DELETE removes a like, and POST adds
		// one with the device platform and push token as form fields.
		if (isLiked) {
			requestModel.setRequestMethod("DELETE");
		} else {
			requestModel.setRequestMethod("POST");
			requestModel.setForm(true);
			List<NameValuePair> listNameValuePair = new ArrayList<NameValuePair>();
			listNameValuePair.add(new BasicNameValuePair("device_platform", Integer.toString(2)));
			listNameValuePair.add(new BasicNameValuePair("push_token", SaveSharedPreference.getGcmID(getActivity())));
			requestModel.setListNameValuePair(listNameValuePair);
		}

		TaskConnection taskConnection = new TaskConnection();
		taskConnection.setTag(TAG_REQUEST_LIKE);
		taskConnection.setRequestModel(requestModel);
		taskConnection.setTaskConnectionListener(this);
		taskConnection.executeRequest();
	}

	/**
	 * Every request that uses this carries the device id. The session key is added only when
	 * signed in, so a signed-out detail reply reports no like state.
	 */
	private void setUserHeaders(RequestModel requestModel) {
		requestModel.setNeedDeviceId(true);
		requestModel.setDeviceIdValue(Util.getDeviceId(getActivity()));
		if (SaveSharedPreference.getIsLogin(getActivity())) {
			requestModel.setNeedAuthorization(true);
			requestModel.setAuthorizationValue(SaveSharedPreference.getSessionKey(getActivity()));
		}
	}

	/**
	 * Sets up the shared detail bar for this page: the read mark, the like and comment icons and
	 * counts, and the buttons.
	 */
	public void likeAndCommentIconViewConfig(final int newsID, String debugFrom) {
		Logging.setLog(Logging.LOGTYPE.info, TAG, "likeAndCommentIconViewConfig newsID :" + newsID + debugFrom, null);
		// The read mode may have changed on another page since this one was drawn
		if (readModeShown != SaveSharedPreference.getReadMode(getActivity(), TAG)) {
			initViewFromFetchData();
		}

		// Binding the bar counts as reading the news, so the read mark is set before the status is
		// read back.
		markNewsRead(newsID);
		JSONArray newsStatus = NewsStatusLocalHistory.getNewsStatusLocalHistory(newsID);
		// The row exists by now, because markNewsRead inserts it when missing. Any value other
		// than "1" counts as not liked or not commented.
		if (newsStatus != null && newsStatus.length() > 0) {
			JSONObject status = newsStatus.optJSONObject(0);
			isLiked = "1".equals(status.optString(NewsStatusLocalHistory.kFiledNameNewsIsLiked));
			isCommented = "1".equals(status.optString(NewsStatusLocalHistory.kFiledNameNewsIsCommented));
		}

		// The bar belongs to the activity, so the listeners set below replace those of the page
		// bound before it, and the buttons act on this page's news.
		View topBar = ((SherlockFragmentActivity) getActivity()).getSupportActionBar().getCustomView();
		ImageButton btnLike = (ImageButton) topBar.findViewById(R.id.btn_like_news_detail);
		TextView txtTotalLike = (TextView) topBar.findViewById(R.id.txt_total_like_news_detail);
		ImageButton btnComment = (ImageButton) topBar.findViewById(R.id.btn_comment_news_detail);
		ImageButton btnCommentPage = (ImageButton) topBar.findViewById(R.id.btn_comment_page_news_detail);
		TextView txtTotalComment = (TextView) topBar.findViewById(R.id.txt_total_comment_news_detail);
		ImageButton btnShare = (ImageButton) topBar.findViewById(R.id.btn_share_news_detail);
		ImageButton btnReadOption = (ImageButton) topBar.findViewById(R.id.btn_read_option_news_detail);

		// The counts come from the last redraw or the last like reply, whichever ran later.
		btnLike.setImageResource(isLiked ? R.drawable.liked_icon : R.drawable.like_icon);
		txtTotalLike.setText("" + totalLike);
		btnComment.setImageResource(isCommented ? R.drawable.detail_bar_commented_icon : R.drawable.detail_bar_comment_icon);
		txtTotalComment.setText("" + totalComment);

		btnLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Liking needs a sign-in; when signed out, the button opens the login screen
				// instead.
				if (SaveSharedPreference.getIsLogin(getActivity())) {
					initRequestLike();
				} else {
					openLogin();
				}
			}
		});
		btnComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SaveSharedPreference.getIsLogin(getActivity())) {
					// The dialog gets the title as shown, which is the stored detail's title once
					// one has loaded.
					new CommentDialog().CommentHandle(rootView, getActivity(), newsID, title.getText().toString(),
							categoryName);
				} else {
					openLogin();
				}
			}
		});
		View.OnClickListener commentPageListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CommentPageActivity.class);
				intent.putExtra(NewsDetailModel.kFieldNameNewsID, "" + newsID);
				intent.putExtra(NewsDetailModel.kFieldNameTitle, title.getText().toString());
				// Started for a result, so a posted comment can refresh the counts through
				// onActivityResult.
				startActivityForResult(intent, REQUEST_CODE_COMMENT_PAGE);
			}
		};
		btnCommentPage.setOnClickListener(commentPageListener);
		txtTotalComment.setOnClickListener(commentPageListener);
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharePopUpManager sharePopUpManager = new SharePopUpManager(getActivity(), title.getText().toString());
				sharePopUpManager.setIShareDialog(NewsDetailFragment.this);
				sharePopUpManager.show();
			}
		});
		btnReadOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReadingOptionPopUpManager.ReadOptionHandle(rootView, (NewsDetailActivity) getActivity(),
						NewsDetailFragment.this);
			}
		});
	}

	/** Keeps the read mark of the news in news_status_local_history. */
	private void markNewsRead(int newsID) {
		NewsStatusLocalHistory newsStatusLocalHistory = new NewsStatusLocalHistory();
		newsStatusLocalHistory.setNewsID(newsID);
		newsStatusLocalHistory.setIsReaded(1);
		// For an existing row only the read flag is updated, keeping its like and comment flags;
		// otherwise a new row is inserted with isReaded 1.
		if (newsStatusLocalHistory.isNewsLocalHistoryExists(newsStatusLocalHistory)) {
			updateNewsStatus(newsID, NewsStatusLocalHistory.kFiledNameNewsIsReaded, "1");
		} else {
			newsStatusLocalHistory.insertNewsLocalHistoryExists(newsStatusLocalHistory);
		}
	}

	private void updateNewsStatus(int newsID, String field, String value) {
		JSONObject jsonObjectUpdate = new JSONObject();
		try {
			jsonObjectUpdate.put(field, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		NewsStatusLocalHistory.updateNewsWithJSON(jsonObjectUpdate, newsID);
	}

	private JSONObject getStoredNewsDetail() {
		JSONObject newsDetail = NewsDetailModel.getNewsDetail(newsModel.getNewsID());
		if (newsDetail == null) {
			return null;
		}
		try {
			// Stored rows come wrapped in an array under objectName; an empty array or a missing
			// key gives null, the same as no row.
			JSONArray newsDetailDataArr = (JSONArray) newsDetail.get(NewsDetailModel.objectName);
			if (newsDetailDataArr.length() > 0) {
				return newsDetailDataArr.getJSONObject(0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private void showLastComments(boolean readModeIsLight) {
		// The rows are cleared first because this runs on every redraw.
		layoutNewsComments.removeAllViews();
		if (commentListModel.isEmpty()) {
			txtLastCommentsHeader.setVisibility(View.GONE);
			layoutNewsComments.setVisibility(View.GONE);
			return;
		}
		CommentPageAdapter commentPageAdapter = new CommentPageAdapter(commentListModel, getActivity(), true,
				readModeIsLight);
		addRows(layoutNewsComments, commentPageAdapter);
		txtLastCommentsHeader.setVisibility(View.VISIBLE);
		layoutNewsComments.setVisibility(View.VISIBLE);
	}

	private void showRelatedNews(boolean readModeIsLight) {
		layoutNewsRecommendation.removeAllViews();
		// Reset each time, so openRelatedNews only ever indexes the array whose rows are on
		// screen.
		jsonArrayRecommendation = null;
		JSONObject recommendation = NewsRecommendationModel.getRecommendationByNewsID(newsModel.getNewsID());
		if (recommendation != null) {
			try {
				jsonArrayRecommendation = (JSONArray) recommendation.get(NewsRecommendationModel.objectName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (jsonArrayRecommendation == null || jsonArrayRecommendation.length() == 0) {
			txtRelatedNewsHeader.setVisibility(View.GONE);
			layoutNewsRecommendation.setVisibility(View.GONE);
			return;
		}
		NewsRecommendationAdapter newsRecommendationAdapter = new NewsRecommendationAdapter(getActivity(),
				jsonArrayRecommendation, readModeIsLight);
		addRows(layoutNewsRecommendation, newsRecommendationAdapter);
		// Click listeners are set after the rows are built, each with its row index, which matches
		// the array order addRows used.
		for (int i = 0; i < layoutNewsRecommendation.getChildCount(); i++) {
			final int index = i;
			layoutNewsRecommendation.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openRelatedNews(index);
				}
			});
		}
		txtRelatedNewsHeader.setVisibility(View.VISIBLE);
		layoutNewsRecommendation.setVisibility(View.VISIBLE);
	}

	/** The page scrolls as a whole, so the rows are laid out in place rather than in a list view. */
	private void addRows(LinearLayout layout, BaseAdapter adapter) {
		for (int i = 0; i < adapter.getCount(); i++) {
			// No view is recycled (the convertView is null), so every redraw builds each row
			// again.
			layout.addView(adapter.getView(i, null, layout));
		}
	}

	private void openRelatedNews(int index) {
		try {
			JSONObject recommendation = jsonArrayRecommendation.getJSONObject(index);
			Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
			// The extras use the same plain names as the push extras SplashScreenPageActivity
			// passes on. A missing field throws JSONException, and then nothing opens.
			intent.putExtra("newsID", recommendation.getString(NewsRecommendationModel.kFiledNameNewsID));
			intent.putExtra("title", recommendation.getString(NewsRecommendationModel.kFiledNameTitle));
			intent.putExtra("shortContent", recommendation.getString(NewsRecommendationModel.kFiledNameShortContent));
			intent.putExtra("sourceName", recommendation.getString(NewsRecommendationModel.kFiledNameSourceName));
			intent.putExtra("published_date", recommendation.getString(NewsRecommendationModel.kFiledNamePublishDate));
			intent.putExtra("shortLink", recommendation.getString(NewsRecommendationModel.kFiledNameShortLink));
			intent.putExtra("newsImageType",
					Integer.parseInt(recommendation.getString(NewsRecommendationModel.kFiledNameNewsImageType)));
			intent.putExtra(NewsDetailActivity.BUNDLE_CATEGORY_ID,
					Integer.parseInt(recommendation.getString(NewsRecommendationModel.kFiledNameCategoryID)));
			intent.putExtra(NewsDetailActivity.isFeatured, false);
			intent.putExtra(NewsDetailActivity.OPEN_FROM, NewsDetailActivity.OPEN_FROM_RELATED_NEWS);
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void openOriginalSource() {
		Intent intent = new Intent(getActivity(), WebViewOriginalSourceActivity.class);
		intent.putExtra(WebViewOriginalSourceActivity.URL_NAME, newsLink);
		intent.putExtra(WebViewOriginalSourceActivity.IS_FROM, WebViewOriginalSourceActivity.VALUE_WEB_NEWS);
		startActivity(intent);
	}

	private void openLogin() {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		intent.putExtra(LoginActivity.LOGIN_FROM, LoginActivity.FROM_NEWS_DETAIL);
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logging.setLog(Logging.LOGTYPE.info, TAG, "onActivityResult " + requestCode + " resultCode :" + resultCode, null);
		// All four conditions must hold; coming back from the comment page without the refresh
		// value changes nothing.
		if (requestCode == REQUEST_CODE_COMMENT_PAGE && resultCode == ACTIVITY_RESULT_CODE_COMMENT && data != null
				&& VALUE_REFRESH_COMMENT_ICON_TOPBAR.equals(data.getStringExtra(VALUE_ACTIVITY_RESULT_COMMENT))) {
			// New comment count and last comments
			initRequestNewsDetail();
		} else if (requestCode == REQUEST_CODE_TWITTER && resultCode == TwitterUtils.RESULT_CODE_CALLBACK
				&& data != null) {
			// The callback's data URI carries the verifier as a query parameter, and it is
			// exchanged for the access token on a worker thread.
			storeTwitterAccessToken(data.getData().getQueryParameter(TwitterUtils.CALLBACK_VERIFIER));
		}
	}

	@Override
	public void onPreExecute() {
	}

	@Override
	public void onTaskConnectionFailedWithErrorCode(Object tag, int errorCode) {
		// A reply can arrive after the page has left its activity, when getActivity would be null,
		// so the callback stops here.
		if (!isAdded()) {
			return;
		}
		Logging.setLog(Logging.LOGTYPE.error, TAG, "onTaskConnectionFailedWithErrorCode " + tag + " : " + errorCode, null);
		requestFinished(tag);
		Toast.makeText(getActivity(), Util.generateMessageFromHttpResponseCode(getActivity(), errorCode),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onTaskRequestSuccess(Object tag, JSONObject response) {
		if (!isAdded()) {
			return;
		}
		// Called before handling, so a JSONException below still ends the spinner and frees
		// isRequest.
		requestFinished(tag);
		// The tag given to setTag comes back as an Object, and its string form is parsed back to
		// the int.
		int tagRequest = Integer.parseInt(tag.toString());
		int newsID = newsModel.getNewsID();
		try {
			if (tagRequest == TAG_REQUEST_NEWS_DETAIL) {
				NewsDetailModel newsDetailModel = new NewsDetailParser().parsedDictionaryFromDictionary(response.toString());
				if (newsDetailModel != null) {
					newsDetailModel.insertNewsDetail(newsDetailModel);
					// -1: the server did not say (signed out)
					if (newsDetailModel.getIsNewsLiked() != -1) {
						// markNewsRead makes sure the status row exists, so the like update that
						// follows has a row to change.
						markNewsRead(newsID);
						updateNewsStatus(newsID, NewsStatusLocalHistory.kFiledNameNewsIsLiked,
								"" + newsDetailModel.getIsNewsLiked());
					}
				}
				// A new list replaces the old one, dropping comments from a previous load; null
				// entries from the parser are skipped.
				commentListModel = new ArrayList<CommentNewsModel>();
				for (CommentNewsModel comment : NewsCommentParserForDetail.parserLastComment(response)) {
					if (comment != null) {
						commentListModel.add(comment);
					}
				}
				// Redraws from the detail just stored, which also draws the new comments and the
				// stored related news.
				initViewFromFetchData();
				// A page loaded while off screen leaves the shared bar alone.
				if (isCurrentPage()) {
					likeAndCommentIconViewConfig(newsID, " news detail loaded");
				}
				// Related news is fetched after every detail reply, so a refreshed detail also
				// refreshes them.
				initRequestRelatedNews();

			} else if (tagRequest == TAG_REQUEST_RELATED_NEWS) {
				ArrayList<NewsRecommendationModel> recommendations = RecommendedParser.parsedArrayFromArray(
						(JSONArray) response.get(RecommendedParser.kSNServiceFieldNameRecommendations));
				if (recommendations != null) {
					new NewsRecommendationModel().insertRecommended(recommendations, newsID);
				}
				// Reads the stored read mode again instead of using readModeShown.
				showRelatedNews(SaveSharedPreference.getReadMode(getActivity(), TAG) == MODE_READ_LIGHT);

			} else if (tagRequest == TAG_REQUEST_LIKE) {
				JSONObject news = (JSONObject) response.get("news");
				totalLike = news.getInt("total_like");
				totalComment = news.getInt("total_comment");
				// Any user_like other than 1, including none, counts as not liked.
				String liked = news.optInt("user_like") == 1 ? "1" : "0";

				JSONObject newsDetailUpdate = new JSONObject();
				newsDetailUpdate.put(NewsDetailModel.kFieldNameTotalLike, "" + totalLike);
				newsDetailUpdate.put(NewsDetailModel.kFieldNameTotalComment, "" + totalComment);
				newsDetailUpdate.put(NewsDetailModel.kFieldNameIsNewsLiked, liked);
				// The counts and like state go into both news_detail and the status table, so the
				// next redraw and the next bind agree with the server's reply.
				NewsDetailModel.updateNewsDetail(newsDetailUpdate, newsID);
				updateNewsStatus(newsID, NewsStatusLocalHistory.kFiledNameNewsIsLiked, liked);
				if (isCurrentPage()) {
					likeAndCommentIconViewConfig(newsID, " like");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTaskRequestFailed(Object tag, JSONObject response, int responseCode) {
		if (!isAdded()) {
			return;
		}
		Logging.setLog(Logging.LOGTYPE.error, TAG, "onTaskRequestFailed " + tag + " : " + responseCode + " " + response, null);
		requestFinished(tag);
		Toast.makeText(getActivity(), Util.generateMessageFromHttpResponseCode(getActivity(), responseCode),
				Toast.LENGTH_SHORT).show();
	}

	private void requestFinished(Object tag) {
		// Only the detail request owns the spinner and the isRequest flag; like and related
		// replies leave them alone.
		if (Integer.parseInt(tag.toString()) == TAG_REQUEST_NEWS_DETAIL) {
			isRequest = false;
			loadingNewsDetail.setVisibility(View.GONE);
		}
	}

	private boolean isCurrentPage() {
		// currentPageOnViewPager is kept by the activity; when it equals this page's position,
		// this page is on screen.
		return ((NewsDetailActivity) getActivity()).currentPageOnViewPager == position;
	}

	/**
	 * Share targets of SharePopUpManager: 1 Facebook, 2 Twitter, 4 LINE, 5 Email, 6 WhatsApp,
	 * 7 KakaoTalk, 8 copy the link, 9 BBM, 10 any other app that takes a text.
	 */
	@Override
	public void shareWith(int smType) {
		Logging.setLog(Logging.LOGTYPE.info, TAG, "shareWith " + smType, null);
		switch (smType) {
			case 1:
				startShareIntent(shareIntent("com.facebook.katana"));
				break;
			case 2:
				shareWithTwitter();
				break;
			case 4:
				startShareIntent(shareIntent("jp.naver.line.android"));
				break;
			case 5:
				Intent intentEmail = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type limits the choice to mail apps.
				intentEmail.setType("message/rfc822");
				intentEmail.putExtra(Intent.EXTRA_SUBJECT, title.getText().toString());
				intentEmail.putExtra(Intent.EXTRA_TEXT, shareContent());
				startShareIntent(intentEmail);
				break;
			case 6:
				startShareIntent(shareIntent("com.whatsapp"));
				break;
			case 7:
				startShareIntent(shareIntent("com.kakao.talk"));
				break;
			case 8:
				ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				// The copied text is the short link when there is one, else the article link.
				clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.hyperlink), shareLink()));
				Toast.makeText(getActivity(), R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
				break;
			case 9:
				startShareIntent(shareIntent("com.bbm"));
				break;
			case 10:
				shareWithOtherApps();
				break;
			default:
				break;
		}
	}

	private String shareLink() {
		// For example, an empty shortLink with a set newsLink gives newsLink, and both empty give
		// an empty text.
		return shortLink.isEmpty() ? newsLink : shortLink;
	}

	private String shareContent() {
		// The title is taken from the TextView, so after a detail has loaded it is the stored
		// title.
		return getString(R.string.share_content, title.getText().toString(), shareLink());
	}

	/** The news title and link as text for one app (packageName), or for any when it is null. */
	private Intent shareIntent(String packageName) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title.getText().toString());
		intent.putExtra(Intent.EXTRA_TEXT, shareContent());
		if (packageName != null) {
			// setPackage sends the intent to that one app; when the app is not installed,
			// startActivity throws, and startShareIntent catches it.
			intent.setPackage(packageName);
		}
		return intent;
	}

	private void startShareIntent(Intent intent) {
		try {
			// A missing target app ends in a toast instead of a crash.
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getActivity(), R.string.share_app_not_installed, Toast.LENGTH_SHORT).show();
		}
	}

	private void shareWithOtherApps() {
		final Intent intent = shareIntent(null);
		// Lists every activity that takes a plain-text share; the one picked becomes the intent's
		// explicit target.
		List<ResolveInfo> targets = getActivity().getPackageManager().queryIntentActivities(intent, 0);
		final ShareIntentAdapter shareIntentAdapter = new ShareIntentAdapter(getActivity(), targets.toArray());
		new AlertDialog.Builder(getActivity()).setTitle(R.string.share_other_apps)
				.setAdapter(shareIntentAdapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ResolveInfo resolveInfo = (ResolveInfo) shareIntentAdapter.getItem(which);
						// The intent is shared by the listener, and setClassName overwrites any
						// earlier pick.
						intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
						startShareIntent(intent);
					}
				}).show();
	}

	/**
	 * Signed in to Twitter: the tweet dialog. Otherwise the sign-in page first (its callback comes
	 * back in onActivityResult).
	 */
	private void shareWithTwitter() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		if (TwitterUtils.isAuthenticated(prefs)) {
			new TweetStoryDialog(getActivity(), shareContent()).show();
			return;
		}
		// The handler posts results back to the main thread, where the page can start activities
		// and show toasts.
		final Handler handler = new Handler(Looper.getMainLooper());
		// The request-token step runs on a plain worker thread, off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String url = TwitterUtils.getAuthenticationURL();
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The user may have left the page before the URL arrives; a detached
							// fragment cannot start an activity for a result.
							if (isAdded()) {
								Intent intent = new Intent(getActivity(), TwitterInternalWebview.class);
								intent.putExtra("url", url);
								startActivityForResult(intent, REQUEST_CODE_TWITTER);
							}
						}
					});
				} catch (Exception e) {
					Logging.setLog(Logging.LOGTYPE.error, TAG, "twitter request token", e);
					postTwitterFailed(handler);
				}
			}
		}).start();
	}

	private void storeTwitterAccessToken(final String verifier) {
		// The application context is taken on the main thread before the worker starts, since
		// getActivity may return null later.
		final Context context = getActivity().getApplicationContext();
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					TwitterUtils.storeAccessToken(context, verifier);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (isAdded()) {
								// On success the tweet dialog opens at once with the same text, so
								// the share continues after sign-in.
								new TweetStoryDialog(getActivity(), shareContent()).show();
							}
						}
					});
				} catch (Exception e) {
					Logging.setLog(Logging.LOGTYPE.error, TAG, "twitter access token", e);
					postTwitterFailed(handler);
				}
			}
		}).start();
	}

	/**
	 * Failures of both Twitter steps end here; the toast is posted to the main thread, since a
	 * worker thread without a looper cannot show one.
	 */
	private void postTwitterFailed(Handler handler) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (isAdded()) {
					Toast.makeText(getActivity(), R.string.share_twitter_failed, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/** A null text (a field the opening screen did not give) is shown as empty. */
	private static String textOf(String text) {
		return text == null ? "" : text;
	}
}
