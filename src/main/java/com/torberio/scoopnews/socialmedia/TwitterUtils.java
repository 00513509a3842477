/*
 * Keeps the sign-in state in two static fields shared between calls. getAuthenticationURL must
 * therefore run before storeAccessToken, and only one sign-in can be in progress at a time. Once
 * stored, the access token is read back from the default preferences by isAuthenticated and
 * sendTweet.
 */
package com.torberio.scoopnews.socialmedia;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.torberio.scoopnews.configs.Logging;
import com.torberio.scoopnews.configs.SaveSharedPreference;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter sign-in and posting through twitter4j. The sign-in runs in three steps: a request token
 * gives the authentication page (shown in TwitterInternalWebview), the page returns to
 * CALLBACK_URL with a verifier, and the verifier gives the access token, which is kept in the
 * default preferences. getAuthenticationURL and storeAccessToken go to the network on the calling
 * thread, so they may not run on the UI thread; sendTweet posts on a thread of its own.
 */
public class TwitterUtils {

	private static final String TAG = TwitterUtils.class.getName();

	public static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	/** TwitterInternalWebview hands back every page whose url contains "http://news.example". */
	public static final String CALLBACK_URL = "http://news.example/twitter";
	/**
	 * This is the OAuth query parameter in the callback url that carries the verifier passed to
	 * storeAccessToken.
	 */
	public static final String CALLBACK_VERIFIER = "oauth_verifier";

	/** Result code TwitterInternalWebview finishes with when the callback url is reached. */
	public static final int RESULT_CODE_CALLBACK = 12345;

	/** Keys of the access token in the default preferences. */
	public static final String PREF_ACCESS_TOKEN = "Prefs.Twitter.AccessToken";
	public static final String PREF_ACCESS_TOKEN_SECRET = "Prefs.Twitter.AccessTokenSecret";

	/** The request token of the sign-in in progress; its verifier comes back through the web view. */
	private static Twitter twitterSignIn;
	private static RequestToken requestToken;

	public static boolean isAuthenticated(SharedPreferences prefs) {
		// Missing keys read as "", so the user counts as signed in only when both token and secret
		// are non-empty.
		String token = prefs.getString(PREF_ACCESS_TOKEN, "");
		String secret = prefs.getString(PREF_ACCESS_TOKEN_SECRET, "");
		return token.length() > 0 && secret.length() > 0;
	}

	/**
	 * Asks for a request token and returns the page where the user signs in and allows the app.
	 */
	public static String getAuthenticationURL() throws TwitterException {
		// A fresh Twitter instance with only the consumer credentials is made for each sign-in,
		// replacing any earlier one.
		twitterSignIn = new TwitterFactory(configuration().build()).getInstance();
		// This network call blocks the calling thread.
		requestToken = twitterSignIn.getOAuthRequestToken(CALLBACK_URL);
		Logging.setLog(Logging.LOGTYPE.info, TAG, "request token : " + requestToken.getToken(), null);
		return requestToken.getAuthenticationURL();
	}

	/**
	 * Trades the verifier from the callback url for the access token and stores it.
	 */
	public static void storeAccessToken(Context ctx, String verifier) throws TwitterException {
		// Without a prior getAuthenticationURL, twitterSignIn is null and this line throws a
		// NullPointerException.
		AccessToken accessToken = twitterSignIn.getOAuthAccessToken(requestToken, verifier);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// commit writes synchronously, so isAuthenticated sees the token as soon as this method
		// returns.
		prefs.edit().putString(PREF_ACCESS_TOKEN, accessToken.getToken())
				.putString(PREF_ACCESS_TOKEN_SECRET, accessToken.getTokenSecret()).commit();
		SaveSharedPreference.setTwitterConnect(ctx, true);
		Logging.setLog(Logging.LOGTYPE.info, TAG, "signed in as : " + accessToken.getScreenName(), null);
		// Clearing both fields means a later verifier cannot reuse this request token. The next
		// sign-in has to start again from getAuthenticationURL.
		twitterSignIn = null;
		requestToken = null;
	}

	/**
	 * Posts text as the signed-in user. The post runs on its own thread (the caller is the
	 * dialog's click handler on the UI thread) and this method waits for it, so the caller learns
	 * from the exception whether it worked.
	 */
	public static void sendTweet(SharedPreferences prefs, final String text) throws Exception {
		ConfigurationBuilder builder = configuration();
		// A missing token is passed as "", so the post fails on the server side and comes back as
		// the thrown exception.
		builder.setOAuthAccessToken(prefs.getString(PREF_ACCESS_TOKEN, ""));
		builder.setOAuthAccessTokenSecret(prefs.getString(PREF_ACCESS_TOKEN_SECRET, ""));
		final Twitter twitter = new TwitterFactory(builder.build()).getInstance();

		// The one-element array lets the Runnable hand its exception back, because an anonymous
		// class can only capture effectively final locals.
		final Exception[] failure = new Exception[1];
		Thread post = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					twitter.updateStatus(text);
				} catch (Exception e) {
					failure[0] = e;
				}
			}
		});
		post.start();
		// join blocks the calling thread until the post finishes. An InterruptedException leaves
		// through throws Exception.
		post.join();
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	/**
	 * The consumer key and secret are shared by sign-in and posting. sendTweet adds the user's
	 * access token on top of them.
	 */
	private static ConfigurationBuilder configuration() {
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(CONSUMER_KEY);
		builder.setOAuthConsumerSecret(CONSUMER_SECRET);
		return builder;
	}
}
