/*
 * Lists news categories so the user can browse them and toggle them on or off, and offers a live
 * keyword search against a remote tag service. onCreateView loads the category JSON and its
 * featured subset, then builds the category list and the search box. Each edit of the box sends a
 * request. The response fills one list of result rows and shows an overlay; the keyboard search
 * action, row clicks and the text watcher all read that same list. Choosing a category or a result
 * opens a NewsListFragment in the content frame and adds it to the back stack. Toggling a category
 * writes the new selection, reloads the data, and refreshes this list and the side menu.
 */
package com.torberio.scoopnews.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torberio.requestmanagement.RequestModel;
import com.torberio.requestmanagement.TaskConnection;
import com.torberio.scoopnews.MainActivity;
import com.torberio.scoopnews.R;
import com.torberio.scoopnews.adapters.ExploreCategoryAdapter;
import com.torberio.scoopnews.adapters.ResultSearchNewsAdapter;
import com.torberio.scoopnews.configs.Logging;
import com.torberio.scoopnews.manager.GoogleAnalyticManager;
import com.torberio.scoopnews.manager.MixpanelManager;
import com.torberio.scoopnews.manager.RmsManager;
import com.torberio.scoopnews.model.KeywordCategoryModel;
import com.torberio.scoopnews.model.NewsCategoryModel;
import com.torberio.scoopnews.model.ResultSearchModel;
import com.torberio.scoopnews.parser.NewsCategoryParserDB;
import com.torberio.scoopnews.parser.SearchNewsParser;
import com.torberio.scoopnews.view.EditTextWithClearBtn;
import com.twotoasters.jazzylistview.JazzyListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExploreCategoryFragment extends Fragment implements ExploreCategoryAdapter.ExploreCategoryItemOnClickListener , TaskConnection.TaskConnectionListener , ResultSearchNewsAdapter.OnListResultKeywordListener {
    private static final String TAG = ExploreCategoryFragment.class.getName();

    View rootView;
    JazzyListView listViewCategory;

    ExploreCategoryAdapter adapter;

    ArrayList<NewsCategoryModel> listCategoryModel = new ArrayList<>();

    /**
     * Category JSON objects in display order. Click and toggle positions from the adapter are used
     * as indexes into this array, so it must stay in the same order as listCategoryModel, which is
     * parsed from it.
     */
    JSONArray arrNewsCatgegoryList;


    /**
     * Rows that the keyboard search action scans and the text watcher clears. It starts as its own
     * empty list; after the first response it is the same object as listResultArrayAll.
     */
    ArrayList<ResultSearchModel> listResultArray = new ArrayList<>();

    /**
     * Rows of the latest response, header rows included. It is null until the first response
     * arrives. Positions from the result list and from selectResultSearch are indexes into it.
     */
    ArrayList<ResultSearchModel> listResultArrayAll;

    ArrayList<ResultSearchModel> listResultArrayTag;

    ArrayList<ResultSearchModel> listResultArrayRss;
    /**
     * The entries of arrNewsCatgegoryList whose "featured" value is 1. Positions of featured items
     * are indexes into this array, not into the full list.
     */
    JSONArray arrNewsFeatureCatgegoryList;

    EditTextWithClearBtn search_topic_edittext ;
    ResultSearchNewsAdapter adapterKeyword;

    ListView list_result_explore_category;


    String searchQuery;
    LinearLayout layout_search_category;

    /**
     * Set in onViewCreated and passed to the analytics calls in the featured-click and toggle
     * handlers.
     */
    MainActivity mainHomeActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.explore_category_2, container, false);


        // fetchData has to run first, because initView parses arrNewsCatgegoryList and passes the
        // featured array to the adapter.
        fetchData();
        initView();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assumes the host activity is MainActivity; any other host throws ClassCastException
        // here.
        mainHomeActivity = (MainActivity) getActivity();
        mainHomeActivity.setTitle(getResources().getString(R.string.explore_more_category));
        mainHomeActivity.FRAGMENT_BAR_VALUE = MainActivity.BAR_EXPLORE;
        mainHomeActivity.updateBar();
        mainHomeActivity.disableSlideMenuDrawer();
    }

    public void fetchData() {


        // Both arrays are replaced with new objects on every call. managmentStatusCategory calls
        // this again after a toggle so that later positions match the updated data.
        arrNewsCatgegoryList = NewsCategoryModel.getAllDefaultNewsCategory();
        arrNewsFeatureCatgegoryList = getAllFeatureCategory(arrNewsCatgegoryList);

    }



    public void initView() {

        listViewCategory = (JazzyListView) rootView.findViewById(R.id.explore_category_listview);
        listViewCategory.setScrollingUp(false);
        listViewCategory.setScrollingDown(true);

        listCategoryModel = NewsCategoryParserDB.parsedArrayFromArray(arrNewsCatgegoryList);

        search_topic_edittext = (EditTextWithClearBtn) rootView.findViewById(R.id.search_topic_edittext);

        layout_search_category = (LinearLayout)rootView.findViewById(R.id.layout_search_category);

        list_result_explore_category = (ListView)rootView.findViewById(R.id.result_explore_category);

        adapter = new ExploreCategoryAdapter(getActivity(), listCategoryModel, arrNewsFeatureCatgegoryList);
        adapter.setListener(this);
        listViewCategory.setAdapter(adapter);


        search_topic_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action triggers a selection. Because the listener returns true,
                // every editor action counts as handled, so other actions do nothing further.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {


                    selectResultSearch();

                }
                return true;
            }
        });

        search_topic_edittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // The clearing runs once a response has set adapterKeyword, even one with no rows,
                // which also showed the overlay.
                if (search_topic_edittext.getText().toString().isEmpty() || (search_topic_edittext.getText().length() <= 0 && listResultArray != null)) {
                    if (adapterKeyword != null) {
                        listResultArray.clear();
                        adapterKeyword.notifyDataSetChanged();
                        layout_search_category.setVisibility(View.GONE);
                    }
                }
                // Every non-empty edit sends a new request containing the whole current text. For
                // example, typing "nba" sends three requests, for "n", "nb" and "nba".
                if (!search_topic_edittext.getText().toString().isEmpty()) {
                    searchQuery = search_topic_edittext.getText().toString();

                    prepareRequestCategoryKeyword(searchQuery);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {



            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

        });

    }

    public void gotoSelectedKeyword(int pos) {

        layout_search_category.setVisibility(View.GONE);
        // Expects a response to have filled listResultArrayAll already, since it stays null until
        // one arrives.
        if (!listResultArrayAll.isEmpty()) {
            ResultSearchModel modelResult = listResultArrayAll.get(pos);
            String keywordSelected = modelResult.getDesctiption();

            Fragment newFragment = new NewsListFragment();

            // Header rows ("Source" and "Keywords") open nothing, but the search text is still
            // cleared below.
            if (!modelResult.isHeader()) {
                Bundle args = new Bundle();

                // add keywords
                args.putInt(NewsListFragment.BUNDLE_KEYWORD_CATEGORY_ID, modelResult.getId());
                args.putString(NewsListFragment.BUNDLE_CATEGORY_NAME, keywordSelected);
                args.putBoolean(NewsListFragment.BUNDLE_IS_FROM_SEARCH_RESULT, true);
                if (modelResult.isRss()) {
                    args.putBoolean(NewsListFragment.BUNDLE_IS_RSS, true);
                } else {
                    args.putBoolean(NewsListFragment.BUNDLE_IS_RSS, false);
                }
                // Records the chosen keyword, with its id and rss flag, before navigating.
                KeywordCategoryModel.insertKeywordCategory(keywordSelected, modelResult.getId(),modelResult.isRss());

                Log.e("", " args keyword :" + args);
                newFragment.setArguments(args);

                // replace fragment
                FragmentTransaction transaction = getFragmentManager().beginTransaction();

                // Replace whatever is in the fragment_container view with this fragment,
                // and add the transaction to the back stack so the user can navigate back
                transaction.addToBackStack("TAG_Search_News");

                transaction.replace(R.id.content_frame, newFragment);


                transaction.commit();

            }

        }
        // Clearing the text fires the watcher, which empties the shared result list and hides the
        // overlay. This step must stay after the get above; if it ran first, the list would
        // already be empty.
        search_topic_edittext.clearComposingText();
        search_topic_edittext.setText("");
    }

    /**
     * Keeps every object whose "featured" value parses to 1, in input order. For example, entries
     * with "featured" set to "1", "0" and 1 give two results. An entry without the key throws
     * JSONException inside the loop; that exception is caught, so only that entry is dropped.
     */
    public JSONArray getAllFeatureCategory(JSONArray listCategory) {

        JSONArray allFeatureCategory = new JSONArray();
        for (int i = 0; i < listCategory.length(); i++) {

            try {
                JSONObject objectCategory = (JSONObject) listCategory.get(i);
                String featureStatus = objectCategory.get("featured").toString();
                if (Integer.parseInt(featureStatus) == 1) {
                    allFeatureCategory.put(objectCategory);
                }

            } catch (JSONException e) {

                e.printStackTrace();
            }

        }

        return allFeatureCategory;
    }


    /**
     * Matches the typed text against the result rows, ignoring case, whitespace and double quotes.
     * For example, "World Cup" matches a row "WORLDCUP". The first match is opened as if its row
     * had been clicked; if nothing matches, nothing happens.
     */
    public void selectResultSearch() {

        String keyword = search_topic_edittext.getText().toString();

        if (!listResultArray.isEmpty()) {

            for (int i = 0; i < listResultArray.size(); i++) {

                ResultSearchModel result = listResultArray.get(i);
                String compare = result.getDesctiption().toUpperCase().replaceAll("\\s+", "").replaceAll("\"", "");
                keyword = keyword.replaceAll("\\s+", "").replaceAll("\"", "").toUpperCase();
                if (compare.equals(keyword)) {
                    // i is an index into listResultArray. Once a response has arrived, that is the
                    // same object as listResultArrayAll, so the index is valid there too.
                    gotoSelectedKeyword(i);

                    return;
                }

            }


        }


    }

    @Override
    public void newsListToPageOnClick(int pos) {
        JSONObject newsCategoryObj;
        try {
            // pos is an index into arrNewsCatgegoryList. If "categoryID" or "categoryName" is
            // missing, JSONException is thrown and caught, so nothing opens and nothing is
            // tracked.
            newsCategoryObj = (JSONObject) arrNewsCatgegoryList.get(pos);


            String categoryID = newsCategoryObj.get("categoryID").toString();
            String categoryName = newsCategoryObj.get("categoryName").toString();


            Fragment newFragment = new NewsListFragment();
            Bundle args = new Bundle();

            MainActivity mainHomeActivity = (MainActivity) getActivity();

            // The id is stored as text in the JSON and parsed to an int, so "12" becomes 12.
            args.putInt(NewsListFragment.BUNDLE_CATEGORY_ID, Integer.parseInt(categoryID));
            args.putString(NewsListFragment.BUNDLE_CATEGORY_NAME, categoryName);
            args.putBoolean(NewsListFragment.BUNDLE_IS_FROM_EXPLORE_CATEGORY, true);

            newFragment.setArguments(args);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            // Replace whatever is in the fragment_container view with this fragment,
            // and add the transaction to the back stack so the user can navigate back
            transaction.addToBackStack("TAG_Explore_category");

            transaction.replace(R.id.content_frame, newFragment);


            transaction.commit();

            // track category click
            HashMap<String, String> parameter = new HashMap<>();

            parameter.put("Access From", "Explore Category");
            parameter.put("Category", categoryName);

            GoogleAnalyticManager.logEventWithGANew(mainHomeActivity, "Category Open", parameter, GoogleAnalyticManager.getTracker());
            MixpanelManager.logEventWithMixpanel(mainHomeActivity, "Category Open", parameter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void selectorCategory(int pos,boolean isSelection) {
        JSONObject newsCategoryObj;
        try {
            // isSelection is the row's current state; managmentStatusCategory stores the opposite.
            newsCategoryObj = (JSONObject) arrNewsCatgegoryList.get(pos);


            String categoryID = newsCategoryObj.get("categoryID").toString();
            String categoryName = newsCategoryObj.get("categoryName").toString();

            managmentStatusCategory(Integer.parseInt(categoryID),isSelection,categoryName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void feature_newsListToPageOnClick(int pos) {


        JSONObject newsFeatureCategoryObj;
        try {
            // pos is an index into the featured array, not the full category list, so the same
            // position can refer to different categories in this handler and in
            // newsListToPageOnClick.
            newsFeatureCategoryObj = (JSONObject) arrNewsFeatureCatgegoryList.get(pos);


            String categoryID = newsFeatureCategoryObj.get("categoryID").toString();
            String categoryName = newsFeatureCategoryObj.get("categoryName").toString();

            Fragment newFragment = new NewsListFragment();
            Bundle args = new Bundle();

            args.putInt(NewsListFragment.BUNDLE_CATEGORY_ID, Integer.parseInt(categoryID));
            args.putString(NewsListFragment.BUNDLE_CATEGORY_NAME, categoryName);
            args.putBoolean(NewsListFragment.BUNDLE_IS_FROM_EXPLORE_CATEGORY, true);

            newFragment.setArguments(args);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            // Replace whatever is in the fragment_container view with this fragment,
            // and add the transaction to the back stack so the user can navigate back
            transaction.addToBackStack("TAG_Explore_category");

            transaction.replace(R.id.content_frame, newFragment);


            transaction.commit();

            // Opens of featured categories are logged to Google Analytics only, under their own
            // event name.
            HashMap<String, String> parameter = new HashMap<String, String>();
            parameter.put("Category", categoryName);
            GoogleAnalyticManager.logEventWithGANew(mainHomeActivity, "Selected Category Featured", parameter, GoogleAnalyticManager.getTracker());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void managmentStatusCategory(int categoryID, boolean isSelection,String categoryName) {
        boolean statusSelection;
        // Stores the opposite of the current state. A selected category (isSelection true) is
        // saved as unselected and logged as "Remove Category". An unselected one is saved as
        // selected and logged as "Add Category".
        if (isSelection) {
            statusSelection = false;
        } else {
            statusSelection = true;
        }

        NewsCategoryModel.updateNewsCategoryTypeSelection(statusSelection, categoryID);

        // Reloads the category arrays so that the list and later click positions reflect the
        // change just written.
        fetchData();

        ArrayList<NewsCategoryModel> listCategoryTemp =  NewsCategoryParserDB.parsedArrayFromArray(arrNewsCatgegoryList);
        // The list is refilled in place rather than reassigned, so the list object passed to the
        // adapter in initView holds the new rows before notifyDataSetChanged.
        listCategoryModel.clear();
        listCategoryModel.addAll(listCategoryTemp);

        adapter.notifyDataSetChanged();

        ((MainActivity) getActivity()).sideCategoryUpdateData();

        // track category click
        if (!statusSelection) {
            HashMap<String, String> parameter = new HashMap<>();

            parameter.put("Category", categoryName);

            GoogleAnalyticManager.logEventWithGANew(mainHomeActivity, "Remove Category", parameter, GoogleAnalyticManager.getTracker());
        } else {
            HashMap<String, String> parameter = new HashMap<>();


            parameter.put("Access From", "Explore Category");
            parameter.put("Category", categoryName);

            GoogleAnalyticManager.logEventWithGANew(mainHomeActivity, "Add Category", parameter, GoogleAnalyticManager.getTracker());
        }

        RmsManager.registerRMS(getActivity(), ExploreCategoryFragment.class.getName());

    }

    public void prepareRequestCategoryKeyword(String newText) {

        this.searchQuery = newText;
        // The one-argument URLEncoder.encode uses the platform default charset and turns spaces
        // into "+". For example, "world cup" is sent as keyword=world+cup.
        String keyword = URLEncoder.encode(newText);
        String url = "http://api.newsapp.example/api/v3/tags?keyword=" + keyword;

        RequestModel requestModel = new RequestModel();
        requestModel.setContext(getActivity());
        requestModel.setUrl(url);
        requestModel.setRequestMethod("GET");
        requestModel.setRequestParams("");
        requestModel.setNeedVersionHeader(true);
        requestModel.setVersionHeaderParam("3.3.2");

        Logging.setLog(Logging.LOGTYPE.error, "", "Keyword onQueryTextChange url:" + url, null);

        TaskConnection taskConnection = new TaskConnection();
        taskConnection.setRequestModel(requestModel);
        taskConnection.setTaskConnectionListener(this);
        // The response comes back through this fragment's TaskConnectionListener callbacks.
        taskConnection.executeRequest();
    }

    @Override
    public void onPreExecute() {

    }
    @Override
    public void onTaskConnectionFailedWithErrorCode(Object tag,
                                                    int responseCode) {
    }



    @Override
    public void onTaskRequestSuccess(Object tag, JSONObject response) {

        // The overlay is shown even when both arrays are empty. The adapter is replaced on every
        // response, so no rows leave the list empty rather than showing the previous results.
        layout_search_category.setVisibility(View.VISIBLE);

        Logging.setLog(Logging.LOGTYPE.verbose, TAG, "keyword response:" + response.toString(), null);

        // first is tag , second is rss
        JSONArray resultArrayTag = null;
        JSONArray resultArrayRss = null;

        try {
            // If the "tags" key is missing, the exception is thrown before "rss" is read, so both
            // arrays stay null and the list comes out empty. If only "rss" is missing, the tags
            // are still kept.
            resultArrayTag = (JSONArray) response.get("tags");
            resultArrayRss = (JSONArray) response.get("rss");

        } catch (JSONException e) {
            e.printStackTrace();
        }


        listResultArrayAll = new ArrayList<>();
        // The keyboard's search action and the clear-text handler read the same rows.
        listResultArray = listResultArrayAll;

        // RSS rows come first under a "Source" header, then tag rows under a "Keywords" header.
        // For example, 2 sources and 3 tags give 7 rows: headers at positions 0 and 3, and tags at
        // positions 4 to 6.
        if (resultArrayRss != null && resultArrayRss.length() > 0) {


            // The parser is called with true for rss results here and with false for tags below.
            listResultArrayRss = SearchNewsParser.parsedArrayFromArray(resultArrayRss, true);

            ResultSearchModel modelHeaderResult = new ResultSearchModel();
            modelHeaderResult.setHeader(true);
            modelHeaderResult.setDesctiption("Source");
            listResultArrayAll.add(modelHeaderResult);
            listResultArrayAll.addAll(listResultArrayRss);

        }
        if (resultArrayTag != null && resultArrayTag.length() > 0) {
            listResultArrayTag = SearchNewsParser.parsedArrayFromArray(resultArrayTag, false);

            ResultSearchModel modelHeaderResult = new ResultSearchModel();
            modelHeaderResult.setHeader(true);
            modelHeaderResult.setDesctiption("Keywords");
            listResultArrayAll.add(modelHeaderResult);
            listResultArrayAll.addAll(listResultArrayTag);
        }


        if (listResultArrayAll != null) {

            adapterKeyword = new ResultSearchNewsAdapter(getActivity(), listResultArrayAll);
            // Row clicks come back through resultKeywordClickListener with the row's position.
            adapterKeyword.setListener(this);

            list_result_explore_category.setAdapter(adapterKeyword);
        }
    }

    /**
     * A failed request changes nothing; the overlay and any earlier results stay as they were.
     */
    @Override
    public void onTaskRequestFailed(Object tag, JSONObject response,
                                    int responseCode) {

    }

    @Override
    public void resultKeywordClickListener(int position) {
        // position is an index into listResultArrayAll, header rows included.
        gotoSelectedKeyword(position);
    }
}
