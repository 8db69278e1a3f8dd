/*
 * Zooms and pans the layout's children by concatenating one transformation matrix onto the canvas
 * before they are drawn. Pinch gestures scale that matrix within limits, a double tap steps it
 * through fixed zoom levels, and one-finger drags translate it only while the scale is above 1.
 * imgMatrix holds the live transform, baseMatrix snapshots it when a gesture starts, and
 * initMatrix stays the identity used for resets. Each touch event is also passed on to every
 * sibling view in the parent.
 */
package jp.ralnovio.abook.abv.ui.viewer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class ActionZoomLayout extends RelativeLayout {
	/**
	 * Last accepted horizontal scale; a value above 1 enables dragging and makes isZooming() true.
	 */
	private float mScaleFactor = 1.f;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;
	
	private static final int INVALID_POINTER_ID = -1;
	private float mLastTouchX;
	private float mLastTouchY;
	private int mActivePointerId = INVALID_POINTER_ID;
	
	private Matrix initMatrix = new Matrix();
	private Matrix baseMatrix = new Matrix();
	private Matrix imgMatrix = new Matrix();
	
	private ScaleGestureDetector.SimpleOnScaleGestureListener onScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Builds a candidate from the gesture-start snapshot so the limit can be checked
			// before imgMatrix changes.
			Matrix temp = new Matrix();
			temp.set(baseMatrix);
			temp.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
			float[] a = getMatrixValue(temp);
			float scaleFactor = a[Matrix.MSCALE_X]; 
			// Scale is accepted only strictly between 0.8 and 5; for example, a base of 2 with a
			// detector factor of 3 gives 6, so imgMatrix keeps its previous value.
			if(0.8f < scaleFactor && scaleFactor < 5f){ 
				imgMatrix.set(baseMatrix);
				imgMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				mScaleFactor = scaleFactor;
				postInvalidate();
			}
			// The superclass returns false, so the detector does not reset its reference span and
			// getScaleFactor stays relative to the gesture start, which matches baseMatrix.
			return super.onScale(detector);
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			baseMatrix.set(imgMatrix);
			return super.onScaleBegin(detector);
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			// Values are read before any reset, so mScaleFactor keeps the pre-reset scale, which
			// stays below 1 and leaves dragging off.
			float[] a = getMatrixValue(imgMatrix);
			// A pinch that ends between 0.8 and 1 snaps back to the identity matrix.
			if(a[Matrix.MSCALE_X] < 1){
				imgMatrix.set(initMatrix);
				postInvalidate();
			}
			mScaleFactor = a[Matrix.MSCALE_X];
		}
	};

	private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener(){
		@Override
		public boolean onDown(MotionEvent event) {
			return super.onDown(event);
		}
	};
	
	private GestureDetector.OnDoubleTapListener mDoubleTapListener = new GestureDetector.OnDoubleTapListener() {
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return true;
		}
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Cycles the zoom: below 10/3 it goes to 10/3, between 10/3 and 5 it goes to 5, and at
			// 5 it resets. Traced: 1 → 3.333 → 5 (factor 1.5) → 7.5, which is over 5, so the
			// identity is restored.
			float[] a = getMatrixValue(imgMatrix);
			float curScale = a[Matrix.MSCALE_X];
			float factor = 0;
			// The 0.001 tolerances absorb float error, so a scale already at 10/3 or 5 counts as
			// that level.
			if(curScale < 10/3f - 0.001f){
				factor = 10/3f/curScale;
			}else{
				if(Math.abs(curScale - 5) < 0.001f){
					factor = 1.5f;
				}else{
					factor = 5/curScale;
				}
			}
			Matrix currentMatrix = new Matrix(imgMatrix);
			// Scales around the tap point so the tapped spot stays under the finger.
			currentMatrix.postScale(factor, factor, e.getX(), e.getY());
			a = getMatrixValue(currentMatrix);
			if(a[Matrix.MSCALE_X]>5){
				imgMatrix.set(initMatrix);
				mScaleFactor = 1;
			}else{
				imgMatrix.set(currentMatrix);
				mScaleFactor = a[Matrix.MSCALE_X];
			}
			postInvalidate();
			return true;
		}
	};
	
	public ActionZoomLayout(Context context) {
		super(context);
		
		// Create the gesture and scale detectors
		mGestureDetector = new GestureDetector(context, mGestureListener);
		mGestureDetector.setOnDoubleTapListener(mDoubleTapListener);
		mScaleDetector = new ScaleGestureDetector(context, onScaleGestureListener);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		
		// save/restore keeps the zoom transform from leaking into drawing done after the children.
		canvas.save();
		canvas.concat(imgMatrix);
		super.dispatchDraw(canvas);
		canvas.restore();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		super.onTouchEvent(ev);
		
		// Assumes the parent is a ViewGroup and forwards the raw event to each sibling.
		ViewGroup v = (ViewGroup)getParent();
		for(int i = 0 ; i < v.getChildCount() ; i++){
			View v2 = v.getChildAt(i);
			if(!v2.equals(this)){
				v2.onTouchEvent(ev);
			}
		}
		
		mScaleDetector.onTouchEvent(ev);
		// During a pinch the double-tap and drag handling is skipped.
		if(mScaleDetector.isInProgress()){
			return true;
		}
		
		mGestureDetector.onTouchEvent(ev);
		
		if(mScaleFactor>1){
			final int action = ev.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
	
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				// Uses pointer index 0 even for POINTER_DOWN, so the first finger becomes the drag
				// pointer.
				final float x = ev.getX();
				final float y = ev.getY();
	
				// Remember where we started (for dragging)
				mLastTouchX = x;
				mLastTouchY = y;
				// Save the ID of this pointer
				mActivePointerId = ev.getPointerId(0);
				
				baseMatrix.set(imgMatrix);
				
				break;
	
			case MotionEvent.ACTION_MOVE:
	
				if (mActivePointerId != INVALID_POINTER_ID) {
					// Find the index of the active pointer and fetch its position
					final int pointerIndex = ev.findPointerIndex(mActivePointerId);
					final float moveX = ev.getX(pointerIndex);
					final float moveY = ev.getY(pointerIndex);
					
					if (! mScaleDetector.isInProgress()) {
						// Calculate the distance moved
						float dx = moveX - mLastTouchX;
						float dy = moveY - mLastTouchY;
						
						Matrix tempMatrix = new Matrix();
						tempMatrix.set(imgMatrix);
						tempMatrix.postTranslate(dx, dy);
						imgMatrix.set(tempMatrix);
						
						invalidate();
					}
		
					// Updated even when nothing was translated, so the next delta does not jump.
					mLastTouchX = moveX;
					mLastTouchY = moveY;
				}
	
				break;
	
			case MotionEvent.ACTION_UP:
				mActivePointerId = INVALID_POINTER_ID;
				break;
	
			case MotionEvent.ACTION_CANCEL:
				mActivePointerId = INVALID_POINTER_ID;
				break;
	
			case MotionEvent.ACTION_POINTER_UP: 
				
				final int pointerIndex2 = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
						>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int pointerId = ev.getPointerId(pointerIndex2);
				if (pointerId == mActivePointerId) {
					// This was our active pointer going up. Choose a new
					// active pointer and adjust accordingly.
					final int newPointerIndex = pointerIndex2 == 0 ? 1 : 0;
					mLastTouchX = ev.getX(newPointerIndex);
					mLastTouchY = ev.getY(newPointerIndex);
					mActivePointerId = ev.getPointerId(newPointerIndex);
				}
				
				break;
			}
		}
		// Always consumes the event.
		return true;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	/**
	 * Returns nine zeros when the matrix is null.
	 */
	private float[] getMatrixValue(Matrix matrix){
		float[] values = new float[9];
		if(matrix!=null){
			matrix.getValues(values);
		}
		return values;
	}

	public float[] getMatrixValue(){
		return getMatrixValue(imgMatrix);
	}
	
	public boolean isZooming(){
		return mScaleFactor>1;
	}
}
