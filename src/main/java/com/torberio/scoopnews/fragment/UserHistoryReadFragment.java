/*
 * Shows the user's read-news history as a paged list, backed by a local store (UserHistoryModel)
 * and refreshed from a history endpoint. The first onCreateView starts a GET through
 * TaskConnection, and onActivityCreated fills the list from whatever is already stored. Each
 * successful page is written to the store (replacing it when offset is 0), and reloadUpdateData
 * then rereads the store into the list the adapter holds. The scroll listener asks for further
 * pages while isRequest is false, and the failure callbacks step offset back. Tapping a row opens
 * NewsDetailActivity and logs the event to two analytics services.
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
import com.torberio.scoopnews.adapters.UserHistoryAdapter;
import com.torberio.scoopnews.configs.Logging;
import com.torberio.scoopnews.configs.SaveSharedPreference;
import com.torberio.scoopnews.configs.Util;
import com.torberio.scoopnews.manager.GoogleAnalyticManager;
import com.torberio.scoopnews.manager.MixpanelManager;
import com.torberio.scoopnews.model.NewsModel;
import com.torberio.scoopnews.model.UserHistoryModel;
import com.torberio.scoopnews.parser.UserHistoryParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserHistoryReadFragment extends Fragment implements TaskConnection.TaskConnectionListener,
        UserHistoryAdapter.UserHistoryReadListFragmentItemOnClickListener {
    private static final String TAG = UserHistoryReadFragment.class.getName();
    /**
     * Bundle key under which mContent is saved in onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_CONTENT = "TestFragment:Content";
    /**
     * Key of the JSON array read from a successful history response.
     */
    private static String tagUserHistory = "user_history";
    private ListView listUserHistoryRead;
    /**
     * Most recently parsed list, taken from the store in initView and reloadUpdateData; setLayout
     * and the click handler read it.
     */
    private ArrayList<UserHistoryModel> userHistoryReadList;
    private LinearLayout linearLayoutNoHistories;
    private UserHistoryAdapter userHistoryReadAdapter;

    /**
     * The one list instance given to the adapter; reloadUpdateData clears and refills this same
     * object so notifyDataSetChanged is enough to redraw.
     */
    private ArrayList<UserHistoryModel> userHistoryReadListAfterSorting;

    private UserHistoryParser userHistoryReadParser;
    private JSONArray storedUserHistory;
    private LinearLayout load_more_message;
    /**
     * Limits the network request in onCreateView to the first view creation of this instance.
     */
    private boolean firstLoad = true;
    /**
     * Paging window sent in the query; each load-more adds limit, so offsets run 0, 20, 40 and so
     * on.
     */
    int offset = 0;
    int limit = 20;
    boolean isToLoadMore = false;
    /**
     * True while a request is in flight; it starts true so the scroll listener stays idle until
     * the first request settles.
     */
    boolean isRequest = true;
    private String mContent = "???";

    public UserHistoryReadFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.firstLoad) {
            getUserHistroyRead();
            this.firstLoad = false;
        }
        return inflater.inflate(R.layout.history_fragment, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((savedInstanceState != null) && (savedInstanceState.containsKey(KEY_CONTENT))) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }

    /**
     * Repeats content 20 times separated by single spaces; deleteCharAt drops the trailing space,
     * so "ab" becomes "ab ab … ab" with 19 spaces.
     */
    public static UserHistoryReadFragment newInstance(String content) {
        UserHistoryReadFragment fragment = new UserHistoryReadFragment();
        StringBuilder builder = new StringBuilder();
        int i=0;

        while (i < 20) {
            builder.append(content).append(" ");
            i++;
        }
        builder.deleteCharAt(builder.length() - 1);
        fragment.mContent = builder.toString();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initView runs before super and looks up views through the activity, so the layout
        // inflated in onCreateView must already be attached.
        initView();
        super.onActivityCreated(savedInstanceState);
    }

    private void initView(){
        this.linearLayoutNoHistories = (LinearLayout) getActivity().findViewById(R.id.no_history_layout);
        this.listUserHistoryRead = (ListView) getActivity().findViewById(R.id.list_user_history);
        this.listUserHistoryRead.setVerticalFadingEdgeEnabled(false);
        this.load_more_message = (LinearLayout) getActivity().findViewById(R.id.loadMore_loadingContent_read);

        this.userHistoryReadParser = new UserHistoryParser();
        // A null result from the store yields an empty list, so the adapter and setLayout always
        // get a non-null list.
        this.storedUserHistory = UserHistoryModel.getAllUserHistoryRead();

        if (storedUserHistory != null) {
            this.userHistoryReadList = this.userHistoryReadParser.parsedArrayFromArray(storedUserHistory);
        }else{
            this.userHistoryReadList = new ArrayList<UserHistoryModel>();
        }

        // Only the sorted copy goes to the adapter; setLayout below still checks the unsorted list
        // for emptiness.
        this.userHistoryReadListAfterSorting = this.userHistoryReadParser.sortingListForEnableHeader(userHistoryReadList);

        this.userHistoryReadAdapter = new UserHistoryAdapter(getActivity(), userHistoryReadListAfterSorting);
        this.userHistoryReadAdapter.setListener(this);
        this.listUserHistoryRead.setAdapter(userHistoryReadAdapter);
        this.listUserHistoryRead.setOnScrollListener(new ScroolLoadMoreManager());
        setLayout(userHistoryReadList);
    }

    /**
     * Rereads the whole store, so the adapter shows every stored page and not only the latest one;
     * if the store returns null, the list and adapter are left unchanged.
     */
    public void reloadUpdateData(){
        storedUserHistory = null;
        this.storedUserHistory = UserHistoryModel.getAllUserHistoryRead();

        if (storedUserHistory != null) {
            // Clearing and refilling keeps the adapter's list reference valid instead of replacing
            // it.
            this.userHistoryReadListAfterSorting.clear();
            this.userHistoryReadList = this.userHistoryReadParser.parsedArrayFromArray(storedUserHistory);
            this.storedUserHistory = UserHistoryModel.getAllUserHistoryRead();
            ArrayList<UserHistoryModel> listTemp = this.userHistoryReadParser.sortingListForEnableHeader(userHistoryReadList);
            this.userHistoryReadAdapter.setListener(this);
            this.userHistoryReadListAfterSorting.addAll(listTemp);
            this.userHistoryReadAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the list when it has at least one item; on null or empty input it shows the
     * empty-history layout instead.
     */
    private void setLayout(ArrayList<UserHistoryModel> userHistoryList) {
        if(userHistoryList != null && userHistoryList.size() > 0){
            listUserHistoryRead.setVisibility(View.VISIBLE);
            linearLayoutNoHistories.setVisibility(View.GONE);
        }else{
            listUserHistoryRead.setVisibility(View.GONE);
            linearLayoutNoHistories.setVisibility(View.VISIBLE);
        }
    }

    private void getUserHistroyRead(){
        // Set before the request is built so the scroll listener cannot start a second request
        // meanwhile.
        isRequest = true;
        // With offset 40 and limit 20 the query ends in offset=40&limit=20.
        String URL_USER_HISTORY = "https://api.newsapp.example/api/v3/users/history?offset=" + offset + "&limit="
                + limit;
        RequestModel requestModel = new RequestModel();
        requestModel.setContext(getActivity().getApplicationContext());
        requestModel.setUrl(URL_USER_HISTORY);
        requestModel.setRequestMethod("GET");
        requestModel.setRequestParams("");
        // The device id and the stored session key travel with every history request.
        requestModel.setNeedDeviceId(true);
        requestModel.setDeviceIdValue(Util.getDeviceId(getActivity()));
        String sessionKey = SaveSharedPreference.getSessionKey(getActivity());
        requestModel.setNeedAuthorization(true);
        requestModel.setAuthorizationValue(sessionKey);

        TaskConnection taskConnection = new TaskConnection();
        taskConnection.setRequestModel(requestModel);
        taskConnection.setTaskConnectionListener(this);
        taskConnection.executeRequest();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
    }

    @Override
    public void onPreExecute() {
        Logging.setLog(Logging.LOGTYPE.info,TAG,"onPreExecute", null);
    }

    @Override
    public void onTaskConnectionFailedWithErrorCode(Object tag, int responseCode) {
        Logging.setLog(Logging.LOGTYPE.info,TAG,"onTaskConnectionFailedWithErrorCode : "+responseCode, null);
        // Clearing the flag lets the scroll listener request again, and stepping the offset back
        // makes that request ask for the failed page again.
        isRequest = false;
        load_more_message.setVisibility(View.INVISIBLE);
        if (offset > 0) offset = offset - limit;
        // Once the user has left the screen there is no activity to show the message in.
        if (isAdded()) {
            Toast.makeText(getActivity(), Util.generateMessageFromHttpResponseCode(getActivity(), responseCode),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onTaskRequestSuccess(Object tag, JSONObject response) {
        Logging.setLog(Logging.LOGTYPE.info,TAG,"onTaskRequestSuccess : "+response.toString(), null);
        try {
            UserHistoryParser userHistoryReadParser = new UserHistoryParser();
            // A missing key makes get throw JSONException, handled below.
            JSONArray userHistoryArray = (JSONArray) response.get(tagUserHistory);
            this.userHistoryReadList = userHistoryReadParser.parsedArrayFromArray(userHistoryArray);
            // A response for offset 0 is a fresh first page, so earlier stored history is deleted
            // before the insert instead of being appended to.
            if (offset == 0) {
                UserHistoryModel.deleteAllData();
            }
            UserHistoryModel.insertUserHistoryRead(userHistoryReadList);
            reloadUpdateData();
            isRequest = false;
            load_more_message.setVisibility(View.INVISIBLE);
            setLayout(userHistoryReadList);
        } catch (JSONException e) {
            e.printStackTrace();
            isRequest = false;
            load_more_message.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onTaskRequestFailed(Object tag, JSONObject response, int responseCode) {
        Logging.setLog(Logging.LOGTYPE.info,TAG,"onTaskRequestFailed : "+response.toString(), null);
        isRequest = false;
        load_more_message.setVisibility(View.INVISIBLE);
        // Same rollback as the error-code path: offset 40 returns to 20, and offset 0 stays 0.
        if (offset > 0) offset = offset - limit;
        if (isAdded()) {
            Toast.makeText(getActivity(), Util.generateMessageFromHttpResponseCode(getActivity(), responseCode),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void userHistoryReadListToDetailPageOnClick(int pos) {
        // The row position is used as an index into userHistoryReadList.
        UserHistoryModel userHistoryModel = this.userHistoryReadList.get(pos);

        Intent intentNewsDetail = new Intent(getActivity(), NewsDetailActivity.class);
        // The detail screen gets only the id, title and date; image type is set to no-image and
        // the short content and source are left empty.
        intentNewsDetail.putExtra("newsID", String.valueOf(userHistoryModel.getNewsId()));
        intentNewsDetail.putExtra("title", userHistoryModel.getTitle());
        intentNewsDetail.putExtra("newsImageType", NewsModel.NEWS_WITHOUT_IMAGE);
        intentNewsDetail.putExtra("shortContent", "");
        intentNewsDetail.putExtra("sourceName", "");
        intentNewsDetail.putExtra("published_date", userHistoryModel.getCreatedDateOriginal());
        intentNewsDetail.putExtra(NewsDetailActivity.OPEN_FROM, NewsDetailActivity.OPEN_FROM_PROFILE);
        intentNewsDetail.putExtra(NewsDetailActivity.isFeatured, false);
        startActivity(intentNewsDetail);

        // The same parameter map is sent to both analytics calls under the same event name.
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("Access From", "Profile Read");
        parameter.put("Title", userHistoryModel.getTitle());
        GoogleAnalyticManager.logEventWithGANew(getActivity(), "News Detail Open", parameter, GoogleAnalyticManager.getTracker());
        MixpanelManager.logEventWithMixpanel(getActivity(), "News Detail Open", parameter);
    }

    /**
     * Drives paging by starting a request when the list nears its end.
     */
    public class ScroolLoadMoreManager implements AbsListView.OnScrollListener{

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Request the next page once the list is scrolled to just before its last item
            if(!isRequest && offset <= 100 && totalItemCount != 0) {
                // Fires only on exact equality, for example 20 items with first 9 and 10 visible
                // gives 19 == 19. With limit 20, the offset <= 100 guard makes 120 the highest
                // offset ever requested.
                if (firstVisibleItem + visibleItemCount == totalItemCount - 1) {
                    load_more_message.setVisibility(View.VISIBLE);
                    offset=offset+limit;
                    getUserHistroyRead();
                }
            }
        }
    }
}
