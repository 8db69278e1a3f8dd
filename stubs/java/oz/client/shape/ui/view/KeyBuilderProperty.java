// Stand-in for the report engine's KeyBuilderProperty (plain stand-in: only the members the present code uses).
package oz.client.shape.ui.view;

import android.graphics.drawable.Drawable;

public class KeyBuilderProperty {
	public String text;
	public Drawable background;
	public int textColor;
	public String top_background_path;
	public int rowSize;
	public int colSize;
	public float textSize;
	public boolean invisible;
	public boolean disable;
	public KeyBuilderProperty() { }
}
