/*
 * Implements an input component that hosts one OZMemoLabelView child. setMemoLabelOpt creates the
 * child and adds it on first use. realDraw sets the component bounds and passes the same position
 * and zoom to the child. Touches on the child are forwarded as drag-mode calls. When the
 * configuration changes while a child exists, a flag is set and OnRemoveEditObject runs 100 ms
 * later; OnMemoDragMode and OnRemoveEditObject are empty here.
 */
package oz.client.shape.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.io.IOException;

import oz.main.OZPageView;
import oz.main.OZStorage;

public class ICEditObjectWnd extends OZInputComponent {

	private OZMemoLabelView _selView = null;
	private boolean m_isConfigurationChanged = false;

	public ICEditObjectWnd(Context context) 
	{
		super(context);
	}
	
	public int getButtonSize() {
		// A size of 40 scaled by the device density factor.
		return (int)(40.0 * OZStorage.getDensityDPI());
	}
	
	public int getHitInButtonType(float pX, float pY){
		// Returns -1 when no memo view exists.
		if (getSelView() != null)
			return getSelView().getHitInButtonType((int)pX, (int)pY);
		else
			return -1;
	}
	
	public OZMemoLabelView getSelView() {
		return _selView;
	}
	
	public boolean isConfigurationChanged() {
		return m_isConfigurationChanged;
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		
		if (getSelView() != null) {
			setConfigurationChanged(true);
			postDelayed(new Runnable() {
				@Override
				public void run() {
					OnRemoveEditObject();
				}
				
			}, 100);
		}

		super.onConfigurationChanged(newConfig);
	}
	
	public boolean onTouch(MotionEvent me, OZPageView PageView, int pDragMode){
		
		if (getSelView() != null){
			// && binds tighter than ||, so this fires on any ACTION_UP, on ACTION_DOWN when the
			// drag mode is not -1, and on ACTION_MOVE when the drag mode is 0. The method returns
			// true either way.
			if (pDragMode != -1 && me.getAction() == MotionEvent.ACTION_DOWN || me.getAction() == MotionEvent.ACTION_UP || pDragMode == 0 && me.getAction() == MotionEvent.ACTION_MOVE){
				OnMemoDragMode(pDragMode);
			}
		} 
		return true;
	}
	
	@Override
	public boolean onTouch(MotionEvent me, OZPageView PageView, boolean pIsClicked, boolean pIsUp, boolean pIsResize) 
	{
		return true;
	}
	
	protected void OnMemoDragMode(int pDragMode) 
	{
		
	}
	protected void OnRemoveEditObject() 
	{
		
	}
	
	public void realDraw(float pX, float pY, float pWidth, float pHeight, float pZoom){
		setComponentBounds(pX, pY, pWidth, pHeight, pZoom);
		if (getSelView() != null){
			getSelView().setDrawPosition(pX, pY, pWidth, pHeight, pZoom);
			getSelView().invalidate();
		}
	}
	
	@Override
	public void removeFromParent(){
		if (getChildCount() > 0)
			removeAllViews();

	    if (getParent() != null)
	    	((ViewGroup)getParent()).removeView(this);
	}

	public void setConfigurationChanged(boolean pIsChanged) {
		m_isConfigurationChanged = pIsChanged;
	}

	public void setMemoLabelOpt(boolean pIsOn,boolean pIsShow,boolean pIsEdit,boolean pIsText) throws IOException {

		// The first call creates and attaches the memo view; later calls reuse it.
		if (getSelView() == null){
			setSelView(new OZMemoLabelView(getContext()));
			addView(getSelView());
		}
		
		getSelView().setMemoLabelOpt(pIsOn,pIsShow,pIsEdit,pIsText);
	}
	
	public void setSelView(OZMemoLabelView pSelView) {
		_selView = pSelView;
	}

}
