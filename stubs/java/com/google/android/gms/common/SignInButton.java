// Stand-in for the Google Play services view com.google.android.gms.common.SignInButton: a
// button labelled "Sign in" unless the layout gives it a text.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SignInButton extends Button {

	public SignInButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Text from the layout is kept; the library's button is a FrameLayout that draws its own
		// branded label, not a Button.
		if (getText().length() == 0) {
			setText("Sign in");
		}
	}
}
