package com.v1.v1golf2.library;

/** One item of the feed; Gson fills it, so the field names are the feed's JSON keys. */
public class FeedJSON {
	String path;
	String swingid;
	String desc;
	String statusid;
	String instructor;
	String date;
	String academyid;
	String comments;
	String lastreplydate;
	String lastreplyname;
	String rating;
	String likes;
}
