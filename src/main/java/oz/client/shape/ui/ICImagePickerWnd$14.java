/*
 * Touch handler for the camera preview. It reads the camera parameters, then either handles a
 * two-finger pinch zoom (only for CAMERA_STYLE_ALL with zoom allowed and isNullBitmap(false) true)
 * or, when a finger lifts inside the active frame, requests autofocus. Every path returns false,
 * so the touch is never consumed.
 */
package oz.client.shape.ui;

import android.hardware.Camera;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

class ICImagePickerWnd$14
    implements android.view.View.OnTouchListener
{

    public boolean onTouch(View view, MotionEvent motionevent)
    {
        if(outer.mCamera == null)
            return false;
        int action = motionevent.getAction();
        Camera.Parameters parameters = null;
        try
        {
            parameters = outer.mCamera.getParameters();
        }
        catch(Exception exception)
        {
            Log.e("OZViewer", "Failed Camera.getParameters : " + exception.getMessage());
            // A failed read leaves parameters null, so the touch is ignored at the check below.
            int errorCount = 1 + outer.mTouchErrorCount;
            outer.mTouchErrorCount = errorCount;
            if(errorCount < 3)
            {
                outer.mTouchErrorCount = 0;
                outer.onShutter = false;
            }
        }
        if(parameters == null)
            return false;
        if(motionevent.getPointerCount() == 2 && outer.getCameraType() == ICImagePickerWnd.CAMERA_STYLE_ALL && outer.m_isCameraAllowZoom && outer.isNullBitmap(false))
        {
            // Masked action 5 is ACTION_POINTER_DOWN: a second finger starts a pinch, and the
            // finger spacing is stored in mDist as the baseline.
            if((action & 0xff) == 5)
            {
                float x = motionevent.getX(0);
                float y = motionevent.getY(0);
                float x1 = motionevent.getX(1);
                float y1 = motionevent.getY(1);
                float left = outer.m_left;
                float top = outer.m_top;
                float right = outer.m_right;
                float bottom = outer.m_bottom;
                // Zoom only when both fingers start inside the component
                if(x > left && y > top && x < right && y < bottom && x1 > left && y1 > top && x1 < right && y1 < bottom)
                    outer._isZooming = true;
                outer.mDist = (int)outer.getFingerSpacing(motionevent);
            } else
            if(action == 2 && parameters.isZoomSupported())
            {
                // On ACTION_MOVE (2) with zoom supported, pending autofocus is cancelled; if the
                // pinch began inside the frame, handleZoom applies it and the zoom overlay is
                // shown (0 is VISIBLE).
                outer.mCamera.cancelAutoFocus();
                if(outer._isZooming)
                {
                    outer.handleZoom(motionevent, parameters);
                    outer.m_flZoom.setVisibility(0);
                    outer.m_flZoom.bringToFront();
                }
            } else
            {
                // Any other two-finger action hides the overlay (8 is GONE) and ends the pinch.
                outer.m_flZoom.setVisibility(8);
                outer._isZooming = false;
            }
            // Two-finger events that reach this branch never reach the tap-focus code below.
            return false;
        }
        // Masked action 1 is ACTION_UP: the pinch ends, and a lift inside the frame triggers
        // autofocus.
        if((action & 0xff) == 1)
        {
            outer._isZooming = false;
            float x = motionevent.getX();
            float y = motionevent.getY();
            float left;
            float top;
            float right;
            float bottom;
            // Seal and ID styles test against the m_c* bounds, other styles against
            // m_left..m_bottom.
            if(outer.getCameraType() == ICImagePickerWnd.CAMERA_STYLE_SEAL || outer.getCameraType() == ICImagePickerWnd.CAMERA_STYLE_ID)
            {
                left = outer.m_cLeft;
                top = outer.m_cTop;
                right = outer.m_cRight;
                bottom = outer.m_cBottom;
            } else
            {
                left = outer.m_left;
                top = outer.m_top;
                right = outer.m_right;
                bottom = outer.m_bottom;
            }
            // Autofocus is skipped while the shutter is clicking, or when OZButton1, OZButton2 or
            // the camera is missing.
            if(x > left && y > top && x < right && y < bottom && outer.OZButton1 != null && outer.OZButton2 != null && outer.mCamera != null && !outer.isShutterClicking)
                outer.autoFocus();
        }
        return false;
    }

    ICImagePickerWnd$14(ICImagePickerWnd wnd)
    {
        super();
        outer = wnd;
    }

    final ICImagePickerWnd outer;
}
