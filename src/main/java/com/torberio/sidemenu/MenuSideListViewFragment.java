/*
 * Builds the side menu as a drag-sortable list: a profile cell, one cell per static category and
 * an edit-category cell go in as header rows, and a MenuAdapter over listMenuModel supplies the
 * reorderable category rows below them. The lists, the adapter, the inflater, the remove mode and
 * the click listener are static, so every instance and the static addHeader share them.
 * onCreateView inflates the DragSortListView and wires its controller. onActivityCreated then adds
 * the headers before setting the adapter. Drops rewrite the stored category orders and reload the
 * list, removes delete or deselect the stored category, and clicks go to the registered listener.
 */
package com.torberio.sidemenu;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torberio.scoopnews.R;
import com.torberio.scoopnews.adapters.MenuAdapter;
import com.torberio.scoopnews.configs.Logging;
import com.torberio.scoopnews.configs.SaveSharedPreference;
import com.torberio.scoopnews.manager.MenuSideDataManager;
import com.torberio.scoopnews.model.KeywordCategoryModel;
import com.torberio.scoopnews.model.MenuSideModel_Global;
import com.torberio.scoopnews.model.NewsCategoryModel;
import com.torberio.scoopnews.model.UserDataModel_2;
import com.torberio.scoopnews.parser.KeywordNewsCategoryParserDB;
import com.torberio.scoopnews.parser.NewsCategoryParserDB;
import com.torberio.scoopnews.view.ImageViewRounded;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row positions from the list count header cells first, so the category index is the position
 * minus headers.
 */
public class MenuSideListViewFragment extends ListFragment{
	
	/**
	 * Replaced by every setListAdapter call and used by the drop, remove and update paths to
	 * refresh the rows.
	 */
	public static MenuAdapter menuAdapter;
	/**
	 * Holds the merged news and keyword categories shown as draggable rows, and is refilled in
	 * place rather than replaced. Passing this same list to updateCategoryNewsMenuSide would empty
	 * it, because clear runs before addAll.
	 */
	public static ArrayList<MenuSideModel_Global> listMenuModel;
	/**
	 * Static categories shown as fixed header cells; header position p shows element p - 1.
	 */
	public static ArrayList<NewsCategoryModel> listHeaderStaticCategoryModel;
    private DragSortController mController;
    private DragSortListView mDslv;
    static ListView menuSideListView;
    
    /**
     * Rewritten by getLayout, addHeader and addFooter from whichever activity they were given.
     */
    static LayoutInflater inflater;
    
    private static final String TAG = MenuSideListViewFragment.class.getName();
    
	/**
	 * Goes unchanged to MenuAdapter and to the controller's remove mode. A value of 0 also picks
	 * the remove-cell row layout and the done-editing label on the edit cell.
	 */
	public static int removeMode = 1;

	/**
	 * Every click handler in this class calls this directly, so it must be set before the first
	 * click.
	 */
	public static OnDragSortListViewFragmentItemClick _listener;
	
	/**
	 * Leaves the static lists as they are; onActivityCreated reads listHeaderStaticCategoryModel,
	 * so that list must already be set.
	 */
	public MenuSideListViewFragment(){
		
	}
	
	/**
	 * Stores the given list references in the static fields, not copies, so later in-place refills
	 * are visible to the caller's lists too.
	 */
	public MenuSideListViewFragment(ArrayList<NewsCategoryModel>headerStaticCategoryModel,int footers,ArrayList<MenuSideModel_Global> mergeModelCategory ){
		Log.i("","menuxy "+" constructor MenuSideListViewFragment");
		listMenuModel=mergeModelCategory;
		listHeaderStaticCategoryModel=headerStaticCategoryModel;
	}
	
	// DRAG AND DROP 
	protected int getLayout() {
		// Caches the inflater as a side effect, so this needs an attached activity.
		inflater= getActivity().getLayoutInflater();
		return R.layout.dslv_fragment_main;
	}
	
	protected int getItemLayout() {
		if (removeMode == 0) {
			return R.layout.sidemenu_category_drag_remove_cell;
		} else {
			return R.layout.sidemenu_category_drag_cell;
		}
	}

