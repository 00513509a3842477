/*
 * Shows the user's notifications as a paged list that is kept in a local store, in the same way as
 * the activity history. initView fills the list from UserNotificationModel at once, while
 * onCreateView asks the server for the first page. Each response is stored, after the store is
 * wiped when offset is 0, and then the whole store is re-read, sorted and copied into the
 * adapter's list. Scrolling near the end requests the next page, guarded by isRequest, and a tap
 * opens the comment page scrolled to the notified comment.
 */
package com.torberio.scoopnews.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.torberio.requestmanagement.RequestModel;
import com.torberio.requestmanagement.TaskConnection;
import com.torberio.scoopnews.CommentPageActivity;
import com.torberio.scoopnews.GCMIntentService;
import com.torberio.scoopnews.R;
import com.torberio.scoopnews.adapters.UserNotificationAdapter;
import com.torberio.scoopnews.configs.Logging;
import com.torberio.scoopnews.configs.SaveSharedPreference;
import com.torberio.scoopnews.configs.Util;
import com.torberio.scoopnews.manager.GoogleAnalyticManager;
import com.torberio.scoopnews.manager.MixpanelManager;
import com.torberio.scoopnews.model.NewsDetailModel;
import com.torberio.scoopnews.model.UserNotificationModel;
import com.torberio.scoopnews.parser.UserNotificationParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the network callback and the adapter's click listener, so responses and taps share
 * this instance's lists and paging fields.
 */
public final class UserHistoryNotificationsFragment extends Fragment implements TaskConnection.TaskConnectionListener, UserNotificationAdapter.UserNotificationListFragmentItemOnClickListener {
    private static final String TAG = UserHistoryNotificationsFragment.class.getName();

    /**
     * Bundle key for mContent across recreation.
     */
    private static final String KEY_CONTENT = "TestFragment:Content";

    /**
     * userNotificationListAfterSorting is the list object the adapter was given, so updates must
     * change its contents rather than reassign it.
     */
    private ArrayList<UserNotificationModel> userNotificationList, userNotificationListAfterSorting;

    private ListView listNotifications;
    private UserNotificationAdapter userNotificationAdapter;
    private LinearLayout linearLayoutNoNotifications;

    private JSONArray storedNotifications;
    private UserNotificationParser userNotificationParser;
    private boolean firstLoad = true;
    private String mContent = "???";
    /**
     * Key of the notification array in the server response.
     */
    private static String tagUserNotifications = "user_notification";
    private LinearLayout load_more_message;
    /**
     * Start index of the page to request: plus limit on each scroll load, minus limit on a failed
     * one.
     */
    int offset = 0;
    int limit = 20;
    boolean isToLoadMore = false;
    /**
     * True from the start, so no scroll-triggered request can go out before the first response
     * arrives.
     */
    boolean isRequest = true;

    public UserHistoryNotificationsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        // Only the first creation of the view sends the first-page request; later ones just
        // inflate the layout.
        if(firstLoad){
            getUserNotification();
            firstLoad = false;
        }
        return inflater.inflate(R.layout.notification_fragment, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }

