// Stand-in for the report engine's Camera2Manager (plain stand-in: only the members the present code uses).
package oz.util.view.camera;

public class Camera2Manager {
	public boolean isRunningCamera() { return false; }
	public void onPause() { }
	public void setCameraID(int cameraId) { }
	public void setFlashMode(int flashMode) { }
	public void setCamera2ManagerListener(CameraView listener) { }
	public void onResume() { }
	public int getIDCount() { return 0; }
	public void swtichFlash() { }
	public int switchCamera() { return 0; }
	public boolean isAbleFlash() { return false; }
	public Camera2Manager(CameraView cameraView) { }
}
