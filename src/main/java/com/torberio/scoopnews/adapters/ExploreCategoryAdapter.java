/*
 * Shows explore categories as a list in which row 0 is a three-tile featured row built from a JSON
 * array, and each later row shows one NewsCategoryModel with an icon and a check mark. Any
 * position after 0 maps to index position - 1 in listCategory. All taps go to the one listener set
 * through setListener. A featured tile reports its index from 0 to 2, a category's title, icon or
 * title area asks to open it, and the check area reports a selection together with the row's
 * current selected state. A category icon is chosen by matching its ID against the MENU_ID
 * constants, and any other ID gets the keyword icon.
 */
package com.torberio.scoopnews.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberio.scoopnews.R;
import com.torberio.scoopnews.model.NewsCategoryModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExploreCategoryAdapter extends BaseAdapter {

	/**
	 * feature_newsListToPageOnClick receives an index from 0 to 2 into the featured JSON array.
	 * The other two methods receive an index into listCategory, already shifted by one. In
	 * selectorCategory, status is true when the category's type was 2 at the time the row was
	 * bound.
	 */
	public static interface ExploreCategoryItemOnClickListener {
		public void feature_newsListToPageOnClick(int position);

		public void newsListToPageOnClick(int position);

		public void selectorCategory(int position, boolean status);
	}

	/**
	 * These values are compared with getCategoryID() in getView. IDs 4, 18 and 19 have no
	 * constant, so they take the default icon.
	 */
	public final static int MENU_ID_ANIME = 1;
	public final static int MENU_ID_AUTOMOTIVE = 2;
	public final static int MENU_ID_BUSINESS = 3;
	public final static int MENU_ID_ENTERTAIMENT = 5;
	public final static int MENU_ID_ENTREPRENEUR = 6;
	public final static int MENU_ID_FOOD = 7;
	public final static int MENU_ID_FOOTBALL = 8;
	public final static int MENU_ID_GAMES = 9;
	public final static int MENU_ID_HEALTH = 10;
	public final static int MENU_ID_HUMOR = 11;
	public final static int MENU_ID_ISLAMIC = 12;
	public final static int MENU_ID_KPOP = 13;
	public final static int MENU_ID_LIFESTYLE = 14;
	public final static int MENU_ID_MEN = 15;
	public final static int MENU_ID_NEWS = 16;
	public final static int MENU_ID_PARENTING = 17;
	public final static int MENU_ID_RELATIONSHIP = 20;
	public final static int MENU_ID_RELIGION = 21;
	public final static int MENU_ID_SPORT = 22;
	public final static int MENU_ID_TECHNOLOGY = 23;
	public final static int MENU_ID_TRAVEL = 24;
	public final static int MENU_ID_WOMAN = 25;
	Activity activity;
	private JSONArray newsFeatureCategories;
	/**
	 * This empty list is replaced at once by the caller's list in the constructor.
	 */
	ArrayList<NewsCategoryModel> listCategory = new ArrayList<NewsCategoryModel>();
	private static LayoutInflater inflater = null;
	private ExploreCategoryItemOnClickListener _listener;

	// The first row holds the featured categories
	int rowForFeature = 1;
	
	/**
	 * The caller's list and JSON array are kept as given, not copied. getView calls length() on
	 * featureCategories for row 0, so it must not be null.
	 */
	public ExploreCategoryAdapter(Activity activity,ArrayList<NewsCategoryModel> listCategory,  JSONArray featureCategories) {
		this.activity = activity;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		newsFeatureCategories = featureCategories;
		this.listCategory = listCategory;
	}

	@Override
	public int getCount() {

		// The featured row is always counted, even when there are fewer than three featured
		// entries. For example, 5 categories give 6 rows.
		return listCategory.size() + rowForFeature;
	}

	@Override
	public Object getItem(int position) {
		try {
			// Position 0 returns only the first featured JSON element, not the whole array. An
			// empty array makes get(0) throw a JSONException, which is logged, and null is
			// returned.
			return position == 0 ? newsFeatureCategories.get(position)
					: listCategory.get(position - 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view;
		final boolean isSelection;
		if (position == 0) {
			view = inflater.inflate(R.layout.explore_category_feature_cell,
					null);
			TextView title_category_feture_1 = (TextView) view.findViewById(R.id.title_category_feture_1);
			ImageView image_category_feture_1 = (ImageView) view.findViewById(R.id.image_category_feture_1);
			TextView title_category_feture_2 = (TextView) view.findViewById(R.id.title_category_feture_2);
			ImageView image_category_feture_2 = (ImageView) view.findViewById(R.id.image_category_feture_2);
			TextView title_category_feture_3 = (TextView) view.findViewById(R.id.title_category_feture_3);
			ImageView image_category_feture_3 = (ImageView) view.findViewById(R.id.image_category_feture_3);
				
				int maxFeature = 3;
				// With fewer than three entries the feature cell is inflated but left unfilled and
				// without click handlers. For example, a length of 2 gives three blank tiles.
				if(newsFeatureCategories.length()>=maxFeature){
					JSONObject featureObj1;
					JSONObject featureObj2;
					JSONObject featureObj3;
					
					try {
						
						// Only the first three entries are used, and any further featured entries
						// are ignored.
						featureObj1 = (JSONObject) newsFeatureCategories.get(0);
						featureObj2 = (JSONObject) newsFeatureCategories.get(1);
						featureObj3 = (JSONObject) newsFeatureCategories.get(2);
						// JSONObject.get throws JSONException when categoryName or imageWhiteUrl
						// is missing, which skips all of the remaining binding for this cell.
						String titleFeature = featureObj1.get("categoryName").toString();
						String iconURL = featureObj1.get("imageWhiteUrl").toString();
						String titleFeature2 = featureObj2.get("categoryName").toString();
						String iconURL2 = featureObj2.get("imageWhiteUrl").toString();
						String titleFeature3 = featureObj3.get("categoryName").toString();
						String iconURL3 = featureObj3.get("imageWhiteUrl").toString();
						
						title_category_feture_1.setText(titleFeature);
						title_category_feture_2.setText(titleFeature2);
						title_category_feture_3.setText(titleFeature3);
						
						// An image is requested only for a non-empty URL. Otherwise the tile keeps
						// whatever image its layout defines.
						if(iconURL!=null && iconURL!="" && iconURL.length()>0) {
							Picasso.with(activity).load(iconURL).fit().
									placeholder(R.drawable.placeholder_image).error(R.drawable.placeholder_image).
									into(image_category_feture_1);
						}
						
						if(iconURL2!=null && iconURL2!="" && iconURL2.length()>0) {
							Picasso.with(activity).load(iconURL2).fit().
									placeholder(R.drawable.placeholder_image).error(R.drawable.placeholder_image).
									into(image_category_feture_2);

						}
						if(iconURL3!=null && iconURL3!="" && iconURL3.length()>0) {
							Picasso.with(activity).load(iconURL3).fit().
									placeholder(R.drawable.placeholder_image).error(R.drawable.placeholder_image).
									into(image_category_feture_3);

						}

						// The title and image of each tile report the same featured index, so
						// either one opens that tile.
						title_category_feture_1.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								_listener.feature_newsListToPageOnClick(0);
							}
						});
						
						image_category_feture_1.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								_listener.feature_newsListToPageOnClick(0);
							}
						});
						
						title_category_feture_2.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								_listener.feature_newsListToPageOnClick(1);
							}
						});
						
						image_category_feture_2.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								_listener.feature_newsListToPageOnClick(1);
							}
						});

						title_category_feture_3.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								_listener.feature_newsListToPageOnClick(2);
							}
						});

						image_category_feture_3.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								_listener.feature_newsListToPageOnClick(2);
							}
						});
					} catch (JSONException e) {
						// Whatever was bound before the failing key stays in place. Titles, images
						// and click handlers after it stay unset.
						e.printStackTrace();
					}
					
			}

		} else {
			// A final copy of the position, captured by the click handlers below.
			final int pos = position;
			view = inflater.inflate(R.layout.explore_category_cell, null);

			TextView titleCategory = (TextView) view
					.findViewById(R.id.explore_category_title);
			ImageView imageIconCategory = (ImageView) view.findViewById(R.id.explore_category_image);
			LinearLayout layoutTitle = (LinearLayout) view.findViewById(R.id.layoutTitle);
			ImageView imageIconCheck = (ImageView) view.findViewById(R.id.explore_icon_check);
			LinearLayout linearExploreIconCheck = (LinearLayout) view.findViewById(R.id.linear_explore_icon_check);
			
			// The offset skips the featured row, so position 1 binds listCategory[0] and position
			// 6 binds listCategory[5].
			NewsCategoryModel categoryModel = listCategory.get(position - 1);
			titleCategory.setText(categoryModel.getCategoryName());
			int type = categoryModel.getType();
			// Type 2 turns the check icon on and sets isSelection. Any other type turns it off.
			if(type==2){
				imageIconCheck.setImageResource(R.drawable.icon_check_setting_on);
				isSelection = true;
			}
			else{
				imageIconCheck.setImageResource(R.drawable.icon_check_setting_off);
				isSelection = false;
			}
					
			switch (categoryModel.getCategoryID()) {
			case MENU_ID_ANIME:
				imageIconCategory.setImageResource(R.drawable.anime);
				break;
			case MENU_ID_AUTOMOTIVE:
				imageIconCategory.setImageResource(R.drawable.automotive);
				break;
			case MENU_ID_BUSINESS:
				imageIconCategory.setImageResource(R.drawable.business);
				break;
			case MENU_ID_ENTERTAIMENT:
				imageIconCategory.setImageResource(R.drawable.entertainment);
				break;
			case MENU_ID_ENTREPRENEUR:
				imageIconCategory.setImageResource(R.drawable.entrepreneur);
				break;
			case MENU_ID_FOOD:
				imageIconCategory.setImageResource(R.drawable.food_cooking);
				break;
			case MENU_ID_FOOTBALL:
				imageIconCategory.setImageResource(R.drawable.football);
				break;
			case MENU_ID_GAMES:
				imageIconCategory.setImageResource(R.drawable.games);
				break;
			case MENU_ID_HEALTH:
				imageIconCategory.setImageResource(R.drawable.health);
				break;
			case MENU_ID_HUMOR:
				imageIconCategory.setImageResource(R.drawable.humour);
				break;
			case MENU_ID_ISLAMIC:
				imageIconCategory.setImageResource(R.drawable.islamic);
				break;
			case MENU_ID_KPOP:
				imageIconCategory.setImageResource(R.drawable.kpop_jpop);
				break;
			case MENU_ID_LIFESTYLE:
				imageIconCategory.setImageResource(R.drawable.lifestyle);
				break;
			case MENU_ID_MEN:
				imageIconCategory.setImageResource(R.drawable.men);
				break;
			case MENU_ID_NEWS:
				imageIconCategory.setImageResource(R.drawable.news);
				break;
			case MENU_ID_PARENTING:
				imageIconCategory.setImageResource(R.drawable.parenting_family);
				break;
			case MENU_ID_RELATIONSHIP:
				imageIconCategory.setImageResource(R.drawable.relationship);
				break;
			case MENU_ID_RELIGION:
				imageIconCategory.setImageResource(R.drawable.religion);
				break;
			case MENU_ID_SPORT:
				imageIconCategory.setImageResource(R.drawable.sport);
				break;
			case MENU_ID_TECHNOLOGY:
				imageIconCategory.setImageResource(R.drawable.technology);
				break;
			case MENU_ID_TRAVEL:
				imageIconCategory.setImageResource(R.drawable.travel);
				break;
			case MENU_ID_WOMAN:
				imageIconCategory.setImageResource(R.drawable.women);
				break;

			// Any category ID not listed above, including 4, 18 and 19, gets the keyword icon.
			default:
				imageIconCategory.setImageResource(R.drawable.keyword_icon);
				break;
			}
			
			// The title, the icon and the surrounding title layout all open the same category, at
			// index pos - 1.
			titleCategory.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					_listener.newsListToPageOnClick(pos - 1);
				}
			});

			
			imageIconCategory.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					_listener.newsListToPageOnClick(pos - 1);
				}
			});
			
			layoutTitle.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					_listener.newsListToPageOnClick(pos - 1);					
				}
			});
			
			// The check icon and its container both report isSelection as it was captured when the
			// row was bound. A later change to the model's type is not seen until getView runs for
			// that row again.
			imageIconCheck.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					_listener.selectorCategory(pos-1, isSelection);
				}
			});
			
			linearExploreIconCheck.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					_listener.selectorCategory(pos-1, isSelection);
				}
			});

		}
		return view;
	}

	/**
	 * Every handler calls _listener without a null check, so this must be set before the list can
	 * be tapped.
	 */
	public void setListener(ExploreCategoryItemOnClickListener listener) {
		_listener = listener;

	}

}
