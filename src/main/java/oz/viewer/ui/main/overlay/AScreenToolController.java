/*
 * Tracks the active screen tool mode (hand, comment or guide) and, in comment mode, a sub-type
 * (normal, memo or fill), and applies that state to the native controller, icon toolbar, comment
 * manager, status view and scroll manager. Every mode change goes through setScreenToolMode, which
 * stores the new mode, can notify the native controller and show a mode-change toast, then runs
 * update() for a mode change or only updateSubMode() for a sub-type change. update runs updateMode
 * and then updateSubMode, so the scroll settings chosen by the sub-mode step are applied last. The
 * toast is one shared instance whose hiding is scheduled through ToastHandler. showOverlays and
 * hideOverlays toggle a fixed per-mode list of overlay ids.
 */
package oz.viewer.ui.main.overlay;

import android.view.Gravity;
import android.widget.Toast;

import oz.resource.OZAndroidResource;
import oz.viewer.ui.main.ACommentView;

public class AScreenToolController extends OZOverlayController
{
   public static final int MODE_HAND = 0;
   public static final int MODE_COMMENT = 1;
   public static final int MODE_GUIDE = 2;
   
   /**
    * mModeOld is written only by initDefault and backupScreenToolMode; setScreenToolMode never
    * touches it.
    */
   private int mMode;
   private int mModeOld;
   /**
    * Both flags start true in initDefault; the first gates the mode-change toast and the second
    * gates the OnScreenToolChanged call in setScreenToolMode.
    */
   private boolean mUseModeChangeToast;
   private boolean mUseUserActionCommand;
   private static final int MODE_DEFAULT = MODE_HAND;
   
   private int mSubType;
   private int mSubTypeOld;
   
   /**
    * Sub-type values overlap across modes (all defaults are 0), so they are only read through the
    * isComment*Mode checks, which also require comment mode; a sub-type of 1 in hand mode is not
    * memo mode.
    */
   private static final int GUIDE_SUBMODE_DEFAULT =    0;
   private static final int COMMENT_SUBMODE_DEFAULT =  0;
   private static final int COMMENT_SUBMODE_MEMO =     1;
   private static final int COMMENT_SUBMODE_FILL =     2;
   private static final int HAND_SUBMODE_DEFAULT =     0;
   
   /**
    * Overlay ids that closeToolbarArea hides and isShowToolbarAreaSomething checks;
    * findOverlayView results are used without a null check, so each id must resolve to an overlay.
    */
   private static final int[] LIST_TOOLBAR_AREA_SOMETHING = new int[]{
      4,
      6,
      5
   };
   
   /**
    * Per-mode lists used by showOverlays and hideOverlays; the hand and comment lists differ only
    * in their first id, and guide mode has no list.
    */
   private static final int[] LIST_VISIBLE_OVERLAY_HAND = new int[]{
      3,
      7,
      10
   };
   
   private static final int[] LIST_VISIBLE_OVERLAY_COMMENT = new int[]{
      2,
      7,
      10
   };

   
   /**
    * Package-private so ToastHandler can cancel it directly.
    */
   Toast mToast;
   private AScreenToolController$ToastHandler mToastHandler;
   
   /**
    * Defaults are set before the toast is built, and update() then applies hand mode with
    * checkShow true, so the toolbar is shown at construction.
    */
   public AScreenToolController( OverlayLayout parent )
   {
      super( parent, 10002 );
      
      initDefault();
      initToast();
      
      update();
   }
   
   /**
    * Returns null in guide mode; both callers skip the loop in that case.
    */
   private int[] getCurrentModeVisibleList()
   {
      if( isHandMode() )
         return LIST_VISIBLE_OVERLAY_HAND;
      else if( isCommentMode() )
         return LIST_VISIBLE_OVERLAY_COMMENT;
      else
         return null;
   }
   
