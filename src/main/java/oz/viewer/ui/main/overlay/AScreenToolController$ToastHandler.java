/*
 * Handler that cancels the controller's shared mode-change toast when it receives the cancel
 * message, which the controller posts one second after showing the toast.
 */
package oz.viewer.ui.main.overlay;

import android.os.Handler;
import android.os.Message;

class AScreenToolController$ToastHandler extends Handler
{
   public static final int MESSAGE_CANCEL_TOAST = 0;

   final AScreenToolController mController;
   
   AScreenToolController$ToastHandler( AScreenToolController controller )
   {
      mController = controller;
   }
   
   @Override
   public void handleMessage( Message msg )
   {
      switch( msg.what )
      {
         case MESSAGE_CANCEL_TOAST:
            mController.mToast.cancel();
            break;
      }
   }
}
