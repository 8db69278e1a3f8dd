// Stand-in for the report engine's OnCameraViewListener (plain stand-in: only the members the present code uses).
package oz.util.view.camera;

public interface OnCameraViewListener {
	void setFlashMode(int flashMode);
	void setFacingMode(int facingMode);
}
