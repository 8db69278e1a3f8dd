/*
 * Base for UI settings read from a JSON string: the string constructor runs init() to set
 * defaults, then parse() builds a JSONObject, lets getTargetObject() pick the sub-object to read,
 * and hands it to parseInternal(). The parse helpers read keys joined to getJSONPrefix() by
 * getJSONKey(). When a key is missing or holds the wrong type, they return the given default, or
 * null for strings, so subclasses only change the fields they find. isValid() delegates to the
 * subclass's validCheck().
 */
package oz.client.shape.ui.data;

import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

/*************************************************************
CUSTOM UI Data
**************************************************************/
public abstract class OZCustomUIData {
	/**
	 * init() runs from this constructor before any subclass field initializers, so a subclass
	 * field that has an initializer would overwrite what init() set.
	 */
	public OZCustomUIData() {
		init();
	}
	
	public OZCustomUIData(String json) {
		init();
		parse(json);
	}
	
	/**
	 * Builds the key actually looked up: an empty prefix leaves the key unchanged, while prefix
	 * "guideline" and key "color" give "guideline_color".
	 */
	private static String getJSONKey(String prefix, String key) {
		if (prefix.isEmpty())
			return key;
		
		return String.format("%s_%s", prefix, key);
	}
	
	/**
	 * Returns the nested object under key, or null when json or key is null, the key is absent, or
	 * its value is not an object.
	 */
	protected static JSONObject getJSONObjectSafe(JSONObject json, String key) {
		if (json==null || key==null)
			return null;
		
		JSONObject target = null;
		if (json.has(key)) {
			try {
				target = json.getJSONObject(key);
			} catch (JSONException e) {
				e.printStackTrace();
				target = null;
			}
		}
		
		return target;
	}
	
	protected String getJSONPrefix() {
		return "";
	}
	
	protected JSONObject getTargetObject(JSONObject json) {
		return json;
	}
	
	/**
	 * Applies the same prefix as the parse helpers, so callers pass the bare key; a null or empty
	 * key counts as absent.
	 */
	protected boolean hasJSONKey(JSONObject json, String key) {
		return (key==null || key.isEmpty()) ? false : json.has(getJSONKey(getJSONPrefix(), key));
	}
	
	protected abstract void init();
	
	public boolean isValid() {
		return validCheck();
	}
	
	/**
	 * Malformed JSON, or a null result from getTargetObject(), skips parseInternal() and leaves
	 * the init() defaults in place.
	 */
	public void parse(String json) {
		if (json==null || json.isEmpty())
			return;
		
		JSONObject targetObj = null;
		try {
			targetObj = new JSONObject(json);
			if (targetObj != null)
				targetObj = getTargetObject(targetObj);
		} catch (JSONException e) {
			e.printStackTrace();
			targetObj = null;
		}
		
		if (targetObj != null)
			parseInternal(targetObj);
	}
	
	/**
	 * Alpha is clamped to 0..255 and only the colour's RGB is kept. A colour string without '#'
	 * gets one, so "FF0000" with alpha 128 yields 0x80FF0000. Any exception while reading or
	 * parsing the colour leaves defaultColor's RGB.
	 */
	protected int parseColor(JSONObject json, String colorKey, String alphaKey, int defaultColor, int defaultAlpha) {
		int color = defaultColor;
		int alpha = defaultAlpha;
		
		if (hasJSONKey(json, alphaKey))
			alpha = parseIntRange(json, alphaKey, defaultAlpha, 255, 0);
		
		if (hasJSONKey(json, colorKey)) {
			try {
				String colorStr = parseString(json, colorKey);
				if (!colorStr.startsWith("#"))
					colorStr = String.format("#%s", colorStr);
				
				color = Color.parseColor(colorStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
	}
	
	protected double parseDouble(JSONObject json, String key) {
		return parseDouble(json, key, 0);
	}
	
	protected double parseDouble(JSONObject json, String key, double defaultValue) {
		if (json==null || key==null || key.isEmpty())
			return defaultValue;
		
		try {
			return json.getDouble(getJSONKey(getJSONPrefix(), key));
		} catch (JSONException e) {
			e.printStackTrace();
			return defaultValue;
		}
	}
	
	protected float parseFloat(JSONObject json, String key) {
		return parseFloat(json, key, 0f);
	}
	
	protected float parseFloat(JSONObject json, String key, float defaultValue) {
		return (float) parseDouble(json, key, defaultValue);
	}
	
	protected float parseFloatRange(JSONObject json, String key, float defaultValue, float maxValue, int minValue) {
		return Math.min(maxValue, Math.max(minValue, parseFloat(json, key, defaultValue)));
	}

	
	protected int parseInt(JSONObject json, String key) {
		return parseInt(json, key, 0);
	}
	
	protected int parseInt(JSONObject json, String key, int defaultValue) {
		if (json==null || key==null || key.isEmpty())
			return defaultValue;
		
		try {
			return json.getInt(getJSONKey(getJSONPrefix(), key));
		} catch (JSONException e) {
			e.printStackTrace();
			return defaultValue;
		}
	}
	
	protected int parseIntRange(JSONObject json, String key, int defaultValue, int maxValue, int minValue) {
		return Math.min(maxValue, Math.max(minValue, parseInt(json, key, defaultValue)));
	}
	
	protected int parseIntRangeDefaultValue(JSONObject json, String key, int defaultValue, int maxValue, int minValue) {
		return parseIntRangeDefaultValue(json, key, defaultValue, maxValue, minValue, defaultValue);
	}
	
	/**
	 * Unlike parseIntRange, an out-of-range value is replaced rather than clamped: with range
	 * 0..10, a stored 15 returns notValidValue.
	 */
	protected int parseIntRangeDefaultValue(JSONObject json, String key, int defaultValue, int maxValue, int minValue, int notValidValue) {
		int target = parseInt(json, key, defaultValue);
		if (maxValue < target || minValue > target)
			return notValidValue;
		
		return target;
	}
	
	protected abstract void parseInternal(JSONObject json);
	
	protected String parseString(JSONObject json, String key) {
		if (json==null || key==null || key.isEmpty())
			return null;
		
		try {
			return json.getString(getJSONKey(getJSONPrefix(), key));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	protected abstract boolean validCheck();
}
