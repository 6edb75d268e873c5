/*
 * Static helpers that MainActivity calls: hooking up the ad view, checking connectivity, the
 * rating prompt, the home-screen shortcut, pruning the cache folder by file age and building the
 * HTTP client for fetches. updatePreferences and showRateDialog share the SharedPreferences file
 * named APP_NAME. updatePreferences counts launches and the first launch time there, and hands its
 * own editor to the dialog so that declining is stored in the same file. getHttpClient wires three
 * pieces around one DefaultHttpClient: a per-request context holding a Basic scheme, a first-place
 * request interceptor that installs it, and a response interceptor that unzips gzip bodies.
 */
package com.calteno.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.format.DateUtils;
import android.widget.TextView;

import com.adwhirl.AdWhirlLayout;
import com.calteno.Constants;
import com.calteno.humanbodyfacts.MainActivity;
import com.calteno.humanbodyfacts.R;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

public class Utils {

	public static void initAdWhirl(MainActivity activity) {
		// The layout must contain adwhirl_layout, and the activity is handed over as the ad view's
		// AdWhirlInterface.
		AdWhirlLayout adWhirlLayout = activity.findViewById(R.id.adwhirl_layout);
		adWhirlLayout.setAdWhirlInterface(activity);
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager connectivityManager =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// With no active network the manager gives null, which counts as offline. A network that
		// is still connecting also gives false.
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Counts this launch and shows the rating prompt from the LAUNCHES_UNTIL_PROMPT_FOR_RATING-th
	 * launch on, once DAYS_UNTIL_PROMPT_FOR_RATING days have passed since the first, until the
	 * user opts out.
	 */
	public static void updatePreferences(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences(Constants.APP_NAME, Context.MODE_PRIVATE);
		// Once "No, thanks" has been stored, launches are no longer counted or checked.
		if (prefs.getBoolean(Constants.RATING_DO_NOT_SHOW_PREF, false)) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		// The count includes this launch: a stored 6 becomes 7.
		long launchCount = prefs.getLong(Constants.RATING_LAUNCH_COUNT_PREF, 0) + 1;
		editor.putLong(Constants.RATING_LAUNCH_COUNT_PREF, launchCount);
		long now = System.currentTimeMillis();
		long firstLaunch = prefs.getLong(Constants.RATING_DATE_FIRST_LAUNCH_PREF, 0);
		// A stored 0 means no first launch yet, so this launch becomes the first. The day check
		// below then fails on this same launch whenever DAYS_UNTIL_PROMPT_FOR_RATING is above
		// zero.
		if (firstLaunch == 0) {
			firstLaunch = now;
			editor.putLong(Constants.RATING_DATE_FIRST_LAUNCH_PREF, firstLaunch);
		}
		// Both conditions are checked on every launch. Once they are met, the prompt therefore
		// comes back on each launch until the user opts out; "Later" stores nothing.
		if (launchCount >= Constants.LAUNCHES_UNTIL_PROMPT_FOR_RATING
				&& now >= firstLaunch + Constants.DAYS_UNTIL_PROMPT_FOR_RATING * DateUtils.DAY_IN_MILLIS) {
			// show() does not wait for a button. The commit below runs first, and the dialog's
			// opt-out later puts the flag and commits through this same editor.
			showRateDialog(activity, editor);
		}
		editor.commit();
	}

	/**
	 * The rating prompt. "No, thanks" stops the automatic prompt for good when an editor is given.
	 */
	public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
		TextView message = new TextView(context);
		message.setText(Constants.RATEIT_DIALOG_MESSAGE);
		message.setTextColor(Color.parseColor(Constants.RATEIT_DIALOG_MESSAGE_COLOR));
		message.setPadding(20, 20, 20, 20);
		// a dark dialog, so that the message colour stays readable
		new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
		.setTitle(Constants.RATEIT_DIALOG_TITLE)
		.setIcon(R.drawable.btn_rating_star_on_normal)
		.setView(message)
		.setPositiveButton(Constants.RATEIT_DIALOG_RATE_BUTTON, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.RATE_IT_URL)));
			}
		})
		.setNeutralButton(Constants.RATEIT_DIALOG_REMIND_BUTTON, null)
		.setNegativeButton(Constants.RATEIT_DIALOG_OPTOUT_BUTTON, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (editor != null) {
					editor.putBoolean(Constants.RATING_DO_NOT_SHOW_PREF, true);
					editor.commit();
				}
			}
		}).show();
	}

	/**
	 * Asks the launcher, through the INSTALL_SHORTCUT broadcast, to add an icon named APP_NAME.
	 * The icon starts MainActivity with ACTION_MAIN.
	 */
	public static void createShortCut(Context context) {
		Intent shortcutIntent = new Intent(context, MainActivity.class);
		shortcutIntent.setAction(Intent.ACTION_MAIN);
		Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, Constants.APP_NAME);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
		context.sendBroadcast(intent);
	}

	/**
	 * Deletes the files in dir and its subfolders last modified more than numDays days ago.
	 * @return how many files were deleted
	 */
	public static int clearCacheFolder(File dir, int numDays) {
		int deletedFiles = 0;
		File[] children = dir.listFiles();
		// listFiles gives null when dir is not a directory or cannot be read; that counts as
		// nothing deleted.
		if (children == null) {
			return 0;
		}
		// DAY_IN_MILLIS is a long, so the product cannot overflow int. With numDays 7, a file
		// modified 8 days ago is older than the cutoff and goes; one modified 6 days ago stays.
		long oldest = System.currentTimeMillis() - numDays * DateUtils.DAY_IN_MILLIS;
		for (File child : children) {
			if (child.isDirectory()) {
				// Subfolders are searched too, but no directory is ever removed, only files.
				deletedFiles += clearCacheFolder(child, numDays);
			} else if (child.lastModified() < oldest && child.delete()) {
				deletedFiles++;
			}
		}
		return deletedFiles;
	}

	/**
	 * A client with the fetch timeouts and user agent that asks for gzip, unzips gzip replies and
	 * sends the Basic credentials with the first request.
	 */
	public static HttpClient getHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, Constants.TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(params, Constants.TIMEOUT_SOCKET);
		HttpProtocolParams.setUserAgent(params, Constants.SECURE_UA);
		// createHttpContext runs for each execute that brings no context of its own. Every request
		// therefore starts with a fresh BasicScheme stored under PREEMPTIVE_AUTH.
		DefaultHttpClient httpClient = new DefaultHttpClient(params) {
			@Override
			protected HttpContext createHttpContext() {
				HttpContext context = super.createHttpContext();
				context.setAttribute(Constants.PREEMPTIVE_AUTH, new BasicScheme());
				return context;
			}
		};
		// The same credentials are offered for any host, port and realm.
		httpClient.getCredentialsProvider().setCredentials(AuthScope.ANY,
				new UsernamePasswordCredentials(Constants.USERNAME, Constants.PASSWORD));
		// Index 0 puts this interceptor ahead of the client's built-in ones. The target auth state
		// then already holds Basic and the credentials when the Authorization header is added, so
		// the first request carries them without waiting for a 401 challenge.
		httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
			public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
				request.addHeader(Constants.HEADER_ACCEPT_ENCODING, Constants.ENCODING_GZIP);
				AuthState authState = (AuthState) context.getAttribute(ClientContext.TARGET_AUTH_STATE);
				AuthScheme authScheme = (AuthScheme) context.getAttribute(Constants.PREEMPTIVE_AUTH);
				// The state is filled only when no scheme has been chosen yet, so one already
				// chosen is kept.
				if (authState.getAuthScheme() == null) {
					authState.update(authScheme, httpClient.getCredentialsProvider().getCredentials(AuthScope.ANY));
				}
			}
		}, 0);
		httpClient.addResponseInterceptor(new HttpResponseInterceptor() {
			public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
				HttpEntity entity = response.getEntity();
				// Replies without a body have a null entity and are left alone.
				Header encoding = entity == null ? null : entity.getContentEncoding();
				// The match ignores case, so "GZIP" is unzipped too; any other encoding passes
				// through untouched.
				if (encoding != null && Constants.ENCODING_GZIP.equalsIgnoreCase(encoding.getValue())) {
					response.setEntity(new GzipDecompressingEntity(entity));
				}
			}
		});
		return httpClient;
	}
}
