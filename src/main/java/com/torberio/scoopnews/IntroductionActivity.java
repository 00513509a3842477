/*
 * Shows a swipeable introduction: a ViewPager of fragments with a circle indicator, plus skip,
 * register and login buttons. All three buttons share one click handler, which tells them apart by
 * the integer tag set in onCreate. Skip clears the first-launch flag and replaces this screen with
 * MainActivity. Register and login open their screens with an origin extra and leave this activity
 * underneath.
 */
package com.torberio.scoopnews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.torberio.scoopnews.adapters.IntroductionFragmentAdapter;
import com.torberio.scoopnews.configs.SaveSharedPreference;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class IntroductionActivity extends SherlockFragmentActivity implements View.OnClickListener{
	private IntroductionFragmentAdapter mAdapter;
	private PageIndicator mIndicator;
	private ViewPager mPager;
	
	private TextView btnSkip;
	private Button btnRegister;
	private Button btnLogin;
	
	public static final int SKIP_BUTTON_TAG = 1;
	public static final int LOGIN_BUTTON_TAG = 2;
	public static final int REGISTER_BUTTON_TAG = 3;
	
	/**
	 * The most recently created instance, set at the end of onCreate and exposed through
	 * getLastInstance; it is null until onCreate first runs.
	 */
	static IntroductionActivity actv;
	
	public static Activity getLastInstance(){
		return actv;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introduction);
		mAdapter = new IntroductionFragmentAdapter(getSupportFragmentManager());
		mPager = (ViewPager)findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
	
		btnSkip = (TextView)findViewById(R.id.btn_skip);
		btnSkip.setTag(SKIP_BUTTON_TAG);
		btnSkip.setOnClickListener(this);
		btnRegister = (Button)findViewById(R.id.btn_register);
		btnRegister.setTag(REGISTER_BUTTON_TAG);
		btnRegister.setOnClickListener(this);
		btnLogin = (Button)findViewById(R.id.btn_login);
		btnLogin.setTag(LOGIN_BUTTON_TAG);
		btnLogin.setOnClickListener(this);
		actv = this;
	}

	@Override
	public void onClick(View v) {
		// Every view wired to this listener has an Integer tag. The comparisons below unbox it, so
		// values are compared, not object identity.
		Integer tag = (Integer)v.getTag();
		if(tag == SKIP_BUTTON_TAG){
			
			// Clearing the first-launch flag before leaving marks the introduction as seen.
			SaveSharedPreference.setFirstLaunch(this, false);
    		
			Intent toHomeIntent = new Intent(IntroductionActivity.this, MainActivity.class);
			startActivity(toHomeIntent);
			// Finishing removes the introduction from the back stack, so Back from MainActivity
			// does not return here.
			finish();
		}else if(tag == REGISTER_BUTTON_TAG){
			Intent intent = new Intent(IntroductionActivity.this,RegisterActivity.class);
			intent.putExtra(RegisterActivity.LOGIN_FROM, RegisterActivity.FROM_INTRODUCTION_PAGE);
			// No finish() on this path, so Back from registration returns to the introduction.
			startActivity(intent);
		}else if(tag == LOGIN_BUTTON_TAG){
			Intent intent = new Intent(IntroductionActivity.this, LoginActivity.class);
			intent.putExtra(LoginActivity.LOGIN_FROM, LoginActivity.FROM_INTRODUCTION);
			startActivity(intent);
		}
	}
}
