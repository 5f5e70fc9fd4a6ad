package com.galnovex.uap.um.core;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page's data context: a JSON object read and written by paths such as "data.list[2].name".
 * Cursor markers in a path ("#{cursor.row}") are resolved by the cursorable page first.
 */
public class XJSON extends JSONObject implements IUMContextAccessor {
	private ICursorable cursorable;

	public XJSON() {
		super();
	}

	public XJSON(String json) throws JSONException {
		super(json);
	}

	public XJSON(JSONObject source) {
		super();
		if (source != null) {
			Iterator<String> keys = source.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				try {
					put(key, source.opt(key));
				} catch (JSONException e) {
					// a value JSON cannot hold (NaN) is left out
				}
			}
		}
	}

	public void setCursorable(ICursorable cursorable) {
		this.cursorable = cursorable;
	}

	@Override
	public XJSON getUMContext() {
		return this;
	}

	private String resolve(String path) {
		if (cursorable != null && path != null && path.contains("#{")) {
			return cursorable.parserPath(path);
		}
		return path;
	}

	/** The value at path, or null when a step of the path is missing. */
	@Override
	public Object getValue(String path) throws JSONException {
		path = resolve(path);
		if (path == null || path.length() == 0) {
			return null;
		}
		Object cur = this;
		for (String step : path.split("\\.")) {
			String name = step;
			int index = -1;
			int b = step.indexOf('[');
			if (b >= 0 && step.endsWith("]")) {
				name = step.substring(0, b);
				index = Integer.parseInt(step.substring(b + 1, step.length() - 1).trim());
			}
			if (name.length() > 0) {
				if (!(cur instanceof JSONObject)) {
					return null;
				}
				cur = ((JSONObject) cur).opt(name);
			}
			if (index >= 0) {
				if (!(cur instanceof JSONArray)) {
					return null;
				}
				cur = ((JSONArray) cur).opt(index);
			}
			if (cur == null || cur == JSONObject.NULL) {
				return null;
			}
		}
		return cur;
	}

	/** The value at path as text, "" when it is missing. */
	@Override
	public String getString(String path) {
		try {
			Object v = getValue(path);
			return v == null ? "" : v.toString();
		} catch (JSONException e) {
			return "";
		}
	}

	/** The array at path, null when there is none. */
	@Override
	public JSONArray getJSONArray(String path) {
		try {
			Object v = getValue(path);
			return v instanceof JSONArray ? (JSONArray) v : null;
		} catch (JSONException e) {
			return null;
		}
	}

	/** Writes value at path, making the objects of the path that are missing. */
	@Override
	public void setValue(String path, Object value) {
		path = resolve(path);
		if (path == null || path.length() == 0) {
			return;
		}
		try {
			String[] steps = path.split("\\.");
			JSONObject cur = this;
			for (int i = 0; i < steps.length; i++) {
				String step = steps[i];
				boolean last = i == steps.length - 1;
				int b = step.indexOf('[');
				if (b >= 0 && step.endsWith("]")) {
					String name = step.substring(0, b);
					int index = Integer.parseInt(step.substring(b + 1, step.length() - 1).trim());
					JSONArray array = cur.optJSONArray(name);
					if (array == null) {
						array = new JSONArray();
						cur.put(name, array);
					}
					if (last) {
						array.put(index, value == null ? JSONObject.NULL : value);
						return;
					}
					JSONObject next = array.optJSONObject(index);
					if (next == null) {
						next = new JSONObject();
						array.put(index, next);
					}
					cur = next;
				} else {
					if (last) {
						cur.put(step, value == null ? JSONObject.NULL : value);
						return;
					}
					JSONObject next = cur.optJSONObject(step);
					if (next == null) {
						next = new JSONObject();
						cur.put(step, next);
					}
					cur = next;
				}
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException("cannot set " + path, e);
		}
	}
}
