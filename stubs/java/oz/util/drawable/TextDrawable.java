// Stand-in for the report engine's TextDrawable (plain stand-in: only the members the present code uses).
package oz.util.drawable;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.hardware.power.Mode;

public class TextDrawable extends ShapeDrawable {
	public static TextDrawable.Builder builder() { return null; }
	public TextDrawable() { }
	public static class Builder {
		public int textColor;
		public int borderColor;
		public int fillColor;
		public boolean fiilRect;
		public PorterDuff.Mode textColorMode;
		public TextDrawable.Builder roundRect(int radius) { return null; }
		public TextDrawable.Builder withBorder(int borderWidth) { return null; }
		public TextDrawable.Builder fontSize(float size) { return null; }
		public TextDrawable.Builder useFont(Typeface font) { return null; }
		public TextDrawable.Builder bold() { return null; }
		public TextDrawable build(String text, int color) { return null; }
		public Builder() { }
	}
}