   /**
    * Uses the native controller's text for the mode and falls back to the bundled resource when
    * that text is empty; a mode outside the three cases returns null.
    */
   private String getModeChangeToastText( int mode )
   {
      String text = null;
      
      switch( mode )
      {
         case AScreenToolController.MODE_HAND:
         { 
            text = getNativeController().getResourceInputMode();
            
            if(text.equalsIgnoreCase(""))
               text = OZAndroidResource.getResource( "input.mode.message" );
         }break;
         
         case AScreenToolController.MODE_COMMENT:
         {
            text = getNativeController().getResourceEditMode();
            
            if(text.equalsIgnoreCase(""))
               text = OZAndroidResource.getResource( "edit.mode.message" );
         }break;
         
         case AScreenToolController.MODE_GUIDE:
         { 	
        	text = getNativeController().getResourceGuideMode();
        	 
            if(text.equalsIgnoreCase(""))
               text = OZAndroidResource.getResource( "guide.mode.message" );
         }break;
      }
      
      return text;
   }
   
   /**
    * Current and backed-up modes both start at hand with sub-type 0.
    */
   private void initDefault()
   {
      mMode = MODE_DEFAULT;
      mSubType = 0;
   
      mModeOld = MODE_DEFAULT;
      mSubTypeOld = 0;
      
      mUseModeChangeToast = true;
      mUseUserActionCommand = true;
   }
   
   /**
    * One Toast is reused for every mode change; its view is a ToastTextView, which
    * setModeChangeToastTextView casts back, so this must run before any toast is shown.
    */
   private void initToast()
   {
      this.mToastHandler = new AScreenToolController$ToastHandler( this );
      this.mToast = new Toast( getContext() );
      
      this.mToast.setDuration( 10000 );
      this.mToast.setGravity( Gravity.CENTER, 0, 0 );
      this.mToast.setView( new AScreenToolController$ToastTextView( this, getContext() ) );
   }
   
   
   /**
    * Pending cancels are removed first so each show restarts the one-second window: switching
    * modes at 0 s and 0.8 s hides the toast at 1.8 s, not 1 s.
    */
   private void requestToastCancel()
   {
      mToastHandler.removeMessages( AScreenToolController$ToastHandler.MESSAGE_CANCEL_TOAST );
      mToastHandler.sendEmptyMessageDelayed( AScreenToolController$ToastHandler.MESSAGE_CANCEL_TOAST, 1000 );
   }
   
   private void setModeChangeToastTextView(String text)
   {
      AScreenToolController$ToastTextView toastTextView = (AScreenToolController$ToastTextView)mToast.getView();
      toastTextView.setText( text );
   }
   
   /**
    * Equal modes show nothing; otherwise the text is set, the toast shown and its cancel
    * scheduled.
    */
   private void showModeChangeToast( int modeOld, int mode )
   {
      if( modeOld != mode )
      {
         setModeChangeToastTextView( getModeChangeToastText( mode ) );
         
         mToast.show();
         requestToastCancel();
      }
   }   
   