	private DragSortListView.DropListener onDrop =
			new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Drops that end where they started are ignored, so storage is only touched for real
			// moves.
			if(from != to ) {
				Log.i("", "Drag from:"+from+" to:"+to);
				updateDataPositionDrop(from,to);
			}
		}
	};
	
	public DragSortController getController() {
		return mController;
	}
	
	public void setListAdapter(){
		// A new adapter is built over the shared listMenuModel each time, replacing the static
		// reference.
		menuAdapter=new MenuAdapter(getActivity(), listMenuModel, removeMode);
		Log.i("", "jumlah data menu adapter"+menuAdapter.getCount());
		
		setListAdapter(menuAdapter);
	}
	
	
    /**
     * Reads the five mode fields only here, so changing them after onCreateView does not affect
     * the existing controller.
     */
    public DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.drag_handle);
        controller.setClickRemoveId(R.id.click_remove);
        controller.setRemoveEnabled(removeEnabled);
        controller.setSortEnabled(sortEnabled);
        controller.setDragInitMode(dragStartMode);
        controller.setRemoveMode(removeMode);
        return controller;
    }
 
    /**
     * Configuration read by buildController and onCreateView when the view is created.
     */
    public int dragStartMode = DragSortController.ON_DOWN;
    public boolean removeEnabled = false;
    public boolean sortEnabled = true;
    public boolean dragEnabled = true;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The controller is both float-view manager and touch listener, so it both draws and
        // starts the drag.
        mDslv = (DragSortListView) inflater.inflate(getLayout(), container, false);
        mController = buildController(mDslv);
        mDslv.setFloatViewManager(mController);
        mDslv.setOnTouchListener(mController);
        mDslv.setDragEnabled(dragEnabled);
        return mDslv;
    }
    /**
     * Offset between list positions and listMenuModel indices, recomputed whenever the header
     * cells are rebuilt.
     */
    int headers=0;
    int footers=0;
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The drop and remove listeners are attached here, after the view exists.
        mDslv = (DragSortListView) getListView();
        mDslv.setDropListener(onDrop);
        mDslv.setRemoveListener(onRemove);
        // The two fixed cells are the profile cell at position 0 and the edit-category cell after
        // the static categories.
        int fixedHeaderCount=2;
        headers=fixedHeaderCount+listHeaderStaticCategoryModel.size();
        // Example: with 3 static categories, headers is 5; position 0 is the profile cell, 1 to 3
        // are static categories and 4 is the edit cell.
        for (int i = 0; i < headers; i ++) {
        	addHeader(this.getActivity(),mDslv,null,i);
        }
        for (int i = 0; i < footers; i ++) {
        	addFooter(this.getActivity(),mDslv,null,i);
        }
        

        // The header cells are added before the adapter is set, the same order
        // updateHeaderCategoryNewsMenuSide keeps.
        setListAdapter();
        menuSideListView=getListView();
        menuSideListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header cells are added as non-selectable, so this fires for category rows; with
				// headers 5, position 7 maps to index 2.
				_listener.OnIndexSideMenuCategoryListener(listMenuModel.get(position - headers), (position - headers));
			}
		});
    }
 
    public void updateCategoryNewsMenuSide(ArrayList<MenuSideModel_Global> newListMenuModel) {
    	// Does nothing when no adapter exists yet, so updates sent before onActivityCreated are
    	// dropped.
    	if (newListMenuModel != null) {
    		if (menuAdapter != null) {
    			listMenuModel.clear();
    			listMenuModel.addAll(newListMenuModel);
			
    			menuAdapter.notifyDataSetChanged();
    		}
    	}
    }
    
    /**
     * The header lists are refilled in place, the old header cells are removed, headers is
     * recomputed, and the header cells and adapter are built again.
     */
    public void updateHeaderCategoryNewsMenuSide(ArrayList<NewsCategoryModel> newListMenuModel) {
    	if (newListMenuModel != null) {
			listHeaderStaticCategoryModel.clear();
			listHeaderStaticCategoryModel.addAll(newListMenuModel);
			
			int fixedHeaderCount = 2;
			// The list's adapter hands back each header cell as the view of its position.
			while (mDslv.getHeaderViewsCount() > 0) {
				mDslv.removeHeaderView(mDslv.getAdapter().getView(0, null, mDslv));
			}
			// As in onActivityCreated, the headers go in while no adapter is set, because older
			// Android releases refuse addHeaderView after setAdapter.
			mDslv.setAdapter(null);
			
			// The new count also shifts the click offset used by the item click listener.
			headers=fixedHeaderCount+listHeaderStaticCategoryModel.size();
			for (int i = 0; i < headers; i ++) {
				addHeader(this.getActivity(), mDslv, null, i);
	        }
			
			setListAdapter();
    	}

    }
  
    /**
     * Picks the cell kind from positionMenu: 0 gives the profile cell, 1 to the static list size
     * gives a static category, and anything larger gives the edit cell.
     */
    public static void addHeader(final Activity activity,DragSortListView dslv, View view,final int positionMenu){
    	
    	inflater = activity.getLayoutInflater();
    	
    	LinearLayout convertView = null;
		if (positionMenu == 0) { // Profile cell
			convertView=(LinearLayout)inflater.inflate(R.layout.sidemenu_profile_header_cell, null);
			
			ImageViewRounded img = (ImageViewRounded) convertView.findViewById(R.id.image_profile);
			TextView txtUsername = (TextView)convertView.findViewById(R.id.txt_username);

			if (SaveSharedPreference.getIsLogin(activity)) {
				
				JSONObject dataUser;
				// Only the first user-detail row is read; with no rows, a logged-in user's cell
				// keeps the layout's default image and text.
				JSONArray userDetailRows = UserDataModel_2.getUserDetail();

				if (!(userDetailRows.length() == 0)) {
					try {
						dataUser = (JSONObject) userDetailRows.get(0);
						String photoUrl=dataUser.get("photo_url").toString();
						
						// An empty photo URL falls back to the default drawable; Picasso shows the
						// same drawable while loading and on error.
						if (photoUrl != null && photoUrl.length() > 0) {
							Picasso.with(activity).load(photoUrl)
							.fit()
							.placeholder(R.drawable.user_default)
							.error(R.drawable.user_default)
							.into(img);
						} else {						
							img.setImageDrawable(activity.getResources().getDrawable(R.drawable.user_default));
						}
					
						txtUsername.setText(dataUser.get("first_name").toString());
					} catch (JSONException e) {
						Logging.setLog(Logging.LOGTYPE.error, TAG, "JSONException dataUser", null);
						e.printStackTrace();
					}
				}
			} else {
				// not logged in: show the login label
				txtUsername.setText(activity.getResources().getString(R.string.login));
			}

			ImageView buttonSetting = (ImageView) convertView.findViewById(R.id.buttonSetting);
			buttonSetting.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					_listener.OnSettingLayoutOnMenuClick();
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					_listener.OnProfilePaegOnMenuClick();
				}
			});
		} else if (positionMenu > 0 && positionMenu <= listHeaderStaticCategoryModel.size()) {
			
			//set static category cell
			convertView=(LinearLayout)inflater.inflate(R.layout.sidemenu_static_category_cell, null);
			
			final TextView categoryName = (TextView)convertView.findViewById(R.id.titleCategoryMenuDynamic);
			// Header position p maps to static category p - 1, the same index passed to the click
			// callback.
			categoryName.setText(listHeaderStaticCategoryModel.get(positionMenu - 1).getCategoryName());
			
			View selectorView=(View)convertView.findViewById(R.id.selectorView);
			
			// The selector is only ever made visible here; otherwise it keeps the layout's own
			// visibility.
			if (listHeaderStaticCategoryModel.get(positionMenu-1).isOppened() ) {
				selectorView.setVisibility(View.VISIBLE);
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					_listener.OnItemStaticMenuHeaderClick(listHeaderStaticCategoryModel.get(positionMenu - 1),(positionMenu-1));
				}
			});
		} else {
			//set edit category cell
			convertView = (LinearLayout)inflater.inflate(R.layout.sidemenu_edit_category_cell, null);
			
			final TextView editCategory = (TextView)convertView.findViewById(R.id.editCategories);
			// The label follows removeMode at build time, so it changes only when the headers are
			// rebuilt.
			if (removeMode == 0) {
				editCategory.setText(R.string.done_edit_category);
			} else {
				editCategory.setText(R.string.start_edit_category);
			}
		
			
			// Only the text view takes the click, not the whole edit cell.
			editCategory.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					_listener.OnEditCategoryPaegOnMenuClick();
				}
			});
		}
		Log.i("", "positionMenu:" + positionMenu);
		// Non-selectable header cells receive no list item clicks, so each cell relies on its own
		// click listeners.
		dslv.addHeaderView(convertView, null, false);
    }

    /**
     * Adds one non-selectable footer cell per call; onActivityCreated calls this footers times.
     */
    public static void addFooter(final Activity activity,DragSortListView dslv, View view,final int positionView){
    	inflater= activity.getLayoutInflater();
    	LinearLayout footer=(LinearLayout)inflater.inflate(R.layout.sidemenu_explore_category_header_cell, null);
    	dslv.addFooterView(footer, null, false);
    }
    
    private DragSortListView.RemoveListener onRemove =
        new DragSortListView.RemoveListener() {
            @Override
            public void remove(int which) {


                // The category is removed from storage first, while listMenuModel.get(which) still
                // returns it.
                removeCategory(listMenuModel.get(which));
               
                listMenuModel.remove(which);
                menuAdapter.notifyDataSetChanged();

            }
        };

	/**
	 * A keyword category is deleted outright, while a news category is only marked as not
	 * user-selected.
	 */
	public void removeCategory(MenuSideModel_Global menuSide) {
		Log.i("","menuSide remove:"+menuSide.getCategoryName()+" - "+menuSide.isKeyword());
        if (menuSide.isKeyword()) {
            KeywordCategoryModel.deleteKeywordCategoriesByID(menuSide.getCategory_id());
        } else {
        	NewsCategoryModel.updateNewsCategoryTypeSelection(false,menuSide.getCategory_id());
        }
	}
	// END DRAG AND DROP
	
	
	public void updateDataPositionDrop(int from, int destination) {
		
		for (MenuSideModel_Global e : listMenuModel){
			Log.i("","short MenuSideModel_Global before :"+e.getCategoryName() +" order :"+e.getC_order()+"category_id:"+e.getCategory_id());
		}
		
		// start change menu
		MenuSideModel_Global itemCategoryFrom = listMenuModel.get(from);
		// The dragged item takes the destination item's stored order, keyed by the dragged item's
		// category id.
		MenuSideModel_Global itemCategoryDestination = listMenuModel.get(destination);

		if (itemCategoryFrom.isKeyword()) {		//drop menu
			KeywordCategoryModel itemCategoryKeyword = new KeywordCategoryModel();
			itemCategoryKeyword.setCategoryID(itemCategoryFrom.getCategory_id());
			itemCategoryKeyword.setCategoryName(itemCategoryFrom.getCategoryName());
			itemCategoryKeyword.setOrder(itemCategoryDestination.getC_order());
			KeywordCategoryModel.updateKeywrdNewsCategoryOrder(itemCategoryKeyword,itemCategoryFrom.getCategory_id());
		} else {
			NewsCategoryModel newsCategory = new NewsCategoryModel();
			newsCategory.setCategoryID(itemCategoryDestination.getCategory_id());
			newsCategory.setCategoryName(itemCategoryDestination.getCategoryName());
			newsCategory.setOrder(itemCategoryDestination.getC_order());
			NewsCategoryModel.updateNewsCategoryOrder(newsCategory, itemCategoryFrom.getCategory_id());

		}
		
		// The in-memory move is needed because the shift loop below reads the moved list, even
		// though the list is reloaded afterwards.
		listMenuModel.remove(from);
		listMenuModel.add(destination, itemCategoryFrom);			
		//updating other menu
		int startChange = 0;
		int endChange = 0;
		int nilaiPengubahOrder = 0;
		
		// Moving down shifts the passed items up by one order, and moving up shifts them down by
		// one. Example: [A,B,C,D,E] with B from 1 to 3 becomes [A,C,D,B,E], and the loop lowers C
		// and D by 1.
		if (from < destination) {
			startChange = from;
			endChange = destination;
			nilaiPengubahOrder = -1;
			Log.i("", "Change TURUN");
		} else {
			// Example: moving D from 3 to 1 gives [A,D,B,C,E]; the range 2 to 3 raises B and C by
			// 1.
			startChange = destination + 1;
			endChange = from + 1;
			nilaiPengubahOrder = +1;
			Log.i("", "Change NAIK");
		}
		
		for (int i = startChange; i < endChange; i++) {
			MenuSideModel_Global categoryDestinationChangeOrder = listMenuModel.get(i);
			if (categoryDestinationChangeOrder.isKeyword()) {
				KeywordCategoryModel itemCategoryKeyword = new KeywordCategoryModel();
				// New orders come from each item's old getC_order(), since the in-memory objects
				// are never updated.
				int newOrder = categoryDestinationChangeOrder.getC_order() + nilaiPengubahOrder;
				itemCategoryKeyword.setCategoryID(categoryDestinationChangeOrder.getCategory_id());
				itemCategoryKeyword.setCategoryName(categoryDestinationChangeOrder.getCategoryName());
				itemCategoryKeyword.setOrder(newOrder);

				KeywordCategoryModel.updateKeywrdNewsCategoryOrder(itemCategoryKeyword,itemCategoryKeyword.getCategoryID());

			} else {
				NewsCategoryModel newsCategory = new NewsCategoryModel();			
				int newOrder = categoryDestinationChangeOrder.getC_order() + nilaiPengubahOrder;

				newsCategory.setCategoryID(categoryDestinationChangeOrder.getCategory_id());
				newsCategory.setCategoryName(categoryDestinationChangeOrder.getCategoryName());
				newsCategory.setOrder(newOrder);
				NewsCategoryModel.updateNewsCategoryOrder(newsCategory,newsCategory.getCategoryID());

			}
		}
		// get data parse to list merge

		// parse news category
    	JSONArray listCategory = NewsCategoryModel.getNewsCategoryWithType(NewsCategoryModel.kNewsCategoryTypeUserSelection);
    	// Rebuilds the rows from storage: user-selected news categories plus all keyword
    	// categories, merged by MenuSideDataManager.
    	ArrayList<NewsCategoryModel> listCategoryModel =  NewsCategoryParserDB.parsedArrayFromArray(listCategory);
    	
    	JSONArray keywordArray = KeywordCategoryModel.getAllKeywordCategory();
    	ArrayList<KeywordCategoryModel> listKeywordModel = KeywordNewsCategoryParserDB.parsedArrayFromArray(keywordArray);
		
    	//merge model category keyword model to Menu model
    	MenuSideDataManager dataManager =new MenuSideDataManager();
    	ArrayList<MenuSideModel_Global>listMenuModelUpdate =  dataManager.mergeModelCategory(listCategoryModel,listKeywordModel);
    	System.out.println("Sorted list entries: ");
		for (MenuSideModel_Global e : listMenuModelUpdate){
			Log.i("","short MenuSideModel_Global after :"+e.getCategoryName() +" order :"+e.getC_order()+"category_id:"+e.getCategory_id());
		}
		// Refilling in place keeps the same list object shared with the static field.
		listMenuModel.clear();
		listMenuModel.addAll(listMenuModelUpdate);
		menuAdapter.notifyDataSetChanged();
    }

    /**
     * Orders categories by ascending getC_order().
     */
    class CategoryCompare implements Comparator<MenuSideModel_Global> {

		@Override
		public int compare(MenuSideModel_Global e1, MenuSideModel_Global e2) {
			// Equal orders return 1, never 0.
			return (e1.getC_order() < e2.getC_order() ? -1 : 1);
		}

	}  
	
    /**
     * Callbacks fired by the side menu: static category, profile, settings and edit-category
     * clicks from header cells, and category row clicks with their listMenuModel index.
     */
    public interface OnDragSortListViewFragmentItemClick{
		public void OnItemStaticMenuHeaderClick(NewsCategoryModel staticHeader,int possitionMenu);
		public void OnProfilePaegOnMenuClick();
		public void OnSettingLayoutOnMenuClick();
		public void OnEditCategoryPaegOnMenuClick();
		public void OnIndexSideMenuCategoryListener(MenuSideModel_Global menuSide,int index);
	}
    
	/**
	 * Sets the static listener, so the last call from any instance wins for all of them.
	 */
	public void setOnDragSortListViewFragmentItemClick(OnDragSortListViewFragmentItemClick listener){
		_listener=listener;
	}
}
