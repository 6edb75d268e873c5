package com.calteno.model;

import com.calteno.Constants;

public class Category {
	private String title;
	private int post_count;

	public String getTitle() {
		return title;
	}

	public int getPost_count() {
		return post_count;
	}

	/**
	 * Pages of Constants.POSTS_PER_VIEW posts that post_count fills, the last one possibly partly.
	 */
	public int getPages() {
		return (post_count + Constants.POSTS_PER_VIEW - 1) / Constants.POSTS_PER_VIEW;
	}
}