    public static UserHistoryNotificationsFragment newInstance(String content) {
        UserHistoryNotificationsFragment fragment = new UserHistoryNotificationsFragment();

        // Joins 20 copies of content with single spaces: "b" gives twenty "b"s and 19 spaces.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            builder.append(content).append(" ");
        }
        builder.deleteCharAt(builder.length() - 1);
        fragment.mContent = builder.toString();

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initView finds its views on the activity, so it needs the fragment's layout to be
        // attached, as it is by this callback.
        initView();
        super.onActivityCreated(savedInstanceState);
    }

    private void initView(){
        linearLayoutNoNotifications = (LinearLayout) getActivity().findViewById(R.id.no_notifications_layout);
        listNotifications = (ListView) getActivity().findViewById(R.id.list_notifications);
        load_more_message = (LinearLayout) getActivity().findViewById(R.id.loadMore_loadingContent);

        userNotificationParser = new UserNotificationParser();
        // Cached notifications are shown at once, and a null store result becomes an empty list
        // that shows the empty-state layout.
        storedNotifications = UserNotificationModel.getAllNotification();
        if (storedNotifications != null)
            userNotificationList = userNotificationParser.parsedArrayFromArray(storedNotifications);
        else
            userNotificationList = new ArrayList<UserNotificationModel>();

        // The adapter shows this sorted list, and taps index into it.
        userNotificationListAfterSorting = userNotificationParser.sortingListForEnableHeader(userNotificationList);

        userNotificationAdapter = new UserNotificationAdapter(getActivity(), userNotificationListAfterSorting);
        userNotificationAdapter.setListener(this);
        listNotifications.setAdapter(userNotificationAdapter);

        listNotifications.setOnScrollListener(new ScroolLoadMoreManager());

        setLayout(userNotificationList);
    }

    /**
     * Rebuilds the adapter's list from the whole store after every response. A null store result
     * leaves the list and adapter unchanged, and the parser is a local one, separate from the
     * field.
     */
    public void reloadUpdateData(){
        storedNotifications = null;
        UserNotificationParser notificationParser = new UserNotificationParser();
        storedNotifications = UserNotificationModel.getAllNotification();
        if (storedNotifications != null) {
            // Cleared and refilled in place, because the adapter keeps a reference to this object.
            userNotificationListAfterSorting.clear();
            userNotificationList = notificationParser.parsedArrayFromArray(storedNotifications);
            ArrayList<UserNotificationModel> listTemp = notificationParser.sortingListForEnableHeader(userNotificationList);

            userNotificationAdapter.setListener(this);
            userNotificationListAfterSorting.addAll(listTemp);
            userNotificationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the list for one or more items; for null or empty it shows the no-notifications
     * layout.
     */
    private void setLayout(ArrayList<UserNotificationModel> userNotificationList) {
        if (userNotificationList != null &&
                userNotificationList.size() > 0){
            listNotifications.setVisibility(View.VISIBLE);
            linearLayoutNoNotifications.setVisibility(View.GONE);
        }else {
            listNotifications.setVisibility(View.GONE);
            linearLayoutNoNotifications.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends an authorized GET for one page of notifications, with the device id; responses come
     * back through the callbacks below.
     */
    private void getUserNotification() {
        // Blocks scroll loads until one of the callbacks clears it.
        isRequest = true;

        String URL_USER_NOTIFICATION = "https://news-api.example/api/v3/users/notification?offset=" + offset
                + "&limit=" + limit;

        RequestModel requestModel = new RequestModel();
        requestModel.setContext(getActivity().getApplicationContext());
        requestModel.setUrl(URL_USER_NOTIFICATION);
        requestModel.setRequestMethod("GET");
        requestModel.setRequestParams("");
        requestModel.setNeedDeviceId(true);
        requestModel.setDeviceIdValue(Util.getDeviceId(getActivity()));

        String sessionKey = SaveSharedPreference.getSessionKey(getActivity());
        requestModel.setNeedAuthorization(true);
        // Only log whether a session key is present, never the key itself
        Log.i("", "setNeedAuthorization=|" + (sessionKey != null && sessionKey.length() > 0));

        // The session key is sent as the authorization value, even when it is absent or empty.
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


    @Override
    public void onPreExecute() {
        Logging.setLog(Logging.LOGTYPE.info, TAG, "onPreExecute", null);
    }

    @Override
    public void onTaskConnectionFailedWithErrorCode(Object tag, int responseCode) {
        Logging.setLog(Logging.LOGTYPE.info, TAG, "onTaskConnectionFailedWithErrorCode : " + responseCode, null);
        // Connection failures also clear the flag, so further scrolling can start another request,
        // and step the offset back, so that request asks for the failed page again.
        isRequest = false;
        // INVISIBLE hides the footer but keeps its space in the layout.
        load_more_message.setVisibility(View.INVISIBLE);
        // A failure at offset 60 returns it to 40, so the next scroll asks for 60 again; offset 0
        // is left alone.
        if(offset > 0) offset = offset - limit;
        // Once the user has left the screen there is no activity to show the message in.
        if (isAdded()) {
            // The message text is derived from the response code.
            Toast.makeText(getActivity(), Util.generateMessageFromHttpResponseCode(getActivity(), responseCode),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onTaskRequestSuccess(Object tag, JSONObject response) {
        Logging.setLog(Logging.LOGTYPE.info, TAG, "onTaskRequestSuccess : " + response.toString(), null);

        try {
            UserNotificationParser notificationParser = new UserNotificationParser();
            // A missing "user_notification" key throws JSONException. The catch then skips the
            // database write and the reload, and clears the flag and the footer.
            JSONArray notificationArray = (JSONArray) response.get(tagUserNotifications);
            // The parsed page is inserted as a whole into the store below.
            userNotificationList = notificationParser.parsedArrayFromArray(notificationArray);

            // With offset 0 the stored notifications are wiped first, so the first page replaces
            // the cache; later pages are added to it.
            UserNotificationModel notificationModel = new UserNotificationModel();

            //1. delete all data
            if(offset == 0)
                notificationModel.deleteAllData();

            //2. insert to DB
            notificationModel.insertNotification(userNotificationList);

            //3. update UI
            reloadUpdateData();

            // Cleared only after the store write and the reload, so a scroll during that work
            // cannot start another page.
            isRequest = false;
            load_more_message.setVisibility(View.INVISIBLE);

            // After reloadUpdateData this list holds every stored notification whenever the store
            // returned data, not just the new page.
            setLayout(userNotificationList);

        } catch (JSONException e) {
            // A parse failure only logs the trace and resets the flag and footer; the offset is
            // not stepped back here.
            e.printStackTrace();
            isRequest = false;
            load_more_message.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onTaskRequestFailed(Object tag, JSONObject response, int responseCode) {
        // The full response body is logged before the state is reset.
        Logging.setLog(Logging.LOGTYPE.info, TAG, "onTaskRequestFailed : " + response.toString(), null);
        isRequest = false;
        load_more_message.setVisibility(View.INVISIBLE);
        // Steps the offset back by one page so that the next scroll repeats the failed request.
        if(offset > 0) offset = offset - limit;

        if (isAdded()) {
            Toast.makeText(getActivity(), Util.generateMessageFromHttpResponseCode(getActivity(), responseCode),
                    Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void notificationListToDetailCommentOnClick(int pos) {
        // pos indexes the sorted list that the adapter shows.
        UserNotificationModel userNotificationModel =  userNotificationListAfterSorting.get(pos);
        Intent notificationIntent = new Intent(getActivity(), CommentPageActivity.class);

        // The news id is passed as returned by the model. The parent id, comment id and type are
        // converted to strings; the comment id goes under the comment page's notification keys,
        // so the page scrolls to that comment.
        notificationIntent.putExtra(NewsDetailModel.kFieldNameNewsID , userNotificationModel.getNewsId());
        // Parent id, comment id and type are sent as strings, while the news id keeps its model
        // type.
        notificationIntent.putExtra(GCMIntentService.NOTIFICATION_NEWS_PARENT_ID, String.valueOf(userNotificationModel.getParrentId()));
        notificationIntent.putExtra(CommentPageActivity.IS_FROM_NOTIFICATION, true);
        notificationIntent.putExtra(CommentPageActivity.COMMENT_ID_NOTIFICATION, String.valueOf(userNotificationModel.getCommentId()));
        notificationIntent.putExtra(GCMIntentService.NOTIFICATION_TYPE, String.valueOf(userNotificationModel.getType()));

        HashMap<String, String> parameter = new HashMap();
        parameter.put("Access From","Profile Notifications");
        parameter.put("Title", userNotificationModel.getText());
        // Both analytics events are logged with the source and the notification text before the
        // comment page starts.
        GoogleAnalyticManager.logEventWithGANew(getActivity(), "Comment News", parameter, GoogleAnalyticManager.getTracker());
        MixpanelManager.logEventWithMixpanel(getActivity(), "Comment News", parameter);
        startActivity(notificationIntent);
    }

    public class ScroolLoadMoreManager implements AbsListView.OnScrollListener{

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (!isRequest) {
                // Same trigger as in the activity list: it fires when the second-to-last item is
                // the last one visible, and only while offset is at most 100, so the last page is
                // requested at 120.
                if(totalItemCount != 0 && offset <= 100 && firstVisibleItem + visibleItemCount == totalItemCount - 1){
                    load_more_message.setVisibility(View.VISIBLE);
                    // Advanced first, so the request carries the offset of the next page.
                    offset = offset + limit;
                    getUserNotification();
                }

            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
    }
}
