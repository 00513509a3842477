/*
 * Shows the news of one list, first from rows stored under its list id and then from a single
 * server request whose result replaces those rows and is read back. onCreate works out listID from
 * the arguments. onCreateView builds the views, shows the stored rows and starts the request, and
 * the TaskConnection callbacks store the result, refill the newsList that the adapter holds, and
 * switch the loading and empty layouts. A row click either opens the detail activity with listID
 * and the row index, or puts another instance of this fragment, for an rss source, over this one.
 * The static dataNewsStatusHistory is read again on every reload and every resume.
 */
package com.torberio.scoopnews.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.torberio.requestmanagement.RequestModel;
import com.torberio.requestmanagement.TaskConnection;
import com.torberio.scoopnews.MainActivity;
import com.torberio.scoopnews.NewsDetailActivity;
import com.torberio.scoopnews.R;
import com.torberio.scoopnews.adapters.NewsListAdapter;
import com.torberio.scoopnews.configs.Logging;
import com.torberio.scoopnews.configs.SaveSharedPreference;
import com.torberio.scoopnews.configs.Util;
import com.torberio.scoopnews.manager.GoogleAnalyticManager;
import com.torberio.scoopnews.manager.MixpanelManager;
import com.torberio.scoopnews.model.KeywordCategoryModel;
import com.torberio.scoopnews.model.NewsCategoryModel;
import com.torberio.scoopnews.model.NewsModel;
import com.torberio.scoopnews.model.NewsStatusLocalHistory;
import com.torberio.scoopnews.model.UserDataModel_2;
import com.torberio.scoopnews.parser.NewsParser;
import com.torberio.scoopnews.parser.NewsParserDB;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The news of one category, keyword or rss source, and of the static lists Latest News (1004),
 * Popular (1001) and Recommendation (1002). A keyword or rss list comes with keywordCategoryID
 * (isRss tells which), a category list with categoryID. The server's news are stored in
 * news_list under the list's id, and the rows shown are read back from there, so the index of a
 * row is the index NewsDetailActivity finds for the same id.
 */
