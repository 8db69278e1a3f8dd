// Stand-in for the report engine's CameraViewButtonEvent (plain stand-in: only the members the present code uses).
package oz.util.view.camera;

public interface CameraViewButtonEvent {
	void onClickShot(CameraView a0);
	void onClickExit(CameraView a0);
}
