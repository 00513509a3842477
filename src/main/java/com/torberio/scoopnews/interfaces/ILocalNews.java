/*
 * Callbacks that add or remove a local-news fragment by news id and title.
 */
package com.torberio.scoopnews.interfaces;

public interface ILocalNews {
    void addFragmentLocalNews(final String newsID, final String newsTitle);
    void removeFragmentLocalNews(final String newsID, final String newsTitle);
}
