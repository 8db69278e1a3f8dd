// Stand-in for the report engine's AMemoInfo (plain stand-in: only the members the present code uses).
package oz.viewer.ui.edit;

public class AMemoInfo {
	public String getFontColor() { return null; }
	public String getFillColor() { return null; }
	public void setFontColor(String a0) { }
	public void setFillColor(String a0) { }
	public String getLabelCaption() { return null; }
	public int getFontStyle() { return 0; }
	public int getFontStyleEx() { return 0; }
	public int getFontSize() { return 0; }
	public boolean isTransparent() { return false; }
	public int getFillAhpha() { return 0; }
	public int getParagraphHorizontalAlign() { return 0; }
	public int getParagraphVerticalAlign() { return 0; }
	public void setLabelCaption(String a0) { }
	public void setFontStyle(int a0) { }
	public void setParagraphVerticalAlign(int a0) { }
	public void setParagraphHorizontalAlign(int a0) { }
	public void setFillAhpha(int a0) { }
	public void setTransparent(boolean a0) { }
	public void setFontSize(int a0) { }
	public AMemoInfo() { }
}
