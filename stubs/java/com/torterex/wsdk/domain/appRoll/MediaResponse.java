// Stand-in for the action-camera SDK's media list response: the card's guid and its media.
package com.torterex.wsdk.domain.appRoll;

import java.util.ArrayList;
import java.util.List;

public class MediaResponse<T> {

	private final String mSdCardGuid;
	private final List<T> mData = new ArrayList<T>();

	public MediaResponse(String sdCardGuid) {
		mSdCardGuid = sdCardGuid;
	}

	public String getSdCardGuid() {
		return mSdCardGuid;
	}

	public List<T> getData() {
		return mData;
	}
}
