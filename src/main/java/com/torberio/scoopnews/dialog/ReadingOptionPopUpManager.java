/*
 * Shows a full-screen reading-options popup for the news detail screen, with a night-mode switch,
 * a screen-brightness slider and a font-size slider. ReadOptionHandle does all the work: it
 * inflates the layout and loads each control's current value (read mode from SaveSharedPreference,
 * brightness from system settings, font scale from the pref_fontsize preferences). Only after that
 * does it attach each control's listener, so loading the values fires none of them. The switch
 * saves the mode and has the current fragment reload its view, the brightness slider writes the
 * system setting when a drag ends, and the font slider saves on every change and tells the
 * fragment when the drag ends. Cancel logs the style, brightness and font size to analytics before
 * closing.
 */
package com.torberio.scoopnews.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Switch;

import com.torberio.scoopnews.NewsDetailActivity;
import com.torberio.scoopnews.R;
import com.torberio.scoopnews.configs.Global;
import com.torberio.scoopnews.configs.SaveSharedPreference;
import com.torberio.scoopnews.fragment.NewsDetailFragment;
import com.torberio.scoopnews.manager.GoogleAnalyticManager;
import com.torberio.scoopnews.model.NewsModel;

import java.util.Date;
import java.util.HashMap;

public class ReadingOptionPopUpManager {
	/**
	 * All state is static, so each ReadOptionHandle call replaces the activity, popup and control
	 * references held by earlier calls.
	 */
	static Activity activity;
	static LinearLayout layoutreadOptionParent;
	private static PopupWindow popupWindow;
	protected static final String TAG = ReadingOptionPopUpManager.class.getName();
	static String shortenURL = "";
	String contentNews = "";
	static NewsModel newsModel;

	static int FONT_change_size = 5;
	static int FONT_max_size = 30;
	static int FONT_min_size = 15;
	static int FONT_size = 0;
	/**
	 * Brightness the user last dragged to, from 0 to 255. Only the slider's change listener
	 * updates it, so until the user drags, Cancel reports 0 or the value from an earlier popup.
	 */
	static int progressBRIGHTNESS = 0;

	static Switch mySwitch;
	private static SeekBar seekBar;
	private static SeekBar seekBarFontSize;

	static OnChangeModeRead listenerReadMode;

