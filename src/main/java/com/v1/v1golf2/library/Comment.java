/*
 * Holds one comment's text, author display name, time, like count and avatar, all kept as strings.
 */
package com.v1.v1golf2.library;

public class Comment {
	String body;
	String displayname;
	String time;
	String likes;
	String avatar;

	public Comment(String body, String displayname, String time, String likes, String avatar) {
		this.body = body;
		this.displayname = displayname;
		this.time = time;
		this.likes = likes;
		this.avatar = avatar;
	}
}
