/*
 * Runs the main screen, which shows one page of posts at a time and offers paging, reload,
 * sharing, rating and a shortcut. onCreate restores the saved page number and, when online,
 * installs an HTTP response cache and either starts a fetch or re-attaches a FetchPostsTask kept
 * across a configuration change. Every navigation path sets pageNo and then calls fetchContent,
 * which hands this activity to a new task. The task is detached when the instance is retained, and
 * onDestroy saves pageNo for the next start.
 */
package com.calteno.humanbodyfacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adwhirl.AdWhirlLayout;
import com.calteno.Constants;
import com.calteno.adapter.PostListAdapter;
import com.calteno.common.Utils;
import com.calteno.model.Category;
import com.calteno.model.Post;
import com.calteno.tasks.FetchPostsTask;
import com.integralblue.httpresponsecache.HttpResponseCache;

import java.io.File;
import java.util.List;

public class MainActivity extends Activity implements AdWhirlLayout.AdWhirlInterface {
	
	public ImageButton reloadButton;
	public List<Post> posts;
	public Animation rotation;
	private FetchPostsTask fetchPostsTask;
	public PostListAdapter postListAdapter;
	public RelativeLayout paginationLayout;
	public ListView postListView;
	public ProgressDialog dialog;
	public Category category;
	public ImageButton getNextButton;
	public ImageButton getPreviousButton;
	public Button pageNumberBt;
	/**
	 * Page to fetch next; it starts from the saved value, or 1 when none is saved, and is written
	 * back to preferences in onDestroy.
	 */
	public int pageNo;
	public SharedPreferences prefs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_layout);

		Utils.initAdWhirl(this);
				
		dialog = new ProgressDialog(this);
		dialog.setCancelable(true);
		dialog.setTitle(Constants.APP_NAME);
		dialog.setMessage(Constants.FETCH_MESSAGE);
		// Cancelling only shows a toast; nothing in this listener stops a running fetch.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		         public void onCancel(DialogInterface dialog) {
	        	 Toast.makeText(MainActivity.this.getBaseContext(), Constants.CANCEL_FETCH_DIALOG, Toast.LENGTH_SHORT).show();
	        	 }
	     });
		
		// The file name is APP_NAME, so changing that string starts an empty preferences file.
		prefs = getSharedPreferences(Constants.APP_NAME, MODE_PRIVATE);
		pageNo = prefs.getInt(Constants.LAST_PAGE_PREF, 1);
		
		reloadButton = findViewById(R.id.reloadIcon);
		rotation = AnimationUtils.loadAnimation(this, R.anim.clockwise_refresh);
		// With an infinite repeat count the animation keeps turning once started until it is
		// cancelled or cleared.
		rotation.setRepeatCount(Animation.INFINITE);
		
		postListView = findViewById(R.id.postListView);
		
		paginationLayout = findViewById(R.id.paginationLayout);
		paginationLayout.setVisibility(View.GONE);
		
		getNextButton = findViewById(R.id.getNext);
		getPreviousButton = findViewById(R.id.getPrevious);
		
		pageNumberBt = findViewById(R.id.pageNumberBt);
		
		// When offline, only the settings dialog appears: no cache is installed and no fetch
		// starts, so the list stays empty until a reload.
		if(!Utils.isOnline(getApplicationContext()) ) {
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setCancelable(true);
			builder.setTitle(Constants.NO_CONNECTION_DIALOG_TITLE);
			builder.setMessage(Constants.NO_CONNECTION_DIALOG_MESSAGE);
			builder.setPositiveButton(R.string.wireless_settings_button_text, 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					MainActivity.this.startActivity(
							new Intent(Settings.ACTION_WIRELESS_SETTINGS)
					);
				}
			});
			builder.show();
		} else {
			
			Utils.updatePreferences(this);
			
			cacheConfig();
			// Returns the task that onRetainNonConfigurationInstance handed back in the previous
			// instance, so after a rotation the running or finished task is reused instead of
			// fetching again; on a first start this is null.
			fetchPostsTask = (FetchPostsTask) getLastNonConfigurationInstance();
			if(fetchPostsTask == null) {
				fetchContent();
			} else {				
				// The task was detached when the old instance was retained, so it must point at
				// this instance before it updates the UI.
				fetchPostsTask.setMainActivity(this);
				if(fetchPostsTask.isCompleted()) {
					fetchPostsTask.updateUI();					
				} else {
					// The fetch is still running, and the old instance dismissed the dialog in
					// onPause, so it is shown again here.
					dialog.show();
				}
			}			
		}
	}
	

	/**
	 * Looks up the platform class by name, so this also runs where that class is absent; either
	 * cache gets 1024 * 1024 = 1,048,576 bytes in the http folder. If both installs fail, the
	 * error is dropped and fetching goes on without a cache.
	 */
	private void cacheConfig() {
		File httpCacheDir = new File(getCacheDir(), "http");
		try {
			// platform HTTP response cache, when the framework provides it
			Class.forName("android.net.http.HttpResponseCache")
				.getMethod("install", File.class, long.class)
				.invoke(null, httpCacheDir, 1024L * 1024);
		} catch (Exception httpResponseCacheNotAvailable) {
			try {
				// fall back to the bundled backport
				HttpResponseCache.install(httpCacheDir, 1024L * 1024);
			} catch (Exception e) {
			}
		}
	}


	public void reloadIconClick(View v) {
		fetchContent();
	}
	
	/**
	 * Builds a fresh task on every call and replaces the field; the earlier task is not cancelled
	 * here.
	 */
	public void fetchContent(){
		fetchPostsTask = new FetchPostsTask(MainActivity.this);
		fetchPostsTask.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main_menu, menu);
		return true;
	}
	
	// Menu item clicks
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch(item.getItemId()) {
		case R.id.menu_reload:
			fetchContent();
            result = true;
            break;
		case R.id.menu_rateit:
			Utils.showRateDialog(this, null);
			result = true;
			break;
		case R.id.menu_shortcut:
			Utils.createShortCut(getApplicationContext());
			result = true;
			break;
		case R.id.menu_gotopage:
			selectPage(null);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
        }
        return result;
	}
	
	/**
	 * The share text comes from the tag on the share button inside the given row view, and the
	 * subject from the current category title.
	 */
	public void sharePost(View layout) {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, category.getTitle());
		ImageButton shareButton = layout.findViewById(R.id.shareButton);
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, (String) shareButton.getTag());
		startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}
	
	/**
	 * The layout argument is never read, which is why the menu passes null.
	 */
	public void selectPage(View layout) {
		
	    final EditText pageInput = new EditText(MainActivity.this);
	    
		new AlertDialog.Builder(this)
		.setTitle(Constants.PAGE_NO_DIALOG_TITLE)
		.setMessage(Constants.PAGE_NO_DIALOG_MESSAGE)
		.setView(pageInput)
		.setCancelable(true)
		.setPositiveButton(Constants.PAGE_NO_DIALOG_POSITIVE_BUTTON, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Empty input closes the dialog without action. Non-numbers and values beyond int
				// range, like "99999999999", count as invalid. With 12 pages, 1 to 12 are accepted
				// and 13 is reported as out of range. Before the first page arrives the count is
				// unknown, so any positive number is fetched.
				if(pageInput.getText() != null && pageInput.getText().length() != 0) {
					int newPageNo = 1;
					try {
						newPageNo = Integer.parseInt(pageInput.getText().toString());
					} catch(NumberFormatException nf) {
						Toast.makeText(MainActivity.this, Constants.PAGE_NO_DIALOG_INVALID, Toast.LENGTH_SHORT).show();
						return;
					}
					if(newPageNo < 1) {
						Toast.makeText(MainActivity.this, Constants.PAGE_NO_DIALOG_INVALID, Toast.LENGTH_SHORT).show();
					} else if(category != null && newPageNo > category.getPages()) {
						Toast.makeText(MainActivity.this, Constants.PAGE_NO_DIALOG_OOR, Toast.LENGTH_SHORT).show();
					} else {
						pageNo = newPageNo;
						fetchContent();
					}
				} 
			}})
			.setNegativeButton(Constants.PAGE_NO_DIALOG_NEGATIVE_BUTTON, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    }}).show();
	}

	/**
	 * Moves one page forward and fetches it; getPrevious below takes the opposite step.
	 */
	public void getNext(View layout) {
		pageNo = pageNo + 1;
		fetchContent();
	}
	
	public void getPrevious(View layout) {
		pageNo = pageNo - 1;
		fetchContent();
	}

	/**
	 * Prunes the cache directory using CACHE_REFRESH_DAYS and saves pageNo so the next onCreate
	 * resumes on this page; each step swallows its own failure, so one failing does not stop the
	 * other.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			Utils.clearCacheFolder(getCacheDir(), Constants.CACHE_REFRESH_DAYS);
		} catch(Exception e) { }
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(Constants.LAST_PAGE_PREF, pageNo);
			editor.commit();
		} catch(Exception e) { }
	}

	@Override
    public Object onRetainNonConfigurationInstance() {
		// The retained task must not keep the activity being torn down; the next instance
		// re-attaches it in onCreate.
		if(fetchPostsTask != null){
			fetchPostsTask.setMainActivity(null);
		}
        return fetchPostsTask;
    }
	
	@Override
	public void adWhirlGeneric() {
	}

	/**
	 * Dismissing here keeps the progress dialog from outliving this window; if the task is
	 * unfinished, the next onCreate shows the dialog again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		try {
			dialog.dismiss();	
		} catch(Exception e) { }
	}
	
	
}
