package com.calteno.humanbodyfacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.http.HttpResponseCache;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calteno.Constants;

import java.io.File;
import java.net.ResponseCache;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import postsserver.PostsServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * JUnit makes a new instance per test, so each test starts with an empty queue.
	 */
	private final List<Runnable> fetches = new ArrayList<>();

	@BeforeClass
	public static void startServer() throws Exception {
		// Started once for the class. start returns quietly when port 80 is already bound, as
		// after StartApp or another test class in the same run.
		PostsServer.start();
	}

	@Before
	public void holdFetches() {
		// Background work of every AsyncTask lands in the list; nothing runs until finishFetches.
		ShadowPausedAsyncTask.overrideExecutor(fetches::add);
	}

	/** Runs the fetches started so far against the server and delivers their results. */
	private void finishFetches() {
		// After each fetch the main looper is idled so its result is delivered on the UI thread.
		// If delivering it queues another fetch, the loop runs that too, so it returns only when
		// nothing is pending.
		while (!fetches.isEmpty()) {
			fetches.remove(0).run();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private MainActivity open() {
		// setup creates, starts and resumes the activity, which queues its first fetch; open then
		// runs it.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		finishFetches();
		return activity;
	}

	private static AlertDialog showing(String title) {
		// The shown list keeps dismissed dialogs too, so isShowing filters them out.
		// String.valueOf turns a missing title into "null" instead of throwing.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog instanceof AlertDialog
					&& title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	private static void click(AlertDialog dialog, int button) {
		// AlertDialog buttons deliver their click through a message on the main looper. Idling
		// runs the listener and the dismissal before the test looks.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String rowText(MainActivity activity, int position) {
		// A null convertView makes the adapter inflate a fresh row, independent of the rows on
		// screen.
		View row = activity.postListAdapter.getView(position, null, activity.postListView);
		return ((TextView) row.findViewById(R.id.postContent)).getText().toString();
	}

	private static void assertPage(MainActivity activity, int pageNo, int posts) {
		assertEquals("Page " + pageNo + " of 3", activity.pageNumberBt.getText().toString());
		assertEquals(posts, activity.postListView.getAdapter().getCount());
		// The buttons are made INVISIBLE, not GONE, at the ends: previous on page 1 and next on
		// page 3.
		assertEquals(pageNo > 1 ? View.VISIBLE : View.INVISIBLE, activity.getPreviousButton.getVisibility());
		assertEquals(pageNo < 3 ? View.VISIBLE : View.INVISIBLE, activity.getNextButton.getVisibility());
	}

	@Test
	public void opensOnlineOnTheFirstPage() {
		// Clears any cache left by an earlier test. The size check below then sees the 1 MiB cache
		// this launch installs.
		ResponseCache.setDefault(null);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The fetch is only queued here, so the progress dialog and the spinning reload icon must
		// still be up.
		assertTrue(activity.dialog.isShowing());
		assertEquals(Constants.FETCH_MESSAGE, shadowOf(activity.dialog).getMessage().toString());
		assertSame(activity.rotation, activity.reloadButton.getAnimation());
		assertEquals(1024 * 1024, HttpResponseCache.getInstalled().maxSize());

		finishFetches();
		assertFalse(activity.dialog.isShowing());
		assertNull(activity.reloadButton.getAnimation());
		assertEquals(View.VISIBLE, activity.paginationLayout.getVisibility());
		assertPage(activity, 1, 8);
		assertEquals("An adult skeleton has 206 bones.", rowText(activity, 0));
		View row = activity.postListAdapter.getView(1, null, activity.postListView);
		assertEquals(Constants.ALT_ROW_COLOR, ((ColorDrawable) row.getBackground()).getColor());
		row = activity.postListAdapter.getView(2, null, activity.postListView);
		assertEquals(Constants.ROW_COLOR, ((ColorDrawable) row.getBackground()).getColor());
		// Reads the ad view's private field to show that initAdWhirl handed it the activity.
		assertSame(activity, ReflectionHelpers.getField(activity.findViewById(R.id.adwhirl_layout), "adWhirlInterface"));
	}

	@Test
	public void offlineShowsOnlyTheSettingsPrompt() {
		Context app = RuntimeEnvironment.getApplication();
		// No active network makes Utils.isOnline false. The test expects no fetch and no progress
		// dialog, only the no-connection prompt, whose positive button opens the wireless
		// settings.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity activity = open();
		assertNull(activity.posts);
		assertFalse(activity.dialog.isShowing());

		click(showing(Constants.NO_CONNECTION_DIALOG_TITLE), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void emptyPageOffersRetryAndAbort() {
		// Page 4 would start at post 24, past the 20 served, so the reply has no posts. The test
		// expects the error dialog. Retry queues exactly one fetch, which fails the same way, and
		// abort ends with the cancel toast.
		RuntimeEnvironment.getApplication().getSharedPreferences(Constants.APP_NAME, 0).edit()
				.putInt(Constants.LAST_PAGE_PREF, 4).commit();
		open();
		click(showing(Constants.ERROR_FETCH_DIALOG_TITLE), AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, fetches.size());

		finishFetches();
		click(showing(Constants.ERROR_FETCH_DIALOG_TITLE), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Constants.CANCEL_FETCH_DIALOG, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nextAndPreviousTurnPages() {
		MainActivity activity = open();
		activity.getNextButton.performClick();
		finishFetches();
		assertPage(activity, 2, 8);
		assertEquals("Humans shed about 40 kg of skin in a lifetime.", rowText(activity, 0));

		activity.getNextButton.performClick();
		finishFetches();
		assertPage(activity, 3, 4);

		activity.getPreviousButton.performClick();
		finishFetches();
		assertPage(activity, 2, 8);
	}

	/**
	 * Types into the dialog's own EditText view and confirms.
	 */
	private static void enterPage(String input) {
		AlertDialog dialog = showing(Constants.PAGE_NO_DIALOG_TITLE);
		((EditText) shadowOf(dialog).getView()).setText(input);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void goToPageChecksTheNumber() {
		// asked before the first page, and so the page count, has arrived
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The page dialog is opened before the first fetch is delivered. Page 3 is still accepted
		// and fetched.
		shadowOf(activity).clickMenuItem(R.id.menu_gotopage);
		enterPage("3");
		finishFetches();
		assertPage(activity, 3, 4);

		activity.pageNumberBt.performClick();
		// Empty input is dropped silently: no fetch and no toast.
		enterPage("");
		assertTrue(fetches.isEmpty());
		assertNull(ShadowToast.getLatestToast());

		// "abc" is not a number and "0" is below 1, so both give the invalid toast. "4" is past
		// the 3 pages and gives the out-of-range toast. None of them fetches, and the page stays
		// 3.
		String[][] refused = { { "abc", Constants.PAGE_NO_DIALOG_INVALID },
				{ "0", Constants.PAGE_NO_DIALOG_INVALID }, { "4", Constants.PAGE_NO_DIALOG_OOR } };
		for (String[] inputAndToast : refused) {
			activity.pageNumberBt.performClick();
			enterPage(inputAndToast[0]);
			assertEquals(inputAndToast[1], ShadowToast.getTextOfLatestToast());
		}
		assertTrue(fetches.isEmpty());
		assertEquals(3, activity.pageNo);
	}

	@Test
	public void reloadFetchesTheCurrentPageAgain() {
		MainActivity activity = open();
		// Emptying the list first proves that the 8 rows afterwards come from a new fetch.
		activity.posts.clear();
		activity.reloadButton.performClick();
		assertTrue(activity.dialog.isShowing());
		finishFetches();
		assertPage(activity, 1, 8);

		shadowOf(activity).clickMenuItem(R.id.menu_reload);
		assertEquals(1, fetches.size());
	}

	@Test
	public void cancellingTheProgressDialogToasts() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Cancelling before the fetch has run, then idling, delivers the cancel listener, which
		// the test expects to toast.
		activity.dialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Constants.CANCEL_FETCH_DIALOG, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsThePostText() {
		MainActivity activity = open();
		View row = activity.postListAdapter.getView(3, null, activity.postListView);
		// The share button's tag holds the row's plain text. The test expects a chooser wrapping
		// an ACTION_SEND of that same text.
		row.findViewById(R.id.shareButton).performClick();

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Human Body and Food Facts", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(rowText(activity, 3), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void ratingPromptComesByItselfUntilDeclinedAndFromTheMenu() {
		// A stored count of 6 makes this the 7th launch, and a first launch 1 ms after the epoch
		// is far past any day limit, so the prompt comes on open. Preferences persist between the
		// two opens in this test. After declining, the second open stays quiet, while the menu
		// item still shows the prompt.
		RuntimeEnvironment.getApplication().getSharedPreferences(Constants.APP_NAME, 0).edit()
				.putLong(Constants.RATING_LAUNCH_COUNT_PREF, 6)
				.putLong(Constants.RATING_DATE_FIRST_LAUNCH_PREF, 1).commit();
		open();
		click(showing(Constants.RATEIT_DIALOG_TITLE), AlertDialog.BUTTON_NEGATIVE);

		MainActivity activity = open();
		assertNull(showing(Constants.RATEIT_DIALOG_TITLE));
		shadowOf(activity).clickMenuItem(R.id.menu_rateit);
		click(showing(Constants.RATEIT_DIALOG_TITLE), AlertDialog.BUTTON_POSITIVE);
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(Constants.RATE_IT_URL, rate.getDataString());
	}

	@Test
	public void shortcutIsBroadcast() {
		MainActivity activity = open();
		shadowOf(activity).clickMenuItem(R.id.menu_shortcut);
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The application keeps every broadcast sent during the test, so the shortcut's is the
		// last one.
		Intent install = broadcasts.get(broadcasts.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		assertEquals(Constants.APP_NAME, install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals("com.calteno.humanbodyfacts:drawable/ic_launcher", icon.resourceName);
		Intent opens = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void leavingSavesThePageAndClearsOldCache() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		finishFetches();
		activity.getNextButton.performClick();
		finishFetches();
		// An 8-day-old file sits in a subfolder and a 6-day-old one at the top. Leaving the
		// activity is expected to delete the first and keep the second. The age limit therefore
		// lies between the two, and clearing reaches into subfolders. Reopening then expects page
		// 2, the one left.
		File folder = new File(activity.getCacheDir(), "images");
		folder.mkdirs();
		File old = new File(folder, "old");
		File recent = new File(activity.getCacheDir(), "recent");
		old.createNewFile();
		recent.createNewFile();
		old.setLastModified(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
		recent.setLastModified(System.currentTimeMillis() - 6 * 24 * 3600 * 1000L);
		controller.pause().stop().destroy();
		assertFalse(old.exists());
		assertTrue(recent.exists());

		assertPage(open(), 2, 8);
	}

	@Test
	public void fetchGoesOnAcrossARotation() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Recreating while the fetch is still queued: the new activity shows the dialog and
		// receives that fetch's result. A second recreate keeps page 1 without queuing a fetch.
		controller.recreate();
		MainActivity rotated = controller.get();
		assertTrue(rotated.dialog.isShowing());
		finishFetches();
		assertPage(rotated, 1, 8);

		controller.recreate();
		assertPage(controller.get(), 1, 8);
		assertTrue(fetches.isEmpty());
	}
}
