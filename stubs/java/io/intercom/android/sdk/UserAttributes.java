// Stand-in for the Intercom Android SDK's user attributes: built by the app, recorded nowhere.
package io.intercom.android.sdk;

public class UserAttributes {

	private UserAttributes() {
	}

	public static class Builder {

		public Builder withName(String name) {
			return this;
		}

		public Builder withEmail(String email) {
			return this;
		}

		public Builder withCustomAttribute(String key, Object attribute) {
			return this;
		}

		public UserAttributes build() {
			return new UserAttributes();
		}
	}
}
