/*
 * Shows the user's activity history as a paged list that is kept in a local store. initView first
 * fills the list from whatever UserActivityModel has stored, while onCreateView sends the request
 * for the first page. Each successful response is written to the store, which is wiped first when
 * offset is 0. The whole store is then re-read, sorted and pushed into the list the adapter
 * already holds. Scrolling near the end asks for the next page, and offset and isRequest are
 * shared by the request, the scroll listener and the callbacks, so a new page is not requested
 * while one is pending.
 */
package com.torberio.scoopnews.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.torberio.requestmanagement.RequestModel;
import com.torberio.requestmanagement.TaskConnection;
import com.torberio.scoopnews.NewsDetailActivity;
import com.torberio.scoopnews.R;
import com.torberio.scoopnews.adapters.UserActivityAdapter;
import com.torberio.scoopnews.configs.Logging;
import com.torberio.scoopnews.configs.SaveSharedPreference;
import com.torberio.scoopnews.configs.Util;
import com.torberio.scoopnews.manager.GoogleAnalyticManager;
import com.torberio.scoopnews.manager.MixpanelManager;
import com.torberio.scoopnews.model.NewsModel;
import com.torberio.scoopnews.model.UserActivityModel;
import com.torberio.scoopnews.parser.UserActivityParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own network callback and as the adapter's click listener, so request results and
 * item taps both work on this instance's fields.
 */
public final class UserHistoryActivityFragment extends Fragment implements TaskConnection.TaskConnectionListener, UserActivityAdapter.UserActivityListFragmentItemOnClickListener {

    private static final String TAG = UserHistoryActivityFragment.class.getName();

    /**
     * Bundle key under which mContent survives recreation of the fragment.
     */
    private static final String KEY_CONTENT = "TestFragment:Content";

    /**
     * Set by newInstance, then saved and restored through the bundle; nothing else in this class
     * reads it.
     */
    private String mContent = "???";
    /**
     * userActivityList holds the parsed items in store order, while userActivityListAfterSorting
     * is the very list object the adapter was built on, so it is refilled in place rather than
     * replaced.
     */
    private ArrayList<UserActivityModel> userActivityList, userActivityListAfterSorting;
    private ListView listUserActivity;
    private UserActivityAdapter userActivityAdapter;
    private LinearLayout linearLayoutNoActivities;
    private JSONArray storedUserActivity;
    private UserActivityParser userActivityParser;

    /**
     * Key of the JSON array of activity items in the server response.
     */
    private static String tagUserActivity = "user_activity";
    /**
     * Fields outlive a view that is destroyed and rebuilt, so this flag keeps the first-page
     * request to the first onCreateView only.
     */
    private boolean firstLoad = true;

    private LinearLayout load_more_message;
    /**
     * Start index sent with the next or last page request. It grows by limit on each scroll load
     * and steps back by limit on failure, so after two scroll loads it is 40.
     */
    int offset = 0;
    int limit = 20;
    boolean isToLoadMore = false;
    /**
     * Starts true, so scroll events that arrive before the first response cannot start a second
     * request.
     */
    boolean isRequest = true;

    /**
     * The framework recreates fragments through this no-argument constructor, so state set by
     * newInstance only comes back through the saved bundle.
     */
    public UserHistoryActivityFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {

        if(firstLoad){
            getUserActivityUser();
            firstLoad = false;
        }
        return inflater.inflate(R.layout.activity_fragment, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }

    /**
     * Stores content repeated 20 times, separated by single spaces; for content "a" the result is
     * twenty "a"s with 19 spaces, 39 characters in all.
     */
    public static UserHistoryActivityFragment newInstance(String content) {
        UserHistoryActivityFragment fragment = new UserHistoryActivityFragment();

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            builder.append(content).append(" ");
        }
        // Drops the trailing space that the loop adds after the last copy.
        builder.deleteCharAt(builder.length() - 1);
        fragment.mContent = builder.toString();

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are looked up on the activity, so this has to run once the fragment's layout is
        // part of the activity, which holds by onActivityCreated.
        initView();
        super.onActivityCreated(savedInstanceState);
    }

