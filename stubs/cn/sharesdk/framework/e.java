// Stand-in for the host framework.
package cn.sharesdk.framework;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/** JSON to maps and lists. */
public class e {
	public HashMap<String, Object> a(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (Iterator<String> keys = object.keys(); keys.hasNext();) {
			String key = keys.next();
			map.put(key, value(object.get(key)));
		}
		return map;
	}

	private Object value(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return a(value.toString());
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int n = 0; n < array.length(); n++) {
				list.add(value(array.get(n)));
			}
			return list;
		}
		return value == JSONObject.NULL ? null : value;
	}
}
