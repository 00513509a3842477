/*
 * Carries one side-menu entry as plain data: its name, order, category ID and image URL, plus
 * flags for whether it is a keyword, whether it is RSS, and whether it is opened. The three flags
 * start false, the other fields are set through their setters, and no method derives one field
 * from another.
 */
package com.torberio.scoopnews.model;

public class MenuSideModel_Global {
    private String categoryName;
    private int c_order;
    private boolean isKeyword = false;
    private int category_id;
    private String image_url;
    private boolean isRSS = false;

    /**
     * Starts false and changes only through setOppened.
     */
    private boolean isOppened = false;

    public String getCategoryName() {
        return categoryName;
    }
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getC_order() {
        return c_order;
    }
    public void setC_order(int c_order) {
        this.c_order = c_order;
    }

    public boolean isKeyword() {
        return isKeyword;
    }
    public void setKeyword(boolean keyword) {
        isKeyword = keyword;
    }

    public int getCategory_id() {
        return category_id;
    }
    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public String getImage_url() {
        return image_url;
    }
    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public boolean isOppened() {
        return isOppened;
    }

    public void setOppened(boolean oppened) {
        isOppened = oppened;
    }

    public boolean isRSS() {
        return isRSS;
    }

    public void setRSS(boolean RSS) {
        isRSS = RSS;
    }
}
