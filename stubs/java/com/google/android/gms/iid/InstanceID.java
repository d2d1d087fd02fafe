// Stand-in for Google Play services' Instance ID client. The real one keeps an id for the app install
// and asks Google's servers for a token per sender and scope; here the id is made once per install and
// kept in the app's preferences, and a token is that id joined with the sender and scope. A missing
// sender fails as the real service does.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

	private final SharedPreferences store;

	private InstanceID(Context context) {
		store = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context.getApplicationContext());
	}

	/** The install's id, made on first use. */
	public synchronized String getId() {
		String id = store.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			store.edit().putString("id", id).commit();
		}
		return id;
	}

	public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
		if (authorizedEntity == null || authorizedEntity.isEmpty()) {
			throw new IOException("INVALID_SENDER");
		}
		return getId() + ":" + scope + "-" + authorizedEntity.replaceAll("[^A-Za-z0-9_]", "_");
	}
}
