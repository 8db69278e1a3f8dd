// Stand-in for the report engine's SignPadWndPenThicknessController (plain stand-in: only the members the present code uses).
package oz.client.shape.ui.controller;

public class SignPadWndPenThicknessController {
	public boolean isDefault() { return false; }
	public float getThickness() { return 0; }
	public boolean isHasNoMetaSign() { return false; }
	public void setHasNoMetaSign(boolean a0) { }
	public boolean isMeta() { return false; }
	public void setThickness(int a0, float a1) { }
	public void setThickness(int a0, float a1, boolean a2) { }
	public void setThickness(int a0, int a1) { }
	public SignPadWndPenThicknessController() { }
}
