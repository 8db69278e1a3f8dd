// Stand-in for the report engine's AMemoInfo (plain stand-in: only the members the present code uses).
package oz.viewer.ui.edit;

public class AMemoInfo {
	public String getFontColor() { return null; }
	public String getFillColor() { return null; }
	public void setFontColor(String fontColor) { }
	public void setFillColor(String fillColor) { }
	public String getLabelCaption() { return null; }
	public int getFontStyle() { return 0; }
	public int getFontStyleEx() { return 0; }
	public int getFontSize() { return 0; }
	public boolean isTransparent() { return false; }
	public int getFillAhpha() { return 0; }
	public int getParagraphHorizontalAlign() { return 0; }
	public int getParagraphVerticalAlign() { return 0; }
	public void setLabelCaption(String labelCaption) { }
	public void setFontStyle(int fontStyle) { }
	public void setParagraphVerticalAlign(int align) { }
	public void setParagraphHorizontalAlign(int align) { }
	public void setFillAhpha(int alpha) { }
	public void setTransparent(boolean transparent) { }
	public void setFontSize(int fontSize) { }
	public AMemoInfo() { }
}
