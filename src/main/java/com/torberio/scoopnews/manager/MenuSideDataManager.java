/*
 * Turns the user's categories and keyword entries into one kind of side-menu row, then sorts all
 * of them together by their order value. Keyword rows are marked with a flag so the menu can tell
 * the two kinds apart.
 */
package com.torberio.scoopnews.manager;

import com.torberio.scoopnews.model.KeywordCategoryModel;
import com.torberio.scoopnews.model.MenuSideModel_Global;
import com.torberio.scoopnews.model.NewsCategoryModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Builds the side menu's list of the user's categories and keywords.
 */
public class MenuSideDataManager {

    /**
     * Categories and keywords (tags and rss sources) in one list, ordered by c_order; equal orders
     * keep categories before keywords.
     */
    public ArrayList<MenuSideModel_Global> mergeModelCategory(ArrayList<NewsCategoryModel> listCategory,
            ArrayList<KeywordCategoryModel> listKeyword) {
        // A null list throws a NullPointerException in its for-each loop. Empty lists give an
        // empty menu.
        ArrayList<MenuSideModel_Global> listMenu = new ArrayList<MenuSideModel_Global>();

        for (NewsCategoryModel category : listCategory) {
            MenuSideModel_Global menuItem = new MenuSideModel_Global();
            menuItem.setKeyword(false);
            menuItem.setCategory_id(category.getCategoryID());
            menuItem.setCategoryName(category.getCategoryName());
            menuItem.setC_order(category.getOrder());
            // Only category rows get an image and an opened state.
            menuItem.setImage_url(category.getImageWhiteUrl());
            menuItem.setOppened(category.isOppened());
            listMenu.add(menuItem);
        }

        // Keyword rows carry the rss flag instead, and leave image and opened state at their
        // defaults.
        for (KeywordCategoryModel keyword : listKeyword) {
            MenuSideModel_Global menuItem = new MenuSideModel_Global();
            menuItem.setKeyword(true);
            menuItem.setRSS(keyword.isRSS());
            menuItem.setCategory_id(keyword.getCategoryID());
            menuItem.setCategoryName(keyword.getCategoryName());
            menuItem.setC_order(keyword.getOrder());
            listMenu.add(menuItem);
        }

        // Collections.sort is stable, so rows with equal c_order keep the order they were added
        // in. That is why categories come first on ties. For example, a category with order 2, a
        // keyword with order 1 and a keyword with order 2 end up as keyword(1), category(2),
        // keyword(2).
        Collections.sort(listMenu, new Comparator<MenuSideModel_Global>() {
            @Override
            public int compare(MenuSideModel_Global e1, MenuSideModel_Global e2) {
                // The comparison is spelled out as a three-way test rather than a subtraction, so
                // very large or very negative orders cannot overflow into the wrong sign.
                return e1.getC_order() < e2.getC_order() ? -1 : (e1.getC_order() == e2.getC_order() ? 0 : 1);
            }
        });

        return listMenu;
    }
}
