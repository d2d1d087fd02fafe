// Stand-in for part of the remote camera's SDK (com.draratro.mexi.json), which no registry serves: the value a function returns
// when it returns nothing; written as null.
package com.draratro.mexi.json;

public final class JsUndefined extends JsValue {
	private static final long serialVersionUID = 1L;
	private static final JsUndefined INSTANCE = new JsUndefined();

	public static JsUndefined getInstance() {
		return INSTANCE;
	}

	@Override
	public String toString() {
		return "null";
	}
}
