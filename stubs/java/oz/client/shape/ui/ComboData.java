// Stand-in for the report engine's ComboData (plain stand-in: only the members the present code uses).
package oz.client.shape.ui;

public class ComboData {
	public String text;
	public boolean selected;
	public boolean oldSelected;
	public boolean isChanged() { return false; }
	public ComboData() { }
}
