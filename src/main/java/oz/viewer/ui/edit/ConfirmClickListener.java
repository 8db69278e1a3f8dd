/*
 * Confirms a captured photo by passing the view's m_bitmap to the base view's
 * showEditableImageView. 500 ms later it recycles that bitmap, clears the field and hides the
 * dialog. If no picture was taken, null is passed.
 */
package oz.viewer.ui.edit;

import android.app.Dialog;
import android.view.View;

class ConfirmClickListener implements View.OnClickListener
{
    final AEditableCameraView cameraView;

    final Dialog dialog;

    ConfirmClickListener(final AEditableCameraView cameraView, final Dialog dialog)
    {
        this.cameraView = cameraView;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        cameraView.getBaseView().showEditableImageView(cameraView.m_bitmap);
        cameraView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (cameraView.m_bitmap != null)
                    cameraView.m_bitmap.recycle();
                cameraView.m_bitmap = null;
                dialog.hide();
            }
        }, 500);
    }
};
