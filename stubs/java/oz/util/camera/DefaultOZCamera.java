// Stand-in for the report engine's DefaultOZCamera (plain stand-in: only the members the present code uses).
package oz.util.camera;

public class DefaultOZCamera extends OZCamera {
	public DefaultOZCamera() { }
}
