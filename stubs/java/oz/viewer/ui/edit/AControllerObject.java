// Stand-in for the report engine's AControllerObject (plain stand-in: only the members the present code uses).
package oz.viewer.ui.edit;

import android.content.Context;
import android.graphics.RectF;
import org.json.JSONObject;

public abstract class AControllerObject {
	public AEditableBaseView getBaseView() { return null; }
	public Context getContext() { return null; }
	public void setRect(float a0, float a1, float a2, float a3) { }
	public RectF getRect() { return null; }
	public void setRect(RectF a0) { }
	public void setItemRotation(double a0) { }
	public void parse(JSONObject a0) { }
	public JSONObject serialize() { return null; }
	public AControllerObject(Context a0, AEditableBaseView a1, int a2) { }
}
