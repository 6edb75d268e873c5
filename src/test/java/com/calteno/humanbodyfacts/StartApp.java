package com.calteno.humanbodyfacts;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import postsserver.PostsServer;

/**
 * The app's start here, not a test: opens MainActivity in Robolectric, its host, against the
 * posts server stand-in, and prints the screen once the fetch is done. See the README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		PostsServer.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		while (activity.dialog.isShowing()) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println(activity.getTitle() + " - " + activity.pageNumberBt.getText());
		ListAdapter rows = activity.postListView.getAdapter();
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			TextView content = rows.getView(i, null, activity.postListView).findViewById(R.id.postContent);
			System.out.println("* " + content.getText());
		}
	}
}
