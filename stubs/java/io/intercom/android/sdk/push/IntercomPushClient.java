// Stand-in for the Intercom SDK's push client: the token the app hands over goes nowhere, as with the
// other Intercom stand-ins.
package io.intercom.android.sdk.push;

import android.app.Application;

public class IntercomPushClient {

	public void sendTokenToIntercom(Application application, String token) {
	}
}
