/*
 * A sign pad nested inside another pad window. Pen color, pen thickness and original component
 * size come from the parent passed to the constructor, and the other rendering getters return
 * fixed values. getCustomSignView builds a LinearLayout holding a new OZSignViewCustom sized from
 * setContentViewSize, so size and transparency must be set before it is called. Values come in
 * through the two setCustomViewValue overloads and go out through getCustomViewValue. A
 * bitmap-mode value is kept verbatim and returned unchanged, while drawn path data is fitted to
 * the content size.
 */
package oz.client.shape.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import oz.client.shape.ui.controller.SignPadWndPenThicknessController;

public class ICSignPadWndCustom extends ICSignPadWnd {
	private float mWidth;
	private float mHeight;
	private LinearLayout mView;
	private ICSignPadWnd mParent;
	private boolean mTransparent;
	/**
	 * Holds the string from a bitmap-mode restore; while it is non-null, getCustomViewValue
	 * returns it instead of path data. The single-argument setCustomViewValue resets it.
	 */
	private String mOriValue;
	private OZSignViewCustom signView;
	/**
	 * Reset at the start of every getCustomViewValue call.
	 */
	String result = null;

	public ICSignPadWndCustom(Context context,ICSignPadWnd parent) {
		super(context);
		createEmptyComponent();
		mView = new LinearLayout(getContext());
		mParent = parent; 
		
	}

	@Override
	public int getComponentBackGroundAlpha() {
		return 0;
	}

	@Override
	public int getComponentBackGroundColor() {
		if(mTransparent){
			return Color.TRANSPARENT;
		}
		else{
			return Color.WHITE;
		}
	}

	@Override
	public int getComponentGravity() {
		return Gravity.CENTER;
	}

	@Override
	public int getComponentTextColor() {
		return Color.BLACK;
	}

	@Override
	public float getComponentTextScale() {
		return 1;
	}

	@Override
	public float getPageViewZoomScale() {
		return 1;
	}

	@Override
	public int getSignModeType() {
		return 4;
	}

	@Override
	public int getSignPenColor() {
		return mParent.getSignPenColor();
	}

	@Override
	public int getSignViewType() {
		return 2;
	}


	@Override
	public boolean isInputRender() {
		return true;
	}


	@Override
	public boolean isKeepRatioSign() {
		return true;
	}
	
	@Override
	public boolean isTracingOutLine() {
		return false;
	}


	@Override
	public void clearNativeBitmap() {
	}
	
	@Override
	public void setImageBitmap(Bitmap image,boolean newImage) {
	}

	@Override
	public void flushInputControls() {
	}

	@Override
	public boolean isTextBold() {
		return false;
	}

	@Override
	public float getSignTextSize() {
		return 10;
	}

	@Override
	public SignPadWndPenThicknessController getSignPenThick() {
		return mParent.getSignPenThick();
	}

	@Override
	public void updateCustomSignView(float newWidth, float newHeight) {
		// Replaces the layout params; setCustomViewValue(String) later prefers these positive
		// dimensions over the measured size.
		mView.setLayoutParams(new FrameLayout.LayoutParams((int) newWidth, (int) newHeight));
		mView.requestLayout();
	}
	
	public LinearLayout getCustomSignView(){
		if(mTransparent)
			mView.setBackgroundColor(Color.TRANSPARENT);
		mView.setGravity(Gravity.CENTER);					
		// mWidth and mHeight are 0 unless setContentViewSize ran first. Each call adds another
		// sign view to mView; getInputComponentViewDispose removes them all.
		mView.setLayoutParams(new ViewGroup.LayoutParams((int)mWidth,(int)mHeight));
		signView = new OZSignViewCustom(getContext(), this, mParent.getCompOriginalWidth(), mParent.getCompOriginalHeight(), mWidth,mHeight);
		mView.addView(signView);
		return mView;
	}
	
	public void getInputComponentViewDispose(){
		mView.removeAllViews();
	}
	
	public void setContentViewSize(float width, float height){
		mWidth = width;
		mHeight = height;
	}
	
	public void setContentViewTransparent(boolean transparent){
		 mTransparent = transparent;
	}
	
	@Override
	public void setCustomViewValue(String strSignValue, int drawMode,
			int originalWidth, int originalHeight, Path path, Bitmap bitmap) {
		// Nothing happens until getCustomSignView has created signView.
		if(signView !=null){
			switch(drawMode){
			case 0:
				signView.clear();
				break; 
			case 1:
				setSignDrawMode(SIGNDRAW_PATH);
				int startindex = strSignValue.indexOf("M");
				if(startindex >= 0){
					String str = strSignValue.substring(startindex);
					if(!str.endsWith(" ")){
						str = str+" ";
					}
					setSignPressureMode(originalHeight);
					signView.customInitPath(str,path,originalHeight);
				}
			 break;
			case 2:
				signView.clear();
				// Remembering the raw value lets getCustomViewValue return the bitmap string
				// exactly as it was received.
				mOriValue = strSignValue;
				setSignDrawMode(SIGNDRAW_BITMAP);
				if(bitmap!=null){
					setComponentBitmap(bitmap);
				}
				signView.customInitBitmap();
				break; 
			}
		}
	}
	
	@Override
	public void setCustomViewValue(String value){
		if(mView!=null){
			mOriValue = null;
			if(value!=null&&!value.isEmpty()){
				// A positive layout-param dimension overrides the measured one. For example,
				// lp.width 300 with a measured width of 0 gives 300, while MATCH_PARENT (-1) or
				// WRAP_CONTENT (-2) keeps the measured value.
				int width = mView.getWidth();
				int height = mView.getHeight();
				ViewGroup.LayoutParams lp =  mView.getLayoutParams();
				if(lp!=null){
					if(lp.width > 0){
						width = lp.width;
					}
					if(lp.height > 0){
						height= lp.height;
					}
				}
				customSetValue(value,mParent.getCompOriginalWidth(), mParent.getCompOriginalHeight(), width, height,mParent.getSignPenThick().getThickness());
			}
			else{
				// A null or empty value clears the view through drawMode 0.
				this.setCustomViewValue(null, 0, 0, 0, null, null);
			}
		}
	}
	
	@Override
	public String getCustomViewValue(){
		result = null;
		if(mOriValue!=null){
			return mOriValue;
		}else{
			if(hasSignPathData()){
				// Path data is fitted to the size given in setContentViewSize; with no path data
				// the result stays null.
				result = makeFitToFrameString(1, getImagePathData(0.0F), (int)mWidth, (int)mHeight);
			}
		}
        return result; 
	}
}