	public static void ReadOptionHandle(View rootView, final NewsDetailActivity actv,
			final NewsDetailFragment newsDetailFragment) {
		activity = actv;
		LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.read_option_popup_2, null);
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT,true);
		
		popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources()));
		layoutreadOptionParent = (LinearLayout) popupView.findViewById(R.id.read_optionParent);
		mySwitch = (Switch) popupView.findViewById(R.id.switchNightMode);
		seekBarFontSize = (SeekBar) popupView.findViewById(R.id.seekBarFontSize);
		seekBar = (SeekBar) popupView.findViewById(R.id.seekBar1);
		// 255 matches the system SCREEN_BRIGHTNESS range of 0 to 255, so slider progress is
		// written to the setting unchanged, and the font slider's range is 100.
		seekBar.setMax(255);
		seekBarFontSize.setMax(100);

		popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setTouchable(true);

		// Any stored mode other than MODE_READ_LIGHT turns the switch on. It is set before the
		// listener is attached, so this does not cause a reload.
		int valueReadMode = SaveSharedPreference.getReadMode(actv, TAG);
		if (valueReadMode == NewsDetailActivity.MODE_READ_LIGHT) {
			mySwitch.setChecked(false);
		} else {
			mySwitch.setChecked(true);
		}

		Button btnCancel = (Button) popupView.findViewById(R.id.btnCancel);
		
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mode is read again here so it reflects switch toggles made while the popup
				// was open.
				int valueReadMode = SaveSharedPreference.getReadMode(actv, TAG);
				String styleStr = "MODE_READ_LIGHT";
				if (valueReadMode != NewsDetailActivity.MODE_READ_LIGHT) {
					styleStr = "MODE_READ_DARK";
				}
				
				
					HashMap<String, String> parameter = new HashMap<String, String>();
					parameter.put("Style", styleStr);
					// Brightness 128 and font 40 give the value "128 font size: 40".
					parameter.put("Brightness and font Size",progressBRIGHTNESS+" font size: "+FONT_size);
					GoogleAnalyticManager.logEventWithGANew(actv, "Reading adjusment action", parameter,
							GoogleAnalyticManager.getTracker());
				
				popupWindow.dismiss();
			}
		});
		// Read once when the popup opens; the font slider below writes scaleFont but never updates
		// FONT_size, so Cancel reports the value from opening time.
		SharedPreferences fontPreferences = actv.getApplicationContext().getSharedPreferences("pref_fontsize",
				Context.MODE_PRIVATE);
		// The slider's stored scale (0 to 100). In this class the value is used only in the
		// analytics string.
		FONT_size = fontPreferences.getInt("scaleFont", 0);
		
		// Swallows clicks so touches inside the panel do not reach the popup background
		layoutreadOptionParent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {

					// The new mode is saved first, then the current fragment rebuilds its view
					// from its fetched data.
					SaveSharedPreference.setReadMode(actv, NewsDetailFragment.MODE_READ_NIGHT);
					actv.getCurrentNewsDetailFragment().initViewFromFetchData();

				} else {

					SaveSharedPreference.setReadMode(actv, NewsDetailFragment.MODE_READ_LIGHT);
					actv.getCurrentNewsDetailFragment().initViewFromFetchData();

				}
			}

		});

		// Stays 0 if the setting is missing, which puts the slider at its minimum.
		float curBrightnessValue = 0;
		try {
			curBrightnessValue = android.provider.Settings.System.getInt(activity.getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		seekBar.setProgress((int) curBrightnessValue);

		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Writes only when a drag ends, using the last value from onProgressChanged, so
				// the system setting changes once per drag.
				android.provider.Settings.System.putInt(actv.getContentResolver(),
						android.provider.Settings.System.SCREEN_BRIGHTNESS, progressBRIGHTNESS);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
				progressBRIGHTNESS = progresValue;
			}
		});

		SharedPreferences preferences = actv.getApplicationContext().getSharedPreferences("pref_fontsize",
				Context.MODE_PRIVATE);
		// A missing key shows as 0, the slider's lowest position.
		seekBarFontSize.setProgress(preferences.getInt("scaleFont", 0));

		seekBarFontSize.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The fragment can be null, in which case the saved scale is kept but not applied
				// now.
				if (actv.getCurrentNewsDetailFragment() != null) {
					actv.getCurrentNewsDetailFragment().fontSizeSetting();
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {

				SharedPreferences fontPreferences = actv.getApplicationContext().getSharedPreferences(
						"pref_fontsize", Context.MODE_PRIVATE);
				Editor editor = fontPreferences.edit();

				// commit writes synchronously, so the value is stored before the drag's end
				// handler calls fontSizeSetting.
				editor.putInt("scaleFont", progresValue);
				editor.commit();

			}
		});
	}

	 public interface OnChangeModeRead{
		public void onChangeReadModeLight(boolean isReadLight);		
	}
	
	/**
	 * Stores the listener in the static field, so the last caller replaces any earlier listener.
	 */
	public static void setListener(OnChangeModeRead listener){	
		ReadingOptionPopUpManager.listenerReadMode = listener;		
	}
	
	/**
	 * Returns true whenever Global.sdfAmPm renders the current time as "AM", compared ignoring
	 * case. Any other text gives false.
	 */
	public static boolean isCurrentTimeNight(){
		boolean isNight = false;		
		Date currentDate = new Date();
		String dateStr = Global.sdfAmPm.format(currentDate);
		if(dateStr.equalsIgnoreCase("AM")){
			isNight = true;
		}			
		return isNight;	
	}
	

}
