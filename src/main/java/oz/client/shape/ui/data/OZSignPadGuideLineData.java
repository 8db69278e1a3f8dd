/*
 * Holds the signature pad's guide line settings (thickness, line style, shape and colour), read
 * from the "signpad" object of a JSON string through keys prefixed "guideline_". init() sets the
 * defaults: thickness 5, dashed line, shape 1, and grey at alpha 128. parseInternal() then
 * overwrites only the keys that are present, except colour, which is always recomputed from the
 * same defaults. Style and shape arrive as names and are mapped to the integer constants through
 * the name tables.
 */
package oz.client.shape.ui.data;

import android.graphics.Color;

import org.json.JSONObject;

public class OZSignPadGuideLineData extends OZCustomUIData {
	public static final int LINETYPE_SOLID	= 0;
	public static final int LINETYPE_DASH	= 1;
	public static final int LINETYPE_DEFAULT = LINETYPE_DASH;
	
	public static final int SHAPETYPE_NONE		= 0;
	public static final int SHAPETYPE_UNDERLINE	= 2;
	public static final int SHAPETYPE_RECT		= 3;
	public static final int SHAPETYPE_DEFAULT	= 1;
	
	private static final String[] LINETYPE_STRING = {
		"solid",
		"dashed"
	};
	
	/**
	 * Shape names are matched by array index; index 1 has no name, so SHAPETYPE_DEFAULT is reached
	 * only through init() or an unmatched name.
	 */
	private static final String[] SHAPETYPE_STRING = {
		"none",
		null, // index 1 has no name
		"underline"
	};
	
	public static final String JSON_TARGET		= "signpad";
	public static final String JSON_PREFIX		= "guideline";
	public static final String JSON_THICK		= "thickness";
	public static final String JSON_LINETYPE	= "style";
	public static final String JSON_SHAPETYPE	= "shape";
	public static final String JSON_COLOR		= "color";
	public static final String JSON_ALPHA		= "transparency";
	
	private int		mColor;
	private int		mLineType;
	private int		mShapeType;
	private float	mThickness;
	
	public OZSignPadGuideLineData(String json) {
		super(json);
	}
	
	public int getColor() {
		return mColor;
	}
	
	@Override
	protected String getJSONPrefix() {
		return JSON_PREFIX;
	}
	
	public int getLineType() {
		return mLineType;
	}
	
	public int getShapeType() {
		return mShapeType;
	}

	@Override
	protected JSONObject getTargetObject(JSONObject json) {
		return getJSONObjectSafe(json, JSON_TARGET);
	}
	
	public float getThickness() {
		return mThickness;
	}
	
	@Override
	protected void init() {
		setThickness(5);
		
		setLineType(LINETYPE_DEFAULT);
		setShapeType(SHAPETYPE_DEFAULT);
		
		setColor(Color.argb(128, 192, 192, 192));
	}
	
	@Override
	protected void parseInternal(JSONObject json) {
		// Thickness is clamped to at least 0, so a negative value becomes 0, which validCheck()
		// then rejects.
		if (hasJSONKey(json, JSON_THICK))
			setThickness(parseFloatRange(json, JSON_THICK, 5, Integer.MAX_VALUE, 0));
		
		if (hasJSONKey(json, JSON_LINETYPE))
			setLineType(parseString(json, JSON_LINETYPE));
		
		if (hasJSONKey(json, JSON_SHAPETYPE))
			setShapeType(parseString(json, JSON_SHAPETYPE));
		
		setColor(parseColor(json, JSON_COLOR, JSON_ALPHA, Color.rgb(192, 192, 192), 128));
	}
	
	public void setColor(int color) {
		mColor = color;
	}
	
	public void setColor(int alpha, int color) {
		setColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
	}
	
	public void setLineType(int type) {
		mLineType = type;
	}
	
	/**
	 * Case-insensitive lookup by index in LINETYPE_STRING: "SOLID" gives 0, while null, empty or
	 * unknown names such as "dotted" fall back to LINETYPE_DEFAULT (1).
	 */
	public void setLineType(String type) {
		int res = LINETYPE_DEFAULT;
		if (type!=null && !type.isEmpty()) {
			for (int i=0; i<LINETYPE_STRING.length; i++) {
				if (LINETYPE_STRING[i].equalsIgnoreCase(type)) {
					res = i;
					break;
				}
			}
		}
		
		setLineType(res);
	}
	
	public void setShapeType(int type) {
		mShapeType = type;
	}
	
	/**
	 * The null check skips the unnamed index 1, and unknown names give SHAPETYPE_DEFAULT.
	 */
	public void setShapeType(String type) {
		int res = SHAPETYPE_DEFAULT;
		if (type != null && !type.isEmpty()) {
			for (int i=0; i<SHAPETYPE_STRING.length; i++) {
				if (SHAPETYPE_STRING[i]!=null && SHAPETYPE_STRING[i].equalsIgnoreCase(type)) {
					res = i;
					break;
				}
			}
		}
		
		setShapeType(res);
	}
	
	public void setThickness(float thickness) {
		mThickness = thickness;
	}
	
	/**
	 * Valid only when thickness is positive and both types index into their name tables, that is
	 * line type 0..1 and shape type 0..2.
	 */
	@Override
	protected boolean validCheck() {
		return !(mThickness <= 0)
				&& (mLineType >= 0 && mLineType < LINETYPE_STRING.length)
				&& (mShapeType >= 0 && mShapeType < SHAPETYPE_STRING.length);
	}
}
