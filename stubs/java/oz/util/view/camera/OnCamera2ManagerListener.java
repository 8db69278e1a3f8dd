// Stand-in for the report engine's OnCamera2ManagerListener (plain stand-in: only the members the present code uses).
package oz.util.view.camera;

public interface OnCamera2ManagerListener {
	void callUpdateRotation();
}