    private void initView(){
        linearLayoutNoActivities = (LinearLayout) getActivity().findViewById(R.id.no_activity_layout);
        listUserActivity = (ListView) getActivity().findViewById(R.id.list_user_activity);
        load_more_message = (LinearLayout) getActivity().findViewById(R.id.loadMore_loadingContent_activity);

        listUserActivity.setVerticalFadingEdgeEnabled(false);

        userActivityParser = new UserActivityParser();
        // A null result from the store becomes an empty list, which setLayout turns into the
        // empty-state layout.
        storedUserActivity = UserActivityModel.getAllUserActivity();
        if (storedUserActivity != null)
            userActivityList = userActivityParser.parsedArrayFromArray(storedUserActivity);
        else
            userActivityList = new ArrayList<UserActivityModel>();

        // The adapter gets the sorted list; userActivityList keeps the unsorted items that
        // setLayout and the click handler use.
        userActivityListAfterSorting = userActivityParser.sortingListForEnableHeader(userActivityList);
        userActivityAdapter = new UserActivityAdapter(getActivity(), userActivityListAfterSorting);
        userActivityAdapter.setListener(this);
        listUserActivity.setAdapter(userActivityAdapter);

        listUserActivity.setOnScrollListener(new ScroolLoadMoreManager());

        setLayout(userActivityList);
    }

