/*
 * Runs camera restart steps for CameraView on the Looper of the thread that created it, which is
 * the thread that constructed the CameraView. CameraView posts these message codes from
 * updateRotation, timing them with delays, and removes them again in dispose.
 */
package oz.util.view.camera;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class CameraViewHandler extends Handler {


    public static final int MSG_REQUEST_CAMERA_PREVIEW_LAYOUT = 1;
    public static final int MSG_REQUEST_CAMERA_STOP = 2;
    public static final int MSG_REQUEST_CAMERA_START = 3;
    public static final int MSG_REQUEST_CAMERA_BOX_UPDATE = 4;

    final CameraView cameraView;

    CameraViewHandler(CameraView cameraView) {
        super();
        this.cameraView = cameraView;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_REQUEST_CAMERA_PREVIEW_LAYOUT:
                cameraView.mCameraSurfaceView.requestLayout();
                break;

            case MSG_REQUEST_CAMERA_BOX_UPDATE:
                cameraView.mCameraBoxView.invalidate();
                break;

            // Pausing the camera also hides the box overlay, so no stale box shows while the
            // preview is stopped.
            case MSG_REQUEST_CAMERA_STOP:
                cameraView.mCameraManager.onPause();
                cameraView.mCameraBoxView.setVisibility(View.INVISIBLE);
                break;

            // Resumes the camera and shows the box again; the box redraw is queued separately to
            // run after this.
            case MSG_REQUEST_CAMERA_START:
                cameraView.mCameraManager.onResume();
                cameraView.mCameraBoxView.setVisibility(View.VISIBLE);
                break;

        }
    }
}
