/*
 * Handles the shoot button by m_mode. In shoot mode (1001) it takes a picture, which
 * mPictureListener handles; otherwise it recycles and clears the previous picture, restarts the
 * preview and returns to shoot mode.
 */
package oz.viewer.ui.edit;

import android.view.View;

class ShootClickListener implements View.OnClickListener
{
    final AEditableCameraView cameraView;

    ShootClickListener(final AEditableCameraView cameraView)
    {
        this.cameraView = cameraView;
    }

    @Override
    public void onClick(View v)
    {
        switch (cameraView.m_mode)
        {
        case 1001:
            cameraView.mCamera.takePicture(null, null, null, cameraView.mPictureListener);
            break;
        default:
            if (cameraView.m_bitmap != null)
                cameraView.m_bitmap.recycle();
            cameraView.m_bitmap = null;
            cameraView.startPreview(cameraView.mCamera);
            cameraView.m_mode = 1001;
            break;
        }
    }
};
