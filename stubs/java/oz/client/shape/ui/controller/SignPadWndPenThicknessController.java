// Stand-in for the report engine's SignPadWndPenThicknessController (plain stand-in: only the members the present code uses).
package oz.client.shape.ui.controller;

public class SignPadWndPenThicknessController {
	public boolean isDefault() { return false; }
	public float getThickness() { return 0; }
	public boolean isHasNoMetaSign() { return false; }
	public void setHasNoMetaSign(boolean hasNoMetaSign) { }
	public boolean isMeta() { return false; }
	public void setThickness(int index, float thickness) { }
	public void setThickness(int index, float thickness, boolean flag) { }
	public void setThickness(int index, int thickness) { }
	public SignPadWndPenThicknessController() { }
}