   /**
    * checkShow decides whether the toolbar, the button keyed (3, 0) and the comment manager are
    * actually shown, or only reconfigured. Each branch checks the toolbar for null before touching
    * its buttons.
    */
   private void updateMode( boolean checkShow )
   {
      switch( mMode )
      {
         case MODE_HAND:
         {
            // The native comment-mode flag is set true in hand mode and false in comment mode;
            // guide mode leaves it unchanged.
            getNativeController().setCommentMode(true);
            
            if( getOZParent().getIconToolbar() != null )
            {   
               getOZParent().getIconToolbar().getButtonFromKey( 2, 5001 ).hide();
               getOZParent().getIconToolbar().getButtonFromKey( 2, 5000 ).show();
               
               getOZParent().getIconToolbar().getButtonFromKey( 1, 6001 ).hide();
               getOZParent().getIconToolbar().getButtonFromKey( 1, 6000 ).show();
               if( checkShow )
                  getOZParent().getIconToolbar().getButtonFromKey( 3, 0 ).show();
               
               getOZParent().getIconToolbar().setButtonTypeVisibility( 4, true );
               getOZParent().getIconToolbar().requestUpdateView();
               
               if( checkShow )
                  getOZParent().getIconToolbar().show();
            }
            
            // Hand mode disables the comment manager and comment-view input; updateSubMode does
            // not re-enable input outside comment mode.
            if( getOZParent().getCommentManager() != null )
            	getOZParent().getCommentManager().setEnable( false );

            // Only marks the status view dirty; it redraws on its next show or requestUpdateView.
            if( getOZParent().getStatus() != null )
               getOZParent().getStatus().requestNeedUpdateView();
            
            ACommentView commentView = getNativeController().getCommentView();
            if( commentView != null )
               commentView.setUserInteractionEnabled( false );
            
         }break;
         
         case MODE_COMMENT:
         {
            getNativeController().setCommentMode(false);
            
            if( getOZParent().getNavigator() != null )
            {
               getOZParent().getNavigator().hide();
            }
            
            if( getOZParent().getIconToolbar() != null )
            {
               getOZParent().getIconToolbar().getButtonFromKey( 1, 6001 ).hide();
               getOZParent().getIconToolbar().getButtonFromKey( 1, 6000 ).hide();
               
               getOZParent().getIconToolbar().getButtonFromKey( 2, 5001 ).show();
               getOZParent().getIconToolbar().getButtonFromKey( 2, 5000 ).hide();
               getOZParent().getIconToolbar().getButtonFromKey( 3, 0 ).hide();
               
               getOZParent().getIconToolbar().setButtonTypeVisibility( 4, false );
               getOZParent().getIconToolbar().requestUpdateView();
               
               if( checkShow )
               {
                  // The toolbar's auto-hide is cancelled here only when isAutoHideEnable reports
                  // false.
                  if( getOZParent().getIconToolbar().isAutoHideEnable() == false )
                     getOZParent().getIconToolbar().autoHideCancel();
                  
                  getOZParent().getIconToolbar().show();
               }
               
            }
            
            if( getOZParent().getCommentManager() != null )
            {
               getOZParent().getCommentManager().setEnable( true );
               
               if( checkShow )
                  getOZParent().getCommentManager().show();
            }
            
            if( getOZParent().getStatus() != null )
               getOZParent().getStatus().requestNeedUpdateView();
            
         }break;
         
         // Guide mode does not touch the native comment flag, comment manager, status view or
         // comment view, so these keep the state left by the previous mode.
         case MODE_GUIDE:
         {
            if( getOZParent().getIconToolbar() != null )
            {
               getOZParent().getIconToolbar().getButtonFromKey( 2, 5001 ).hide();
               getOZParent().getIconToolbar().getButtonFromKey( 2, 5000 ).show();
               
               getOZParent().getIconToolbar().getButtonFromKey( 1, 6001 ).show();
               getOZParent().getIconToolbar().getButtonFromKey( 1, 6000 ).hide();
               
               if( checkShow )
                  getOZParent().getIconToolbar().getButtonFromKey( 3, 0 ).show();
               
               getOZParent().getIconToolbar().setButtonTypeVisibility( 4, true );
               getOZParent().getIconToolbar().requestUpdateView();
               
               if( checkShow )
                  getOZParent().getIconToolbar().show();
            }
         }break;
      }
   }
   
   private void updateSubMode()
   {
      updateSubMode( true );
   }
   
   /**
    * Checks memo, then fill, then normal; outside comment mode none match and only the input and
    * scroll steps run. The comment branches use getCommentManager without a null check, so comment
    * mode needs a comment manager. Comment-view input is enabled only in normal comment mode, e.g.
    * memo gives !true && !false = false.
    */
   private void updateSubMode( boolean checkShow )
   {
      boolean isFillMode = isCommentFillMode();
      boolean isMemoMode = isCommentMemoMode();
      
      ACommentView commentView = getNativeController().getCommentView();
      boolean bOnlyDraw = getNativeController().isOnlyDrawWithStylusPen();
     
      if( isMemoMode )
      {
         getNativeController().setCommentSubModeMemo();
         
         getOZParent().getCommentManager().getBaseView().setMode( 10002 );
         
         // With stylus-only drawing, memo mode also switches the bottom bar to hand mode.
         if (bOnlyDraw)
         {
        	 getOZParent().getCommentManager().getBaseView().getBottomBar().setHandMode();
         }
         getOZParent().getCommentManager().getBaseView().getBottomBar().setModeBackground();
      }else
      if( isFillMode )
      {
         getNativeController().setCommentSubModeFill();
         
         getOZParent().getCommentManager().getBaseView().setMode( 10002 );
         
         getOZParent().getCommentManager().getBaseView().getBottomBar().setCommentMode( checkShow );
         getOZParent().getCommentManager().getBaseView().getBottomBar().setModeBackground();
      }else
      if( isCommentNormalMode() )
      {
         getNativeController().setCommentSubModeNormal();
         
         getOZParent().getCommentManager().getBaseView().setMode( 10001 );

         getOZParent().getCommentManager().getBaseView().getBottomBar().setCommentMode( checkShow );
         getOZParent().getCommentManager().getBaseView().getBottomBar().setModeBackground();
      }
      
      if( isCommentMode() && commentView != null )
         commentView.setUserInteractionEnabled( !isMemoMode && !isFillMode );
      
      // setScrollBigImage 펜모드에 따라 처리
      if (bOnlyDraw)
      {
      	setScrollBigImage(false);
      }
      else
      	setScrollBigImage( isCommentMode() );
   }
   
