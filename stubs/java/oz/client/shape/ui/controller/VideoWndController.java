// Stand-in for the report engine's VideoWndController (plain stand-in: only the members the present code uses).
package oz.client.shape.ui.controller;

public abstract class VideoWndController {
	public void Start() { }
	public void setControllerVisible(boolean visible) { }
	public void setFullScreen(boolean fullScreen) { }
	public void OnClick() { }
	public void Pause() { }
	public void Stop() { }
	public void Close() { }
	public VideoWndController() { }
}
