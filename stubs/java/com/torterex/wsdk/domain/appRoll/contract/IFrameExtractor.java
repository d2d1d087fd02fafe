// Stand-in for the action-camera SDK's frame extractor contract.
package com.torterex.wsdk.domain.appRoll.contract;

import android.net.Uri;

public interface IFrameExtractor {

	void start();

	void stop();

	void cancelAll();

	void requestExtraction(Uri videoUri, long offsetUs);

	void cancelExtraction(Uri videoUri, long offsetUs);
}
