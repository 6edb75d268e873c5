package com.calteno.model;

import java.util.List;

/**
 * The posts server's reply: the category and the posts of the requested page.
 */
public class FetchResponse {
	private Category category;
	private List<Post> posts;

	public Category getCategory() {
		return category;
	}

	public List<Post> getPosts() {
		return posts;
	}
}
