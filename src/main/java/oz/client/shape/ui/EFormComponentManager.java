/*
 * Creates e-form components by type name and applies option values to them. Only "SignPad",
 * ignoring case, is built; any other type gives null. Options may be a `JSONObject`, or any object
 * whose `toString` parses as JSON. Each known key is read on its own, converted by the small
 * helpers below and written into the component's options object, then `updateOptions` is called
 * once. A `JSONException` on one key is printed and skipped, so the other keys still apply.
 */
package oz.client.shape.ui;

import android.content.Context;
import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

public class EFormComponentManager {
    /**
     * Forces the alpha byte to 0xFF, so 0x80FF0000 becomes 0xFFFF0000 and every color set here is
     * opaque.
     */
    private static int getNonAlphaColor(int color) {
        return color | 0xFF000000;
    }

    /**
     * Parses the value's text with `Color.parseColor`. The default is used only when the value is
     * null.
     */
    private static int getOptionColor(Object obj, int defColor) {
        if (obj != null) {
            return Color.parseColor(obj.toString());
        }
        return defColor;
    }

    /**
     * `Float`, `Integer` and `Double` values are converted directly. Anything else is parsed from
     * its text, so "2.5" gives 2.5f. A failed parse prints the error and returns `defValue`.
     */
    private static float getOptionFloat(Object obj, float defValue) {
        if (obj != null) {
            if (obj instanceof Float) {
                return ((Float) obj).floatValue();
            }
            if (obj instanceof Integer) {
                return (float) ((Integer) obj).intValue();
            }
            if (obj instanceof Double) {
                return (float) ((Double) obj).doubleValue();
            }
            try {
                return Float.valueOf(obj.toString()).floatValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defValue;
    }

    /**
     * Clamps negatives to zero, so -3 gives 0 and 1.5 stays 1.5.
     */
    private static float getPositiveFloat(float v) {
        return Math.max(0.0f, v);
    }

    public static EFormComponent getEFormComponent(Context context, String type, Object options) {
        if ("SignPad".equalsIgnoreCase(type)) {
            ICSignPadWndEform icSignPadWndEform = new ICSignPadWndEform(context);
            setSignPadOption(icSignPadWndEform, options);
            return icSignPadWndEform;
        }
        return null;
    }

    private static void setSignPadOption(ICSignPadWndEform eform, Object optionsObj) {
        JSONObject options;
        // If the options cannot be turned into a `JSONObject`, nothing is applied and
        // `updateOptions` is not called.
        if (optionsObj != null && (options = toJSONObject(optionsObj)) != null) {
            if (options.has("backgroundColor")) {
                try {
                    eform.getOptions().backgroundColor = getNonAlphaColor(getOptionColor(options.get("backgroundColor"), -1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (options.has("text")) {
                try {
                    Object text = options.get("text");
                    if (text != null) {
                        eform.getOptions().text = text.toString();
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
            if (options.has("penThick")) {
                try {
                    // The default of 1.0f is used only for a null value, and the result is never
                    // negative.
                    eform.getOptions().penThick = getPositiveFloat(getOptionFloat(options.get("penThick"), 1.0f));
                } catch (JSONException e3) {
                    e3.printStackTrace();
                }
            }
            if (options.has("penColor")) {
                try {
                    eform.getOptions().penColor = getNonAlphaColor(getOptionColor(options.get("penColor"), 0xFF000000));
                } catch (JSONException e4) {
                    e4.printStackTrace();
                }
            }
            // "big" gives scale 1.0, "normal" gives 2/3 and "small" gives 0.4. Any other string
            // leaves the current scale unchanged.
            if (options.has("textSizeType")) {
                try {
                    Object textSizeType = options.get("textSizeType");
                    if (textSizeType != null) {
                        String textSizeTypeAsString = textSizeType.toString();
                        if (textSizeTypeAsString.equalsIgnoreCase("big")) {
                            eform.getOptions().textSizeScale = 1.0f;
                        } else if (textSizeTypeAsString.equalsIgnoreCase("normal")) {
                            eform.getOptions().textSizeScale = 0.6666667f;
                        } else if (textSizeTypeAsString.equalsIgnoreCase("small")) {
                            eform.getOptions().textSizeScale = 0.4f;
                        }
                    }
                } catch (JSONException e5) {
                    e5.printStackTrace();
                }
            }
            if (options.has("showBorder")) {
                try {
                    // The value must be a JSON boolean, because of the cast. The catch handles
                    // only `JSONException`.
                    eform.getOptions().showBorder = ((Boolean) options.get("showBorder")).booleanValue();
                } catch (JSONException e6) {
                    e6.printStackTrace();
                }
            }
            // Runs once, after all keys are written, so the component sees every change together.
            eform.updateOptions();
        }
    }

    /**
     * A `JSONObject` is returned as it is. Anything else is parsed from its text, and a parse
     * failure returns null.
     */
    private static JSONObject toJSONObject(Object obj) {
        if (obj instanceof JSONObject) {
            return (JSONObject) obj;
        }
        try {
            return new JSONObject(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
