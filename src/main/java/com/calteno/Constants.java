/*
 * Collects the app-wide constants: the post-fetch URL and page size, HTTP timeout and header
 * values, credential and user-agent strings, the user-facing dialog texts, SharedPreferences keys,
 * the thresholds for the rating prompt, and two list row colors.
 */
package com.calteno;

public class Constants {
	public static final String APP_NAME = "Human Body and Food Facts";
	public static final String PACKAGE_NAME = "com.calteno.humanbodyfacts";
	public static final String BASE_URL = "http://posts.example/";
	/**
	 * Ends with page=, so a page number must be appended to build a request; for page 3 the URL
	 * ends in &count=8&page=3.
	 */
	public static final String CONTENT_FETCH_URL = 
			BASE_URL + "?json=get_category_posts_android_hos&id=421&count=8&page=";
	/**
	 * The count=8 and id=421 inside CONTENT_FETCH_URL are separate literals from POSTS_PER_VIEW
	 * and CATEGORY_ID, so changing either constant leaves the URL unchanged.
	 */
	public static final int POSTS_PER_VIEW = 8;
	public static final int TIMEOUT_SOCKET = 30000;
	public static final int TIMEOUT_CONNECTION = 30000;
	public final static String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
	public final static String ENCODING_GZIP = "gzip";
	public static final int CATEGORY_ID = 421;
	public static final String USERNAME = "YOUR_USERNAME";
	public static final String PASSWORD = "YOUR_PASSWORD";
	public static final String SECURE_UA = "YOUR_USER_AGENT";
	public static final String PREEMPTIVE_AUTH = "preemptive-auth";
	public static final String ERROR_FETCH_DIALOG_ABORT = "Abort";
	public static final String ERROR_FETCH_DIALOG_RETRY = "Retry";
	public static final String ERROR_FETCH_DIALOG_TITLE = "Oops! Something went wrong";
	public static final String ERROR_FETCH_DIALOG_MESSAGE = 
			"Get thrilled with many more human body and food facts. Try again!";
	public static final String FETCH_MESSAGE = 
			"We bet here you'll never get bored. If the loading fails, reload by MENU - RELOAD";
	public static final String CANCEL_FETCH_DIALOG = 
			"There's much more you would love to read. You can reload at MENU - RELOAD";
	public static final String NO_CONNECTION_DIALOG_TITLE = "Connection failed";
	public static final String NO_CONNECTION_DIALOG_MESSAGE = 
			"Human Body and Food Facts requires network access. Enable mobile network or Wi-Fi to continue. " +
					"You can reload by Menu - Reload";
	public static final String PAGE_NO_DIALOG_TITLE = "Goto page";
	public static final String PAGE_NO_DIALOG_MESSAGE = "Enter a page number to open.";	
	public static final String PAGE_NO_DIALOG_POSITIVE_BUTTON = "Ok";
	public static final String PAGE_NO_DIALOG_NEGATIVE_BUTTON = "Cancel";
	public static final String PAGE_NO_DIALOG_INVALID = "Please enter a valid page number.";
	public static final String PAGE_NO_DIALOG_OOR = "Given page number doesn't exist.";
	/**
	 * MainActivity saves the current page under this key in onDestroy and reads it back in
	 * onCreate, falling back to 1 when nothing is stored.
	 */
	public static final String LAST_PAGE_PREF = "last_page";
	/**
	 * MainActivity passes this value, together with its cache directory, to Utils.clearCacheFolder
	 * when it is destroyed.
	 */
	public static final int CACHE_REFRESH_DAYS = 7;
	public static final String RATEIT_DIALOG_TITLE = "Rate Human Body and Food Facts";
	public static final String RATEIT_DIALOG_MESSAGE = 
			"If you enjoy using 'Human Body and Food Facts', please take a moment to rate it. Thanks for your support!";
	public static final String RATEIT_DIALOG_MESSAGE_COLOR = "#FFFFFF";
	public static final String RATEIT_DIALOG_RATE_BUTTON = "Rate Human Body and Food Facts";
	public static final String RATEIT_DIALOG_REMIND_BUTTON = "Remind me later";
	public static final String RATEIT_DIALOG_OPTOUT_BUTTON = "No, thanks";
	/**
	 * Built from PACKAGE_NAME, so renaming the package also changes the store link.
	 */
	public static final String RATE_IT_URL = "market://details?id=" + PACKAGE_NAME;
	public static final int DAYS_UNTIL_PROMPT_FOR_RATING = 3;
	public static final int LAUNCHES_UNTIL_PROMPT_FOR_RATING = 7;
	public static final String RATING_DATE_FIRST_LAUNCH_PREF = "date_firstlaunch";
	public static final String RATING_LAUNCH_COUNT_PREF = "launch_count";
	public static final String RATING_DO_NOT_SHOW_PREF = "dontshowagain";
	public static final int ALT_ROW_COLOR = 0xFFEAEAF5;
	public static final int ROW_COLOR = 0xFFFFFFFF;
}
