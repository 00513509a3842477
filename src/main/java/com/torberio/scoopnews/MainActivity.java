/*
 * Hosts the drawer and swaps the screen inside content_frame through the support FragmentManager.
 * It keeps the public FRAGMENT_BAR_VALUE in step so that updateBar and onCreateOptionsMenu draw
 * the matching action bar. Side-menu clicks arrive through the OnDragSortListViewFragmentItemClick
 * callbacks and replace the content with the back stack cleared. Only the explore screen is pushed
 * onto the stack. Each onCreate sends the command-center request, and its success callback passes
 * the unseen messages to CommandCenterDialog.
 */
package com.torberio.scoopnews;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torberio.requestmanagement.RequestModel;
import com.torberio.requestmanagement.TaskConnection;
import com.torberio.scoopnews.configs.Logging;
import com.torberio.scoopnews.configs.SaveSharedPreference;
import com.torberio.scoopnews.dialog.CommandCenterDialog;
import com.torberio.scoopnews.fragment.ExploreCategoryFragment;
import com.torberio.scoopnews.fragment.HomeNewsListFragment;
import com.torberio.scoopnews.fragment.NewsListFragment;
import com.torberio.scoopnews.manager.MenuSideDataManager;
import com.torberio.scoopnews.model.KeywordCategoryModel;
import com.torberio.scoopnews.model.MenuSideModel_Global;
import com.torberio.scoopnews.model.NewsCategoryModel;
import com.torberio.scoopnews.parser.KeywordNewsCategoryParserDB;
import com.torberio.scoopnews.parser.NewsCategoryParserDB;
import com.torberio.sidemenu.MenuSideListViewFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home screen: a drawer with the side menu (profile, settings, static categories, the user's
 * categories and keywords) beside content_frame, which holds the home feed, a news list or the
 * explore screen. On start it shows the server's command-center messages not seen yet.
 */
public class MainActivity extends SherlockFragmentActivity implements MenuSideListViewFragment.OnDragSortListViewFragmentItemClick {

	private static final String TAG = MainActivity.class.getName();

	/**
	 * Values of FRAGMENT_BAR_VALUE: which screen content_frame shows, read by updateBar.
	 */
	public static final int BAR_HOME = 1;
	/**
	 * In this class only BAR_EXPLORE changes behaviour: the explore item, the up button and the
	 * drawer lock all test for it. The other values only record which screen is showing.
	 */
	public static final int BAR_NEWS_LIST = 2;
	public static final int BAR_EXPLORE = 4;

	/**
	 * Id of the explore action added in onCreateOptionsMenu and matched in onMenuItemSelected.
	 */
	private static final int MENU_EXPLORE_ID = 1;

	private static final String URL_COMMAND_CENTER = "https://news-api.example/api/v3/command_center";
	/**
	 * Keys read from the response: an array under "command_center", whose objects each carry an
	 * "id".
	 */
	private static final String TAG_NAME_COMMAND_CENTER = "command_center";
	private static final String TAG_NAME_COMMAND_CENTER_ID = "id";

	/**
	 * A news link the server gives (short_url) has the form http://news.example/s/{newsID}.
	 */
	private static final String URL_SCHAME_HOST = "news.example";
	/**
	 * Must equal the first of the exactly two path segments that getURLSchameNewsID accepts.
	 */
	private static final String URL_SCHAME_PATH = "s";

	/**
	 * Public and read by updateBar and onCreateOptionsMenu, so whoever changes it must call
	 * updateBar afterwards for the action bar to follow. It starts at BAR_HOME because onCreate
	 * shows the home feed.
	 */
	public int FRAGMENT_BAR_VALUE = BAR_HOME;

