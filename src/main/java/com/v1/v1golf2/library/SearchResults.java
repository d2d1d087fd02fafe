package com.v1.v1golf2.library;

/**
 * One item of a lesson's wrap-up: its title, date, video path (URL) and thumbnail. Gson keeps the
 * wrap-up in the "savedWrapup" preference, so the field names are that stored format.
 */
public class SearchResults {
	private String Name = "";
	private String Date = "";
	private String URL = "";
	private String Thumb = "";

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getDate() {
		return Date;
	}

	public void setDate(String date) {
		Date = date;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String url) {
		URL = url;
	}

	public String getThumb() {
		return Thumb;
	}

	public void setThumb(String thumb) {
		Thumb = thumb;
	}
}
