/*
 * Loads one page of posts over HTTP on a background thread and then renders the result into
 * MainActivity's shared fields and views. The page number is read from the activity when the task
 * is built, the JSON body is parsed into a FetchResponse, and onPostExecute marks the task done
 * and calls updateUI. updateUI either shows an error dialog with retry and abort choices or
 * installs a new list adapter and sets the pagination controls. The activity reference can be
 * swapped through setMainActivity, and updateUI can be called again to redraw the stored result.
 */
package com.calteno.tasks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.calteno.Constants;
import com.calteno.adapter.PostListAdapter;
import com.calteno.common.Utils;
import com.calteno.humanbodyfacts.MainActivity;
import com.calteno.model.FetchResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class FetchPostsTask extends AsyncTask<Void, Void, Void> {

	private MainActivity mainActivity;
	private FetchResponse fetchResponse;
	private int pageNo;

	public FetchPostsTask(MainActivity activity) {
		this.mainActivity = activity;
		// The page is captured here, so later changes to the activity's pageNo do not change this
		// request, although updateUI reads the live value for its labels.
		this.pageNo = mainActivity.pageNo;
	}

	private boolean completed;

	@Override
	protected void onPreExecute() {

		if (mainActivity != null && !mainActivity.isFinishing()) {

			if (!mainActivity.dialog.isShowing()) {
				mainActivity.dialog.show();
			}

			mainActivity.reloadButton.startAnimation(mainActivity.rotation);

		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		HttpResponse response;
		HttpClient httpClient = Utils.getHttpClient();
		// The page number is appended as text to the URL constant, so page 2 ends the URL with
		// "2".
		HttpGet request = new HttpGet(
				Constants.CONTENT_FETCH_URL
						+ pageNo);

		try {
			response = httpClient.execute(request);
			StatusLine statusLine = response.getStatusLine();
			// Any status other than 200 skips parsing and leaves fetchResponse null, which
			// updateUI treats like a failed fetch.
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				InputStream inputStream = entity.getContent();
				Gson gson = new Gson();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream),
						8192);
				try {
					fetchResponse = gson.fromJson(reader, FetchResponse.class);
				} finally {
					reader.close();
				}
			}
		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		} catch (Exception e) {
			// any failure leaves fetchResponse null
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void v) {
		// This is set before updateUI runs, so isCompleted reports true even if the activity is
		// finishing and no views are touched.
		completed = true;
		updateUI();

	}

	public void updateUI() {

		// Skips all view and dialog work once the activity is gone or closing.
		if (mainActivity != null && !mainActivity.isFinishing()) {
			mainActivity.dialog.dismiss();

			// The category is set only on the first successful load, and later pages keep it.
			if (mainActivity.category == null && fetchResponse != null) {
				mainActivity.category = fetchResponse.getCategory();
			}

			// A new list replaces the old one, so pages are shown one at a time and not appended.
			mainActivity.posts = new ArrayList<>();
			if (fetchResponse != null) {
				mainActivity.posts.addAll(fetchResponse.getPosts());
			}

			mainActivity.reloadButton.clearAnimation();

			// A null category or an empty page both lead to the error dialog, even when the HTTP
			// call worked.
			if (mainActivity.category == null || mainActivity.posts.isEmpty()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						mainActivity);
				builder.setCancelable(true);
				builder.setTitle(Constants.ERROR_FETCH_DIALOG_TITLE);
				builder.setMessage(
						Constants.ERROR_FETCH_DIALOG_MESSAGE)
						.setPositiveButton(Constants.ERROR_FETCH_DIALOG_RETRY,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// This reads the task's current mainActivity field, so it
										// uses whichever activity was last set.
										mainActivity.fetchContent();
									}
								});

				builder.setNegativeButton(Constants.ERROR_FETCH_DIALOG_ABORT,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog, int which) {
								Toast.makeText(
										mainActivity,
										Constants.CANCEL_FETCH_DIALOG,
										Toast.LENGTH_LONG).show();

							}
						});
				builder.show();
			} else {

				mainActivity.postListAdapter = new PostListAdapter(mainActivity,
						mainActivity.posts);
				mainActivity.postListView.setAdapter(mainActivity.postListAdapter);

				// more posts than one page holds: show pagination controls
				if (mainActivity.category.getPost_count() > Constants.POSTS_PER_VIEW) {
					mainActivity.paginationLayout.setVisibility(View.VISIBLE);

					if (mainActivity.pageNo > 1) {
						mainActivity.getPreviousButton.setVisibility(View.VISIBLE);
					} else {
						mainActivity.getPreviousButton.setVisibility(View.INVISIBLE);
					}

					mainActivity.pageNumberBt.setText("Page "
							+ mainActivity.pageNo + " of "
							+ mainActivity.category.getPages());

					// With 3 pages, page 2 shows Next and page 3 hides it, while Previous is shown
					// for any page above 1.
					if (mainActivity.category.getPages() > mainActivity.pageNo) {
						mainActivity.getNextButton.setVisibility(View.VISIBLE);
					} else {
						mainActivity.getNextButton.setVisibility(View.INVISIBLE);
					}
				}

			}
		}
	}

	public MainActivity getMainActivity() {
		return mainActivity;
	}

	public void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

}
