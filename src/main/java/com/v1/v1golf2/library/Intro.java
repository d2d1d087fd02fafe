package com.v1.v1golf2.library;

/**
 * One page of the intro pager (IntroActivity): the pager's title for the page, the page's title, its
 * picture and its description.
 */
public class Intro {

	private String pagerTitle;
	private String title;
	private int imageID;
	private String description;

	public Intro(String pagerTitle, String title, int imageID, String description) {
		this.pagerTitle = pagerTitle;
		this.title = title;
		this.imageID = imageID;
		this.description = description;
	}

	public String getPagerTitle() {
		return pagerTitle;
	}

	public String getTitle() {
		return title;
	}

	public int getImageID() {
		return imageID;
	}

	public String getDescription() {
		return description;
	}
}
