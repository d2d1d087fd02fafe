// Stand-in for part of the remote camera's SDK (com.draratro.mexi.json), which no registry serves: a JSON string.
package com.draratro.mexi.json;

import org.json.JSONObject;

public class JsString extends JsValue {
	private static final long serialVersionUID = 1L;
	private final String value;

	public JsString(String value) {
		this.value = value;
	}

	@Override
	public boolean isString() {
		return value != null;
	}

	@Override
	public String toJavaString() {
		return value;
	}

	@Override
	public String toString() {
		return value == null ? "null" : JSONObject.quote(value);
	}
}
