/*
 * Supplies the rows of MainActivity's post list. Android reuses an earlier row through
 * convertView, so every field is set again on each call. A recycled row could otherwise keep
 * another post's text, share tag or colour.
 */
package com.calteno.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calteno.Constants;
import com.calteno.humanbodyfacts.MainActivity;
import com.calteno.humanbodyfacts.R;
import com.calteno.model.Post;

import java.util.List;

/**
 * One post_row a post, in alternating colours; the share button's tag holds the post's text for
 * MainActivity.sharePost.
 */
public class PostListAdapter extends ArrayAdapter<Post> {

	public PostListAdapter(MainActivity activity, List<Post> posts) {
		super(activity, R.layout.post_row, posts);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(R.layout.post_row, parent, false);
		}
		// The stored content is HTML, so it is rendered to plain text once. That same string is
		// both shown and put on the share tag, so a share sends exactly what the row displays.
		String text = Html.fromHtml(getItem(position).getContent()).toString();
		((TextView) row.findViewById(R.id.postContent)).setText(text);
		row.findViewById(R.id.shareButton).setTag(text);
		// Position 0 gets ROW_COLOR, 1 gets ALT_ROW_COLOR and 2 gets ROW_COLOR again.
		row.setBackgroundColor(position % 2 == 0 ? Constants.ROW_COLOR : Constants.ALT_ROW_COLOR);
		return row;
	}
}
