/*
 * Gives the tab strip its page count and each page's tab.
 */
package com.v1.v1golf2.library;

import android.widget.TextView;

public interface SwipeyTabsAdapter {
	int getCount();

	TextView getTab(int position, SwipeyTabs root);
}
