/*
 * Shows a bitmap fitted inside a middle frame, overlays a crop tracker that can be dragged or
 * resized by eight handles, and offers a top bar of three text buttons that pass the image on and
 * dismiss the dialog. Touch handling in the middle frame records where a gesture starts and the
 * tracker at that moment. Each move stores the total offset and triggers a redraw. onDraw then
 * rebuilds the tracker from that snapshot plus the offset, keeps it inside the image rect and
 * above a minimum size, paints it, and writes its outset bounds into the base view's border rect.
 * m_dst_rect is computed only on the first draw, so the buttons that read it depend on a draw
 * having happened first.
 */
package oz.viewer.ui.edit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

import oz.main.MainFrameView;
import oz.main.OZStorage;
import oz.resource.OZAndroidResource;

public class AEditableImageView extends AEditableLinearLayout
{
	AEditableCanvasView m_editableCanvasView;
	FrameLayout m_imageEditor_middle_Layout;
	Dialog m_dialog;
	/**
	 * mOriTrackerRect holds the tracker as it was at touch-down, so each frame can restart from
	 * it. During ACTION_DOWN it is also reused as scratch space for hit tests. mDrawTempRect is
	 * scratch space for drawing only.
	 */
	RectF mOriTrackerRect, mTrackerRect, mDrawTempRect;
	Rect mDrawTempRectI;
	PointF m_touchPoint;
	/**
	 * Handle centres, indexed by the position constants below. The index of the handle that is hit
	 * becomes m_changeMode.
	 */
	PointF[] m_point;
	/**
	 * Total drag offset in pixels from the touch-down point, not the step since the last move
	 * event.
	 */
	float mX, mY;
	/**
	 * The image's letterboxed area inside the middle frame. It stays null until the frame has a
	 * non-zero size and a draw has run.
	 */
	RectF m_dst_rect;
	Bitmap m_editableBitmap;
	Paint mDrawPaint;
	/**
	 * True while the current gesture drags the whole tracker rather than one of its handles.
	 */
	boolean isMoveMode;
	/**
	 * A move only updates the offset once the finger is at least this far from the touch-down
	 * point on either axis. The distance is measured from the start of the gesture, not from the
	 * previous event.
	 */
	private final float TOUCH_TOLERANCE = 4;
	
	/**
	 * Handle positions. The same values serve as m_point slots, as switch cases in onDraw and
	 * resizeCheckMinimum, and as m_changeMode values.
	 */
	private final int TOP_LEFT = 0;
	private final int TOP_CENTER = 1;
	private final int TOP_RIGHT = 2;
	private final int CENTER_LEFT = 3;
	private final int CENTER_RIGHT = 4;
	private final int BOTTOM_LEFT = 5;
	private final int BOTTOM_CENTER = 6;
	private final int BOTTOM_RIGHT = 7;
	/**
	 * -1 means no handle is being dragged.
	 */
	int m_changeMode = -1;


	/**
	 * Stores the collaborators and preallocates the rects and points so onDraw can reuse them,
	 * then builds the child views.
	 */
	public AEditableImageView(Context context, AEditableCanvasView editableCanvasView, Dialog dialog, Bitmap editableBitmap, AEditableBaseView baseView)
	{
		super(context, baseView);

		m_editableCanvasView = editableCanvasView;
		m_dialog = dialog;
		m_editableBitmap = editableBitmap;
		m_touchPoint = new PointF();
		mOriTrackerRect = new RectF();
		mTrackerRect = new RectF();
		mDrawTempRect = new RectF();
		mDrawTempRectI = new Rect();
		// One slot per handle constant, 0 to 7.
		m_point = new PointF[8];
		for(int idx = 0; idx < m_point.length; ++idx)
		{
			m_point[idx] = new PointF();
		}
		mDrawPaint = new Paint();

	    setBackgroundColor(Color.WHITE);
	    setOrientation(VERTICAL);
	    addViewLayout();
	}

