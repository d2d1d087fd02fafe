package com.v1.v1golf2.library.util;

/** A product as the store lists it: title, description and formatted price. */
public class SkuDetails {
	private final String mTitle;
	private final String mDescription;
	private final String mPrice;

	public SkuDetails(String title, String description, String price) {
		mTitle = title;
		mDescription = description;
		mPrice = price;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getPrice() {
		return mPrice;
	}
}
