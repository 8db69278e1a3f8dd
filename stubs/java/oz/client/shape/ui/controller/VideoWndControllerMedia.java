// Stand-in for the report engine's VideoWndControllerMedia (plain stand-in: only the members the present code uses).
package oz.client.shape.ui.controller;

import oz.client.shape.ui.ICVideoPlayerWnd;

public class VideoWndControllerMedia extends VideoWndController {
	public VideoWndControllerMedia(ICVideoPlayerWnd playerWnd) { }
}
