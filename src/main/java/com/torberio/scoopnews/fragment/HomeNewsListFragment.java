/*
 * Shows the home feed from the database and refreshes it from the server. onCreateView fills
 * newsList from storage through reloadNewsHome and starts one request through getNewsHome. On
 * success the response is written to the database and reloadNewsHome redraws from it, so the list
 * always shows what is stored, never the response directly. newsList is the adapter's own list, so
 * it is refilled in place. Row clicks come back through the adapter's listener: a news row opens
 * NewsDetailActivity by position, and the source and latest-news links replace this fragment with
 * a NewsListFragment.
 */
package com.torberio.scoopnews.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.torberio.requestmanagement.RequestModel;
import com.torberio.requestmanagement.TaskConnection;
import com.torberio.scoopnews.NewsDetailActivity;
import com.torberio.scoopnews.R;
import com.torberio.scoopnews.adapters.HomeNewsListAdapter;
import com.torberio.scoopnews.configs.Logging;
import com.torberio.scoopnews.configs.Util;
import com.torberio.scoopnews.model.NewsCategoryModel;
import com.torberio.scoopnews.model.NewsFeaturedModel_2;
import com.torberio.scoopnews.model.NewsModel;
import com.torberio.scoopnews.model.NewsStatusLocalHistory;
import com.torberio.scoopnews.model.UserDataModel_2;
import com.torberio.scoopnews.parser.NewsFeatureParser;
import com.torberio.scoopnews.parser.NewsParser;
import com.torberio.scoopnews.parser.NewsParserDB;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home feed: the featured news followed by the home news of the user's categories, stored as
 * category 1000 (as the widget does) and refreshed from the server each time its view is made.
 */
