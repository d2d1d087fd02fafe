// Stand-in for part of the remote camera's SDK (com.draratro.mexi.json), which no registry serves: JSON null.
package com.draratro.mexi.json;

public final class JsNull extends JsValue {
	private static final long serialVersionUID = 1L;
	private static final JsNull INSTANCE = new JsNull();

	public static JsNull getInstance() {
		return INSTANCE;
	}

	@Override
	public String toString() {
		return "null";
	}
}
