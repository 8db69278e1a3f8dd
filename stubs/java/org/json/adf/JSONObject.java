// Stand-in for the adf JSON library's JSONObject: hands on to Android's org.json.JSONObject,
// throws the unchecked org.json.adf.JSONException, and adds the static getValues.
package org.json.adf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JSONObject {
    public static final Object NULL = org.json.JSONObject.NULL;

    final org.json.JSONObject json;

    JSONObject(org.json.JSONObject json) {
        this.json = json;
    }

    public JSONObject() {
        this(new org.json.JSONObject());
    }

    public JSONObject(String source) {
        try {
            json = new org.json.JSONObject(source);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONObject(Map<?, ?> map) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        if (map != null) {
            for (Map.Entry<?, ?> e : map.entrySet()) {
                m.put(String.valueOf(e.getKey()), unwrap(e.getValue()));
            }
        }
        json = new org.json.JSONObject(m);
    }

    /** JSONの値（ネストしたオブジェクト・配列は文字列）を一覧で返す */
    public static List<String> getValues(JSONObject jsonObject) {
        List<String> values = new ArrayList<String>();
        Iterator<String> it = jsonObject.keys();
        while (it.hasNext()) {
            Object v = jsonObject.opt(it.next());
            if (v != null && v != NULL) {
                values.add(v.toString());
            }
        }
        return values;
    }

    public static String quote(String s) {
        return org.json.JSONObject.quote(s);
    }

    static Object wrap(Object o) {
        if (o instanceof org.json.JSONObject) {
            return new JSONObject((org.json.JSONObject) o);
        }
        if (o instanceof org.json.JSONArray) {
            return new JSONArray((org.json.JSONArray) o);
        }
        return o;
    }

    static Object unwrap(Object o) {
        if (o instanceof JSONObject) {
            return ((JSONObject) o).json;
        }
        if (o instanceof JSONArray) {
            return ((JSONArray) o).json;
        }
        if (o instanceof Map) {
            return new JSONObject((Map<?, ?>) o).json;
        }
        if (o instanceof Collection) {
            return new JSONArray((Collection<?>) o).json;
        }
        return o;
    }

    public int length() {
        return json.length();
    }

    public boolean has(String name) {
        return json.has(name);
    }

    public boolean isNull(String name) {
        return json.isNull(name);
    }

    public Object remove(String name) {
        return wrap(json.remove(name));
    }

    public JSONObject put(String name, boolean value) {
        return put(name, (Object) value);
    }

    public JSONObject put(String name, double value) {
        return put(name, (Object) value);
    }

    public JSONObject put(String name, int value) {
        return put(name, (Object) value);
    }

    public JSONObject put(String name, long value) {
        return put(name, (Object) value);
    }

    public JSONObject put(String name, Object value) {
        try {
            json.put(name, unwrap(value));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
        return this;
    }

    public JSONObject putOpt(String name, Object value) {
        if (name != null && value != null) {
            put(name, value);
        }
        return this;
    }

    public JSONObject accumulate(String name, Object value) {
        try {
            json.accumulate(name, unwrap(value));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
        return this;
    }

    public JSONObject append(String name, Object value) {
        try {
            json.append(name, unwrap(value));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
        return this;
    }

    public Object get(String name) {
        try {
            return wrap(json.get(name));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public Object opt(String name) {
        return wrap(json.opt(name));
    }

    public boolean getBoolean(String name) {
        try {
            return json.getBoolean(name);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public boolean optBoolean(String name) {
        return json.optBoolean(name);
    }

    public boolean optBoolean(String name, boolean fallback) {
        return json.optBoolean(name, fallback);
    }

    public double getDouble(String name) {
        try {
            return json.getDouble(name);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public double optDouble(String name) {
        return json.optDouble(name);
    }

    public double optDouble(String name, double fallback) {
        return json.optDouble(name, fallback);
    }

    public int getInt(String name) {
        try {
            return json.getInt(name);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public int optInt(String name) {
        return json.optInt(name);
    }

    public int optInt(String name, int fallback) {
        return json.optInt(name, fallback);
    }

    public long getLong(String name) {
        try {
            return json.getLong(name);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public long optLong(String name) {
        return json.optLong(name);
    }

    public long optLong(String name, long fallback) {
        return json.optLong(name, fallback);
    }

    public String getString(String name) {
        try {
            return json.getString(name);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public String optString(String name) {
        return json.optString(name);
    }

    public String optString(String name, String fallback) {
        return json.optString(name, fallback);
    }

    public JSONArray getJSONArray(String name) {
        try {
            return new JSONArray(json.getJSONArray(name));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONArray optJSONArray(String name) {
        org.json.JSONArray a = json.optJSONArray(name);
        return a == null ? null : new JSONArray(a);
    }

    public JSONObject getJSONObject(String name) {
        try {
            return new JSONObject(json.getJSONObject(name));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONObject optJSONObject(String name) {
        org.json.JSONObject o = json.optJSONObject(name);
        return o == null ? null : new JSONObject(o);
    }

    public Iterator<String> keys() {
        return json.keys();
    }

    public Set<String> keySet() {
        return json.keySet();
    }

    public JSONArray names() {
        org.json.JSONArray a = json.names();
        return a == null ? null : new JSONArray(a);
    }

    @Override
    public String toString() {
        return json.toString();
    }

    public String toString(int indentSpaces) {
        try {
            return json.toString(indentSpaces);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }
}
