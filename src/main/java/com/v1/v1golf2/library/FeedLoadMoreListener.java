/*
 * Declares one callback, onLoadMore, for a listener told to load more.
 */
package com.v1.v1golf2.library;

public interface FeedLoadMoreListener {
	void onLoadMore();
}
