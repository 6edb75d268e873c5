/*
 * Checks that Category.getPages rounds up, building each Category with Gson, which fills the
 * private post_count field from JSON.
 */
package com.calteno.model;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

public class CategoryTest {

	private static int pages(int postCount) {
		return new Gson().fromJson("{\"post_count\": " + postCount + "}", Category.class).getPages();
	}

	@Test
	public void pagesRoundUp() {
		assertEquals(0, pages(0));
		assertEquals(1, pages(8));
		assertEquals(2, pages(9));
		assertEquals(3, pages(20));
	}
}
