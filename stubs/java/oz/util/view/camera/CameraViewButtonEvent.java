// Stand-in for the report engine's CameraViewButtonEvent (plain stand-in: only the members the present code uses).
package oz.util.view.camera;

public interface CameraViewButtonEvent {
	void onClickShot(CameraView cameraView);
	void onClickExit(CameraView cameraView);
}