    /**
     * Null or empty input hides the list and shows the no-activity layout; any item at all shows
     * the list.
     */
    private void setLayout(ArrayList<UserActivityModel> userActivityList) {
        if (userActivityList != null &&
                userActivityList.size() > 0){
            listUserActivity.setVisibility(View.VISIBLE);
            linearLayoutNoActivities.setVisibility(View.GONE);
        }else {
            listUserActivity.setVisibility(View.GONE);
            linearLayoutNoActivities.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-reads the whole store instead of appending the new page, so the list always mirrors the
     * store; if the store returns null, the list and the adapter are left as they were.
     */
    public void reloadUpdateData(){
        storedUserActivity = null;
        UserActivityParser userActivityParser = new UserActivityParser();
        storedUserActivity = UserActivityModel.getAllUserActivity();
        if (storedUserActivity != null) {
            // Clearing and refilling the same object the adapter holds lets notifyDataSetChanged
            // show the new rows; a new list object would leave the adapter on the old one.
            userActivityListAfterSorting.clear();
            userActivityList = userActivityParser.parsedArrayFromArray(storedUserActivity);
            storedUserActivity = UserActivityModel.getAllUserActivity();
            ArrayList<UserActivityModel> listTemp = userActivityParser.sortingListForEnableHeader(userActivityList);

            userActivityAdapter.setListener(this);
            userActivityListAfterSorting.addAll(listTemp);
            userActivityAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Sends a GET for one page, with the device id and the session key as authorization; the
     * result arrives through this fragment's TaskConnection callbacks.
     */
    private void getUserActivityUser() {
        // Set before sending, so onScroll ignores the end of the list until a callback clears it.
        isRequest = true;

        // With offset 40 and limit 20 the query carries offset=40&limit=20.
        String URL_ACTIVITY = "https://news-api.example/api/v3/users/activity?offset=" + offset + "&limit=" + limit;

        RequestModel requestModel = new RequestModel();
        requestModel.setContext(getActivity().getApplicationContext());
        requestModel.setUrl(URL_ACTIVITY);
        requestModel.setRequestMethod("GET");
        requestModel.setRequestParams("");
        requestModel.setNeedDeviceId(true);
        requestModel.setDeviceIdValue(Util.getDeviceId(getActivity()));
        String sessionKey = SaveSharedPreference.getSessionKey(getActivity());
        requestModel.setNeedAuthorization(true);
        requestModel.setAuthorizationValue(sessionKey);

        final TaskConnection taskConnection = new TaskConnection();
        taskConnection.setRequestModel(requestModel);
        taskConnection.setTaskConnectionListener(this);
        taskConnection.executeRequest();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
    }

    public class ScroolLoadMoreManager implements AbsListView.OnScrollListener{

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (!isRequest) {
                // Fires when the last visible row is the second-to-last item: with 21 items, first
                // 10 and 10 visible, 10 + 10 equals 20. The check runs while offset is at most
                // 100, so the last request goes out at offset 120, which gives at most seven
                // pages.
                if(offset <= 100 && totalItemCount != 0 && firstVisibleItem + visibleItemCount == totalItemCount - 1){
                    load_more_message.setVisibility(View.VISIBLE);
                    // Offset is advanced before the request, so the URL built in
                    // getUserActivityUser carries the new page.
                    offset = offset + limit;
                    getUserActivityUser();
                }

            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
    }
    //Task Connection Listener

    @Override
    public void onPreExecute() {
        Logging.setLog(Logging.LOGTYPE.info, TAG, "onPreExecute", null);
    }

    @Override
    public void onTaskConnectionFailedWithErrorCode(Object tag, int responseCode) {
        // As after a refused request, paging starts again and the failed page is asked again on
        // the next scroll.
        isRequest = false;
        load_more_message.setVisibility(View.GONE);
        // A failed request at offset 40 sets it back to 20, and the next scroll asks for 40 again;
        // the first page keeps offset 0.
        if(offset > 0) offset = offset - limit;
        // Any exception from the log or the toast, such as one thrown once the fragment has no
        // activity, is dropped here; the flag, footer and offset were already reset above.
        try{
            Logging.setLog(Logging.LOGTYPE.info, TAG, "onTaskConnectionFailedWithErrorCode : " + responseCode, null);
            Toast.makeText(getActivity(), Util.generateMessageFromHttpResponseCode(getActivity(), responseCode),
                    Toast.LENGTH_LONG).show();
        }catch (Exception ex){

        }
    }


    @Override
    public void onTaskRequestSuccess(Object tag, JSONObject response) {
        Logging.setLog(Logging.LOGTYPE.info, TAG, "onTaskRequestSuccess : " + response.toString(), null);

        try {
            UserActivityParser userActivityParser = new UserActivityParser();
            // A missing key throws JSONException, and the catch then skips the store write and the
            // reload but still clears the flag and the footer.
            JSONArray userActivityArray = (JSONArray) response.get(tagUserActivity);
            userActivityList = userActivityParser.parsedArrayFromArray(userActivityArray);

            // Offset 0 means the first page, so the stored history is replaced; later pages are
            // appended to what is stored.
            UserActivityModel userActivityModel = new UserActivityModel();

            //1. delete all data
            if(offset == 0)
                userActivityModel.deleteAllData();
            //2. insert to DB
            userActivityModel.insertUserActivity(userActivityList);
            //3. update UI
            reloadUpdateData();


            isRequest = false;
            load_more_message.setVisibility(View.GONE);

            // When the store returned data, reloadUpdateData has already replaced userActivityList
            // with the full stored list, so the empty check sees every stored item and not just
            // this page.
            setLayout(userActivityList);

        } catch (JSONException e) {
            e.printStackTrace();
            isRequest = false;
            load_more_message.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTaskRequestFailed(Object tag, JSONObject response, int responseCode) {
        Logging.setLog(Logging.LOGTYPE.info, TAG, "onTaskRequestFailed : " + response.toString(), null);
        // The failed page is asked again on the next scroll.
        isRequest = false;
        load_more_message.setVisibility(View.GONE);
        // Same step-back as for connection failures, so the failed page is the one the next scroll
        // asks for.
        if(offset > 0) offset = offset - limit;

        // Once the user has left the screen there is no activity to show the message in.
        if (isAdded()) {
            Toast.makeText(getActivity(), Util.generateMessageFromHttpResponseCode(getActivity(), responseCode),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the news detail page for the tapped item with a fixed no-image type, empty short
     * content and source name, a profile origin and a not-featured flag, then logs "News Detail
     * Open" to both analytics services with the access source and the title.
     */
    @Override
    public void userActivityListToDetailPageOnClick(int pos) {
        UserActivityModel userActivityModel =  userActivityList.get(pos);
        Intent intentNewsDetail = new Intent(getActivity(), NewsDetailActivity.class);
        // The id is converted to a string before it goes into the intent.
        intentNewsDetail.putExtra("newsID",
                String.valueOf(userActivityModel.getNewsId()));
        intentNewsDetail.putExtra("title", userActivityModel.getTitle());
        intentNewsDetail.putExtra("newsImageType", NewsModel.NEWS_WITHOUT_IMAGE);
        intentNewsDetail.putExtra("shortContent", "");
        intentNewsDetail.putExtra("sourceName", "");
        intentNewsDetail.putExtra("published_date", userActivityModel.getCreatedDateOriginal());
        intentNewsDetail.putExtra(NewsDetailActivity.OPEN_FROM, NewsDetailActivity.OPEN_FROM_PROFILE);
        intentNewsDetail.putExtra(NewsDetailActivity.isFeatured, false);
        Logging.setLog(Logging.LOGTYPE.info, " userActivityListToDetailPageOnClick OPEN_FROM ", NewsDetailActivity.OPEN_FROM_PROFILE + "", null);
        startActivity(intentNewsDetail);

        HashMap<String, String> parameter = new HashMap();
        parameter.put("Access From","Profile Activity");
        parameter.put("Title", userActivityModel.getTitle());
        GoogleAnalyticManager.logEventWithGANew(getActivity(), "News Detail Open", parameter, GoogleAnalyticManager.getTracker());
        MixpanelManager.logEventWithMixpanel(getActivity(), "News Detail Open", parameter);
    }

}
