/*
 * A simple sign pad configured from plain properties. setProperty stores text, colors, pen
 * settings and component size, and updateOptions pushes pen thickness and color.
 * getSimpleSignPadView rebuilds mView around a single OZSignView sized to the requested
 * dimensions. That same view is what getSimplerSignView hands to the inherited restore logic. Path
 * data leaves through getComponentData and returns through setComponentData, which needs the sign
 * view to exist already.
 */
package oz.client.shape.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

@SuppressLint("ViewConstructor")
public class ICSignPadWndSimple extends ICSginPadWndExtend {
	private static final int ID_SIGN = 0x0f589724;
	private int mLastWidth;
	private int mLastHeight;
	/**
	 * Null until getSimpleSignPadView runs. setComponentData and getSimplerSignView depend on it.
	 */
	OZSignView signView;
	
	private String mText =""; 
	private int mTextColor = Color.BLACK; 
	private int mTextGravity = Gravity.CENTER; 
	private int mBackgroundColor = Color.WHITE; 
	
	private int mPenColor =Color.BLACK; 
	private float mPenThick = 1; 
	private float mCompWidth;
	private float mCompHeight;
	private FrameLayout mView;
	private float mTextSizeScale =1; 
	
	public ICSignPadWndSimple(Context context) {
		super(context);
		mView = new FrameLayout(getContext());
	}

	@Override
	public int getComponentBackGroundAlpha() {
		return 0;
	}

	@Override
	public int getComponentBackGroundColor() {
		return mBackgroundColor;
	}

	@Override
	public int getComponentGravity() {
		return Gravity.CENTER;
	}

	@Override
	public int getComponentTextColor() {
		return mTextColor;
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
	public int getSignDrawMode() {
		return SIGNDRAW_PATH;
	}

	@Override
	public int getSignViewType() {
		return 2;
	}

	@Override
	public float getSignTextSize() {
		return 10;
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
	
	/**
	 * With fixToFrame set, the path is fitted to the last view size; otherwise the raw path is
	 * returned. Either way, the result is null when nothing has been drawn.
	 */
	public String getComponentData(boolean fixToFrame){
		String result = null;
		if(hasSignPathData()){
			if(fixToFrame){
				result = makeFitToFrameString(0, getImagePathData(), mLastWidth, mLastHeight);
			}else{
				result = getImagePathData();
			}
		}
		return result;
	}
	
	public void setComponentData(String value){
		// The thickness passed is the sign scale times the pen thickness; for example, a scale of
		// 2 and a thickness of 1.5 give 3.
		setSimpleSingViewPath(value, getCompOriginalWidth(),getCompOriginalHeight(),mLastWidth,mLastHeight,signView.getSignScale()*getSignPenThick().getThickness());
	}
	
	public FrameLayout getSimpleSignPadView(int width,int height){
		clearInputComponentView();
		getInputComponentViewDispose();
		mLastWidth = width;
		mLastHeight = height;
		setComponentText(mText);
		FrameLayout signBackGround = new FrameLayout(getContext());
		signBackGround.setBackgroundColor(Color.TRANSPARENT);
		// The original size comes from setProperty (0 if it was never called), and the display
		// size comes from the arguments.
		signView = new OZSignView(getContext(), this, mCompWidth, mCompHeight, mLastWidth,mLastHeight);
		signView.setId(ID_SIGN);
		signBackGround.addView(signView);
		mView.addView(signBackGround, new FrameLayout.LayoutParams(mLastWidth,mLastHeight));
		return mView;
	}
	
	/**
	 * Only stores the values; nothing is redrawn. They take effect on the next
	 * getSimpleSignPadView or updateOptions call.
	 */
	public void setProperty(String text,int textColor,int textGravity,int backgroundColor,int penColor,float penThick,float compWidth,float compHeight,float sizeScale){
		mText = text;
		mTextColor = textColor;
		mTextGravity = textGravity;
		mBackgroundColor = backgroundColor;
		mPenColor = penColor;
		mPenThick = penThick;
		mCompWidth = compWidth;
		mCompHeight = compHeight;
		mTextSizeScale = sizeScale;
	}
	
	public void updateOptions() {
		getSignPenThick().setThickness(0, mPenThick, false);
		setSignPenColor(mPenColor);
	}

	public void clearInputComponentView(){
		if(isInputComponentViewCreated()){
			((OZSignView)mView.findViewById(ID_SIGN)).clear();
		}
	}
	
	public boolean isInputComponentViewCreated(){
		return (mView.findViewById(ID_SIGN) != null);
	}
	
	public void getInputComponentViewDispose(){
		mView.removeAllViews();
	}

	/**
	 * Each call replaces the touch listener. When disabled, the listener consumes ACTION_DOWN so
	 * the view's own handling never sees it; every other case returns false and falls through. If
	 * no sign view exists yet, the call does nothing.
	 */
	public void setEnable(final boolean enable){
		if(signView!=null){
			signView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN){
						if(!enable)return true;
					}
					return false;
				}
			});
		}
	}
	
	@Override
	OZSignView getSimplerSignView() {
		return signView;
	}
}
