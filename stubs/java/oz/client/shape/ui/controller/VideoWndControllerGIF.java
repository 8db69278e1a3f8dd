// Stand-in for the report engine's VideoWndControllerGIF (plain stand-in: only the members the present code uses).
package oz.client.shape.ui.controller;

import oz.client.shape.ui.ICVideoPlayerWnd;

public class VideoWndControllerGIF extends VideoWndController {
	public VideoWndControllerGIF(ICVideoPlayerWnd playerWnd) { }
}
