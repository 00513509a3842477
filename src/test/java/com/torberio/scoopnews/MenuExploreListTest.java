/*
 * Exercises MainActivity's side menu, Explore screen, search and news lists under Robolectric on a
 * tall screen, against the local server. Each test first stores the default categories plus the
 * server's, as a first start does, then builds MainActivity and waits for the home feed. Helpers
 * advance the main looper so lists lay out, map list positions to visible children, send touches
 * at view centres for dragging and removing, and draw frames until the drawer has slid open. Menu
 * state is read from MenuSideListViewFragment's static lists and from the database, so checks
 * cover both what is shown and what is stored.
 */
package com.torberio.scoopnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.torberio.scoopnews.fragment.NewsListFragment;
import com.torberio.scoopnews.model.KeywordCategoryModel;
import com.torberio.scoopnews.model.MenuSideModel_Global;
import com.torberio.scoopnews.model.NewsCategoryModel;
import com.torberio.scoopnews.model.NewsModel;
import com.torberio.scoopnews.parser.NewsCategoryParser;
import com.torberio.scoopnews.parser.NewsCategoryParserDB;
import com.torberio.scoopnews.view.EditTextWithClearBtn;
import com.torberio.sidemenu.MenuSideListViewFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Side menu, Explore, search and the news lists, through MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class MenuExploreListTest {

    /**
     * Set by start() or by the lifecycle test; every helper reads views through it.
     */
    private MainActivity activity;

    /** The default categories and the server's ones (all selected), as the first start stores them. */
    @Before
    public void setUp() throws Exception {
        Net.server();
        // removeMode is static, so it is set before every test; the remove touch below relies on
        // the mode set here.
        MenuSideListViewFragment.removeMode = 1;
        new NewsCategoryModel().setupDefaultNewsCategory();
        // Server categories are inserted after the defaults, all selected, giving the five-name
        // menu asserted in the drag test.
        String body = Net.get("https://news-api.example/api/v3/categories");
        new NewsCategoryModel().insertNewsCategory(new NewsCategoryParser().parsedArrayFromArray(body));
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        layout();
        // the home feed is stored before any list here, so its late answer moves no list's news
        Net.await(() -> NewsModel.getAllNewsByCategoryID(NewsCategoryModel.kNewsCategoryHomeID).length() > 0);
    }

    private static void layout() {
        // Runs main-looper tasks due within 100 ms, so pending layouts and posted list updates
        // happen before views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private DragSortListView menu() {
        return (DragSortListView) ((MenuSideListViewFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.left_drawer)).getListView();
    }

    /** The shown view of a list position (headers counted). */
    private static View child(ListView list, int position) {
        layout();
        // The child index is the position minus the first visible one; for example, position 5
        // with first visible 2 gives child 3. getChildAt returns null for a position off screen.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private View menuRow(int index) {
        // Category rows follow the header views, so index 0 is at the position just after the last
        // header.
        return child(menu(), menu().getHeaderViewsCount() + index);
    }

    private int menuIndex(String name) {
        for (int i = 0; i < MenuSideListViewFragment.listMenuModel.size(); i++) {
            if (MenuSideListViewFragment.listMenuModel.get(i).getCategoryName().equals(name)) {
                return i;
            }
        }
        // Returns -1 when no menu entry has that name; tests use this to check that a category is
        // absent.
        return -1;
    }

    private List<String> menuNames() {
        List<String> names = new ArrayList<>();
        for (MenuSideModel_Global m : MenuSideListViewFragment.listMenuModel) {
            names.add(m.getCategoryName());
        }
        return names;
    }

    /** A touch going down and up at the centres of two views in the list. */
    private static void touch(ListView list, View down, View up) {
        // Both events share the down time t, so the list treats them as one gesture whose release
        // comes 50 ms after the press.
        long t = SystemClock.uptimeMillis();
        int[] d = centre(list, down);
        int[] u = centre(list, up);
        // Coordinates are in the list's own frame because the events are dispatched to the list
        // directly.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, d[0], d[1], 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, u[0], u[1], 0));
        layout();
    }

    private static int[] centre(ListView list, View v) {
        int x = v.getWidth() / 2;
        int y = v.getHeight() / 2;
        // Adds the offset of each ancestor up to the list; for example, a 40x20 handle at (300, 0)
        // inside a row at (0, 120) gives (320, 130). v must lie inside list.
        for (View p = v; p != list; p = (View) p.getParent()) {
            x += p.getLeft();
            y += p.getTop();
        }
        return new int[] {x, y};
    }

    /** The up button opens the drawer; frames are drawn until it has slid in. */
    private void openMenu() {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // The drawer slides in as frames are drawn, so each pass idles 20 ms and draws the decor
        // view into this bitmap; after 100 passes the assertion fails if it is still closed.
        Bitmap frame = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 100 && !drawer.isDrawerOpen(activity.findViewById(R.id.left_drawer)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.getWindow().getDecorView().draw(new Canvas(frame));
        }
        assertTrue(drawer.isDrawerOpen(activity.findViewById(R.id.left_drawer)));
    }

    private void startEditMode() {
        start();
        openMenu();
        // The edit button sits in the last header view, just above the first category row.
        View edit = child(menu(), menu().getHeaderViewsCount() - 1).findViewById(R.id.editCategories);
        edit.performClick();
        layout();
    }

    private Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private ListView newsList() {
        return (ListView) content().getView().findViewById(R.id.news_list_listview);
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((NewsModel) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    private static int categoryType(int id) throws Exception {
        return Integer.parseInt(((JSONObject) NewsCategoryModel.getNewsCategoryWithID(id).get(0)).get("type").toString());
    }

    private String profileCellName() {
        // Position 0 of the adapter is the profile cell, built fresh so it shows the current login
        // state.
        return ((TextView) menu().getAdapter().getView(0, null, menu()).findViewById(R.id.txt_username)).getText().toString();
    }

    @Test
    public void profileCellFollowsALoginDoneMeanwhile() throws Exception {
        // The controller is kept so the same activity can be paused, stopped and restarted.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        layout();
        assertEquals(activity.getString(R.string.login), profileCellName());

        // Sign in while the activity is stopped; on restart, without being recreated, the profile
        // cell must show the new user.
        main.pause().stop();
        Net.signIn(Net.user(Net.server(), 7, "Ana", "ana@example.com", ""));
        main.restart().start().resume();
        layout();
        assertEquals("Ana", profileCellName());
    }

    @Test
    public void dropStoresTheNewOrder() {
        startEditMode();
        assertEquals(List.of("World", "Business", "Technology", "Sports", "Entertainment"), menuNames());

        // Dragging row 0's handle and dropping on row 2 moves World to index 2, and Business and
        // Technology each move up one.
        touch(menu(), menuRow(0).findViewById(R.id.drag_handle), menuRow(2));

        List<String> shown = List.of("Business", "Technology", "World", "Sports", "Entertainment");
        assertEquals(shown, menuNames());
        ArrayList<NewsCategoryModel> stored = NewsCategoryParserDB.parsedArrayFromArray(
                NewsCategoryModel.getNewsCategoryWithType(NewsCategoryModel.kNewsCategoryTypeUserSelection));
        // Sorting the stored rows by their order must give the same sequence the menu shows, so
        // the drop was written to the database.
        Collections.sort(stored, Comparator.comparingInt(NewsCategoryModel::getOrder));
        List<String> storedNames = new ArrayList<>();
        for (NewsCategoryModel c : stored) {
            storedNames.add(c.getCategoryName());
        }
        assertEquals(shown, storedNames);
    }

    @Test
    public void removeInEditModeDeactivatesCategory() throws Exception {
        startEditMode();

        View remove = menuRow(menuIndex("Business")).findViewById(R.id.click_remove);
        // A press and release on the same view act as a tap on the remove control.
        touch(menu(), remove, remove);

        // Category id 2 is Business in this data; removing it must mark it inactive and drop it
        // from the menu.
        assertEquals(NewsCategoryModel.kNewsCategoryTypeInactive, categoryType(2));
        assertEquals(List.of("World", "Technology", "Sports", "Entertainment"), menuNames());
    }

    @Test
    public void checkingCategoryInExploreSelectsItAndShowsItInMenu() throws Exception {
        // Sports (id 4) is deselected before start, so it is missing from the menu at first.
        NewsCategoryModel.updateNewsCategoryTypeSelection(false, 4);
        start();
        assertEquals(-1, menuIndex("Sports"));

        shadowOf(activity).clickMenuItem(1);
        layout();
        ListView explore = (ListView) content().getView().findViewById(R.id.explore_category_listview);
        View sportsRow = null;
        // Starts at position 1, skipping position 0, and keeps the last row whose title is Sports.
        for (int i = 1; i < explore.getAdapter().getCount(); i++) {
            View row = child(explore, i);
            if (((TextView) row.findViewById(R.id.explore_category_title)).getText().toString().equals("Sports")) {
                sportsRow = row;
            }
        }
        sportsRow.findViewById(R.id.linear_explore_icon_check).performClick();
        layout();

        assertEquals(NewsCategoryModel.kNewsCategoryTypeUserSelection, categoryType(4));
        assertTrue(menuIndex("Sports") >= 0);
        // The adapter count must equal the headers plus the menu list, so the adapter was
        // refreshed and not only the static list.
        assertEquals(menu().getAdapter().getCount(), menu().getHeaderViewsCount() + menuNames().size());
    }

    @Test
    public void newStaticCategoriesReplaceTheirHeaderCells() {
        start();
        MenuSideListViewFragment side = (MenuSideListViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.left_drawer);
        ArrayList<NewsCategoryModel> statics = new ArrayList<>(MenuSideListViewFragment.listHeaderStaticCategoryModel);
        // Dropping the last static category and pushing the shorter list must rebuild the header
        // cells; the two extra headers are not static-category cells.
        statics.remove(statics.size() - 1);
        side.updateHeaderCategoryNewsMenuSide(statics);
        layout();

        assertEquals(2 + statics.size(), menu().getHeaderViewsCount());
        assertEquals(menu().getAdapter().getCount(), menu().getHeaderViewsCount() + menuNames().size());
    }

    private EditTextWithClearBtn openExplore() {
        start();
        shadowOf(activity).clickMenuItem(1);
        layout();
        return (EditTextWithClearBtn) content().getView().findViewById(R.id.search_topic_edittext);
    }

    /** Types the text and waits for the server's answer to show. */
    private ListView type(EditTextWithClearBtn search, String text) {
        ListView results = (ListView) content().getView().findViewById(R.id.result_explore_category);
        // The wait compares adapter identity, so it ends when the answer's adapter replaces the
        // one present before typing.
        Object before = results.getAdapter();
        search.setText(text);
        Net.await(() -> results.getAdapter() != before);
        return results;
    }

    @Test
    public void typingShowsServerTagsAndTapOpensTheList() throws Exception {
        ListView results = type(openExplore(), "foot");
        View overlay = content().getView().findViewById(R.id.layout_search_category);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(2, results.getAdapter().getCount());
        assertEquals("football", ((TextView) child(results, 1).findViewById(R.id.text_result_search)).getText().toString());

        child(results, 1).performClick();
        layout();

        assertTrue(content() instanceof NewsListFragment);
        Net.await(() -> newsList().getAdapter().getCount() > 0);
        assertEquals(List.of("Home side wins the derby"), titles(newsList()));
        // stored as the search code stores it: inactive until selected
        JSONObject keyword = (JSONObject) KeywordCategoryModel.getKeywordCategoryWithID(4).get(0);
        // The keyword row (id 4) is stored as inactive, so the tag is not yet in the menu.
        assertEquals(String.valueOf(KeywordCategoryModel.kNewsCategoryTypeInactive), keyword.get("type").toString());
        assertFalse(menuNames().contains("football"));

        // the list's button makes it one of the menu's keywords
        content().getView().findViewById(R.id.btn_add_keyword_menu).performClick();
        assertTrue(menuNames().contains("football"));
        // Once the keyword is in the menu, its add button is hidden.
        assertEquals(View.GONE, content().getView().findViewById(R.id.btn_add_keyword_menu).getVisibility());
    }

    @Test
    public void keyboardSearchOpensMatchingResultAndClearingHidesResults() {
        EditTextWithClearBtn search = openExplore();
        type(search, "Tech");
        View overlay = content().getView().findViewById(R.id.layout_search_category);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Clearing the text hides the results overlay at once, with no wait.
        search.setText("");
        assertEquals(View.GONE, overlay.getVisibility());
        // a text that matches nothing empties the results; clearing it hides them too
        assertEquals(0, type(search, "Techx").getAdapter().getCount());
        search.setText("");
        assertEquals(View.GONE, overlay.getVisibility());

        type(search, "tech weekly");
        // Searching from the keyboard opens an RSS list for the source matching the text, showing
        // the same two titles as the Technology category.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        layout();

        assertTrue(content() instanceof NewsListFragment);
        assertTrue(content().getArguments().getBoolean("isRss"));
        Net.await(() -> newsList().getAdapter().getCount() > 0);
        assertEquals(List.of("New phone brings a larger screen", "App stores pass a billion downloads"), titles(newsList()));
    }

    @Test
    public void categoryListShowsServerNewsAndOpensDetail() {
        start();
        openMenu();
        View technology = menuRow(menuIndex("Technology"));
        // The click position includes the header count, matching how the list numbers its rows.
        menu().performItemClick(technology, menu().getHeaderViewsCount() + menuIndex("Technology"), 0);
        layout();

        assertTrue(content() instanceof NewsListFragment);
        Net.await(() -> newsList().getAdapter().getCount() > 0);
        List<String> shown = List.of("New phone brings a larger screen", "App stores pass a billion downloads");
        assertEquals(shown, titles(newsList()));
        // Both shown items are also stored under category id 3, the id the detail intent must
        // carry.
        assertEquals(2, NewsModel.getAllNewsByCategoryID(3).length());

        child(newsList(), 1).findViewById(R.id.title_news_cell).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3, detail.getIntExtra("categoryID", -1));
        // indexNewsOppened is the tapped row's index in the list, 1 here.
        assertEquals(1, detail.getIntExtra("indexNewsOppened", -1));
        assertEquals(NewsDetailActivity.OPEN_FROM_NEWSLIST_CATEGORY, detail.getStringExtra(NewsDetailActivity.OPEN_FROM));

        // a row's source opens that source's list
        child(newsList(), 0).findViewById(R.id.resource_name_cell).performClick();
        layout();
        assertEquals("Tech Weekly", content().getArguments().getString("categoryName"));
        // The wait also requires isRss, since the source's list replaces the category list and
        // must have loaded before titles are read.
        Net.await(() -> newsList().getAdapter().getCount() > 0 && content().getArguments().getBoolean("isRss"));
        assertEquals(shown, titles(newsList()));
    }
}
