/*
 * Stores a name passed in by each subclass in a protected field that subclasses can read.
 */
package com.torberio.scoopnews.view;

import android.support.v4.app.Fragment;

/**
 * Base of the app's named fragments; it keeps the name the subclass gives it.
 */
public class GeneralFragment extends Fragment {

    protected String fragmentName;

    public GeneralFragment(String fragmentName) {
        super();
        this.fragmentName = fragmentName;
    }
}
