/*
 * Shows a clear icon in the right compound-drawable slot whenever the field holds text, and
 * empties the field when that icon is tapped. init sizes the icon once, sets the icon from the
 * current text, then registers a TextWatcher that re-runs showClearButton after every edit.
 * onTouchEvent takes an ACTION_UP over the icon as a clear request, and the setText("") it makes
 * goes through the watcher, which removes the icon again.
 */
package com.torberio.scoopnews.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear button at its right end, shown while there is text. Tapping the button
 * empties the field. The button is the platform's clear icon.
 */
public class EditTextWithClearBtn extends EditText {

    private Drawable clearButton;

    public EditTextWithClearBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        clearButton = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // setCompoundDrawables draws each drawable at its own bounds, so without these bounds the
        // icon would have no size and never appear.
        clearButton.setBounds(0, 0, clearButton.getIntrinsicWidth(), clearButton.getIntrinsicHeight());
        showClearButton(getText().length() > 0);

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showClearButton(s.length() > 0);
            }
        });
    }

    private void showClearButton(boolean show) {
        Drawable[] drawables = getCompoundDrawables();
        // Only the right slot (index 2) changes; left, top and bottom drawables set elsewhere are
        // kept, and onTouchEvent checks the same slot.
        setCompoundDrawables(drawables[0], drawables[1], show ? clearButton : null, drawables[3]);
    }

    /**
     * A tap released over the button clears the text instead of moving the cursor.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // For example, with a width of 300, a right padding of 10 and an icon 48 wide, a release
        // at x >= 242 clears the field and is consumed.
        if (getCompoundDrawables()[2] != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - clearButton.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
