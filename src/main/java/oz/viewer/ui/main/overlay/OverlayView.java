/*
 * Base overlay element whose visibility follows an enable flag, with separate visibility values
 * for hidden-while-enabled (INVISIBLE by default) and disabled (GONE by default). Subclasses
 * supply the view through getView and redraw in updateView; requestNeedUpdateView sets a dirty
 * flag that requestUpdateView, and each show, consume. Subclasses implementing
 * OverlayView$AutoHideAble have a pending auto-hide cancelled on hide and restarted on show while
 * auto-hide is enabled.
 */
package oz.viewer.ui.main.overlay;

import android.view.View;
import android.view.ViewGroup;

public class OverlayView extends OverlayObject
{
   private boolean mEnable;
   private int mHideVisibility;
   private int mDisableVisibility;
   private boolean mIsAutoHideEnable;
   
   /**
    * Dirty flag set by requestNeedUpdateView and cleared only after updateView runs in
    * requestUpdateView.
    */
   private boolean mNeedUpdate = false;

	OverlayView(OverlayLayout parent, int id )
	{
		super( parent, id );
		setHideVisibility( View.INVISIBLE );
		setDisableVisibility( View.GONE );
		setEnable( true );
	}

   protected void addToOverlayView( OverlayLayout overlay, View v )
   {
   }
   
   protected View getView()
   {
   	return null;
   }
   
   /**
    * getView returns null here, so hide needs a subclass view. An enabled overlay takes the hide
    * visibility, a disabled one the disable visibility, and the parent is asked to lay out again.
    */
   public void hide()
   {
   	if( isAutoHideEnable() && this instanceof OverlayView$AutoHideAble )
      {
         OverlayView$AutoHideAble h = (OverlayView$AutoHideAble)this;
         if( h.isAutoHiding() )
            h.autoHideCancel();
      }
      
      getView().setVisibility( isEnable() ? mHideVisibility : mDisableVisibility );
      getParent().requestLayout();
   }
   
   public boolean isAutoHideEnable()
   {
      return mIsAutoHideEnable;
   }
   
   public boolean isEnable()
   {
      return mEnable;
   }
   
   public boolean isShowing()
   {
      // An attached but INVISIBLE or GONE view counts as not showing.
      return getView() != null && getView().getParent() != null && getView().getVisibility() == View.VISIBLE;
   }
   
	protected boolean needUpdateView() 
	{
		return mNeedUpdate && getView() != null;
	}
	
	@Override
   public void removeFromParent()
   {
      super.removeFromParent();
      
      if( getView() != null && getView().getParent() != null )
         ((ViewGroup)getView().getParent()).removeView( getView() );
   }
	
	public void requestNeedUpdateView()
	{
		mNeedUpdate = true;
	}

	public void requestUpdateView() 
	{
		if( needUpdateView() ) 
		{
			updateView();
			mNeedUpdate = false;
		}
	}
	
	public void setAutoHideEnable( boolean enable )
   {
      mIsAutoHideEnable = enable;
   }
   
   protected void setDisableVisibility( int visibility )
   {
      mDisableVisibility = visibility;
   }
   
   
   /**
    * Does nothing when the flag is unchanged. Disabling cancels any pending auto-hide and hides
    * the view, which then takes the disable visibility.
    */
   public void setEnable( boolean enable )
   {
      if( mEnable != enable )
      {
         mEnable = enable;
         
         if( mEnable == false )
         {
            if( isAutoHideEnable() && this instanceof OverlayView$AutoHideAble )
            {
               OverlayView$AutoHideAble h = (OverlayView$AutoHideAble)this;
               if( h.isAutoHiding() )
                  h.autoHideCancel();
            }
            
            hide();
         }
         
         if( mDisableVisibility != -1 )
            if( getView() != null && getView().getVisibility() != mDisableVisibility )
               getView().setVisibility( mDisableVisibility );
      }
   }
   
   protected void setHideVisibility( int visibility )
   {
      mHideVisibility = visibility;
   }
   
   public void show()
   {
      show( true );
   }
   
   /**
    * Disabled overlays are ignored. A pending update is applied before the view is made visible;
    * autoAutoHide false skips restarting the auto-hide timer, as used by the scroll manager in big
    * mode.
    */
   public void show( boolean autoAutoHide )
   {
      if( isEnable() )
      {
         requestUpdateView();
         if( isShowing() == false )
         {
            getView().setVisibility( View.VISIBLE );
            getParent().requestLayout();
         }
         
         if( autoAutoHide && isAutoHideEnable() && this instanceof OverlayView$AutoHideAble )
         {
            OverlayView$AutoHideAble h = (OverlayView$AutoHideAble)this;
            if( h.isAutoHiding() )
               h.autoHideCancel();
            
            h.autoHide();
         }
      }
   }
  
   
   /**
    * Redraws unconditionally, unlike requestUpdateView, and leaves the dirty flag set.
    */
   @Override
   public void update()
   {
	   updateView();
   }
   
   protected void updateView() 
   { 
   }
   
}