public class HomeNewsListFragment extends Fragment implements TaskConnection.TaskConnectionListener,
        HomeNewsListAdapter.NewsListFragmentItemOnClickListener {
    private static final String TAG = HomeNewsListFragment.class.getName();

    /**
     * These are the keys of the home response: the news array and the featured news object.
     */
    private static String TAG_NAME_NEWS = "news";
    private static String TAG_NAME_NEWS_FEATURE = "newsfeatured";

    /**
     * Rows of news_status_local_history; the adapter shows the read mark from them.
     */
    public static JSONArray dataNewsStatusHistory;

    /**
     * The page size and the start of the home request; offset stays 0 in this class, so each
     * request asks for items 0 to 14.
     */
    int limit = 15;
    int offset = 0;

    private ListView listHomeNews;
    private LinearLayout loadingView;
    private HomeNewsListAdapter adapter;
    /**
     * The featured news at index 0, then the stored home news: the order NewsDetailActivity builds
     * for open_from Home, so a row's position is the index of its page there.
     */
    private ArrayList<NewsModel> newsList = new ArrayList<NewsModel>();

    public HomeNewsListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.home_news_list, container, false);
        listHomeNews = (ListView) rootView.findViewById(R.id.list_home_news);
        loadingView = (LinearLayout) rootView.findViewById(R.id.loading_home_news);

        adapter = new HomeNewsListAdapter(getActivity(), newsList);
        adapter.setListener(this);
        listHomeNews.setAdapter(adapter);

        // The stored news show at once, then the server's. Another list opened from here may have
        // moved some of them away from category 1000, so every new view asks again.
        reloadNewsHome();
        getNewsHome();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so read marks set on the detail screen show when the user comes
        // back to the feed.
        dataNewsStatusHistory = NewsStatusLocalHistory.getAllNewsLocalHistoryExists();
        adapter.notifyDataSetChanged();
    }

    /**
     * The same request MyWidgetProvider.getNewsHome makes.
     */
    private void getNewsHome() {
        String categoriesSelected = NewsCategoryModel.getActiveCategoryReturnString();
        RequestModel requestModel = new RequestModel();

        requestModel.setContext(getActivity());
        String url = String.format("https://news-api.example/api/v3/news?lang=en&limit=%1$s&category_id=%2$s&type=home&offset=%3$s", limit, categoriesSelected, offset);
        requestModel.setUrl(url);
        requestModel.setRequestMethod("GET");
        requestModel.setRequestParams("");

        TaskConnection taskConnection = new TaskConnection();
        taskConnection.setRequestModel(requestModel);
        taskConnection.setTaskConnectionListener(this);
        taskConnection.executeRequest();
    }

    private void reloadNewsHome() {
        ArrayList<NewsModel> listNews = NewsParserDB.parsedArrayFromArray(NewsModel.getAllNewsByCategoryID(NewsCategoryModel.kNewsCategoryHomeID));
        JSONArray arrNewsFeature = NewsFeaturedModel_2.getNewsFeatured();

        // The adapter holds this same list object, so it is cleared and refilled; assigning a new
        // list would not reach the adapter.
        newsList.clear();
        try {
            // Only the first featured news is shown; it takes index 0, so stored home news i sits
            // at position i + 1.
            if (arrNewsFeature.length() > 0) {
                newsList.add(NewsParserDB.parsedJsonObjectCategory((JSONObject) arrNewsFeature.get(0)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        newsList.addAll(listNews);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPreExecute() {
        Logging.setLog(Logging.LOGTYPE.info, TAG, "onPreExecute", null);
        // The spinner covers only an empty list; when stored news is already on screen the refresh
        // runs without it.
        if (newsList.isEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTaskRequestSuccess(Object tag, JSONObject response) {
        Logging.setLog(Logging.LOGTYPE.info, TAG, "onTaskRequestSuccess : " + response.toString(), null);
        loadingView.setVisibility(View.GONE);
        try {
            JSONArray newsJsonArray = (JSONArray) response.get(TAG_NAME_NEWS);

            JSONArray userDataModelArr = UserDataModel_2.getUserDetail();
            // The signed-in user's id is passed to the parser, or 0 when no user row is stored.
            String userID = "0";
            if (userDataModelArr.length() > 0) {
                userID = ((JSONObject) userDataModelArr.get(0)).get("_id").toString();
            }

            // A JSON null featured news keeps the stored one.
            if (!response.get(TAG_NAME_NEWS_FEATURE).toString().equals("null")) {
                JSONObject newsFeatureJsonObject = (JSONObject) response.get(TAG_NAME_NEWS_FEATURE);
                // An empty object is skipped too, so only a featured news with fields replaces the
                // stored one.
                if (newsFeatureJsonObject.length() != 0) {
                    NewsFeaturedModel_2 newsFeaturedModel = new NewsFeatureParser().parsedJsonObjectCategory(newsFeatureJsonObject);
                    NewsFeaturedModel_2.insertNews(newsFeaturedModel);
                }
            }

            ArrayList<NewsModel> newsModelList = NewsParser.parsedArrayFromArray(newsJsonArray, Integer.parseInt(userID));
            // Delete then insert leaves category 1000 holding exactly this response's news.
            // Parsing comes first, so a JSONException while reading the response leaves the stored
            // home news as it was.
            NewsModel.deleteNewsInCategoryID(NewsCategoryModel.kNewsCategoryHomeID);
            NewsModel.insertNews(newsModelList, NewsCategoryModel.kNewsCategoryHomeID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after a JSONException as well, redrawing from whatever is stored.
        reloadNewsHome();
    }

    @Override
    public void onTaskRequestFailed(Object tag, JSONObject response, int responseCode) {
        Logging.setLog(Logging.LOGTYPE.info, TAG, "onTaskRequestFailed : " + responseCode + " " + response.toString(), null);
        // On a failure the stored news stays on screen; only the spinner is hidden and a toast
        // gives the reason.
        loadingView.setVisibility(View.GONE);
        Toast.makeText(getActivity(), Util.generateMessageFromHttpResponseCode(getActivity(), responseCode),
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onTaskConnectionFailedWithErrorCode(Object tag, int responseCode) {
        Logging.setLog(Logging.LOGTYPE.info, TAG, "onTaskConnectionFailedWithErrorCode : " + responseCode, null);
        loadingView.setVisibility(View.GONE);
        Toast.makeText(getActivity(), Util.generateMessageFromHttpResponseCode(getActivity(), responseCode),
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void goToDetailPageOnClick(int pos, View view) {
        Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
        // The detail screen gets the category and the position, not the news itself, and finds the
        // page by that position.
        intent.putExtra(NewsDetailActivity.OPEN_FROM, NewsDetailActivity.OPEN_FROM_HOME);
        intent.putExtra(NewsDetailActivity.BUNDLE_CATEGORY_ID, NewsCategoryModel.kNewsCategoryHomeID);
        intent.putExtra("indexNewsOppened", pos);
        startActivity(intent);
    }

    /**
     * The news list of the row's rss source.
     */
    @Override
    public void newsListOpenRss(int pos, View view) {
        NewsModel newsModel = newsList.get(pos);
        Bundle args = new Bundle();
        // The source id goes under the keyword-category key with BUNDLE_IS_RSS true, while the
        // latest-news link uses the plain category key with it false.
        args.putInt(NewsListFragment.BUNDLE_KEYWORD_CATEGORY_ID, newsModel.getSourceID());
        args.putString(NewsListFragment.BUNDLE_CATEGORY_NAME, newsModel.getSourceName());
        args.putBoolean(NewsListFragment.BUNDLE_IS_RSS, true);
        openNewsList(args);
    }

    @Override
    public void goToLatesNews() {
        Bundle args = new Bundle();
        args.putInt(NewsListFragment.BUNDLE_CATEGORY_ID, NewsCategoryModel.kNewsCategoryLatestNewsID);
        args.putString(NewsListFragment.BUNDLE_CATEGORY_NAME, NewsCategoryModel.kLocalizedStringLatestNews);
        args.putBoolean(NewsListFragment.BUNDLE_IS_RSS, false);
        openNewsList(args);
    }

    private void openNewsList(Bundle args) {
        Fragment newFragment = new NewsListFragment();
        newFragment.setArguments(args);

        // back returns to the home feed
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.addToBackStack("TAG_Home_News");
        // R.id.content_frame is the activity's container, so the whole home feed is swapped out
        // and comes back from the back stack.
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
