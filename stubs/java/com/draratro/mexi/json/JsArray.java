// Stand-in for part of the remote camera's SDK (com.draratro.mexi.json), which no registry serves: a JSON array.
package com.draratro.mexi.json;

import java.util.ArrayList;
import java.util.List;

public class JsArray extends JsValue {
	private static final long serialVersionUID = 1L;
	private final List<JsValue> items = new ArrayList<JsValue>();

	public JsArray() {
	}

	public JsArray(String[] values) {
		this((Object[]) values);
	}

	public JsArray(boolean[] values) {
		if (values != null) {
			for (boolean value : values) {
				add(new JsBoolean(value));
			}
		}
	}

	/** Strings, numbers, booleans, arrays or structs (each struct becomes an object). */
	public JsArray(Object[] values) {
		if (values != null) {
			for (Object value : values) {
				add(fromJava(value));
			}
		}
	}

	public int length() {
		return items.size();
	}

	public JsValue get(int index) {
		return items.get(index);
	}

	public void add(JsValue value) {
		items.add(value);
	}

	private boolean all(Class<? extends JsValue> kind, boolean ints) {
		for (JsValue item : items) {
			if (!kind.isInstance(item) || (ints && !item.isInt())) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isStringArray() {
		return all(JsString.class, false);
	}

	@Override
	public boolean isIntArray() {
		return all(JsNumber.class, true);
	}

	@Override
	public boolean isBooleanArray() {
		return all(JsBoolean.class, false);
	}

	@Override
	public boolean isDoubleArray() {
		return all(JsNumber.class, false);
	}

	@Override
	public String[] toJavaStringArray() {
		String[] out = new String[items.size()];
		for (int i = 0; i < out.length; i++) {
			out[i] = items.get(i).toJavaString();
		}
		return out;
	}

	@Override
	public int[] toJavaIntArray() {
		int[] out = new int[items.size()];
		for (int i = 0; i < out.length; i++) {
			out[i] = items.get(i).toJavaInt();
		}
		return out;
	}

	@Override
	public boolean[] toJavaBooleanArray() {
		boolean[] out = new boolean[items.size()];
		for (int i = 0; i < out.length; i++) {
			out[i] = items.get(i).toJavaBoolean();
		}
		return out;
	}

	@Override
	public double[] toJavaDoubleArray() {
		double[] out = new double[items.size()];
		for (int i = 0; i < out.length; i++) {
			out[i] = items.get(i) instanceof JsNumber ? ((JsNumber) items.get(i)).value.doubleValue() : 0;
		}
		return out;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder("[");
		for (int i = 0; i < items.size(); i++) {
			b.append(i > 0 ? "," : "").append(items.get(i));
		}
		return b.append(']').toString();
	}
}
