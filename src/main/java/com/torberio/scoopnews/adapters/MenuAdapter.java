/*
 * Supplies side-menu category rows from a list of MenuSideModel_Global. The removeMode passed to
 * the constructor picks the row type for every row. A value of 0 gives the drag/remove cell with
 * no icon; any other value gives the default cell, with an icon picked by category id. Both row
 * types show the category name as the title, and they show the selectedView indicator when the
 * item is marked as opened.
 */
package com.torberio.scoopnews.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberio.scoopnews.R;
import com.torberio.scoopnews.model.MenuSideModel_Global;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {

   /**
    * Category ids compared with getCategory_id() in getView to pick an icon. An id not listed here
    * ends up in the default branch.
    */
   public static final int MENU_ID_ANIME = 1;
   public static final int MENU_ID_AUTOMOTIVE = 2;
   public static final int MENU_ID_BUSINESS = 3;
   public static final int MENU_ID_ENTERTAIMENT = 5;
   public static final int MENU_ID_ENTREPRENEUR = 6;
   public static final int MENU_ID_FOOD = 7;
   public static final int MENU_ID_FOOTBALL = 8;
   public static final int MENU_ID_GAMES = 9;
   public static final int MENU_ID_HEALTH = 10;
   public static final int MENU_ID_HUMOR = 11;
   public static final int MENU_ID_ISLAMIC = 12;
   public static final int MENU_ID_KPOP = 13;
    public static final int MENU_ID_LIFESTYLE = 14;
    public static final int MENU_ID_MEN = 15;
    public static final int MENU_ID_NEWS = 16;
    public static final int MENU_ID_PARENTING = 17;
    public static final int MENU_ID_RELATIONSHIP = 20;
    public static final int MENU_ID_RELIGION = 21;
    public static final int MENU_ID_SPORT = 22;
    public static final int MENU_ID_TECHNOLOGY = 23;
    public static final int MENU_ID_TRAVEL = 24;
    public static final int MENU_ID_WOMAN = 25;

    //for rss
    public static final int MENU_ID_RSS = 101;


    /**
     * Static and reassigned by every constructor, so all instances share the inflater of the
     * adapter built most recently.
     */
    private static LayoutInflater inflater = null;
    Activity activity;
    /**
     * 0 selects the removable cells with no icon, and any other value selects the default cells
     * with icons.
     */
    int removeMode = 0;
    ArrayList<MenuSideModel_Global> listCategoryModel = new ArrayList<>();

    public MenuAdapter(Activity act, ArrayList<MenuSideModel_Global> category, int removeMODE) {
        activity = act;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listCategoryModel = category;
        removeMode = removeMODE;
    }

    @Override
    public int getCount() {
        return listCategoryModel.size();
    }

    /**
     * Delegates to ArrayList.get, so a position outside 0 to size-1 throws
     * IndexOutOfBoundsException.
     */
    @Override
    public Object getItem(int position) {
        return listCategoryModel.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is ignored, so each call inflates a new row from one of two layouts depending on
     * removeMode.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int pos = position;
        View vi;

        // The removable cell skips the icon lookup; only its title and selection marker are set
        // below.
        if (removeMode == 0) { //removable
            vi = inflater.inflate(R.layout.sidemenu_category_drag_remove_cell, null);
        } else {
            vi = inflater.inflate(R.layout.sidemenu_default_category_cell, null);
            ImageView imgIcon = (ImageView) vi.findViewById(R.id.icon_category);

            // For example, id 8 shows the football icon, while id 4 matches no case and falls to
            // default.
            switch (listCategoryModel.get(position).getCategory_id()) {
                case MENU_ID_ANIME:
                    imgIcon.setImageResource(R.drawable.anime);
                    break;
                case MENU_ID_AUTOMOTIVE:
                    imgIcon.setImageResource(R.drawable.automotive);
                    break;
                case MENU_ID_BUSINESS:
                    imgIcon.setImageResource(R.drawable.business);
                    break;
                case MENU_ID_ENTERTAIMENT:
                    imgIcon.setImageResource(R.drawable.entertainment);
                    break;
                case MENU_ID_ENTREPRENEUR:
                    imgIcon.setImageResource(R.drawable.entrepreneur);
                    break;
                case MENU_ID_FOOD:
                    imgIcon.setImageResource(R.drawable.food_cooking);
                    break;
                case MENU_ID_FOOTBALL:
                    imgIcon.setImageResource(R.drawable.football);
                    break;
                case MENU_ID_GAMES:
                    imgIcon.setImageResource(R.drawable.games);
                    break;
                case MENU_ID_HEALTH:
                    imgIcon.setImageResource(R.drawable.health);
                    break;
                case MENU_ID_HUMOR:
                    imgIcon.setImageResource(R.drawable.humour);
                    break;
                case MENU_ID_ISLAMIC:
                    imgIcon.setImageResource(R.drawable.islamic);
                    break;
                case MENU_ID_KPOP:
                    imgIcon.setImageResource(R.drawable.kpop_jpop);
                    break;
                case MENU_ID_LIFESTYLE:
                    imgIcon.setImageResource(R.drawable.lifestyle);
                    break;
                case MENU_ID_MEN:
                    imgIcon.setImageResource(R.drawable.men);
                    break;
                case MENU_ID_NEWS:
                    imgIcon.setImageResource(R.drawable.news);
                    break;
                case MENU_ID_PARENTING:
                    imgIcon.setImageResource(R.drawable.parenting_family);
                    break;
                case MENU_ID_RELATIONSHIP:
                    imgIcon.setImageResource(R.drawable.relationship);
                    break;
                case MENU_ID_RELIGION:
                    imgIcon.setImageResource(R.drawable.religion);
                    break;
                case MENU_ID_SPORT:
                    imgIcon.setImageResource(R.drawable.sport);
                    break;
                case MENU_ID_TECHNOLOGY:
                    imgIcon.setImageResource(R.drawable.technology);
                    break;
                case MENU_ID_TRAVEL:
                    imgIcon.setImageResource(R.drawable.travel);
                    break;
                case MENU_ID_WOMAN:
                    imgIcon.setImageResource(R.drawable.women);
                    break;

                //default, will be default icon or for RSS;
                default:
                    // For ids outside the table, RSS entries get the RSS icon and every other
                    // entry gets the keyword icon.
                    if(listCategoryModel.get(position).isRSS()){//if categories RSS, will be different icon

                        imgIcon.setImageResource(R.drawable.icon_rss_sidemenu);

                    }else{
                        imgIcon.setImageResource(R.drawable.icon_keyword_sidebar);
                    }


                    break;

            }

        }

        // These lookups run after the branch, so both layouts must contain
        // titleCategoryMenuDefault and selectedView.
        TextView title = (TextView) vi.findViewById(R.id.titleCategoryMenuDefault);
        title.setText(listCategoryModel.get(position).getCategoryName());

        // The indicator is only ever switched on here. Every row is freshly inflated, so a row
        // that is not opened keeps whatever visibility the layout gives selectedView.
        if (listCategoryModel.get(pos).isOppened()) {
            vi.findViewById(R.id.selectedView).setVisibility(View.VISIBLE);
        }


        return vi;
    }

}
