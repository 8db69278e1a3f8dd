/*
 * Holds one marking draw step and scales its width and coordinates by ratio. drawAction 0 reads
 * the style and a point, 1 reads nothing more, and any other value reads only the point.
 */
package jp.ralnovio.abook.abv.bl.acms.client.json;

import org.json.adf.JSONException;
import org.json.adf.JSONObject;

public class MarkingJson {
	public int drawAction;
	public int mode;
	public int width;
	public int alpha;
	public int red;
	public int green;
	public int blue;
	public float pointX;
	public float pointY;

	public MarkingJson(JSONObject json, float ratio) {
		parse(json, ratio);
	}

	private void parse(JSONObject json, float ratio) throws JSONException {
		this.drawAction = json.getInt("drawAction");
		if (drawAction == 0) {
			mode = json.getInt("mode");
			// The scaled width is truncated toward zero, e.g. 3 * 1.5 = 4.5 gives 4.
			width = (int) (json.getInt("width") * ratio);
			alpha = json.getInt("alpha");
			red = json.getInt("red");
			green = json.getInt("green");
			blue = json.getInt("blue");
		}
		if(drawAction != 1) {
			pointX = json.getInt("x") * ratio;
			pointY = json.getInt("y") * ratio;
		}
	}
}
