/*
 * Shows one command-center message from a list of JSON objects supplied by MainActivity, with
 * Close, OK or both buttons chosen by the first entry's code_id. The list constructor logs every
 * entry's code_id, then reads text, title, code_id and id from entry 0; initView lays out the
 * dialog from those fields. Close saves entry 0's id as the latest command, removes the entry and
 * hands the remaining list back to mainActivity.initViewCommandCenter. OK saves and removes the
 * same way, then opens the app's store page and ends the process. The constructor stores the
 * caller's list object itself, so its removals are visible to the caller.
 */
package com.torberio.scoopnews.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.torberio.scoopnews.MainActivity;
import com.torberio.scoopnews.R;
import com.torberio.scoopnews.configs.Logging;
import com.torberio.scoopnews.configs.SaveSharedPreference;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandCenterDialog extends Dialog implements android.view.View.OnClickListener {
	private static final int LAYOUT = R.layout.commandcenter_layout;
	private static final int TAG_CANCEL_BUTTON = 1;
	private static final int TAG_OK_BUTTON = 2;
	Button btnOK, btnClose;
	/**
	 * JSON keys read from each command entry.
	 */
	String textJson="text";
	String titleJson="title";
	String code_idJson="code_id";
	String idJson="id";
	/**
	 * code_id values, compared as strings: 1 shows only Close, 2 shows both buttons, 3 shows only
	 * OK.
	 */
	private static final String CODE_ACTION_JUST_CLOSE="1";
	private static final String CODE_ACTION_OK_AND_CLOSE="2";
	private static final String CODE_ACTION_JUST_OK="3";
	JSONArray dataCommandCeters;

	MainActivity mainActivity; 


	TextView titleTxt,messageTxt;
	ArrayList<JSONObject> datasArray = new ArrayList<JSONObject>();
	String message,titleStr;
	String code_action;
	String command_id;
	public CommandCenterDialog(Context context, int theme) {
		super(context, theme);
		initView();
	}


	/**
	 * Fields are filled from entry 0 before initView runs, because initView uses code_action,
	 * message and titleStr.
	 */
	public CommandCenterDialog(MainActivity context ,ArrayList<JSONObject> datasArray) {
		super(context);
		mainActivity=context;
		this.datasArray=datasArray;

		for (int i = 0; i < datasArray.size(); i++) {

			try {

				JSONObject object=datasArray.get(i);
				// This parse is used only for the log; the value is not kept.
				int actionId = Integer.parseInt(object.get(code_idJson).toString());
				Logging.setLog(Logging.LOGTYPE.error, "", "code_action_id:" + actionId, null);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// With an empty list, message, title, code_action and command_id stay null.
		if(datasArray.size()>0){
			try {
				 JSONObject dataItemCommand = datasArray.get(0);
				 // get throws JSONException for a missing key, and reading stops there. For
				 // example, an entry without title keeps its message but leaves titleStr,
				 // code_action and command_id null.
				 message = dataItemCommand.get(textJson).toString();
				 titleStr = dataItemCommand.get(titleJson).toString();
				 code_action = dataItemCommand.get(code_idJson).toString();
				 command_id = dataItemCommand.get(idJson).toString();
				 Logging.setLog(Logging.LOGTYPE.error, "", "popup my data code_action_id:" + code_action+" messagge:"+message, null);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		initView();
	}


	private void initView() {

		//set layout
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LAYOUT);

		//set window background
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		btnOK = (Button) findViewById(R.id.done_button_command_center_ok);
		btnClose = (Button) findViewById(R.id.done_button_command_center_close);


		Log.e("", "initView code_action:"+code_action);
		// Any code other than 1, 2 or 3, or none (an empty list, an entry without code_id, or the
		// theme constructor), leaves both buttons as the layout sets them and the message
		// unformatted.
		if(CODE_ACTION_JUST_CLOSE.equals(code_action)){	
			btnClose.setVisibility(View.VISIBLE);
			btnOK.setVisibility(View.GONE);
		}else if(CODE_ACTION_OK_AND_CLOSE.equals(code_action)){	
			btnClose.setVisibility(View.VISIBLE);
			btnOK.setVisibility(View.VISIBLE);
			// Inserts the entry text into the command_center_message resource template. Codes 2
			// and 3 show this formatted message; code 1 shows the raw text.
			message=String.format(mainActivity.getResources().getString(R.string.command_center_message),message);
		}else if(CODE_ACTION_JUST_OK.equals(code_action)){	
			btnClose.setVisibility(View.GONE);
			btnOK.setVisibility(View.VISIBLE);
			message=String.format(mainActivity.getResources().getString(R.string.command_center_message),message);
		}



		btnClose.setTag(TAG_CANCEL_BUTTON);
		btnOK.setTag(TAG_OK_BUTTON);

		btnClose.setOnClickListener(this);
		btnOK.setOnClickListener(this);
		titleTxt= (TextView) findViewById(R.id.textTitleCommandCenter);
		messageTxt= (TextView) findViewById(R.id.textContentCommandCenter);

		// Concatenating with "" turns a null field into the text "null" instead of passing null to
		// setText.
		titleTxt.setText(""+titleStr);
		messageTxt.setText(""+message);

	}	

	@Override  
	public void onClick(View v) {

		Integer tag = (Integer) v.getTag();
		if(tag == TAG_CANCEL_BUTTON){
			//cancel button pressed
			dismiss();

			if(datasArray.size()>0){
				int id=0;
				try{
					// A command_id that is missing or not a number is saved as 0.
					id=Integer.parseInt(command_id);
				}catch(NumberFormatException e){}
			   SaveSharedPreference.setLatestCommandCenterID(mainActivity,id);
			
			// Drops the entry just shown so that the next call works on the rest.
			datasArray.remove(0);
			Logging.setLog(Logging.LOGTYPE.error, "", "sisa:" + datasArray.size(), null);

				// MainActivity receives the shortened list to show the next entry, if there is
				// one.
				mainActivity.initViewCommandCenter( datasArray);
				
			}

		}else if(tag == TAG_OK_BUTTON){
			//ok button pressed
			if(datasArray.size()>0){
				int id=0;
				try{
					id=Integer.parseInt(command_id);
				}catch(NumberFormatException e){}
			   SaveSharedPreference.setLatestCommandCenterID(mainActivity,id);
			
				datasArray.remove(0);
			}
			
			openGooglePlay();

		}
	}

	/**
	 * Tries the store app's market link first and falls back to the web store page if no activity
	 * handles it. It then closes the dialog and ends the whole process with System.exit(1).
	 */
	public void openGooglePlay(){
		String appPackageName = getContext().getPackageName();
		try {
			getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException e) {
			getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
		}

		dismiss();
		System.exit(1);
	}

}