	/**
	 * Adds the black button bar on top, then the middle frame that fills the remaining space and
	 * does all the tracker drawing and touch handling.
	 */
	private void addViewLayout() 
	{
	    LinearLayout editorlayout = new LinearLayout(getContext());
	    editorlayout.setBackgroundColor(Color.BLACK);
	    AEditableUtil.setViewPadding(editorlayout, AEditableConst.Size.EDITABLE_GAP_10);
	    editorlayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	    setTopLayout(editorlayout);
	    addView(editorlayout);
	 
	    // Anonymous FrameLayout. onDraw and onTouchEvent share state with the outer view through
	    // its fields.
	    m_imageEditor_middle_Layout = new FrameLayout(getContext()) 
	    {
	        @SuppressLint("DrawAllocation")
			@Override
	        protected void onDraw(Canvas canvas)
	        {
	        	// Until the frame is laid out and a bitmap exists, nothing of the editor is drawn.
	        	if(m_imageEditor_middle_Layout.getWidth() != 0 && m_imageEditor_middle_Layout.getHeight() != 0 && m_editableBitmap != null)
	        	{
	        		// Computed once. Later changes to the frame's size do not move m_dst_rect or
	        		// reset the tracker.
	        		if(m_dst_rect == null)
	        		{
	        			int nWidth = m_imageEditor_middle_Layout.getWidth();
	        			int nHeight = m_imageEditor_middle_Layout.getHeight();
	        			int nBitmapWidth = m_editableBitmap.getWidth();
	        			int nBitmapHeight = m_editableBitmap.getHeight();
	        			
	        			m_dst_rect = new RectF(0, 0, nWidth, nHeight);
	        			{
	        				float fGap;
	        				// Compares aspect ratios by cross-multiplying. If the frame is
	        				// relatively taller than the bitmap, the image is fitted to the width
	        				// and padded top and bottom; otherwise it is padded left and right.
	        				// Example: frame 1000x800 and bitmap 400x200 give 200000 < 320000, so
	        				// fGap = (800 - 500) / 2 = 150 and the rect is (0,150,1000,650). The
	        				// division is done in int arithmetic before it becomes a float.
	        				if (nWidth * nBitmapHeight < nHeight * nBitmapWidth)
	        				{
	        				    fGap = (nHeight - nWidth * nBitmapHeight / nBitmapWidth) / 2;
	        				    m_dst_rect.top = fGap;
	        				    m_dst_rect.bottom -= fGap;
	        				}
	        				else
	        				{
	        				    fGap = (nWidth - nHeight * nBitmapWidth / nBitmapHeight) / 2;
	        				    m_dst_rect.left = fGap;
	        				    m_dst_rect.right -= fGap;
	        				}
	        			}
	        			// The initial tracker is a square with a side of half the image rect's
	        			// shorter side, centred on the frame. Example: a 1000x500 image rect gives
	        			// size 125, so in a 1000x800 frame the square is (375,275,625,525).
	        			int size = (int)(Math.min(m_dst_rect.height(), m_dst_rect.width()) / 2) / 2;
		        		mTrackerRect.set(nWidth/2 - size, nHeight/2 - size, nWidth/2+size, nHeight/2+size);
	        	    }
	        		// Reset on every draw because the later steps change style, colour and stroke
	        		// width.
	        		mDrawPaint.reset();
				    mDrawPaint.setAntiAlias(true);
				    mDrawPaint.setFilterBitmap(true);
				    mDrawPaint.setDither(true);
	        		// Source rect is the whole bitmap, scaled into m_dst_rect.
	        		mDrawTempRectI.set(0, 0, m_editableBitmap.getWidth(), m_editableBitmap.getHeight());
			    	canvas.drawBitmap(m_editableBitmap, mDrawTempRectI, m_dst_rect, mDrawPaint);
	        		
        			mDrawPaint.setStyle(Paint.Style.STROKE);
        			mDrawPaint.setColor(Color.BLACK);
        			mDrawPaint.setStrokeWidth(OZStorage.DpToPx(getContext(), 2, true));
        		    // The 2dp stroke is centred on a path 1dp outside the image rect, so the
        		    // border's inner edge meets the image edge.
        		    canvas.drawRect(m_dst_rect.left-OZStorage.DpToPx(getContext(), 1, true), m_dst_rect.top-OZStorage.DpToPx(getContext(), 1, true), m_dst_rect.right+OZStorage.DpToPx(getContext(), 1, true), m_dst_rect.bottom+OZStorage.DpToPx(getContext(), 1, true), mDrawPaint);
        		    
        		    
	        		boolean isHorizontal = false;
	        		float gap = 0;
	        		// During a gesture every frame starts again from the touch-down snapshot,
	        		// because mX and mY are totals and adding them repeatedly would compound.
	        		if(isMoveMode || m_changeMode != -1)
	        			mTrackerRect.set(mOriTrackerRect);
	        		if(isMoveMode) 
	        		{
	        		    mTrackerRect.offset(mX, mY);
	        		}
	        		else if(m_changeMode != -1) 
	        		{
	        		    // gap is the snapshot's short side divided by its long side, so it is at
	        		    // most 1. Corner drags move the long-axis edge by the delta and the
	        		    // short-axis edge by delta*gap, which keeps the aspect ratio. Example: a
	        		    // 200x100 snapshot gives gap 0.5, and TOP_LEFT with mX = -40 moves left by
	        		    // -40 and top by -20, giving 240x120.
	        		    if(mOriTrackerRect.width() >= mOriTrackerRect.height()) 
	        		    	isHorizontal = true;
	        		    
	        		    if(isHorizontal) 
	        		    	gap = mOriTrackerRect.height() / mOriTrackerRect.width();
	        		    else 
	        		    	gap = mOriTrackerRect.width() / mOriTrackerRect.height();
	        		    
	        		    // Each corner case then calls its contact check, which clamps against the
	        		    // image rect while keeping the ratio.
	        		    switch(m_changeMode) 
	        		    {
	        		    case TOP_LEFT:
	        		        if(isHorizontal) 
	        		        {
	        		            mTrackerRect.top += mX * gap;
	        		            mTrackerRect.left += mX;
	        		        } 
	        		        else 
	        		        {
	        		        	mTrackerRect.top += mY;
		        		        mTrackerRect.left += mY * gap;
	        		        }
	        		        resizeCheckContactTopLeft(m_dst_rect, mTrackerRect, gap, isHorizontal);
	        		        break;
	        		          
	        		    // Edge handles move one side only, so the aspect ratio is free to change.
	        		    case TOP_CENTER:
	        		        mTrackerRect.top += mY;
	        		        break;
	        		          
	        		    case TOP_RIGHT:
	        		        if(isHorizontal) 
	        		        {
	        		        	mTrackerRect.top -= mX * gap;
	        		            mTrackerRect.right += mX;
	        		        } 
	        		        else 
	        		        {
	        		        	mTrackerRect.top += mY;
	        		            mTrackerRect.right -= mY * gap;
	        		        }
	        		        resizeCheckContactTopRight(m_dst_rect, mTrackerRect, gap, isHorizontal);
	        		        break;
	        	
	        		    case CENTER_LEFT:
	        		        mTrackerRect.left += mX;
	        		        break;
	        		         
	        		    case CENTER_RIGHT:
	        		        mTrackerRect.right += mX;
	        		        break;
	        		         
	        		    case BOTTOM_LEFT:
	        		        if(isHorizontal) 
	        		        {
	        		            mTrackerRect.bottom -= mX * gap;
	        		            mTrackerRect.left += mX;
	        		        } 
	        		        else 
	        		        {
	        		            mTrackerRect.bottom += mY;
	        		            mTrackerRect.left -= mY * gap;
	        		        }
	        		        resizeCheckContactBottomLeft(m_dst_rect, mTrackerRect, gap, isHorizontal);
	        		        break;
	        		          
	        		    case BOTTOM_CENTER:
	        		    	mTrackerRect.bottom += mY;
	        		        break;
	        		        
	        		    case BOTTOM_RIGHT:
	        		        if(isHorizontal) {
	        		        	mTrackerRect.bottom += mX * gap;
	        		            mTrackerRect.right += mX;
	        		        } else {
	        		        	mTrackerRect.bottom += mY;
	        		            mTrackerRect.right += mY * gap;
	        		        }
	        		        resizeCheckContactBottomRight(m_dst_rect, mTrackerRect, gap, isHorizontal);
	        		        break;
	        		    }
	        		}
	          
	        		// For moves and edge resizes, each side is clamped to the int-truncated image
	        		// rect. In move mode the overshoot is also applied to the opposite side so the
	        		// size is kept. Example: image top 150, tracker top 130 and bottom 380 give
	        		// bottom 400 and top 150. Corner resizes skip this because their contact
	        		// checks already clamped.
	        		if(m_changeMode != TOP_LEFT && m_changeMode != TOP_RIGHT && m_changeMode != BOTTOM_LEFT && m_changeMode != BOTTOM_RIGHT) 
	        		{
	        		    if((int)m_dst_rect.top >= mTrackerRect.top) 
	        		    {
	        		    	if(isMoveMode) 
	        		    	{
	        		    		mTrackerRect.bottom += Math.abs(mTrackerRect.top - (int)m_dst_rect.top);
	        		        }
	        		    	mTrackerRect.top = (int)m_dst_rect.top;
	        		    }
	          
	        		    if((int)m_dst_rect.bottom <= mTrackerRect.bottom) 
	        		    {
	        		    	if(isMoveMode) {
	        		    		mTrackerRect.top -= (mTrackerRect.bottom - (int)m_dst_rect.bottom);
	        		        }
	        		    	mTrackerRect.bottom = (int)m_dst_rect.bottom;
	        		    }
	          
	        		    if((int)m_dst_rect.left >= mTrackerRect.left) 
	        		    {
	        		    	if(isMoveMode) 
	        		    	{
	        		    		mTrackerRect.right += Math.abs(mTrackerRect.left - (int)m_dst_rect.left);
	        		        }
	        		    	mTrackerRect.left = (int)m_dst_rect.left;
	        		    }
	          
	        		    if((int)m_dst_rect.right <= mTrackerRect.right) 
	        		    {
	        		    	if(isMoveMode) 
	        		    	{
	        		    		mTrackerRect.left -= mTrackerRect.right - (int)m_dst_rect.right;
	        		        }
	        		    	mTrackerRect.right = (int)m_dst_rect.right;
	        		    }
	          
	        		}
	        		// When no gesture is active m_changeMode is -1, which matches no case in
	        		// resizeCheckMinimum, so this call leaves the rect unchanged.
	        		if(!isMoveMode) 
	        		{
	        			resizeCheckMinimum(mTrackerRect, m_changeMode, gap, isHorizontal);
	        		}
	          
	        		mDrawTempRect.set(mTrackerRect);

	        		mDrawPaint.setStyle(Paint.Style.FILL);
	        		// Translucent black fill marks the selected area over the image.
	        		mDrawPaint.setColor(0x55000000);
	        		canvas.drawRect(mDrawTempRect, mDrawPaint);

	        		// Shared state: the base view's border rect receives the tracker grown by
	        		// EDITABLE_GAP_2_5 on every side, and the green frame and handles are drawn on
	        		// that outset rect.
	        		getBaseView().getBorderRect().set(mTrackerRect);
	        		getBaseView().getBorderRect().inset(-AEditableConst.Size.EDITABLE_GAP_2_5, -AEditableConst.Size.EDITABLE_GAP_2_5);
	        		mDrawTempRect.set(getBaseView().getBorderRect());
					mDrawPaint.setStyle(Paint.Style.STROKE);
				    mDrawPaint.setColor(0xFF00ff00);
				    mDrawPaint.setStrokeWidth(AEditableConst.Size.EDITABLE_GAP_5);
					canvas.drawRect(mDrawTempRect, mDrawPaint);

	        		// Handles sit on the corners and edge midpoints of the outset rect. Each is
	        		// drawn as a square of side 2*EDITABLE_GAP_10 by translating to the point;
	        		// save/restore undoes each translation.
	        		calcResizeRectPoint(mDrawTempRect);
	        	    mDrawTempRectI.set(-AEditableConst.Size.EDITABLE_GAP_10, -AEditableConst.Size.EDITABLE_GAP_10, +AEditableConst.Size.EDITABLE_GAP_10, +AEditableConst.Size.EDITABLE_GAP_10);

					mDrawPaint.setStyle(Paint.Style.FILL);
				    mDrawPaint.setColor(0xFF00ff00);
	        	    for(int idx = 0; idx < m_point.length; ++idx)
	        	    {
	        	    	canvas.save();
		        	    canvas.translate(m_point[idx].x, m_point[idx].y);
	        	    	canvas.drawRect(mDrawTempRectI, mDrawPaint);
	        	    	canvas.restore();
	        	    }
	        	}
	            super.onDraw(canvas);
	        }
	        
	        // Always returns true so the frame receives the whole gesture.
	        @Override
	        public boolean onTouchEvent(MotionEvent event)
	        {
	        	float x = event.getX();
	        	float y = event.getY();
	        	switch (event.getAction())
	        	{
			        case MotionEvent.ACTION_DOWN:
			        	m_touchPoint.set(x, y);
			            // The hit zone is the tracker grown by EDITABLE_GAP_25. A touch inside the
			            // tracker itself starts a move.
			            mOriTrackerRect.set(mTrackerRect.left - AEditableConst.Size.EDITABLE_GAP_25, mTrackerRect.top - AEditableConst.Size.EDITABLE_GAP_25, mTrackerRect.right + AEditableConst.Size.EDITABLE_GAP_25, mTrackerRect.bottom + AEditableConst.Size.EDITABLE_GAP_25);
			            if(mOriTrackerRect.contains(x, y)) 
			            {
			                if(mTrackerRect.contains(x, y)) 
			                {
			                    isMoveMode = true;
			                }
			                // If the touch falls outside the tracker shrunk by EDITABLE_GAP_25+1,
			                // the handles are tested with squares of half-side EDITABLE_GAP_25,
			                // and the first match wins and cancels move mode. A touch in the outer
			                // band away from any handle sets neither mode, so later moves are
			                // ignored.
			                mOriTrackerRect.set(mTrackerRect.left + AEditableConst.Size.EDITABLE_GAP_25 + 1, mTrackerRect.top + AEditableConst.Size.EDITABLE_GAP_25 + 1, mTrackerRect.right - AEditableConst.Size.EDITABLE_GAP_25 - 1, mTrackerRect.bottom - AEditableConst.Size.EDITABLE_GAP_25 - 1);
			                if(!mOriTrackerRect.contains(x, y)) 
			                {
			                	for(int idx = 0; idx < m_point.length; ++idx) 
			                    {
			                	    mOriTrackerRect.set(m_point[idx].x - AEditableConst.Size.EDITABLE_GAP_25, m_point[idx].y - AEditableConst.Size.EDITABLE_GAP_25, m_point[idx].x + AEditableConst.Size.EDITABLE_GAP_25, m_point[idx].y + AEditableConst.Size.EDITABLE_GAP_25);
			                	    if(mOriTrackerRect.contains(x, y)) 
			                	    {
			                	        m_changeMode = idx;
			                	        isMoveMode = false;
			                	        break;
			                	    }
			                	}
			                }
			            }
			            // The snapshot is taken after the hit tests, which used the same rect as
			            // scratch space.
			            mOriTrackerRect.set(mTrackerRect);
			            return true;
			            
			        case MotionEvent.ACTION_MOVE:
			        	// The gesture began outside every zone, so moves are consumed without
			        	// redrawing.
			        	if(isMoveMode == false && m_changeMode == -1)
			        		return true;
			        	
			        	float dx = Math.abs(x - m_touchPoint.x);
			        	float dy = Math.abs(y - m_touchPoint.y);
			            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE)
			            {
			            	mX = x - m_touchPoint.x;
			            	mY = y - m_touchPoint.y;
			            	invalidate();
			            }
			            return true;
			        
			        // After the modes are cleared, onDraw no longer restores the snapshot, so the
			        // clamped rect from the last draw remains as the tracker.
			        case MotionEvent.ACTION_UP: 
			        {
			        	isMoveMode = false;
			        	m_changeMode = -1;
			            return true;
			        }
			    }
	        	return true;
	        }
	    };
	    m_imageEditor_middle_Layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	    m_imageEditor_middle_Layout.setWillNotDraw(false);
	    addView(m_imageEditor_middle_Layout);
	    m_imageEditor_middle_Layout.invalidate();
	}
	
	/**
	 * Encodes src at quality 100 as JPEG or PNG, depending on the picker window's flag, and passes
	 * the bytes and the base view's dst rect size to nativeApplyImageFilter. src is returned
	 * unchanged when it is null or when the native call returns null. If no bytes were produced,
	 * src itself counts as the result. The native filter bitmap is cleared only after a non-null
	 * result.
	 */
	final Bitmap applyImageFilter(Bitmap src)
	{
		Bitmap sourceBitmap = src;
		Bitmap filteredbitmap;

		if(sourceBitmap != null)
		{	
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			sourceBitmap.compress(m_editableCanvasView.getBaseView().getICImagePickerWnd().IsEditableFormatJPEG() == true ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, stream);

			byte[] byteArray = stream.toByteArray();
			if(byteArray.length > 0)
				filteredbitmap = m_editableCanvasView.getBaseView().getICImagePickerWnd().nativeApplyImageFilter(byteArray, (int)m_editableCanvasView.getBaseView().getDstRect().width(), (int)m_editableCanvasView.getBaseView().getDstRect().height());
			else
				filteredbitmap = sourceBitmap;

			if(filteredbitmap == null)
				return sourceBitmap;

			m_editableCanvasView.getBaseView().getICImagePickerWnd().nativeImageFilterBitmapClear();
			sourceBitmap = filteredbitmap;
		}

		return sourceBitmap;
	}

	/**
	 * Fills the eight handle slots from rect, placing each at the position its constant names.
	 */
	final void calcResizeRectPoint(RectF rect)
	{
		m_point[TOP_LEFT].set(rect.left, rect.top);
		m_point[TOP_CENTER].set(rect.centerX(), rect.top);
		m_point[TOP_RIGHT].set(rect.right, rect.top);
		m_point[CENTER_LEFT].set(rect.left, rect.centerY());
		m_point[CENTER_RIGHT].set(rect.right, rect.centerY());
		m_point[BOTTOM_LEFT].set(rect.left, rect.bottom);
		m_point[BOTTOM_CENTER].set(rect.centerX(), rect.bottom);
		m_point[BOTTOM_RIGHT].set(rect.right, rect.bottom);
	}
	
	/**
	 * Clamps a BOTTOM_LEFT resize to album while keeping the ratio; top and right stay anchored.
	 * If the bottom passes album, it is pinned and left is recomputed from the height (width =
	 * height/gap when horizontal). If left then passes album, left is pinned and bottom is pulled
	 * up by the scaled overshoot. Example: gap 0.5, horizontal, album left 100, tracker left 80
	 * gives bottom -= 10.
	 */
	final void resizeCheckContactBottomLeft(RectF album, RectF tracker, float gap, boolean isHorizontal)
	{
	    if(album.bottom <= tracker.bottom) 
	    {
	    	tracker.bottom = album.bottom;
	    	tracker.left = tracker.right - (isHorizontal ? tracker.height() / gap : tracker.height() * gap);
	    }
	    if(album.left >= tracker.left) 
	    {
	    	tracker.bottom -= isHorizontal ? (album.left - tracker.left) * gap : (album.left - tracker.left) / gap;
	    	tracker.left = album.left;
	    }
	}
	
	/**
	 * Same as the bottom-left check, mirrored: top and left stay anchored, and bottom and right
	 * are pinned to album.
	 */
	final void resizeCheckContactBottomRight(RectF album, RectF tracker, float gap, boolean isHorizontal) 
	{
	    if(album.bottom <= tracker.bottom) 
	    {
	    	tracker.bottom = album.bottom;
	    	tracker.right = tracker.left + (isHorizontal ? tracker.height() / gap : tracker.height() * gap);
	    }
	    if(album.right <= tracker.right)
	    {
	    	tracker.bottom -= isHorizontal ? (tracker.right - album.right) * gap : (tracker.right - album.right) / gap;
	    	tracker.right = album.right;
	    }
	}
	
	/**
	 * Top and right stay anchored. Pinning top recomputes left from the height, and pinning left
	 * lowers top by the overshoot scaled by gap.
	 */
	final void resizeCheckContactTopLeft(RectF album, RectF tracker, float gap, boolean isHorizontal) 
	{
	    if(album.top >= tracker.top) 
	    {
	    	tracker.top = album.top;
	    	tracker.left = tracker.right - (isHorizontal ? tracker.height() / gap : tracker.height() * gap);
	    }
	    if(album.left >= tracker.left) 
	    {
	    	tracker.top += isHorizontal ? (album.left - tracker.left) * gap : (album.left - tracker.left) / gap;
	    	tracker.left = album.left;
	    }
	}
	
	/**
	 * Top and left stay anchored. Pinning top recomputes right, and pinning right lowers top by
	 * the scaled overshoot.
	 */
	final void resizeCheckContactTopRight(RectF album, RectF tracker, float gap, boolean isHorizontal) 
	{
	    if(album.top >= tracker.top) 
	    {
	    	tracker.top = album.top;
	    	tracker.right = tracker.left + (isHorizontal ? tracker.height() / gap : tracker.height() * gap);
	    }
	    if(album.right <= tracker.right) 
	    {
	    	tracker.top += isHorizontal ? (tracker.right - album.right) * gap : (tracker.right - album.right) / gap;
	    	tracker.right = album.right;
	    }
	}
	
	/**
	 * When either side falls below EDITABLE_GAP_100 (call it M), the dragged edges are rebuilt
	 * from the fixed opposite edges. For corners the short side becomes M and the long side
	 * becomes M/gap, which keeps the ratio; for example, horizontal with gap 0.5 gives height M
	 * and width 2M. Edge handles set only their own axis to M.
	 */
	final void resizeCheckMinimum(RectF tracker, int changeMode, float gap, boolean isHorizontal) 
	{
	    if(tracker.width() < AEditableConst.Size.EDITABLE_GAP_100 || tracker.height() < AEditableConst.Size.EDITABLE_GAP_100) 
	    {
	        switch(changeMode) 
	        {
	        case TOP_LEFT:
	            if(isHorizontal) 
	            {
	            	tracker.top = tracker.bottom - AEditableConst.Size.EDITABLE_GAP_100;
	            	tracker.left = tracker.right - AEditableConst.Size.EDITABLE_GAP_100 / gap;
	        } 
	        else 
	        {
	        	tracker.top = tracker.bottom - AEditableConst.Size.EDITABLE_GAP_100 / gap;
	        		tracker.left = tracker.right - AEditableConst.Size.EDITABLE_GAP_100;
	        }
	        break;
	            
	        case TOP_CENTER:
	        	tracker.top = tracker.bottom - AEditableConst.Size.EDITABLE_GAP_100;
	            break;
	            
	        case TOP_RIGHT:
	            if(isHorizontal) 
	            {
	            	tracker.top = tracker.bottom - AEditableConst.Size.EDITABLE_GAP_100;
	            	tracker.right = tracker.left + AEditableConst.Size.EDITABLE_GAP_100 / gap;
	            } 
	            else 
	            {
	                tracker.top = tracker.bottom - AEditableConst.Size.EDITABLE_GAP_100 / gap;
	                tracker.right = tracker.left + AEditableConst.Size.EDITABLE_GAP_100;
	            }
	            break;
	            
	        case CENTER_LEFT:
	        	tracker.left = tracker.right - AEditableConst.Size.EDITABLE_GAP_100;
	            break;
	            
	        case CENTER_RIGHT:
	        	tracker.right = tracker.left + AEditableConst.Size.EDITABLE_GAP_100;
	            break;
	            
	        case BOTTOM_LEFT:
	            if(isHorizontal) 
	            {
	            	tracker.bottom = tracker.top + AEditableConst.Size.EDITABLE_GAP_100;
	            	tracker.left = tracker.right - AEditableConst.Size.EDITABLE_GAP_100 / gap;
	            } 
	            else 
	            {
	            	tracker.bottom = tracker.top + AEditableConst.Size.EDITABLE_GAP_100 / gap;
	            	tracker.left = tracker.right - AEditableConst.Size.EDITABLE_GAP_100;
	            }
	            break;
	            
	        case BOTTOM_CENTER:
	        	tracker.bottom = tracker.top + AEditableConst.Size.EDITABLE_GAP_100;
	            break;
	            
	        case BOTTOM_RIGHT:
	            if(isHorizontal) 
	            {
	            	tracker.bottom = tracker.top + AEditableConst.Size.EDITABLE_GAP_100;
	            	tracker.right = tracker.left + AEditableConst.Size.EDITABLE_GAP_100 / gap;
	            } 
	            else 
	            {
	                tracker.bottom = tracker.top + AEditableConst.Size.EDITABLE_GAP_100 / gap;
	                tracker.right = tracker.left + AEditableConst.Size.EDITABLE_GAP_100;
	            }
	            break;
	        }
	    }
	}
	
	/**
	 * Builds three buttons, with a weighted empty spacer before the third so it sits at the right
	 * end.
	 */
	private void setTopLayout(LinearLayout ll)
	{
	    TextView tv = new TextView(getContext());
	    tv.setText(OZAndroidResource.getResource("image.edit.use.original"));
	    tv.setTextColor(Color.WHITE);
	    tv.setTextSize(20);
	    tv.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT|Gravity.CENTER));
	    tv.setPadding(0, 0, AEditableConst.Size.EDITABLE_GAP_10, 0);
	    tv.setOnClickListener(new View.OnClickListener() 
	    {
	        @Override
	        public void onClick(View v) 
	        {
	        	// Uses the whole image rect, not the tracker. It needs m_dst_rect, which exists
	        	// only after a draw.
	        	getBaseView().getBorderRect().set(m_dst_rect);
	        	// Scales the bitmap to the on-screen image rect size, without filtering.
	        	Bitmap bitmap = Bitmap.createScaledBitmap(m_editableBitmap, (int)(m_dst_rect.right-m_dst_rect.left), (int)(m_dst_rect.bottom-m_dst_rect.top), false);
	        	if(getBaseView().getBottomBar().isFromImagePicker() == true)
	        	{
	        		bitmap = applyImageFilter(bitmap);
	        		m_editableCanvasView.addEditableImageView(bitmap);
	        		m_editableCanvasView.getBaseView().setMode(10002);
	        		m_editableCanvasView.getBaseView().getBottomBar().setHandMode();
	        		m_editableCanvasView.getBaseView().getBottomBar().setModeBackground();
	        	}
	        	else
	        	{
	        		// Outside the picker flow, the bitmap goes to the main frame view found by id,
	        		// with its m_isPng flag, and that flag is then reset to false.
	        		View view = ((Activity)getContext()).findViewById(52520725);
	        		if(view != null && view instanceof MainFrameView)
	        		{
	        			MainFrameView mfv = (MainFrameView)view;
	        			mfv.nativeAddImage(bitmap, mfv.m_isPng);
	        			mfv.m_isPng = false;
	     				mfv.getOverlayLayout().getCommentManager().getBaseView().setMode(10002);
		        		mfv.getOverlayLayout().getCommentManager().getBaseView().getBottomBar().setHandMode();
		        		mfv.getOverlayLayout().getCommentManager().getBaseView().getBottomBar().setModeBackground();
	     				// The mode-change toast flag is turned off only around the memo-mode
	     				// switch and turned back on afterwards.
	     				mfv.getOverlayLayout().getScreenToolController().setUseModeChangeToast(false);
						mfv.getOverlayLayout().getScreenToolController().setCommentMemoMode();
						mfv.getOverlayLayout().getScreenToolController().setUseModeChangeToast(true);
	        		}
	        	}

	        	// The dialog is dismissed in both branches, even when the main frame view is not
	        	// found.
	        	m_dialog.dismiss();
	        }
	    });
	    ll.addView(tv);

	    tv = new TextView(getContext());
	    tv.setText(OZAndroidResource.getResource("image.edit.crop.image"));
	    tv.setTextColor(Color.WHITE);
	    tv.setTextSize(20);
	    tv.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT|Gravity.CENTER));
	    AEditableUtil.setViewPadding(tv, AEditableConst.Size.EDITABLE_GAP_10, 0);
	    tv.setOnClickListener(new View.OnClickListener() 
	    {
            @Override
            public void onClick(View v) 
            {
            	// In picker mode, the full unscaled bitmap is added to the canvas, any currently
            	// selected edit object is removed and destroyed, and crop mode is set.
            	if(getBaseView().getBottomBar().isFromImagePicker() == true)
            	{
            		m_editableCanvasView.addEditableImageView(m_editableBitmap);

            		EditableImageView selectedImageView = getBaseView().getSelectedEditObj();
            		if(selectedImageView != null)
            		{
            			m_editableCanvasView.removeView(selectedImageView);
            			selectedImageView.destroy();
            		}

            		m_editableCanvasView.getBaseView().setMode(OZEditableConst$ImagePickerItem.LEFT_IMAGE_CROP_MODE);

            		m_dialog.dismiss();
            	}
            	else
            	{
            		// Otherwise the dialog closes first, and the remaining steps run 500 ms later
            		// on a Handler built from OZThreadIdTable.GetMainThreadId().
            		m_dialog.dismiss();
            		
            		new Handler(OZThreadIdTable.GetMainThreadId()).postDelayed(new Runnable() {
						
						@Override
						public void run() 
						{
							// Copies the image rect into the base view's dst rect before the
							// bitmap is added.
							getBaseView().getDstRect().set(m_dst_rect);
							Bitmap bitmap = m_editableBitmap;

							View view = ((Activity)getContext()).findViewById(MainFrameView.IMAGE_EDITOR_MODE_BACK_VIEW_ID);
			        		if(view != null && view instanceof MainFrameView)
			        		{
			        			MainFrameView mfv = (MainFrameView)view;
		        				m_editableCanvasView.addEditableImageView(bitmap);
			        			m_editableCanvasView.setTouchEnabled(true);
			        			m_editableCanvasView.getBaseView().setMode(OZEditableConst$ImagePickerItem.LEFT_IMAGE_CROP_MODE);
			        			mfv.m_imageEditContainer.setVisibility(View.GONE);
			        			mfv.m_illust_child_picker_pager.setVisibility(View.VISIBLE);
			        			// Reports to the notification listener that the crop step is done.
			        			mfv.getUINotificationListener().OnCAPBoolean(UIN_ImagePickerInfo.UIN_IS_CROPIMAGE_DONE, true);
			        			mfv.invalidate();
			        		}
						}
					}, 500);
            	}
            }
	    });
	    ll.addView(tv);

	    // An empty view with weight 1 takes the spare width, pushing the next button to the right.
	    tv = new TextView(getContext());
	    ll.addView(tv, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f));

	    tv = new TextView(getContext());
	    tv.setText(OZAndroidResource.getResource(60015));
	    tv.setTextColor(Color.WHITE);
	    tv.setTextSize(20);
	    tv.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT|Gravity.CENTER));
	    tv.setPadding(AEditableConst.Size.EDITABLE_GAP_10, 0, 0, 0);
	    tv.setOnClickListener(new View.OnClickListener() 
	    {
	        @Override
	        public void onClick(View v) 
	        {
	        	// dst rect is updated on every click. Nothing else happens when no object is
	        	// selected or when editable crop is off.
	        	getBaseView().getDstRect().set(m_dst_rect);
	            EditableImageView selectedImageView = getBaseView().getSelectedEditObj();
	            if(selectedImageView != null)
			    {
	            	// Outside picker mode, the selected object is disabled and re-added at index 0
	            	// of this view, and canvas touch is turned off.
	            	if(m_editableCanvasView.getBaseView().getICImagePickerWnd().IsEditableCrop() && !m_editableCanvasView.getBaseView().getBottomBar().isImagePickerMode())
	            	{
	            		m_editableCanvasView.getBaseView().setMode(OZEditableConst$ImagePickerItem.MIDDLE_BOTTOM);
		            	m_editableCanvasView.getBaseView().getBottomBar().setShapeFrameMode();
		            	m_editableCanvasView.getBaseView().getBottomBar().setModeBackground();
	            		selectedImageView.setEnabledObj(false);
				   		addView(selectedImageView, 0, selectedImageView.getLayoutParams());
				   		requestLayout();
				   		invalidate();
				   		m_editableCanvasView.setTouchEnabled(false);
				   		m_dialog.dismiss();
	            	}
	            	else if(m_editableCanvasView.getBaseView().getICImagePickerWnd().IsEditableCrop() && m_editableCanvasView.getBaseView().getBottomBar().isImagePickerMode())
	            	{
	            		// In picker mode, the view at IMAGE_EDITOR_MODE_EDITABLE_VIEW_ID is cast
	            		// to this class so its canvas's base view can be removed from the relative
	            		// layout.
	            		AEditableImageView imgv = (AEditableImageView)((Activity)getContext()).findViewById(MainFrameView.IMAGE_EDITOR_MODE_EDITABLE_VIEW_ID);
	            		m_editableCanvasView.getBaseView().setMode(OZEditableConst$ImagePickerItem.MIDDLE_BOTTOM);
	            		// Scaled to the image rect size before it is set as the container's image.
	            		Bitmap bitmap = Bitmap.createScaledBitmap(m_editableBitmap, (int)(m_dst_rect.right-m_dst_rect.left), (int)(m_dst_rect.bottom-m_dst_rect.top), false);
	            		m_editableCanvasView.getBaseView().getContainer().setImage(bitmap, null, false, false);
	                	// The crop area is updated only when the container holds exactly one
	                	// background image.
	                	if(m_editableCanvasView.getBaseView().getContainer().getBackgroundImageList().size() == 1)
	                	{
	                		m_editableCanvasView.getBaseView().getContainer().updateCropImageArea();
	                	}
	                	((ViewGroup)((Activity)getContext()).findViewById(MainFrameView.IMAGE_EDITOR_MODE_RELATIVE_LAYOUT))
		    			.removeView(imgv.m_editableCanvasView.getBaseView());
		    	        // Afterwards the right, bottom and left panels are recoloured with the
		    	        // picker editor colour resource.
		    	        m_editableCanvasView.getBaseView().getBottomBar().setModeBackground();
	    	        	((Activity)getContext()).findViewById(MainFrameView.IMAGE_EDITOR_MODE_IMAGE_EDITOR_RIGHT)
							.setBackgroundColor(getResources().getColor(OZResource.getResource("color", "app_pick_image_editor_color")));
						((Activity)getContext()).findViewById(MainFrameView.IMAGE_EDITOR_MODE_IMAGE_EDITOR_BOTTOM)
							.setBackgroundColor(getResources().getColor(OZResource.getResource("color", "app_pick_image_editor_color")));
						((Activity)getContext()).findViewById(MainFrameView.IMAGE_EDITOR_MODE_IMAGE_EDITOR_LEFT)
							.setBackgroundColor(getResources().getColor(OZResource.getResource("color", "app_pick_image_editor_color")));
					    // The bitmap is added to the canvas inside a full-size black frame.
					    FrameLayout frame = new FrameLayout(getContext());
		            	frame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		            	frame.setBackgroundColor(0xFF000000);
		            	m_editableCanvasView.addEditableImageView(bitmap, frame);
		            	m_dialog.dismiss();
	            	}
			    }
	        }
	    });
	    ll.addView(tv);
	}

	/**
	 * Prefers the canvas view's base view and falls back to the superclass only when no canvas
	 * view was given. So every getBaseView() call here, including the border rect write in onDraw,
	 * reaches the canvas view's base view.
	 */
	@Override
	public AEditableBaseView getBaseView()
	{
		if(m_editableCanvasView != null)
			return m_editableCanvasView.getBaseView();

		return super.getBaseView();
	}
}
