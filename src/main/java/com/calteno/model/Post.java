package com.calteno.model;

public class Post {
	/** HTML, as the server sends it. */
	private String content;

	public String getContent() {
		return content;
	}
}