   /**
    * Stores the mode only; restoreScreenToolMode returns it without applying it, so the caller
    * must pass it to setScreenToolMode.
    */
   public void backupScreenToolMode( int mode )
   {
      mModeOld = mode;
   }
   
   /**
    * Hides the toolbar and every toolbar-area overlay, whether or not it is showing.
    */
   public void closeToolbarArea()
   {
      getOZParent().getIconToolbar().hide();
      
      for( int i = 0; i < LIST_TOOLBAR_AREA_SOMETHING.length; ++i )
         getOZParent().findOverlayView( LIST_TOOLBAR_AREA_SOMETHING[i] ).hide();
   }
   
   public int getScreenToolMode()
   {
      return mMode;
   }
   
   public int getSubOldType()
   {
      return mSubTypeOld;
   }
   
   public int getSubType()
   {
      return mSubType;
   }
   
   /**
    * In guide mode only the toolbar is hidden, since there is no visible list.
    */
   public void hideOverlays()
   {
      getOZParent().getIconToolbar().hide();
      
      int[] visibleList = getCurrentModeVisibleList();
      if( visibleList != null )
         for( int i = 0; i < visibleList.length; ++i )
            getOZParent().findOverlayView( visibleList[i] ).hide();
   }

   public boolean isCommentFillMode()
   {
      return isCommentMode() && getSubType() == COMMENT_SUBMODE_FILL;
   }
   
   public boolean isCommentMemoMode()
   {
      return isCommentMode() && getSubType() == COMMENT_SUBMODE_MEMO;
   }
   
   public boolean isCommentMode()
   {
      return getScreenToolMode() == MODE_COMMENT;
   }
   
   public boolean isCommentNormalMode()
   {
      return isCommentMode() && getSubType() == COMMENT_SUBMODE_DEFAULT;
   }
   
   public boolean isHandMode()
   {
      return getScreenToolMode() == MODE_HAND;
   }
   
   public boolean isShowModeChangeToast()
   {
      return mUseModeChangeToast;
   }
   
   /**
    * True as soon as any toolbar-area overlay is showing.
    */
   public boolean isShowToolbarAreaSomething()
   {
      for( int i = 0; i < LIST_TOOLBAR_AREA_SOMETHING.length; ++i )
         if( getOZParent().findOverlayView( LIST_TOOLBAR_AREA_SOMETHING[i] ).isShowing() )
            return true;
      
      return false;
   }
   
   public boolean isUseUserActionCommand()
   {
      return mUseUserActionCommand;
   }
   
   public int restoreScreenToolMode()
   {
      return mModeOld;
   }
   
   public void setCommentFillMode()
   {
      setCommentMode( COMMENT_SUBMODE_FILL );
   }
   
   /**
    * Without stylus-only drawing this enters memo mode. With it, memo is never entered: outside
    * comment mode it enters fill mode when the pen is a fill type and normal comment mode
    * otherwise, and inside comment mode nothing changes.
    */
   public void setCommentMemoMode()
   {
	  if(getNativeController().isOnlyDrawWithStylusPen() == false)
	  {
		  setCommentMode( COMMENT_SUBMODE_MEMO );
	  }
	  else
	  {
		  if(isCommentMode() == false)
		  {
			  if (getNativeController().isFillTypePen())
				  setCommentFillMode();
			  else
			  {
				  setCommentMode(); 
				  
			  }
	      }
	  }
   }
   
   public void setCommentMode()
   {
      setCommentMode( COMMENT_SUBMODE_DEFAULT );
   }
   
