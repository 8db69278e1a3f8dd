// Stand-in for the report engine's AControllerObject (plain stand-in: only the members the present code uses).
package oz.viewer.ui.edit;

import android.content.Context;
import android.graphics.RectF;
import org.json.JSONObject;

public abstract class AControllerObject {
	public AEditableBaseView getBaseView() { return null; }
	public Context getContext() { return null; }
	public void setRect(float left, float top, float right, float bottom) { }
	public RectF getRect() { return null; }
	public void setRect(RectF rect) { }
	public void setItemRotation(double angle) { }
	public void parse(JSONObject json) { }
	public JSONObject serialize() { return null; }
	public AControllerObject(Context context, AEditableBaseView baseView, int value) { }
}
