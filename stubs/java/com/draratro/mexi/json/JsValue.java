// Stand-in for part of the remote camera's SDK (com.draratro.mexi.json), which no registry serves: a JSON value as the
// camera's requests and replies carry it. parse reads JSON text (through org.json's tokenizer); toString writes it.
package com.draratro.mexi.json;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class JsValue implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Reads one JSON value. */
	public static JsValue parse(String json) throws JSONException {
		return of(new JSONTokener(json).nextValue());
	}

	private static JsValue of(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			JsObject object = new JsObject();
			JSONObject json = (JSONObject) value;
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				object.put(key, of(json.get(key)));
			}
			return object;
		}
		if (value instanceof JSONArray) {
			JsArray array = new JsArray();
			for (int i = 0; i < ((JSONArray) value).length(); i++) {
				array.add(of(((JSONArray) value).get(i)));
			}
			return array;
		}
		if (value instanceof String) {
			return new JsString((String) value);
		}
		if (value instanceof Boolean) {
			return new JsBoolean((Boolean) value);
		}
		if (value instanceof Number) {
			return new JsNumber((Number) value);
		}
		return JsNull.getInstance();
	}

	/** A Java value as JSON: strings, numbers, booleans, arrays and the public fields of a struct. */
	static JsValue fromJava(Object value) {
		if (value == null) {
			return JsNull.getInstance();
		}
		if (value instanceof JsValue) {
			return (JsValue) value;
		}
		if (value instanceof String) {
			return new JsString((String) value);
		}
		if (value instanceof Boolean) {
			return new JsBoolean((Boolean) value);
		}
		if (value instanceof Number) {
			return new JsNumber((Number) value);
		}
		if (value.getClass().isArray()) {
			JsArray array = new JsArray();
			for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
				array.add(fromJava(java.lang.reflect.Array.get(value, i)));
			}
			return array;
		}
		return new JsObject(value);
	}

	public boolean isString() {
		return false;
	}

	public boolean isInt() {
		return false;
	}

	public boolean isBoolean() {
		return false;
	}

	public boolean isStringArray() {
		return false;
	}

	public boolean isIntArray() {
		return false;
	}

	public boolean isBooleanArray() {
		return false;
	}

	public boolean isDoubleArray() {
		return false;
	}

	/** The converters give null, 0 or false for a value of another kind. */
	public String toJavaString() {
		return null;
	}

	public int toJavaInt() {
		return 0;
	}

	public boolean toJavaBoolean() {
		return false;
	}

	public String[] toJavaStringArray() {
		return null;
	}

	public int[] toJavaIntArray() {
		return null;
	}

	public boolean[] toJavaBooleanArray() {
		return null;
	}

	public double[] toJavaDoubleArray() {
		return null;
	}
}