   public void setCommentMode( int subType )
   {
      setScreenToolMode( MODE_COMMENT, subType );
   }
   	
   public void setGuideMode()
   {
      setScreenToolMode( MODE_GUIDE, GUIDE_SUBMODE_DEFAULT );
   }
   
   public void setHandMode()
   {
      setScreenToolMode( MODE_HAND, HAND_SUBMODE_DEFAULT );
   }
   
   //모든 설정이 수동적으로 이루어짐으로 주의해서 만들어야 함
   public void setScreenToolMode( int mode, int subType )
   {
      // subChanged is true whenever the mode changes. Example: comment/memo to comment/fill gives
      // modeChanged false and subChanged true, so only updateSubMode runs; hand to comment runs
      // the full update.
      boolean modeChanged = mMode != mode;
      boolean subChanged = modeChanged || getSubType() != subType;
      
      if( modeChanged )
      {
         int modeOld = mMode;
         // mMode is assigned before notifying the native controller and showing the toast, so both
         // see the new mode.
         mMode = mode;
         
         if( isUseUserActionCommand() )
        	{
            getNativeController().OnScreenToolChanged(mMode);
        	}
         
         if( isShowModeChangeToast() )
            showModeChangeToast( modeOld, mMode );
      }
      
      // The sub-type is stored before update or updateSubMode runs, since both read it through
      // getSubType.
      if( getSubType() != subType )
         mSubType = subType;
      
      if( modeChanged )
         update();
      else if( subChanged )
         updateSubMode();
   }
   
   /**
    * Does nothing without a scroll manager. Big mode cancels any pending auto-hide, turns
    * auto-hide off and shows with show(false) so no new auto-hide is scheduled; normal mode
    * re-enables auto-hide and requests it.
    */
   public void setScrollBigImage( boolean bigImage )
   {
      if( getOZParent().getScrollManager() != null )
      {
         getOZParent().getScrollManager().setBigScrollBarMode( bigImage );
         
         if( bigImage )
         {
            getOZParent().getScrollManager().requestAutoHideCancel();
            getOZParent().getScrollManager().setAutoHideEnable( false );
            getOZParent().getScrollManager().show( false );
         }
         else
         {
            getOZParent().getScrollManager().setAutoHideEnable( true );
            getOZParent().getScrollManager().requestAutoHide();
         }
         
         if( getOZParent().getStatus() != null )
         {
            getOZParent().getStatus().setNeedBigScrollImageMarginRight( bigImage );
            
            // The status view is redrawn only while showing; its new margin flag is kept for
            // later.
            if( getOZParent().getStatus().isShowing() )
               getOZParent().getStatus().requestUpdateView();
         }
         
      }
   }
   
   public void setUseModeChangeToast( boolean use )
   {
      mUseModeChangeToast = use;
   }
   
   public void setUseUserActionCommand( boolean use )
   {
      mUseUserActionCommand = use;
   }
   
   /**
    * The toolbar is shown only when no toolbar-area overlay is showing; the current mode's
    * overlays are shown either way.
    */
   public void showOverlays()
   {
      if( !isShowToolbarAreaSomething() )
         getOZParent().getIconToolbar().show();
      
      int[] visibleList = getCurrentModeVisibleList();
      if( visibleList != null )
         for( int i = 0; i < visibleList.length; ++i )
            getOZParent().findOverlayView( visibleList[i] ).show();
   }
   
   /**
    * Disabled overlays are ignored. If the overlay is hidden, the toolbar and all toolbar-area
    * overlays are closed first, leaving only this one visible; if it is already showing, show()
    * just refreshes it and restarts its auto-hide.
    */
   public void showToolbarArea( int id )
   {
      OverlayView overlayView = getOZParent().findOverlayView( id );

      if( overlayView.isEnable() )
      {
         if( overlayView.isShowing() == false )
            closeToolbarArea();
         
         getOZParent().findOverlayView( id ).show();
      }
   }

   
   @Override
   public void update()
   {
      update( true );
   }
   
   /**
    * checkShow false applies the mode and sub-mode without showing the toolbar or comment manager.
    */
   public void update( boolean checkShow )
   {
      updateMode( checkShow );
      updateSubMode( checkShow );
   }
}