public class NewsListFragment extends Fragment implements TaskConnection.TaskConnectionListener,
        NewsListAdapter.NewsListFragmentItemOnClickListener {
    private static final String TAG = NewsListFragment.class.getName();

    /**
     * These are the argument keys read in onCreate: an rss list sets keywordCategoryID together
     * with isRss, as newsListOpenRss does, and a category list sets only categoryID.
     */
    public static final String BUNDLE_CATEGORY_ID = "categoryID";
    public static final String BUNDLE_KEYWORD_CATEGORY_ID = "keywordCategoryID";
    public static final String BUNDLE_CATEGORY_NAME = "categoryName";
    public static final String BUNDLE_IS_RSS = "isRss";
    public static final String BUNDLE_IS_FROM_EXPLORE_CATEGORY = "bundleIsFromExploreCategoryDefault";
    public static final String BUNDLE_IS_FROM_SEARCH_RESULT = "bundleIsFromSearchResult";

    /**
     * This is the key of the array read in onTaskRequestSuccess; a response without it throws a
     * JSONException, which is caught there, and the stored rows stay on screen.
     */
    private static String TAG_NAME_NEWS = "news";

    /**
     * Rows of news_status_local_history, read by NewsListAdapter for the read mark. Reloaded when
     * the list is shown again, so a news read in the detail page is marked on return.
     */
    public static JSONArray dataNewsStatusHistory = null;

    View rootView;
    ListView listViewNews;
    LinearLayout no_news_list_layout;
    LinearLayout load_more_message;
    NewsListAdapter adapter;
    /**
     * The adapter holds this one instance, so it is always cleared and refilled and never
     * reassigned.
     */
    ArrayList<NewsModel> newsList = new ArrayList<>();

    int categoryID, keywordCategoryID;
    String categoryName;
    boolean isRss, isFromExploreCategory, isFromSearchResult;
    boolean isKeywordList;
    /**
     * Rows are stored, read and deleted under this id, and the same id is passed to the detail
     * page.
     */
    int listID;

    /**
     * With offset 0 and limit 15, each request asks for the first fifteen news of the list.
     */
    int offset = 0;
    int limit = 15;

    public NewsListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Missing keys fall back to 0, null or false, but getArguments itself must not be null, so
        // arguments have to be set before the fragment is created.
        categoryID = args.getInt(BUNDLE_CATEGORY_ID, 0);
        keywordCategoryID = args.getInt(BUNDLE_KEYWORD_CATEGORY_ID, 0);
        categoryName = args.getString(BUNDLE_CATEGORY_NAME);
        isRss = args.getBoolean(BUNDLE_IS_RSS, false);
        isFromExploreCategory = args.getBoolean(BUNDLE_IS_FROM_EXPLORE_CATEGORY, false);
        isFromSearchResult = args.getBoolean(BUNDLE_IS_FROM_SEARCH_RESULT, false);

        // A keyword or an rss source is stored and opened under its own id, a category under the
        // category id.
        isKeywordList = isRss || keywordCategoryID > 0;
        // For example, isRss true with keywordCategoryID 7 gives listID 7, while categoryID 1004
        // with no keyword id gives listID 1004.
        listID = isKeywordList ? keywordCategoryID : categoryID;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.news_list_fragment, container, false);
        initView();

        // The stored rows show first; the server's news then replace them.
        reloadUpdateData();
        // The loading indicator stays visible until one of the callbacks hides it.
        load_more_message.setVisibility(View.VISIBLE);
        getNewsList();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(categoryName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the user comes back from the detail page, the history is read again and the adapter
        // redrawn, so read marks change without a new request.
        dataNewsStatusHistory = NewsStatusLocalHistory.getAllNewsLocalHistoryExists();
        adapter.notifyDataSetChanged();
    }

    private void initView() {
        listViewNews = (ListView) rootView.findViewById(R.id.news_list_listview);
        no_news_list_layout = (LinearLayout) rootView.findViewById(R.id.no_news_list_layout);
        load_more_message = (LinearLayout) rootView.findViewById(R.id.loadMore_loadingContent_news_list);

        // The adapter keeps this list instance, so reloadUpdateData refills it in place.
        adapter = new NewsListAdapter(getActivity(), newsList);
        adapter.setListener(this);
        listViewNews.setAdapter(adapter);

        // A keyword opened from a search result is stored inactive; this button makes it one of the
        // side menu's keywords.
        final Button btnAddKeyword = (Button) rootView.findViewById(R.id.btn_add_keyword_menu);
        // Only the first matching row's type is checked, and the button is made visible only when
        // all three conditions hold.
        JSONArray arrKeyword = KeywordCategoryModel.getKeywordCategoryWithID(keywordCategoryID);
        if (isFromSearchResult && arrKeyword != null && arrKeyword.length() > 0
                && arrKeyword.optJSONObject(0).optInt(KeywordCategoryModel.kFiledNameCategoryType) == KeywordCategoryModel.kNewsCategoryTypeInactive) {
            btnAddKeyword.setVisibility(View.VISIBLE);
        }
        btnAddKeyword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyword is marked as selected, the host's side menu is refreshed (the cast
                // assumes the host is a MainActivity), and the button hides itself so the keyword
                // cannot be added twice.
                KeywordCategoryModel.updateTypeSelection(true, keywordCategoryID);
                ((MainActivity) getActivity()).sideCategoryUpdateData();
                btnAddKeyword.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reads the list's rows back from news_list in stored order.
     */
    public void reloadUpdateData() {
        JSONArray arrNews = NewsModel.getAllNewsByCategoryID(listID);
        // When nothing is stored, the current rows are kept rather than cleared.
        if (arrNews != null) {
            ArrayList<NewsModel> listTemp = NewsParserDB.parsedArrayFromArray(arrNews);
            newsList.clear();
            newsList.addAll(listTemp);
        }
        // The history is read together with the rows so that the read marks match the rows just
        // loaded.
        dataNewsStatusHistory = NewsStatusLocalHistory.getAllNewsLocalHistoryExists();
        adapter.notifyDataSetChanged();
    }

    private void setLayout() {
        // This runs only after the request finishes, so an empty list from storage alone never
        // brings up the empty layout while loading.
        if (newsList.size() > 0) {
            listViewNews.setVisibility(View.VISIBLE);
            no_news_list_layout.setVisibility(View.GONE);
        } else {
            listViewNews.setVisibility(View.GONE);
            no_news_list_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Example for the keyword 12:
     * "...news?lang=en&limit=15&offset=0&keyword_id=12".
     */
    private void getNewsList() {
        String url = String.format("https://news-api.example/api/v3/news?lang=en&limit=%1$s&offset=%2$s", limit, offset);
        // Keyword and rss lists are checked first, then the three static ids, then a plain
        // category; for example, categoryID 1001 that is not a keyword list appends
        // "&type=popular".
        if (isKeywordList) {
            if (isRss) {
                url = url + "&rss_id=" + keywordCategoryID;
            } else {
                url = url + "&keyword_id=" + keywordCategoryID;
            }
        } else if (categoryID == NewsCategoryModel.kNewsCategoryLatestNewsID) {
            url = url + "&type=latest";
        } else if (categoryID == NewsCategoryModel.kNewsCategoryPopularID) {
            url = url + "&type=popular";
        } else if (categoryID == NewsCategoryModel.kNewsCategoryRecommendationID) {
            url = url + "&type=recommendation";
        } else {
            url = url + "&category_id=" + categoryID;
        }

        RequestModel requestModel = new RequestModel();
        requestModel.setContext(getActivity());
        requestModel.setUrl(url);
        requestModel.setRequestMethod("GET");
        requestModel.setRequestParams("");
        // A signed-in reader's likes, reads and recommendations come with the session key.
        if (SaveSharedPreference.getIsLogin(getActivity())) {
            requestModel.setNeedAuthorization(true);
            requestModel.setAuthorizationValue(SaveSharedPreference.getSessionKey(getActivity()));
        }

        Logging.setLog(Logging.LOGTYPE.info, TAG, "getNewsList url:" + url, null);

        TaskConnection taskConnection = new TaskConnection();
        taskConnection.setRequestModel(requestModel);
        taskConnection.setTaskConnectionListener(this);
        // The result comes back through the listener callbacks below.
        taskConnection.executeRequest();
    }

    private int getUserID() {
        // Takes the _id of the first user row as an int and returns 0 when there are no rows.
        JSONArray userDataModelArr = UserDataModel_2.getUserDetail();
        String userID = "0";
        try {
            if (userDataModelArr.length() > 0) {
                userID = ((JSONObject) userDataModelArr.get(0)).get("_id").toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Integer.parseInt(userID);
    }

    @Override
    public void onPreExecute() {
        Logging.setLog(Logging.LOGTYPE.info, TAG, "onPreExecute", null);
    }

    @Override
    public void onTaskRequestSuccess(Object tag, JSONObject response) {
        Logging.setLog(Logging.LOGTYPE.info, TAG, "onTaskRequestSuccess : " + response.toString(), null);
        try {
            JSONArray newsJsonArray = (JSONArray) response.get(TAG_NAME_NEWS);
            // The signed-in user's id goes to the parser along with the news array.
            ArrayList<NewsModel> newsModelList = NewsParser.parsedArrayFromArray(newsJsonArray, getUserID());
            // The news replace what was stored for this list.
            NewsModel.deleteNewsInCategoryID(listID);
            NewsModel.insertNews(newsModelList, listID);
            reloadUpdateData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The indicator is hidden and the list or empty layout chosen whether or not parsing
        // succeeded.
        load_more_message.setVisibility(View.GONE);
        setLayout();
    }

    @Override
    public void onTaskConnectionFailedWithErrorCode(Object tag, int responseCode) {
        Logging.setLog(Logging.LOGTYPE.info, TAG, "onTaskConnectionFailedWithErrorCode : " + responseCode, null);
        // A connection error and a server error response both end in requestFailed.
        requestFailed(responseCode);
    }

    @Override
    public void onTaskRequestFailed(Object tag, JSONObject response, int responseCode) {
        Logging.setLog(Logging.LOGTYPE.info, TAG, "onTaskRequestFailed : " + responseCode + " " + response, null);
        requestFailed(responseCode);
    }

    /**
     * The stored rows stay as they were; only the indicator and the layout change, and the toast
     * is shown only while the fragment is attached, since it needs the activity.
     */
    private void requestFailed(int responseCode) {
        load_more_message.setVisibility(View.GONE);
        setLayout();
        if (isAdded()) {
            Toast.makeText(getActivity(), Util.generateMessageFromHttpResponseCode(getActivity(), responseCode),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void newsListToDetailPageOnClick(int pos, View view) {
        // pos indexes newsList, which holds the rows in the stored order for listID.
        NewsModel newsModel = newsList.get(pos);

        Intent intentNewsDetail = new Intent(getActivity(), NewsDetailActivity.class);
        // Keyword and rss lists send OPEN_FROM_NEWSLIST, while category and static lists send
        // OPEN_FROM_NEWSLIST_CATEGORY; together with listID and pos, these pick the row in the
        // detail page.
        if (isKeywordList) {
            intentNewsDetail.putExtra(NewsDetailActivity.OPEN_FROM, NewsDetailActivity.OPEN_FROM_NEWSLIST);
        } else {
            intentNewsDetail.putExtra(NewsDetailActivity.OPEN_FROM, NewsDetailActivity.OPEN_FROM_NEWSLIST_CATEGORY);
        }
        intentNewsDetail.putExtra(NewsDetailActivity.BUNDLE_CATEGORY_ID, listID);
        intentNewsDetail.putExtra("indexNewsOppened", pos);
        startActivity(intentNewsDetail);

        HashMap<String, String> parameter = new HashMap<String, String>();
        // Search result wins over explore category, which wins over the plain news list.
        if (isFromSearchResult) {
            parameter.put("Access From", "Search Result");
        } else if (isFromExploreCategory) {
            parameter.put("Access From", "Explore Category");
        } else {
            parameter.put("Access From", "News List");
        }
        parameter.put("Category", categoryName);
        parameter.put("Title", newsModel.getTitle());
        // The same event name and parameters are logged to both analytics managers.
        GoogleAnalyticManager.logEventWithGANew(getActivity(), "News Detail Open", parameter, GoogleAnalyticManager.getTracker());
        MixpanelManager.logEventWithMixpanel(getActivity(), "News Detail Open", parameter);
    }

    /**
     * Opens the list of the row's rss source over this one.
     */
    @Override
    public void newsListOpenRss(int pos, View view) {
        NewsModel newsModel = newsList.get(pos);

        // The new fragment gets the source's id and name with isRss set to true, so its onCreate
        // sets isKeywordList and uses the source id as listID.
        Fragment newFragment = new NewsListFragment();
        Bundle args = new Bundle();
        args.putInt(BUNDLE_KEYWORD_CATEGORY_ID, newsModel.getSourceID());
        args.putString(BUNDLE_CATEGORY_NAME, newsModel.getSourceName());
        args.putBoolean(BUNDLE_IS_RSS, true);
        newFragment.setArguments(args);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Adding to the back stack means Back returns to this list.
        transaction.addToBackStack("TAG_Rss_News");
        transaction.replace(R.id.content_frame, newFragment);
        transaction.commit();
    }

    @Override
    public void shareBtnOnClick(int pos) {
    }

    @Override
    public void loveBtnOnClick(int pos) {
    }

    @Override
    public void commentBtnOnClick(int pos) {
    }
}
