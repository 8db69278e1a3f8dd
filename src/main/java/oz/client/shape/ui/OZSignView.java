/*
 * Captures finger or stylus strokes for a signature pad and renders them, handing storage, scaling
 * modes and stroke serialization to the parent window returned by getICParent(). Touch events flow
 * from onTouchEvent through touch_start, touch_move and touch_up. These grow the live path mPath
 * in view coordinates, mirror it into the parent's sign path in form coordinates, and append point
 * records carrying time and pressure extras. On pen-up each stroke is drawn into an offscreen
 * bitmap through m_canvas, and onDraw layers background, placeholder text, guide line, that bitmap
 * and the in-progress path. Pressure mode sends strokes through the parent's temp and update paths
 * instead of mPath, and erase mode turns drags into rewrites of the parent's path data.
 */
package oz.client.shape.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import oz.client.shape.ui.controller.SignPadWndPenThicknessController;
import oz.client.shape.ui.data.OZSignPadGuideLineData;
import oz.client.shape.ui.view.OZSignpadScrollView;
import oz.main.OZStorage;
import oz.util.AutoSizeTextDrawHelper;
import oz.util.OZPathSkia;

public class OZSignView extends OZSignViewBase {
	/** 비트맵 최대 크기 */
	private static final long BITMAP_MAX_SIZE = 20*1024*1024;
	/** 최대 폭 */
	private static final int BITMAP_MAX_WIDTH = 15000;
	/** 최대 높이 */
	private static final int BITMAP_MAX_HEIGHT = 15000;
	/** touch tolerance  */
	static final float TOUCH_TOLERANCE = 4;
	/** bitmap */
	private Bitmap m_bitmap;
	/** 비트맵 캔버스 */
	private Canvas m_canvas;
	/** 패스 */
	private OZPathSkia mPath;
	/** 임시패스 */
	private OZPathSkia mAllTempPath;
	/** 비트맵 paint */
	private Paint m_bitmapPaint;
	/** 패스 paint */
	private Paint m_paint;
	/** 텍스트 paint */
	private Paint m_textPaint;
	/** 터치 point id **/
	private int m_activePointerId;
	/** 터치 */
	private boolean m_isTouchMove, isTouchErase, m_isSignClick;
	/**
	 * Unsuffixed points are view coordinates including scroll; the S versions are the same points
	 * mapped by calcScaledPointer. Temp holds the current event, Point the last accepted point,
	 * and Move the stroke start (in erase mode, the previous erase point).
	 */
	private PointF mTouchTemp, mTouchTempS, mTouchPoint, mTouchPointS, mTouchMove, mTouchMoveS;
	/**
	 * Pen thickness controller taken from the parent; getPaintSignThick and clear read and reset
	 * it.
	 */
	private SignPadWndPenThicknessController mThick;
	/** true이면 트레이싱 아웃라인 텍스트 표시 */
	private boolean mIsTracingOutline;
	/** true이면 사인 움직이는 */
	private boolean m_isSignMove;
	/** 첫 점의 extra 데이터 */
	private byte[] mFirstextBytes;
	/** true이면 강제로 스크롤 시켰다 */
	private boolean mRequestScroll;
	/** 스크롤 시킨뒤 다음 위치 */
	private RectF mNextScrollTouchRect;
	/** 스케일 */
	private float m_scale, m_bitmapScale;
	/** 스케일 2값 */
	private PointF mScaleXY;
	/**
	 * When positive, replaces m_scale as the multiplier in applyChangedTextSize.
	 */
	private float m_fixedTextScale;
	/**
	 * m_textDrawRect is the caller's text area (empty means whole canvas); m_textDrawTemp is
	 * scratch space allocated on the first onDrawText.
	 */
	private Rect m_textDrawRect, m_textDrawTemp;
	/** 사인 스타트 타임 */
	private long m_signStartTime;
	/**
	 * Pressure of the previous accepted point; it is written into each record's extras before
	 * being replaced by the new pressure.
	 */
	private float msPressure;
	/** scaled size */
	private RectF m_scaledSize;
	/** autotextdrawhelper*/
	private AutoSizeTextDrawHelper m_autoTextDrawHelper;
	/** 사각형 */
	private RectF m_tempRectF;
	/** 가이드라인 */
	private Paint m_gideLinePaint;
	/**
	 * Null when the guide line is disabled; every guide-line method checks this first.
	 */
	private OZSignPadGuideLineData m_guideLineData;
	/**
	 * Guide-line bounds computed by updateGuideLineRect; they stay empty until the first size
	 * change.
	 */
	private RectF m_guideLineRect;
	/** 텍스트 자동 줄 때 minimum 작아질 수 있는 사이즈  */
	public float mMinTextSize;
	/** true이면 실시간 패스 */
	boolean mReadyPath;
	/** true이면 업더이트 패스 클리어 하였음 */
	boolean mIsUpdatePathClear;
	/** true이면 클릭 버튼 클릭 했었음. */
	private boolean mClickEmptyButton;
	private boolean mIsOnlyShowTracingOutline;
	
	/**
	 * Init order matters: initSize computes m_scale, which initPaint needs for stroke width and
	 * text size; init draws with m_paint; getPostSignData needs the m_canvas that init creates.
	 */
	public OZSignView(Context context, ICSignPadWnd parent, float originalWidth, float originalHeight, float scaledWidth, float scaledHeight) {
		super(context, parent, originalWidth, originalHeight);
		mMinTextSize = 0f;
		initOS();
		initValue();
		initSize(scaledWidth, scaledHeight);
		initPaint();
		initGuideLineOptions();
		init();
		getPostSignData();
    }
    
