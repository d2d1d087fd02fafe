// Stand-in for part of the remote camera's SDK (com.draratro.mexi.json), which no registry serves: a JSON boolean.
package com.draratro.mexi.json;

public class JsBoolean extends JsValue {
	private static final long serialVersionUID = 1L;
	private final boolean value;

	public JsBoolean(boolean value) {
		this.value = value;
	}

	@Override
	public boolean isBoolean() {
		return true;
	}

	@Override
	public boolean toJavaBoolean() {
		return value;
	}

	@Override
	public String toString() {
		return Boolean.toString(value);
	}
}