	private DrawerLayout drawerLayout;
	private View leftDrawer;
	/**
	 * Set only in initSideMenu, which first runs in onResume, so sideCategoryUpdateData needs
	 * onResume to have run.
	 */
	private MenuSideListViewFragment menuSideListViewFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_drawer_layout);

		Drawable actionBarBackground = getResources().getDrawable(R.drawable.action_bar_bg);
		getSupportActionBar().setBackgroundDrawable(actionBarBackground);
		// Up clicks arrive in onMenuItemSelected as android.R.id.home, where they open or close
		// the drawer or go back.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		leftDrawer = findViewById(R.id.left_drawer);

		// After a pop the bar follows the screen that content_frame shows again. The explore
		// screen sets the bar itself.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
				if (currentFragment instanceof HomeNewsListFragment) {
					FRAGMENT_BAR_VALUE = BAR_HOME;
					setTitle(R.string.app_name);
					updateBar();
				} else if (currentFragment instanceof NewsListFragment) {
					FRAGMENT_BAR_VALUE = BAR_NEWS_LIST;
					// NewsListFragments made in this class always carry categoryName in their
					// arguments. A fragment whose getArguments is null cannot pass through here.
					setTitle(currentFragment.getArguments().getString("categoryName"));
					updateBar();
				}
			}
		});

		// Only on a first launch. After a restore, the FragmentManager brings back the previous
		// content fragment, and a replace would throw it away.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, new HomeNewsListFragment())
					.commit();
		}

		// Runs on every onCreate, including re-creation after a configuration change. Repeated
		// messages are still filtered by the stored latest id.
		requestCommandCenter();
	}

	/**
	 * Coming to the front counts as opening the app (the reminder skips that day), and the side
	 * menu is built again, so its profile cell follows a login or log out done meanwhile.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		SaveSharedPreference.setIsAppOpenToday(this, true);
		initSideMenu();
	}

	/**
	 * Builds the side menu fragment from the stored categories. The drag, sort and remove flags
	 * are read when its view is made, so a new fragment is built whenever the edit mode changes:
	 * in edit mode (removeMode 0) rows are dragged to a new order and removed by their remove icon.
	 */
	private void initSideMenu() {
		menuSideListViewFragment = new MenuSideListViewFragment(getStaticCategory(), 0, getMenuCategory());
		// removeMode is static on MenuSideListViewFragment, so the edit mode survives this rebuild
		// and the activity's re-creation while the process lives.
		boolean isEditMode = MenuSideListViewFragment.removeMode == 0;
		menuSideListViewFragment.dragEnabled = isEditMode;
		menuSideListViewFragment.sortEnabled = isEditMode;
		menuSideListViewFragment.removeEnabled = isEditMode;
		menuSideListViewFragment.setOnDragSortListViewFragmentItemClick(this);

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.left_drawer, menuSideListViewFragment)
				.commit();
	}

	/**
	 * Home, Latest News, Popular and Recommendation.
	 */
	private ArrayList<NewsCategoryModel> getStaticCategory() {
		return NewsCategoryParserDB.parsedArrayFromArray(NewsCategoryModel.getStaticNewsCategory());
	}

	/**
	 * The user's selected categories and keywords, ordered by c_order.
	 */
	private ArrayList<MenuSideModel_Global> getMenuCategory() {
		ArrayList<NewsCategoryModel> listCategoryModel = NewsCategoryParserDB.parsedArrayFromArray(
				NewsCategoryModel.getNewsCategoryWithType(NewsCategoryModel.kNewsCategoryTypeUserSelection));
		ArrayList<KeywordCategoryModel> listKeywordModel = KeywordNewsCategoryParserDB.parsedArrayFromArray(
				KeywordCategoryModel.getAllKeywordCategory());
		return new MenuSideDataManager().mergeModelCategory(listCategoryModel, listKeywordModel);
	}

	/**
	 * Refills the side menu rows after the selection changed (explore screen).
	 */
	public void sideCategoryUpdateData() {
		menuSideListViewFragment.updateCategoryNewsMenuSide(getMenuCategory());
	}

	/**
	 * Shows the action bar for FRAGMENT_BAR_VALUE: the explore item except on the explore screen,
	 * and the drawer usable again outside it.
	 */
	public void updateBar() {
		// The drawer is only unlocked here. disableSlideMenuDrawer locks it, and any later call
		// with another bar value unlocks it again, such as the one from the back-stack listener
		// after explore is popped.
		if (FRAGMENT_BAR_VALUE != BAR_EXPLORE) {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}
		// Makes the framework call onCreateOptionsMenu again, so the explore item appears or
		// disappears for the new FRAGMENT_BAR_VALUE.
		supportInvalidateOptionsMenu();
	}

	public void disableSlideMenuDrawer() {
		drawerLayout.closeDrawer(leftDrawer);
		// LOCKED_CLOSED also stops edge swipes from opening the drawer, not only closing it now.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (FRAGMENT_BAR_VALUE != BAR_EXPLORE) {
			menu.add(Menu.NONE, MENU_EXPLORE_ID, Menu.NONE, R.string.explore_more_category)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			// On the explore screen the up button goes back; elsewhere it opens the side menu.
			if (FRAGMENT_BAR_VALUE == BAR_EXPLORE) {
				onBackPressed();
			} else if (drawerLayout.isDrawerOpen(leftDrawer)) {
				drawerLayout.closeDrawer(leftDrawer);
			} else {
				drawerLayout.openDrawer(leftDrawer);
			}
		} else if (itemId == MENU_EXPLORE_ID) {
			openExploreCategory();
		}
		// super is never called and every item returns true, so this method alone handles menu
		// events.
		return true;
	}

	private void openExploreCategory() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Back, or up through onBackPressed, then pops it and brings the previous content fragment
		// back.
		transaction.addToBackStack("TAG_Explore");
		transaction.replace(R.id.content_frame, new ExploreCategoryFragment());
		transaction.commit();
	}

	/**
	 * Replaces what content_frame shows with a screen of the side menu, dropping the back stack.
	 */
	private void openFragmentFromMenu(Fragment fragment, String title, int barValue) {
		// Pops every entry, explore included, so Back after a menu choice leaves the activity
		// instead of returning to explore. When there was an entry, the pop also fires the
		// back-stack listener, whose bar values the lines below overwrite.
		getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment)
				.commit();
		// Set after the pop so that the value written by the listener does not stay.
		FRAGMENT_BAR_VALUE = barValue;
		setTitle(title);
		updateBar();
		drawerLayout.closeDrawer(leftDrawer);
	}

	private void openNewsList(int categoryID, String categoryName) {
		NewsListFragment newsListFragment = new NewsListFragment();
		Bundle args = new Bundle();
		args.putInt("categoryID", categoryID);
		args.putString("categoryName", categoryName);
		// Category lists pass false. The keyword branch in OnIndexSideMenuCategoryListener passes
		// the row's own flag and keywordCategoryID in place of categoryID.
		args.putBoolean("isRss", false);
		newsListFragment.setArguments(args);
		openFragmentFromMenu(newsListFragment, categoryName, BAR_NEWS_LIST);
	}

	// side menu

	@Override
	public void OnItemStaticMenuHeaderClick(NewsCategoryModel staticHeader, int possitionMenu) {
		// Only the entry with kNewsCategoryHomeID shows HomeNewsListFragment; every other static
		// entry opens a news list by its category id.
		if (staticHeader.getCategoryID() == NewsCategoryModel.kNewsCategoryHomeID) {
			openFragmentFromMenu(new HomeNewsListFragment(), getString(R.string.app_name), BAR_HOME);
		} else {
			openNewsList(staticHeader.getCategoryID(), staticHeader.getCategoryName());
		}
	}

	@Override
	public void OnProfilePaegOnMenuClick() {
		// The same profile cell opens the history screen when logged in and the login screen
		// otherwise, passing FROM_MENU_SIDE as LOGIN_FROM.
		if (SaveSharedPreference.getIsLogin(this)) {
			startActivity(new Intent(this, ProfileUserHistoryActivity.class));
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra(LoginActivity.LOGIN_FROM, LoginActivity.FROM_MENU_SIDE);
			startActivity(intent);
		}
	}

	@Override
	public void OnSettingLayoutOnMenuClick() {
		startActivity(new Intent(this, SettingActivity.class));
	}

	@Override
	public void OnEditCategoryPaegOnMenuClick() {
		// Toggles between 0 and 1. Any value other than 0 becomes 0, so toggling from an unknown
		// value enters edit mode.
		if (MenuSideListViewFragment.removeMode == 0) {
			MenuSideListViewFragment.removeMode = 1;
		} else {
			MenuSideListViewFragment.removeMode = 0;
		}
		initSideMenu();
	}

	@Override
	public void OnIndexSideMenuCategoryListener(MenuSideModel_Global menuSide, int index) {
		if (menuSide.isKeyword()) {
			NewsListFragment newsListFragment = new NewsListFragment();
			Bundle args = new Bundle();
			args.putInt("keywordCategoryID", menuSide.getCategory_id());
			args.putString("categoryName", menuSide.getCategoryName());
			args.putBoolean("isRss", menuSide.isRSS());
			newsListFragment.setArguments(args);
			openFragmentFromMenu(newsListFragment, menuSide.getCategoryName(), BAR_NEWS_LIST);
		} else {
			openNewsList(menuSide.getCategory_id(), menuSide.getCategoryName());
		}
	}

	// command center

	private void requestCommandCenter() {
		RequestModel requestModel = new RequestModel();
		requestModel.setContext(this);
		requestModel.setUrl(URL_COMMAND_CENTER);
		requestModel.setRequestMethod("GET");
		requestModel.setRequestParams("");

		TaskConnection taskConnection = new TaskConnection();
		taskConnection.setRequestModel(requestModel);
		// TaskConnection posts these callbacks to the main looper, so they may touch views and
		// show the dialog directly.
		taskConnection.setTaskConnectionListener(new TaskConnection.TaskConnectionListener() {

			@Override
			public void onPreExecute() {
			}

			/**
			 * Keeps the messages whose id is above the last one the user closed.
			 */
			@Override
			public void onTaskRequestSuccess(Object tag, JSONObject response) {
				Logging.setLog(Logging.LOGTYPE.info, TAG, "command center : " + response.toString(), null);
				ArrayList<JSONObject> listCommandCenter = new ArrayList<JSONObject>();
				// Ids at or below this stored value are skipped. For example, with 5 stored, ids
				// 4, 5, 6 and 9 keep only 6 and 9, in server order.
				int latestCommandCenterID = SaveSharedPreference.getLatestCommandCenterID(MainActivity.this);
				try {
					// If a JSONException is thrown partway, the messages collected before it are
					// still shown by the call after the catch.
					JSONArray arrCommandCenter = (JSONArray) response.get(TAG_NAME_COMMAND_CENTER);
					for (int i = 0; i < arrCommandCenter.length(); i++) {
						JSONObject commandCenter = (JSONObject) arrCommandCenter.get(i);
						// The id may arrive as a number or as a numeric string; toString followed
						// by parseInt accepts both.
						if (Integer.parseInt(commandCenter.get(TAG_NAME_COMMAND_CENTER_ID).toString()) > latestCommandCenterID) {
							listCommandCenter.add(commandCenter);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				initViewCommandCenter(listCommandCenter);
			}

			@Override
			public void onTaskRequestFailed(Object tag, JSONObject response, int responseCode) {
				// Both failure paths only log: no dialog is shown and nothing is retried.
				Logging.setLog(Logging.LOGTYPE.info, TAG, "command center onTaskRequestFailed : " + responseCode, null);
			}

			@Override
			public void onTaskConnectionFailedWithErrorCode(Object tag, int responseCode) {
				Logging.setLog(Logging.LOGTYPE.info, TAG, "command center onTaskConnectionFailedWithErrorCode : " + responseCode, null);
			}
		});
		taskConnection.executeRequest();
	}

	/**
	 * Shows the head of the message queue; CommandCenterDialog calls back with the rest when the
	 * user closes it.
	 */
	public void initViewCommandCenter(ArrayList<JSONObject> datasArray) {
		// An empty list shows nothing.
		if (datasArray.size() > 0) {
			new CommandCenterDialog(this, datasArray).show();
		}
	}

	/**
	 * The news id of a news link such as http://news.example/s/12, else 0.
	 */
	public static int getURLSchameNewsID(Uri uri) {
		// A URI with host URL_SCHAME_HOST and path /s/12 has the segments "s" and "12" and returns
		// 12. The paths /s/12/x and /s/abc, or any other host, return 0.
		List<String> pathSegments = uri.getPathSegments();
		if (URL_SCHAME_HOST.equals(uri.getHost()) && pathSegments.size() == 2
				&& pathSegments.get(0).equals(URL_SCHAME_PATH) && pathSegments.get(1).matches("\\d+")) {
			return Integer.parseInt(pathSegments.get(1));
		}
		return 0;
	}
}
