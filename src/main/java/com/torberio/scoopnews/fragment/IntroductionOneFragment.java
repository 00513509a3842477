/*
 * Shows one introduction page as an image chosen by its page position. newInstance sets the
 * position on a new fragment. onCreate, which runs before onCreateView, restores the position
 * after the fragment is recreated, and onSaveInstanceState writes it out along with a text value.
 */
package com.torberio.scoopnews.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torberio.scoopnews.R;

public final class IntroductionOneFragment extends Fragment {

    private final static String TAG = IntroductionOneFragment.class.getName();

    private static final String KEY_CONTENT = "TestFragment:Content";
    private static final String KEY_POSITION = "IntroductionOneFragment:Position";

    /**
     * Set by newInstance and kept in the saved state, so a fragment the system recreates shows
     * the image of its own page.
     */
    private int possiton = 0;
    private String mContent = "???";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so the layout parameters of the XML root are not applied at
        // inflation.
        View myView = inflater.inflate(R.layout.introduction_one_layout,null);

        ImageView imageIntroduction = (ImageView) myView.findViewById(R.id.imageIntroduction);

        // Positions 0 to 4 map to the five introduction images in order. Any other value leaves
        // whatever image the layout itself sets.
        switch (possiton) {
            case 0 :
                imageIntroduction.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_introduction1));
                break;
            case 1 :
                imageIntroduction.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_introduction2));
                break;
            case 2 :
                imageIntroduction.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_introduction3));
                break;
            case 3 :
                imageIntroduction.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_introduction4));
                break;
            case 4 :
                imageIntroduction.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_introduction5));
                break;
        }

        return myView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored only when the key was saved. Otherwise the default text and position stay.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
            possiton = savedInstanceState.getInt(KEY_POSITION);
        }
    }

    /**
     * The position is written straight to the field, not to the fragment arguments, so only the
     * saved state keeps it across recreation. For example, newInstance(2) shows the third image.
     */
    public static IntroductionOneFragment newInstance(int pos) {

        IntroductionOneFragment fragment = new IntroductionOneFragment();

        fragment.possiton = pos;

        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The text is saved too, because onCreate restores the state only when KEY_CONTENT is
        // present; without it, the saved position would not be read back.
        outState.putString(KEY_CONTENT, mContent);
        outState.putInt(KEY_POSITION, possiton);
    }
}
