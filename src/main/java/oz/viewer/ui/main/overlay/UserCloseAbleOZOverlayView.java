/*
 * Overlay view that holds one optional close-button listener and forwards close clicks to it,
 * passing itself; performOnCloseButtonClick does nothing when no listener is set.
 */
package oz.viewer.ui.main.overlay;

public class UserCloseAbleOZOverlayView extends OZOverlayView
{
   private UserCloseAbleOZOverlayView$OnCloseButtonClickListener mOnCloseButtonClickListener;
   
   UserCloseAbleOZOverlayView( OverlayLayout parent, int id )
   {
      super( parent, id );
   }
   
   public UserCloseAbleOZOverlayView$OnCloseButtonClickListener getOnCloseButtonClickListener()
   {
      return mOnCloseButtonClickListener;
   }
   
   public void performOnCloseButtonClick()
   {
      if( mOnCloseButtonClickListener != null )
         mOnCloseButtonClickListener.onCloseButtonClick( this );
   }
   
   /**
    * Replaces any earlier listener; passing null turns close callbacks off.
    */
   public void setOnCloseButtonClickListener( UserCloseAbleOZOverlayView$OnCloseButtonClickListener listener )
   {
      mOnCloseButtonClickListener = listener;
   }
}
