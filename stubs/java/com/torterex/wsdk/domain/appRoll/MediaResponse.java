// Stand-in for the action-camera SDK's media list response.
package com.torterex.wsdk.domain.appRoll;

import java.util.ArrayList;
import java.util.List;

public class MediaResponse<T> {

	private String mSdCardGuid;
	private final List<T> mData = new ArrayList<T>();

	public String getSdCardGuid() {
		return mSdCardGuid;
	}

	public List<T> getData() {
		return mData;
	}
}
