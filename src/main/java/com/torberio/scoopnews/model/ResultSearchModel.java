/*
 * Holds one search-overlay row: a numeric id, its text and two flags that choose how the row is
 * shown.
 */
package com.torberio.scoopnews.model;

/**
 * One row of the search overlay: a tag or an rss source, or a section header.
 */
public class ResultSearchModel {
	private int id;
	private String desctiption;
	/**
	 * Both flags start false, so a row created without setting them is treated as a plain tag row.
	 */
	private boolean isRss = false;
	private boolean isHeader = false;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDesctiption() {
		return desctiption;
	}

	public void setDesctiption(String desctiption) {
		this.desctiption = desctiption;
	}

	public boolean isRss() {
		return isRss;
	}

	public void setRss(boolean isRss) {
		this.isRss = isRss;
	}

	public boolean isHeader() {
		return isHeader;
	}

	public void setHeader(boolean isHeader) {
		this.isHeader = isHeader;
	}
}