    /**
     * On API 11 and later the view is switched to a software layer; older levels have no layer
     * type to set.
     */
    private void initOS() {
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
    		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    	}
    }

	/**
	 * Empties the parent's real and pad rects so setNativeRealRect starts a fresh bounding box for
	 * this view.
	 */
	private void initValue() {
    	m_activePointerId = -1;
    	m_isTouchMove = false;
    	isTouchErase = false;
    	m_bitmapScale = 1f;
    	
    	getICParent().getRealSignRect().setEmpty();
    	getICParent().getSignPadRect().setEmpty();
    	
    	mPath = new OZPathSkia();
    	mAllTempPath = new OZPathSkia();
    	m_tempRectF = new RectF();
    	mNextScrollTouchRect = new RectF();
    	m_textDrawRect = new Rect();
    	
    	mTouchTemp = new PointF();
    	mTouchTempS = new PointF();
    	mTouchPoint = new PointF();
    	mTouchPointS = new PointF();
    	mTouchMove = new PointF();
    	mTouchMoveS = new PointF();
    	// The controller object is shared with the parent, so thickness changes made there show up
    	// in getPaintSignThick.
    	mThick = getICParent().getSignPenThick();
    	mIsTracingOutline = getICParent().isTracingOutLine();
	}
	
    private void initSize(float scaledWidth, float scaledHeight) {
    	m_scaledSize = new RectF(0, 0, scaledWidth, scaledHeight);
    	mScaleXY = new PointF();
    	updateScale();
    }
    
	/**
	 * Stroke paint uses round joins and caps so quadTo segments and tap dots come out smooth; its
	 * width follows getPaintSignThick.
	 */
	private void initPaint() {
		m_bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		
		m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_paint.setDither(true);
		m_paint.setColor(getICParent().getSignPenColor());
		m_paint.setStyle(Paint.Style.STROKE);
		m_paint.setStrokeJoin(Paint.Join.ROUND);
		m_paint.setStrokeCap(Paint.Cap.ROUND);
		
		updatePaintSignThick();

		m_textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if(getICParent().getTextTypeface() != null)
		m_textPaint.setTypeface(getICParent().getTextTypeface().getAndroidTypeface());
		applyChangedTextSize();
		// In zoom mode the component text colour is used as is; otherwise ANDing caps its alpha at
		// 0x33 (51 of 255) so the placeholder text is faint.
		m_textPaint.setColor((getICParent().isSignModeZoom() ? 0xFFFFFFFF : 0x33ffffff) & getICParent().getComponentTextColor());
		m_textPaint.setFakeBoldText(getICParent().isTextBold());
	}

	/**
	 * Guide-line settings come from the parent's custom UI JSON; a non-default shape type from the
	 * parent overrides the parsed one.
	 */
	private void initGuideLineOptions() {
		m_guideLineData = new OZSignPadGuideLineData(getICParent().getCustomUIJSONString());
		int guideLineShapeType = getICParent().getGuideLineShapeType();
		if(guideLineShapeType != OZSignPadGuideLineData.SHAPETYPE_DEFAULT) m_guideLineData.setShapeType(guideLineShapeType);
		// Shape types 0 and 1, or invalid data, disable the guide line, so the paint and rect stay
		// null and onDrawGuideLine returns early.
		if(m_guideLineData.getShapeType() <= 1 || !m_guideLineData.isValid()) {
			m_guideLineData = null;
			return;
		}
		m_gideLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_gideLinePaint.setColor(m_guideLineData.getColor());
		m_gideLinePaint.setStyle(Paint.Style.STROKE);
		// Configured thickness is converted to pixels with DpPerPx, so getGuideLineDashWidth can
		// compare it with the dash length.
		m_gideLinePaint.setStrokeWidth(m_guideLineData.getThickness() * OZStorage.DpPerPx(getContext(), true));
		// 라인 타입 1: 점선
		if(m_guideLineData.getLineType() == OZSignPadGuideLineData.LINETYPE_DASH) m_gideLinePaint.setPathEffect(new DashPathEffect(new float[]{getGuideLineDashWidth(), getGuideLineBlankWidth()}, 0));
		m_guideLineRect = new RectF();		
	}
	
	/**
	 * Gap is half the dash; a 24 px dash gives a 12 px gap.
	 */
	private float getGuideLineBlankWidth() {
		return 0.5f * getGuideLineDashWidth();
	}
	public float getSignScale() {
		return m_scale;
	}

	private float getGuideLineDashWidth() {
		// At least 12 dp in pixels, and never shorter than the stroke width; with DpPerPx 2 and a
		// 3 px stroke this gives 24. Needs m_gideLinePaint, so it is valid only after
		// initGuideLineOptions has created it.
		return Math.max(12f * OZStorage.DpPerPx(getContext(), true), m_gideLinePaint.getStrokeWidth());
	}
	
	/**
	 * Empty here; updateSign calls it after the fit-to-frame re-init.
	 */
	protected void OnSizeChangedPostAfter() {
		
	}

	/**
	 * Rebuilds mPath from the parent's sign path scaled by m_scale, or unscaled in fit-to-frame
	 * mode. When erasePathUpdate reports true, the pending erase result is pushed back as the
	 * component path string instead.
	 */
	void initPathScale() {	
        Matrix mat = new Matrix();
        if(!getICParent().isSignModePadLikeFitToFrame()) {
        	mat.setScale(m_scale, m_scale);
        } else mat.setScale(1f, 1f);
        float thickness = getPaintSignThick();
        if(getICParent().erasePathUpdate(mPath, thickness)) {
        	getICParent().setComponentPathString(getICParent().getErasePathUpdate(), true);
        } else {
        	mPath.set(getICParent().getSignPath());
	        mPath.transform(mat);
        }
	}
	
	private float getPaintSignThick() {
		// Outside zoom, a non-default thickness is multiplied by a fixed 7; otherwise thickness
		// scales with the view, so thickness 2 at m_scale 1.5 gives 3, and 14 in the first case.
		if(!getICParent().isSignModeZoom() && !getThick().isDefault()) return getThick().getThickness() * 7f;
		return getThick().getThickness() * m_scale;
	}
	
	private SignPadWndPenThicknessController getThick() {
		return mThick;
	}
	
	private void getPostSignData() {
		// Only non-default thickness outside fit-to-frame mode needs this rebuild. m_canvas can be
		// null when initBitmap found an empty scaled size.
		if(!getThick().isDefault() && !getICParent().isSignModePadLikeFitToFrame()) {
			getICParent().updateKeepRatioPath(m_scale);
			initPathScale();	// 패스 스케일 초기화
			initPaintStyle();	// 페인트 스타일 초기화
			mAllTempPath.set(mPath);
			if(m_canvas != null) {
				// Clears the whole bitmap first so the rescaled path does not overlap the old one.
				m_canvas.drawColor(0, PorterDuff.Mode.CLEAR);	
				m_canvas.drawPath(mPath, m_paint);	
			}
		}
	}

	/**
	 * Creates the bitmap once and only erases it on later calls. An empty scaled size makes the
	 * parent flush its input controls and leaves the bitmap null.
	 */
	private void initBitmap() {
        if(m_bitmap == null) {
        	if(getScaledSize().isEmpty()) {
        		getICParent().flushInputControls();
        		return;
        	}
        	int originalWidth = (int)getScaledSize().width();
            int originalHeight = (int)getScaledSize().height();
            m_bitmapScale = getBitmapScale(originalWidth, originalHeight);
	        // Each side is at least 1 px; a 1000x800 size under the budget keeps scale 1 and gets
	        // a 1000x800 bitmap.
	        m_bitmap = Bitmap.createBitmap(Math.max(1, (int)(originalWidth/m_bitmapScale)), Math.max(1, (int)(originalHeight/Math.max(m_bitmapScale, 0))), Bitmap.Config.ARGB_8888);
	        	        
	        m_canvas = new Canvas(m_bitmap);
        	// Pre-scaling lets callers draw full-size coordinates into the smaller bitmap.
        	if(m_bitmapScale > 0 && m_bitmapScale != 1)
            	m_canvas.scale(1f/m_bitmapScale, 1f/m_bitmapScale);
        } else {
        	m_bitmap.eraseColor(0);
        }
	}
	
	private static float getBitmapScale(int originalWidth, int originalHeight) {
		// 3000x2000 needs 24,000,000 bytes, which exceeds the budget, so scale is about 1.1444 and
		// the bitmap becomes 2621x1747; both sides are under 15000, so the loop does not run.
		long byteSize = originalWidth * originalHeight * 4;
		float scale = byteSize > BITMAP_MAX_SIZE ? (float)(byteSize / (double)BITMAP_MAX_SIZE) : 1f;
        if(scale > 0) {
        	int scaledWidth = (int)(originalWidth / scale);
            int scaledHeight = (int)(originalHeight / scale);
            // Grows scale by 5% until both sides fit; 20000x100 is under the byte budget but needs
            // six steps, to about 1.34, before the width reaches 14924.
            while(scaledWidth > BITMAP_MAX_WIDTH || scaledHeight > BITMAP_MAX_HEIGHT) {
            	scale = scale * 1.05f;
	            scaledWidth = (int)(originalWidth / scale);
	            scaledHeight = (int)(originalHeight / scale);
            }
	    }
        return scale;
	}
    
    /**
     * Bitmap first, then fill it from the parent's bitmap or from its path data, depending on draw
     * mode.
     */
    void init() {    
    	initBitmap();
		if(getICParent().isSignDrawBitmapMode()) {
    		initModeBitmap();
    	} else {
    		initModePath();
    	}
    }

	/**
	 * Bitmap mode discards all path data, then draws the parent's bitmap into the scaled area,
	 * keeping its aspect ratio and centring it.
	 */
	private void initModeBitmap() {
		mPath.reset();
		mAllTempPath.reset();
		getICParent().getSignPath().reset();
		getICParent().clearSignPathData();
		
		if(getICParent().getSignBitmap() != null && !getICParent().isBitmapClear()) {
			RectF signRect = new RectF(getScaledSize());
			Rect bitmapRect = new Rect(0, 0, getICParent().getSignBitmap().getWidth(), getICParent().getSignBitmap().getHeight());
			float scaleWidth = signRect.width() / getICParent().getSignBitmap().getWidth();
			float scaleHeight = signRect.height() / getICParent().getSignBitmap().getHeight();
			// A scaled 400x300 area and a 200x100 bitmap give width ratio 2 and height ratio 3;
			// the width fits, dist is (300 - 200)/2 = 50, and the image fills 400x200 from y 50 to
			// 250.
			boolean fitHorizontal = scaleWidth > scaleHeight;
			if(!fitHorizontal) {	
				float dist = (signRect.bottom - scaleWidth * bitmapRect.bottom) / 2.0f;
				signRect.top += dist;
				signRect.bottom -= dist;
			} else {
				float dist = (signRect.right - scaleHeight * bitmapRect.right) / 2.0f;
				signRect.left += dist;
				signRect.right -= dist;
			}
			m_canvas.drawBitmap(getICParent().getSignBitmap(), bitmapRect, signRect, m_bitmapPaint);
		}
	}
	
	private void initModePath() {
		// With no path data, the local and parent paths are reset under the parent sign path's
		// lock, the same monitor clear uses.
		if(!getICParent().hasSignPathData()) {
        	mPath.reset();
        	mAllTempPath.reset();
        	synchronized(getICParent().getSignPath()) {
        		getICParent().getSignPath().reset();
        	}
        	return;
        }
        
    	// In fit-to-frame mode, drawing waits until updatePath's callback or a stroke has set
    	// mReadyPath.
    	if (getICParent().isSignModePadLikeFitToFrame() && !mReadyPath) return;
    	
    	mPath.reset();
    	mAllTempPath.reset();
    	
    	initPathScale();	// 패스 스케일 초기화
    	initPaintStyle();	// 페인트 스타일 초기화
    	// Seeds mAllTempPath with existing strokes so getSignPath includes them before new strokes
    	// are added.
    	if(!getICParent().isSignPressureMode() && getICParent().isSignModePadLikeFitToFrame())  mAllTempPath.set(mPath);
    	m_canvas.drawPath(mPath, m_paint);	// 실제 그리기
	}
    
    final void repaint() {
    	// Dialog mode skips parent repaints; requestRealDrawUpdate and requestRealDrawClear apply
    	// the same rule.
    	if(getICParent().isSignModeDialog()) return;
    	getICParent().requestRepaint();
    }

    /**
     * 스크롤이 필요한곳으로 오면 요청
     * @param touch
     */
    private void requestScroll(PointF touch) {
    	// Only scrollable pad-like mode with a scroll view can auto-scroll.
    	if(!getICParent().isSignModePadLikeScrollable()) return;
    	OZSignpadScrollView scrollView = getICParent().getScrollableScrollView();
    	if(scrollView == null) return;
    	
    	// Trigger zone is the right 15% of the scroll view's width, stretched 2000 px beyond the
    	// other edges and shifted by the current scroll; width 1000 with scroll x 500 starts it at
    	// x 1350.
    	mNextScrollTouchRect.set(scrollView.getWidth() * 0.85f, -2000f, scrollView.getWidth() + 2000f, getHeight() + 2000f);
    	mNextScrollTouchRect.offset(scrollView.getHorizontalCommand().getCurrentScroll(), scrollView.getVerticalCommand().getCurrentScroll());
    	// Auto-scroll happens only when this view is at least as wide as the scroll view; any
    	// running scroll is cancelled first.
    	if(getWidth() >= scrollView.getWidth() && mNextScrollTouchRect.contains(touch.x, touch.y)) {
    		requestCancelScroll(scrollView);
    		mRequestScroll = true;
    		scrollView.nextScroll(0.85f, 1000, false);
    	}    	
    }
    
    /**
     * 스크롤 요청을 취소
     */
    private void requestCancelScroll() {
    	// Acts only on scrolls this view started in scrollable mode.
    	if(!mRequestScroll || !getICParent().isSignModePadLikeScrollable()) return;
    	
    	requestCancelScroll(getICParent().getScrollableScrollView());
    }
    
    private void requestCancelScroll(OZSignpadScrollView scrollView) {
    	// The flag is cleared even when the scroll view is null.
    	if(scrollView != null) scrollView.cancelScroll();
    	mRequestScroll = false;    	
    }
    
    final void requestRealDrawUpdate() {
        if(getICParent().isSignModeDialog()) return;
        getICParent().requestUpdateRealDrawPath();
    }
    
    final void requestRealDrawClear() {
        if(getICParent().isSignModeDialog()) return;
        getICParent().requestClearRealDrawPath();
    }
    
    void initPaintStyle() {
    	// The parent sets up m_paint for the current pressure mode; this runs before each draw of
    	// mPath.
    	getICParent().initPaintStyle(getICParent().getSignPressureMode(), m_paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
		// In fit-to-frame mode the new view size becomes both original and scaled size, so scale,
		// text size, pad rect and stroke width are recomputed in that order.
		if(getICParent().isSignModePadLikeFitToFrame()) {
			setOriginalSize(0, 0, w, h);
			m_scaledSize.set(0, 0, w, h);
			updateScale();
			
			applyChangedTextSize();
			getICParent().getSignPadRect().set(getScaledSize());
			updatePaintSignThick();
			// Recreated when its size differs from the original size; with m_bitmapScale above 1
			// it always differs.
			if(m_bitmap != null && (m_bitmap.getWidth() != getOriginalSize().width() || m_bitmap.getHeight() != getOriginalSize().height())) {
	            m_bitmap.recycle();
	            m_canvas = null;
	            m_bitmap = null;
	            
	            int originalWidth = (int)getOriginalSize().width();
	            int originalHeight = (int)getOriginalSize().height();
	            m_bitmapScale = getBitmapScale(originalWidth, originalHeight);
		        m_bitmap = Bitmap.createBitmap(Math.max(1, (int)(originalWidth/m_bitmapScale)), Math.max(1, (int)(originalHeight/m_bitmapScale)), Bitmap.Config.ARGB_8888);
		        m_bitmap.eraseColor(0);
		        m_canvas = new Canvas(m_bitmap);
	        	if(m_bitmapScale > 0 && m_bitmapScale != 1)
	            	m_canvas.scale(1f/m_bitmapScale, 1f/m_bitmapScale);
	        }
			// updateSign runs from the message queue 50 ms later rather than inside this callback.
			postDelayed(new Runnable() {

				@Override
				public void run() {			
					updateSign();
				}
			}, 50);
		} else {
			requestRealDrawUpdate();
		}
		// Scrollable mode does not size the guide line from the view size.
		if(!getICParent().isSignModePadLikeScrollable()) requestInvalidateGuideLine(w, h);
	}
	
	void setNativeRealRect(PointF point, boolean start) {
		RectF rect = getICParent().getRealSignRect();
		// The first point seeds a 0.01 box so the rect is no longer empty and later points are
		// added with union.
		if(rect.isEmpty()) {
			rect.left = point.x;
			rect.top = point.y;
			rect.right = point.x + 0.01f;
			rect.bottom = point.y + 0.01f;
		} else {
			rect.union(point.x, point.y);
		}	
	}
	
	/**
	 * 패스의 paint thickness를 업데이트시킴.
	 */
	protected void updatePaintSignThick() {
		// Must run again whenever m_scale or the thickness controller changes.
		m_paint.setStrokeWidth(getPaintSignThick());
	}
	
    /**
     * 스케일 업데이트
     */
	protected void updateScale() {
		// A scaled 600x300 view over a 200x200 component gives mScaleXY (3, 1.5) and m_scale 1.5;
		// a non-positive size counts as 1 to avoid division by zero.
		RectF size = getICParent().isSignModePadLikeFitToFrame() ? getCompSize() : getOriginalSize();
		float componentWidth = size.width();
		float componentHeight = size.height();
		if(componentWidth <= 0) componentWidth = 1;
		if(componentHeight <= 0) componentHeight = 1;
		mScaleXY.set(getScaledSize().width() / componentWidth, getScaledSize().height() / componentHeight);
		m_scale = Math.min(mScaleXY.x, mScaleXY.y);
	}

    @Override
    protected void onDraw(Canvas canvas) {
        // Layer order: background, placeholder text, guide line, committed bitmap and live stroke,
        // then the native border.
        onDrawBackgroundColor(canvas);
        onDrawText(canvas, m_textDrawRect);
    	onDrawGuideLine(canvas);
        onDrawPath(canvas);
        onDrawBorder(canvas);
    }

	public void onDrawBackgroundColor(Canvas canvas) {
		int backgroundColor = 0x00000000;
		boolean isTransparentBgColor = true;
		// An empty component always uses its own background; otherwise white or the component
		// colour applies unless zoom mode has a translucent background.
		if(getICParent().isEmptyComponent()) {
			backgroundColor = getICParent().getComponentBackGroundColor();
			isTransparentBgColor = false;
		} else {
			boolean isNotZoom = !getICParent().isSignModeZoom();
			boolean isKeepBgColor = getICParent().isSignPadKeepBackgroundColor();
			boolean isNotTransparentBgColor = getICParent().getComponentBackGroundAlpha() == 255;
			if(isKeepBgColor && (isNotZoom || isNotTransparentBgColor)) {
				// Opaque white under the component colour, so a translucent colour is blended over
				// white.
				canvas.drawColor(-1);
				backgroundColor = getICParent().getComponentBackGroundColor();
				// The component alpha is ORed into the top byte of the colour.
				backgroundColor = (getICParent().getComponentBackGroundAlpha() << 24) | backgroundColor;
			} else if(isNotZoom || isNotTransparentBgColor) {
				backgroundColor = 0xFFFFFFFF;
			}
		}   
        canvas.drawColor(backgroundColor);
        // A transparent background invalidates from inside onDraw, which schedules another draw.
        if(isTransparentBgColor) invalidate();
	}
	
	public void onDrawText(Canvas canvas, Rect textRect) {
        // 배경색은 관여치 않음.
		if(m_textDrawTemp == null) m_textDrawTemp = new Rect();
		// Empty m_textDrawRect means the whole canvas. When the given rect is narrower than the
		// canvas, its left edge becomes canvas width minus rect width, and top, right and bottom
		// come from m_textDrawRect.
		if(m_textDrawRect.isEmpty()) {
	        m_textDrawTemp.set(0, 0, canvas.getWidth(), canvas.getHeight());
		} else {
			m_textDrawTemp.set(textRect);
			if(m_textDrawTemp.width() < canvas.getWidth()) m_textDrawTemp.set(canvas.getWidth() - m_textDrawTemp.width(), m_textDrawRect.top, m_textDrawRect.right, m_textDrawRect.bottom); 
		}
        // 텍스트를 올려야 하는것.
        if(getICParent().isSignModeZoom() && getICParent().isKeepTextAfterSign()) {
        	// In zoom mode with text kept after signing, the parent draws button text, and only
        	// over an opaque background.
        	if(getICParent().getComponentBackGroundAlpha() == 255) getICParent().drawButtonText(canvas, new RectF(m_textDrawTemp));
        } else if(mIsTracingOutline || (!getICParent().hasSignPathData() && !getICParent().isSignDrawBitmapMode())) {
			initAutoTextHelper();
			if(!mIsTracingOutline && getICParent().isEmptyComponent()) {
				// Component text scale applies only to an empty component without a tracing
				// outline.
				m_autoTextDrawHelper.drawTextFullAutoSize(canvas, m_textPaint, getICParent().getTextTokens(), m_textDrawTemp.left, m_textDrawTemp.top, m_textDrawTemp.right, m_textDrawTemp.bottom, mMinTextSize, getICParent().getComponentTextScale());
			} else {
				m_autoTextDrawHelper.drawTextFullAutoSize(canvas, m_textPaint, getICParent().getTextTokens(), m_textDrawTemp.left, m_textDrawTemp.top, m_textDrawTemp.right, m_textDrawTemp.bottom, mMinTextSize);
			}
			
		}
	}
	
	private void initAutoTextHelper() {
		// Created on first use by onDrawText or getTextFullAutoSize.
		if(m_autoTextDrawHelper == null) m_autoTextDrawHelper = new AutoSizeTextDrawHelper();
	}

	public void onDrawPath(Canvas canvas) {
		// The bitmap holds 1/m_bitmapScale of the pixels, so the canvas is scaled up to cover the
		// view, then restored before the live stroke, which is in view coordinates.
		boolean scaleCanvas = setCanvasSetScaleAndRestore(canvas, false);
		canvas.drawBitmap(m_bitmap, 0, 0, m_bitmapPaint);
		if(scaleCanvas) {
			setCanvasSetScaleAndRestore(canvas, true);
		}
		initPaintStyle();
		canvas.drawPath(mPath, m_paint);
	}

	/**
	 * Saves and scales only when m_bitmapScale is not 1, and returns true only then; callers
	 * restore only on true, so save and restore stay paired.
	 */
	private boolean setCanvasSetScaleAndRestore(Canvas canvas, boolean restore) {
		if(restore) {
			canvas.restore();
			return false;
		} else {
			if(m_bitmapScale != 1f) {
				canvas.save();
				canvas.scale(m_bitmapScale, m_bitmapScale);
				return true;
			}
		}
		return false;
	}		

	public void onDrawBorder(Canvas canvas) {
		// Zoom mode only; input render uses this view's m_scale, otherwise the parent's m_scale.
		if(getICParent().isSignModeZoom()) {
			if(getICParent().isInputRender())
				getICParent().nativeRealSignDraw(canvas, 0, 0, m_scale);
			else
				getICParent().nativeRealSignDraw(canvas, 0, 0, getICParent().m_scale);
		}
	}
	
	public void onDrawGuideLine(Canvas canvas) {
		// Nothing is drawn before the first size change fills the rect.
		if(m_guideLineData == null || m_guideLineRect.isEmpty()) return;
		switch(m_guideLineData.getShapeType()) {
		// 밑줄
		case OZSignPadGuideLineData.SHAPETYPE_UNDERLINE: canvas.drawLine(m_guideLineRect.left, m_guideLineRect.bottom, m_guideLineRect.right, m_guideLineRect.bottom, m_gideLinePaint);break;
		// 사각형
		case OZSignPadGuideLineData.SHAPETYPE_RECT: {
			// The dashed rectangle draws its top and bottom as dashed lines. Vertical edges are
			// inset by half the stroke, with a short piece at each corner; dash 24, gap 12, stroke
			// 3 give restSize 24 - 3 = 21.
			if(m_guideLineData.getLineType() == OZSignPadGuideLineData.LINETYPE_DASH) {
				canvas.drawLine(m_guideLineRect.left, m_guideLineRect.bottom, m_guideLineRect.right, m_guideLineRect.bottom, m_gideLinePaint);
				canvas.drawLine(m_guideLineRect.left, m_guideLineRect.top, m_guideLineRect.right, m_guideLineRect.top, m_gideLinePaint);
				float dashWidth = getGuideLineDashWidth();
				float blankWidth = getGuideLineBlankWidth();
				float restHeight = m_guideLineRect.height();
				float dashAndBlank = dashWidth + blankWidth;
				// Vertical edges are drawn only when the height exceeds one dash plus gap, 36 px
				// in that example.
				if(restHeight > dashAndBlank) {
					float harfPadding = m_gideLinePaint.getStrokeWidth()/2f;
					float restSize = (dashWidth - (m_gideLinePaint.getStrokeWidth() % (dashAndBlank)));
					canvas.drawLine(m_guideLineRect.left + harfPadding, m_guideLineRect.top + harfPadding + restSize + (blankWidth), m_guideLineRect.left + harfPadding, m_guideLineRect.bottom - harfPadding - restSize - blankWidth, m_gideLinePaint);
					canvas.drawLine(m_guideLineRect.right - harfPadding, m_guideLineRect.top + harfPadding + restSize + (blankWidth), m_guideLineRect.right - harfPadding, m_guideLineRect.bottom - harfPadding - restSize - blankWidth, m_gideLinePaint);
					if(restSize != 0) {
						canvas.drawLine(m_guideLineRect.left + harfPadding, m_guideLineRect.top + harfPadding, m_guideLineRect.left + harfPadding, m_guideLineRect.top + harfPadding + restSize, m_gideLinePaint);
						canvas.drawLine(m_guideLineRect.left + harfPadding, m_guideLineRect.bottom - harfPadding - restSize, m_guideLineRect.left + harfPadding, m_guideLineRect.bottom - harfPadding, m_gideLinePaint);
						
						canvas.drawLine(m_guideLineRect.right - harfPadding, m_guideLineRect.top + harfPadding, m_guideLineRect.right - harfPadding, m_guideLineRect.top + harfPadding + restSize, m_gideLinePaint);
						canvas.drawLine(m_guideLineRect.right - harfPadding, m_guideLineRect.bottom - harfPadding - restSize, m_guideLineRect.right - harfPadding, m_guideLineRect.bottom - harfPadding, m_gideLinePaint);
					}
				}
			} else {
				canvas.drawRect(m_guideLineRect, m_gideLinePaint);
			}
			break;
		}
		}
	}
	
	public void requestInvalidateGuideLine(int w, int h) {
		// Only recomputes the rect; it appears on the next draw.
		updateGuideLineRect(w, h);
	}
	
	private void updateGuideLineRect(int w, int h) {
		if(m_guideLineData == null) return;
		// Guide line spans the middle half vertically, from h/4 to 3h/4, with 5% horizontal
		// padding each side.
		int xPadding = (int) (0.05f * w);
		int top = h/4;
		int bottom = top * 3;
		if(m_guideLineData.getLineType() == OZSignPadGuideLineData.LINETYPE_DASH) {
			// 점선이 끊기지 않도록 영역을 맞춤
			float dashWidth = getGuideLineDashWidth();
			float dashAndBlankWidth = dashWidth + getGuideLineBlankWidth();
			// Width 400, height 200, dash 24, gap 12, stroke 3: padding 20, restWidth (360 - 24) %
			// 36 = 12, restHeight 79 % 36 = 7. Both are at most 18, so the rect is 26..374 by
			// 53.5..146.5, 348 wide, which is one dash plus nine cycles.
			float restWidth = ((w - xPadding*2) - dashWidth) % dashAndBlankWidth;
			float restHeight = ((bottom - top)  - dashWidth + m_gideLinePaint.getStrokeWidth()) % dashAndBlankWidth; 
			// A remainder over half a cycle makes the rect grow by the missing part; when padding
			// is below two cycles it shrinks by one more cycle instead.
			float sign = xPadding < 2 * (dashAndBlankWidth) ? -1 : 1;
			if(restWidth > (dashAndBlankWidth) / 2f) restWidth -= (dashAndBlankWidth * sign);
			if(restHeight > (dashAndBlankWidth) / 2f) restHeight -= (dashAndBlankWidth * sign);
			m_guideLineRect.set(xPadding + restWidth/2, top + restHeight/2, w - xPadding - restWidth/2, bottom - restHeight/2);
		} else
		m_guideLineRect.set(xPadding, top, w - xPadding, bottom);
	}
    
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Any scroll of this view cancels a running auto-scroll and passes the horizontal command
		// to the scroll view.
		OZSignpadScrollView view = getICParent().getScrollableScrollView();
		if(view == null) return;
		view.cancelScroll();
		view.onScrollChanged(view.getHorizontalCommand());
	}
	
	/**
	 * 터치 이벤트
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Scroll offsets are added so coordinates are in content space, which requestScroll
		// compares with scroll positions.
		mTouchTemp.set(event.getX() + getScrollX(), event.getY() + getScrollY());
		// Only a stylus reports real pressure; fingers use a fixed 0.5.
		boolean is_pressur = event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS;
		float pressure = is_pressur ? event.getPressure() : 0.5f;
		// When the tracked pointer is still in the event, mTouchTemp is replaced with that
		// pointer's position rather than index 0's.
		boolean ret = applyActivePointer(event, mTouchTemp);
		calcScaledPointer(mTouchTemp, mTouchTempS);
		
		// Coordinates are computed, but bitmap mode consumes no touches.
		if(getICParent().isSignDrawBitmapMode()) return false;
		
		// A stroke starts only on ACTION_DOWN with no pointer tracked.
		if(m_activePointerId == -1 && (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			requestCancelScroll();
			if(getICParent().isSignModeKeyPadLike()) getICParent().setNotInvalidate(true);
			m_activePointerId = event.getPointerId(0);
			if(getICParent().isEraseMode()) {
				isTouchErase = true;
				// Erase positions are normalized to the scaled size, so x 150 in a 300-wide view
				// becomes 0.5.
				mTouchPoint.set(mTouchTemp.x / getScaledSize().width(), mTouchTemp.y / getScaledSize().height()); 
				if(getICParent().isSignViewKeepRatio()) getICParent().selectSignPad(this);
			} else {
				// touch_clear can reset the drawing and, in bitmap mode, the scale, so the scaled
				// position is computed again.
				if(touch_clear(is_pressur)) {
					// clear 이후 터치 좌표를 다시 계산
					mTouchTemp.set(event.getX() + getScrollX(), event.getY() + getScrollY());
					calcScaledPointer(mTouchTemp, mTouchTempS);
				}
				touch_start(mTouchTemp, mTouchTempS, pressure, is_pressur);
				setNativeRealRect(mTouchTemp, true);
			}
			m_isTouchMove = false;
			getICParent().setShowThis(true);
			invalidate();
		}
		// MOVE and the ending actions are handled only while a pointer is tracked or was found in
		// this event.
		if(m_activePointerId != -1 || ret) {
			switch((event.getAction() & MotionEvent.ACTION_MASK)) {
				case MotionEvent.ACTION_MOVE: {
					if(isTouchErase) {
						mTouchMove.set(mTouchPoint);
						mTouchPoint.set(mTouchTemp.x / getScaledSize().width(), mTouchTemp.y / getScaledSize().height());
						if(!getICParent().isSignDrawPathMode() || !getICParent().hasSignPathData()) break;
						
						String path = erasePath(mTouchMove, mTouchPoint);
						// A null result ends this move without changing any data.
						if(path == null) break;
						
						getICParent().setComponentPathString(path, true);
						getICParent().setIsReusableData(false);
						// Erasing the last stroke goes through clear; otherwise the bitmap is
						// rebuilt from the updated data.
						if(!getICParent().hasSignPathData()) {
							clear();
						} else {
							getICParent().changed();
							getICParent().getRealSignRect().setEmpty();
							updatePathFirst();
							init();
						}
						if(getICParent().isSignModeZoom()) {
							invalidate();
							repaint();
							requestRealDrawUpdate();
						}
					} else {
						if(touch_move(mTouchTemp, mTouchTempS, pressure, is_pressur)) setNativeRealRect(mTouchTemp, false);
					}
					m_isTouchMove = true;
					
					break;
				}
			    case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				// ACTION_POINTER_UP is handled like UP, so it also ends the stroke.
				case MotionEvent.ACTION_POINTER_UP:
			    	if(isTouchErase) {
						isTouchErase = false;
						if(m_isTouchMove) {
							moveComponent();
							// real draw all 업데이트
							if(getICParent().isSignModeZoom()) {
								repaint();
								requestRealDrawUpdate();
							}
						}
			    	} else {
				    	// Copied before touch_up, and used afterwards to decide whether the up
				    	// point goes into the real rect.
				    	boolean isTouchMove = m_isTouchMove;
						mTouchPoint.set(mTouchTemp);
						mTouchPointS.set(mTouchTempS);
						touch_up(is_pressur);
						// A tap adds its point here because touch_move never did.
						if(!isTouchMove) {
							setNativeRealRect(mTouchTemp, false);
						}
						requestScroll(mTouchTemp);
			    	}
					if(getICParent().isSignModeKeyPadLike()) getICParent().setNotInvalidate(false);
					invalidate();
					if(getICParent().isSignModePadLike()) {
						repaint();	
						requestRealDrawUpdate();	// realdraw 업데이트.
					}
					// Clears tracking so the next ACTION_DOWN can start a stroke.
					m_activePointerId = -1;
					m_isTouchMove = false;
					break;
			}
			return true;
		}
		// Returns true in every case, so the view keeps receiving the gesture's events.
		return true;
	}

	private void touch_start(PointF touch, PointF temp, float pressure, boolean is_pressur) {
		// Pressure clear mode resets the stored byte length before each new stroke.
		if(getICParent().isSignPressureClearMode()) getICParent().setSignBytesLengthDefault();
		m_isSignClick = true;
		m_isSignMove = true;
		msPressure = pressure;
		long currentTime = System.currentTimeMillis();
		// Rounded down to a whole second: 1234567 ms becomes 1234000.
		m_signStartTime = currentTime/1000;
		m_signStartTime *= 1000;
		mFirstextBytes = getExtra_2Bytes(currentTime, msPressure, m_signStartTime);
		mTouchPoint.set(touch);
		mTouchMove.set(touch);
		mTouchPointS.set(temp);
		mTouchMoveS.set(temp);
		// A stylus on empty data switches the parent to pressure mode.
		if(is_pressur && !getICParent().hasSignPathData()) getICParent().setSignPressureMode(ICSignPadWnd.PRESSURE_USE);
		moveComponent();
		getICParent().setIsReusableData(false);
	}
	
	private void moveComponent() {
		// 가이드라인에 따라 이동
		if(getICParent().isSignModePadLike() && !getICParent().isSignViewScrollable()) {
			if(getICParent().isSignModeKeyPadLike()) post(new Runnable() {				
				@Override
				public void run() {		
					getICParent().handleMoveComponentByGuideLine(OZSignView.this);
				}
			});
			if(getICParent().isSignViewKeepRatio()) {
				getICParent().selectSignPad(this);
			}
		}
	}

	private boolean touch_move(PointF touch, PointF temp, float pressure, boolean is_pressur) { // temp = ozform coordinate
	    // Nothing is drawn at touch_start; the first point past the tolerance writes the "M"
	    // record and starts the path at mTouchMove.
	    float dx = Math.abs(touch.x - mTouchPoint.x);
	    float dy = Math.abs(touch.y - mTouchPoint.y);
	    if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
	    	boolean clear = getICParent().isSignPressureMode();
	    	if(m_isSignMove) {
	    		// clear is read again because touch_clear can change the pressure mode.
	    		if(touch_clear(is_pressur)) clear = getICParent().isSignPressureMode();
	    		appendPointWithExtra("M", mTouchMoveS, mFirstextBytes);
	    		if(!clear) {
	    			mPath.moveTo(mTouchMove.x, mTouchMove.y);
	    			// The parent's sign path gets form coordinates, except in fit-to-frame mode.
	    			if(!getICParent().isSignModePadLikeFitToFrame()) getICParent().getSignPath().moveTo(mTouchMoveS.x, mTouchMoveS.y);
	    		} else {
	    			mReadyPath = true;
	    			getICParent().tryCreateEmptyUpdatePath(1);
	    			// Pressure-mode update paths take coordinates normalized by the original size.
	    			getICParent().startUpdateTempPath(mTouchMoveS.x / getOriginalSize().width(), mTouchMoveS.y / getOriginalSize().height(), mFirstextBytes);
	    			getICParent().startTempPath(mTouchMove.x, mTouchMove.y, mFirstextBytes, getPaintSignThick());
	    		}
	    		mFirstextBytes = null;
	    		m_isSignMove = false;
	    	}
	    	m_isSignClick = false;
	    	final long time = appendPointWithExtra_1Byte("L", temp, msPressure, m_signStartTime);
	    	byte[] extra = getExtra_1Bytes(time, msPressure, m_signStartTime);
	    	if(!clear) {
		    	// Smooths with a quadratic through the last point to the midpoint: last (10,10)
		    	// and touch (20,14) give control (10,10) and end (15,12).
		    	mPath.quadTo(mTouchPoint.x, mTouchPoint.y, (touch.x + mTouchPoint.x)/2, (touch.y + mTouchPoint.y)/2);
		    	if(!getICParent().isSignModePadLikeFitToFrame()) getICParent().getSignPath().quadTo(mTouchPointS.x, mTouchPointS.y, (temp.x + mTouchPointS.x)/2, (temp.y + mTouchPointS.y)/2);
	    	} else {
	    		// In pressure mode mPath is emptied and refilled by the parent's temp path.
	    		mPath.reset();
	    		getICParent().moveUpdateTempPath(temp.x / getOriginalSize().width(), temp.y / getOriginalSize().height(), extra);
	    		getICParent().moveTempPath(touch.x, touch.y, extra, mPath);
	    	}
	    	
	        msPressure = pressure;
    	    	    	
	    	mTouchPoint.set(touch);
	    	mTouchPointS.set(temp);
	    	// Commit
	    	if(getICParent().getCommitInterval() > 0)
	    	{
	    		// Once more time than the commit interval has passed since the last commit, the
	    		// parent image is refreshed from the path data.
	    		if(time - getICParent().getLastCommitTime() > getICParent().getCommitInterval())
	    		{
	    			getICParent().setLastCommitTime(time);
	    			if(getICParent().hasSignPathData()) getICParent().setImageBitmap(null, true);
	    		}
	    	}
	    	
	    	getICParent().erasePathUpdateClear();
	    	invalidate();
	    }
	
	    // true only when the point was accepted; callers use it to grow the real rect.
	    return dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE;
	}
	
	private void touch_up(boolean is_pressur) {
		getICParent().changed();
		boolean clear = getICParent().isSignPressureMode();
		boolean isSignMove = m_isSignMove;
		boolean pathUpdated = false;
		// A stroke that moved is finished here; the else branch handles a tap.
		if(!isSignMove) {
			// The final segment is offset by 0.01 so it is never zero length.
			if(!clear && !getICParent().isSignModePadLikeFitToFrame()) getICParent().getSignPath().lineTo(mTouchPointS.x + 0.01f, mTouchPointS.y + 0.01f);
			final long time = appendPointWithExtra_1Byte("L", mTouchPointS, msPressure, m_signStartTime);
			if(clear) {
				getICParent().endUpdateTempPath(mTouchPointS.x / getOriginalSize().width(), mTouchPointS.y / getOriginalSize().height(), getExtra_1Bytes(time, msPressure, m_signStartTime));
				getICParent().endTempPath(mTouchPoint.x, mTouchPoint.y, getExtra_1Bytes(time, msPressure, m_signStartTime), mPath);
				// In pressure mode an empty component lets the parent fill mPath, which is drawn
				// into the bitmap; otherwise the parent updates its data when no update path is
				// pending.
				if(getICParent().isEmptyComponent()) {
					mPath.reset();
					updatePath(mPath, true);
					m_canvas.drawPath(mPath, m_paint);
					mPath.reset();
					pathUpdated = true;
				} else if(!getICParent().hasUpdatePath()) {
					updatePath(null, true);
					mPath.reset();
					pathUpdated = true;
				}
			}
			// A normal stroke closes at the last point; after a rebuild or with no accepted move,
			// mPath is rebuilt from the parent.
			if(!m_isSignClick && !pathUpdated) {
				if(!clear) mPath.lineTo(mTouchPoint.x, mTouchPoint.y);
			} else {
				initPathScale();
			}
			initPaintStyle();
			// Drawn into the bitmap so the stroke stays after mPath is reset below.
			if(!mPath.isEmpty()) m_canvas.drawPath(mPath, m_paint);
			if(getICParent().getCommitInterval() > 0 && getICParent().hasSignPathData()) getICParent().setImageBitmap(null, true);
		} else {
			// 움직임 없이 터치만 한 경우 점을 찍음
			if(touch_clear(is_pressur)) clear = getICParent().isSignPressureMode();
			if(!clear) {
				mPath.moveTo(mTouchMove.x, mTouchMove.y);
				if(!getICParent().isSignModePadLikeFitToFrame()) getICParent().getSignPath().moveTo(mTouchMoveS.x, mTouchMoveS.y);
			} else {
				mReadyPath = true;
				getICParent().tryCreateEmptyUpdatePath(1);
				getICParent().startUpdateTempPath(mTouchMoveS.x / getOriginalSize().width(), mTouchMoveS.y / getOriginalSize().height(), mFirstextBytes);
				getICParent().startTempPath(mTouchMove.x, mTouchMove.y, mFirstextBytes, getPaintSignThick());
			}
			appendPointWithExtra("M", mTouchMoveS, mFirstextBytes);
			mFirstextBytes = null;
			final long time = appendPointWithExtra_1Byte("L", mTouchPointS, msPressure, m_signStartTime);
			if(!clear) {
				// A tap becomes a 0.01 segment so it shows as a dot.
				mPath.lineTo(mTouchPoint.x + 0.01f, mTouchPoint.y + 0.01f);
				if(!getICParent().isSignModePadLikeFitToFrame()) getICParent().getSignPath().lineTo(mTouchPointS.x + 0.01f, mTouchPointS.y + 0.01f);
			} else {
				getICParent().endUpdateTempPath(mTouchPointS.x / getOriginalSize().width(), mTouchPointS.y / getOriginalSize().height(), getExtra_1Bytes(time, msPressure, m_signStartTime));
				getICParent().endTempPath(mTouchPoint.x, mTouchPoint.y, getExtra_1Bytes(time, msPressure, m_signStartTime), null);
			}
			if(getICParent().getCommitInterval() > 0 && getICParent().hasSignPathData()) getICParent().setImageBitmap(null, true);
			if(clear) {
				if(getICParent().isEmptyComponent()) {
					mPath.reset();
					updatePath(mPath, true);
					m_canvas.drawPath(mPath, m_paint);
					mPath.reset();
				} else if(!getICParent().hasUpdatePath()) {
					updatePath(null, true);
					mPath.reset();
					initPathScale();
				}
			}
			initPaintStyle();
			if(!mPath.isEmpty()) m_canvas.drawPath(mPath, m_paint);
			invalidate();
			m_isSignMove = false;
			mFirstextBytes = null;
		}
		// Fit-to-frame keeps each finished non-pressure stroke in mAllTempPath for getSignPath.
		if(!clear && getICParent().isSignModePadLikeFitToFrame()) {
			mReadyPath = true;
			mAllTempPath.addPath(mPath);
		}
		mPath.reset();
		// Closes this stroke's record after the path work.
		appendEnd();
	}
	
	private boolean touch_clear(boolean is_pressur) {
		// Bitmap mode or pressure clear mode clears everything before each stroke; true tells
		// callers to re-read mode and coordinates.
		if(getICParent().isSignDrawBitmapMode() || getICParent().isSignPressureClearMode()) { clear(is_pressur); return true;}
		return false;
	}
	
    public void clear() {
    	// Mode 0; the boolean overload maps stylus to 1.
    	clear(0);
    }
    
    public void clear(boolean is_pressur) {
    	clear(is_pressur ? 1 : 0);
    }
    
    /**
     * 지움
     */
	public void clear(int mode) {
		// Resets path data, record length, real rect, thickness and erase/update state, then sets
		// the pressure mode to mode.
		mClickEmptyButton = true;
		mReadyPath = false;
		mAllTempPath.reset();
		getICParent().getSignPath().reset();
		getICParent().setSignBytesLengthDefault();
		getICParent().changed();
    	getICParent().getRealSignRect().setEmpty();
    	
		getICParent().clearSignPathData();
		getICParent().restPenWidth();
		if(getThick().isHasNoMetaSign()) getThick().setHasNoMetaSign(false);
		// Meta thickness goes back to its start value, so updatePaintSignThick below must run.
		if(getThick().isMeta()) getThick().setThickness(2, 0);
		getICParent().erasePathUpdateClear();
		
		getICParent().updateTempPathClear();
		getICParent().setIsClearSign();  // clear call isClear = true
		getICParent().setIsReusableData(false);
		appendEnd();
		getICParent().setSignPressureMode(mode);
		
        boolean isDrawBitmapMode = getICParent().isSignDrawBitmapMode();
        // Bitmap mode restores the component's original size, rescales, resizes later through the
        // message queue, and switches to path drawing.
        if(isDrawBitmapMode) {
            getICParent().bitmapClear();
            getICParent().clearNativeBitmap();
            if(!getICParent().isEmptyComponent()) {
            	getCompSize().set(0f, 0f, getICParent().getCompOriginalWidth(), getICParent().getCompOriginalHeight());
            	getICParent().setComponentSize(getCompSize().width(),getCompSize().height());
            	if(!getICParent().isSignModePadLikeFitToFrame()) getOriginalSize().set(getCompSize());
            	updateScale();
            }
            post(new Runnable() {
				
				@Override
				public void run() {
					getICParent().resizeCompontent();
				}
			});
            if(m_canvas != null) m_canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        	getICParent().setSignDrawMode(ICSignPadWnd.SIGNDRAW_PATH);
        }
		updatePaintSignThick();		// 펜을 리셋시켯기때문에 스트로크 굵기 적용
		boolean draw = false;
		// Same lock as initModePath; input render with a non-empty parent path clears the native
		// bitmap and redraws the image later.
		synchronized (getICParent().getSignPath()) {
			if(getICParent().isInputRender() && !getICParent().getSignPath().isEmpty()) {
				getICParent().clearNativeBitmap();
				init();
				draw = true;
				post(new Runnable() {
					
					@Override
					public void run() {
						getICParent().getOZPadSignHelper().drawImageIfNeeded();
					}
				});
			}
		}
		// If either branch drew, repaint and real-draw clear are skipped.
		if(isDrawBitmapMode) draw = true;
		
		// init erases the bitmap, so the cleared view is empty.
		init();
		invalidate();
		if(!draw) {
			repaint();
			requestRealDrawClear();
		}
	}
	
	Canvas getBitmapCanvas() {
		return m_canvas;
	}
	
	/** 현재 component의 absoult rect에서의 size반환*/
	public RectF getScaledSize() {
		return m_scaledSize;
	}
	
	public OZPathSkia getSignPath() {
		// Returns the strokes collected in fit-to-frame mode, not the parent's sign path.
		return mAllTempPath;
	}

	/**
	 * 페인트
	 * @return
	 */
	public Paint getPathPaint() {
		return m_paint;
	}
	
    public void updateSign() {
    	// Fit-to-frame with data asks the parent to rebuild, and its callback sets mReadyPath;
    	// without data the view registers itself with the parent first.
    	if(getICParent().isSignModePadLikeFitToFrame()) {
    		if(getICParent().hasSignPathData()) updatePathFirst();
    		else {
        		getICParent().setSignView(this);
    		}
    		init();
    		OnSizeChangedPostAfter();
		} else {
			init();
			getPostSignData();
			requestRealDrawUpdate();
		}
	}
    
    private void updatePathFirst() {
    	// An empty component passes mAllTempPath for the parent to fill; the sign is not kept and
    	// nothing is committed.
    	updatePath(getICParent().isEmptyComponent() ? mAllTempPath : null, false, false);
    }
    
    private void updatePath(OZPathSkia path, boolean commit) {
    	updatePath(path, true, commit);
    }
    
    private void updatePath(OZPathSkia path, boolean keepSign, boolean commit) { // 패스 업데이트
    	float componentWidth = 0, componentHeight = 0;
    	// Only an empty component passes its scaled size; otherwise both sizes stay 0.
    	if(getICParent().isEmptyComponent()) {
    		componentWidth = getScaledSize().width();
    		componentHeight = getScaledSize().height();
    	}
    	float thickness = getThick().getThickness();
    	boolean isMeta = !getThick().isDefault();
    	// This branch has no return, so the six-argument updatePath below also runs.
    	if(getICParent().isSignModePadLikeFitToFrame()) {
    		thickness = getPaintSignThick();
    		getICParent().updatePath(path, getICParent().getPageViewZoomScale(), keepSign, getICParent().getPageViewZoomScale() / m_scale, componentWidth, componentHeight, thickness, isMeta, commit, new ICSignPadWnd$updatePathCallback() {
				
				@Override
				public void OnUpdate() {
					mReadyPath = true;
					// Registration and native bitmap clearing happen on the first callback only.
					if(!mIsUpdatePathClear) {
						getICParent().setSignView(OZSignView.this);
						getICParent().clearNativeBitmap();
						mIsUpdatePathClear = true;
					}
					if(!getICParent().isEmptyComponent()) {
						init();
						// A non-empty component re-initializes, then the parent resizes the
						// component 100 ms later.
						postDelayed(new Runnable() {
							@Override
							public void run() {
								getICParent().resizeCompontent();
							}
						}, 100);
					}
				}
			});
    	} else if(isMeta) {
    		getICParent().updatePath(path, m_scale, keepSign, thickness, componentWidth, componentHeight, thickness, true, commit, null);
    		return;
    	}
    	getICParent().updatePath(path, componentWidth, componentHeight, thickness, false, commit);
	}
    
	public boolean isReadySignPath() {
		return mReadyPath;
	}

	public boolean isClickEmptyButton() {
		return mClickEmptyButton;
	}

	private String erasePath(PointF start, PointF end) {
		boolean resizable = getICParent().isSignModePadLikeFitToFrame();
		// Empty or fit-to-frame components use the scaled size; others use the parent's original
		// signature size.
		float componentWidth = getICParent().isEmptyComponent() || resizable ? getScaledSize().width() : getICParent().getSignOriginalWidth();
    	float componentHeight = getICParent().isEmptyComponent() || resizable ?  getScaledSize().height() : getICParent().getSignOriginalHeight();
		// Aspect ratio: 300x150 gives 2; zero height gives 1.
		float pixelWidth = componentHeight > 0 ? componentWidth / componentHeight : 1;
		float thickness = getPaintSignThick();
		return getICParent().erasePath(pixelWidth, start, end, resizable, thickness);
	}
	
	private boolean applyActivePointer(MotionEvent event, PointF temp) {
		// Looks up the tracked pointer by id, since its index can change between events.
		if (m_activePointerId != -1) {
			int pointerIndex = event.findPointerIndex(m_activePointerId);
			if(pointerIndex >= 0) {
				temp.set(event.getX(pointerIndex) + getScrollX(), event.getY(pointerIndex) + getScrollY());
				return true;
			}
		}
		return false;
	}
	
	private void calcScaledPointer(PointF pos, PointF dest) {
		// Keep-ratio and scrollable modes divide by the per-axis scale.
		if(getICParent().isSignModePadLikeKeepRatio() || getICParent().isSignModePadLikeScrollable()) dest.set(pos.x / mScaleXY.x, pos.y / mScaleXY.y);
		else {
			if(getICParent().isSignModeZoom()) {
				RectF real = getICParent().getCompRect();
				m_tempRectF.set(real);
				// Zoom fits the original aspect inside the parent's comp rect. A 400x400 rect with
				// a 200x100 original becomes 400x200, so positions are divided by 2.
				boolean isSmallWidth = (m_tempRectF.width() * getOriginalSize().height()) < (m_tempRectF.height() * getOriginalSize().width());
				if(isSmallWidth) m_tempRectF.inset(0, (m_tempRectF.height() - (m_tempRectF.width() * getOriginalSize().height()/getOriginalSize().width()))/2f);
				else m_tempRectF.inset((m_tempRectF.width() - (m_tempRectF.height() * getOriginalSize().width()/getOriginalSize().height()))/2f, 0);
				dest.set(pos.x / (m_tempRectF.width() / getOriginalSize().width()), pos.y / (m_tempRectF.height() / getOriginalSize().height()));
			} else dest.set(pos);
		}
	}
	
	/**
	 * 자동폰트 크기 반환
	 * @param rect - 텍스트 영역
	 */
	public float getTextFullAutoSize(Rect rect) {
		initAutoTextHelper();
		// Sizes the text to fit the rect with the same helper onDrawText uses.
		float fontSize = m_autoTextDrawHelper.getTextFullAutoSize(getICParent().getTextTokens(), rect.left, rect.top, rect.right, rect.bottom);
		return fontSize;
	}

	/**
	 * 고정 폰트 사이즈 배율
	 * @param fixedTextScale
	 */
	public void setFixedTextScale(float fixedTextScale) {
		m_fixedTextScale = fixedTextScale;
		applyChangedTextSize();
	}

	public void applyChangedTextSize() {
		// Text size 12 at page zoom 2 with m_scale 1.5 gives 9; a positive fixed scale replaces
		// m_scale.
		m_textPaint.setTextSize((getICParent().getSignTextSize() / getICParent().getPageViewZoomScale()) * (m_fixedTextScale > 0f ? m_fixedTextScale : m_scale));
	}
	
	/** 텍스트 그리는 rect 설정 */
	public void setTextDrawRect(Rect rect) {
		// null empties the rect, so onDrawText uses the whole canvas.
		if(rect != null) m_textDrawRect.set(rect);
		else m_textDrawRect.setEmpty();
	}	

	public void setOnlyShowTracingOutline(boolean onlyShowTracingOutline) {
		mIsOnlyShowTracingOutline = onlyShowTracingOutline;
	}
}
