// Stand-in for part of the remote camera's SDK (com.draratro.mexi.json), which no registry serves: a JSON number.
package com.draratro.mexi.json;

public class JsNumber extends JsValue {
	private static final long serialVersionUID = 1L;
	final Number value;

	public JsNumber(Number value) {
		this.value = value;
	}

	@Override
	public boolean isInt() {
		double d = value.doubleValue();
		return d == Math.rint(d) && d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE;
	}

	@Override
	public int toJavaInt() {
		return value.intValue();
	}

	@Override
	public String toString() {
		return isInt() ? Integer.toString(value.intValue()) : value.toString();
	}
}
