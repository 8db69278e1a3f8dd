// Stand-in for the adf JSON library's JSONArray: hands on to Android's org.json.JSONArray
// and throws the unchecked org.json.adf.JSONException.
package org.json.adf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class JSONArray {
    final org.json.JSONArray json;

    JSONArray(org.json.JSONArray json) {
        this.json = json;
    }

    public JSONArray() {
        this(new org.json.JSONArray());
    }

    public JSONArray(String source) {
        try {
            json = new org.json.JSONArray(source);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONArray(Collection<?> collection) {
        List<Object> list = new ArrayList<Object>();
        if (collection != null) {
            for (Object o : collection) {
                list.add(JSONObject.unwrap(o));
            }
        }
        json = new org.json.JSONArray(list);
    }

    public int length() {
        return json.length();
    }

    public boolean isNull(int index) {
        return json.isNull(index);
    }

    public JSONArray put(boolean value) {
        json.put(value);
        return this;
    }

    public JSONArray put(double value) {
        try {
            json.put(value);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
        return this;
    }

    public JSONArray put(int value) {
        json.put(value);
        return this;
    }

    public JSONArray put(long value) {
        json.put(value);
        return this;
    }

    public JSONArray put(Object value) {
        json.put(JSONObject.unwrap(value));
        return this;
    }

    public JSONArray put(int index, Object value) {
        try {
            json.put(index, JSONObject.unwrap(value));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
        return this;
    }

    public Object remove(int index) {
        return JSONObject.wrap(json.remove(index));
    }

    public Object get(int index) {
        try {
            return JSONObject.wrap(json.get(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public Object opt(int index) {
        return JSONObject.wrap(json.opt(index));
    }

    public boolean getBoolean(int index) {
        try {
            return json.getBoolean(index);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public double getDouble(int index) {
        try {
            return json.getDouble(index);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public int getInt(int index) {
        try {
            return json.getInt(index);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public int optInt(int index) {
        return json.optInt(index);
    }

    public long getLong(int index) {
        try {
            return json.getLong(index);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public String getString(int index) {
        try {
            return json.getString(index);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public String optString(int index) {
        return json.optString(index);
    }

    public JSONArray getJSONArray(int index) {
        try {
            return new JSONArray(json.getJSONArray(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONObject getJSONObject(int index) {
        try {
            return new JSONObject(json.getJSONObject(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONObject optJSONObject(int index) {
        org.json.JSONObject o = json.optJSONObject(index);
        return o == null ? null : new JSONObject(o);
    }

    public String join(String separator) {
        try {
            return json.join(separator);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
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
