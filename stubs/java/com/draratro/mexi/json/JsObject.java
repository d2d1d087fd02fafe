// Stand-in for part of the remote camera's SDK (com.draratro.mexi.json), which no registry serves: a JSON object, in key order.
package com.draratro.mexi.json;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class JsObject extends JsValue {
	private static final long serialVersionUID = 1L;
	private final Map<String, JsValue> members = new LinkedHashMap<String, JsValue>();

	JsObject() {
	}

	/** A struct's public fields, each under its own name. */
	public JsObject(Object struct) {
		for (Field field : struct.getClass().getFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				try {
					members.put(field.getName(), fromJava(field.get(struct)));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	void put(String key, JsValue value) {
		members.put(key, value);
	}

	/** The member under key, or null when there is none. */
	public JsValue get(String key) {
		return members.get(key);
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder("{");
		for (Map.Entry<String, JsValue> member : members.entrySet()) {
			if (b.length() > 1) {
				b.append(',');
			}
			b.append(JSONObject.quote(member.getKey())).append(':').append(member.getValue());
		}
		return b.append('}').toString();
	}
}
