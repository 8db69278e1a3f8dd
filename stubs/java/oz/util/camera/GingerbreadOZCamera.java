// Stand-in for the report engine's GingerbreadOZCamera (plain stand-in: only the members the present code uses).
package oz.util.camera;

public class GingerbreadOZCamera extends OZCamera {
	public GingerbreadOZCamera() { }
}
