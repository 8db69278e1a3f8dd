/*
 * Displays document pages in a FrameLayout that stacks two SurfaceViews: one for the page and a
 * transparent one for a highlight overlay that fades in. A background render thread (run) loops
 * and calls internalDraw. internalDraw redraws the page only after invalidate has set the isEvent
 * flag, and otherwise repaints just the highlight fade. Touch input on the UI thread updates
 * m_scrollX, m_scrollY and mScaleFactor, and forwards gestures to native callbacks. A TimerThread
 * continues fling motion through VelocityDecelerator. Input component windows in a sibling
 * container are searched with OnFindCompWndListener callbacks, and their rectangles are cut out of
 * the drawn page through m_clipAreas.
 */
package oz.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import oz.client.shape.ui.ICEditWnd;
import oz.client.shape.ui.ICImagePickerWnd;
import oz.client.shape.ui.ICSignPadWnd;
import oz.client.shape.ui.ICVideoPlayerWnd;
import oz.client.shape.ui.OZInputComponent;
import oz.resource.OZAndroidResource;
import oz.util.OZPrintHelper;
import oz.viewer.ui.dlg.OZAlertMsgUI;
import oz.viewer.ui.dlg.OZSaveView;
import oz.viewer.ui.dlg.OZSaveViewFlipper;
import oz.viewer.ui.main.overlay.AOverlayUtil;

/**
 * Three threads touch this view's state: the UI thread for touch and lifecycle, the render thread
 * in run, and TimerThread for flings. Scroll, scale and the isEvent flag are shared between them,
 * partly under _eventLock and m_holder.
 */
public class OZPageView extends FrameLayout implements SurfaceHolder.Callback, Runnable {

	/**
	 * Surface size in pixels, set in surfaceChanged; setScrollSize uses it to rescale the scroll
	 * position.
	 */
	float	m_height = 0,
			m_width = 0;
	
	/**
	 * Read only in the constructor to choose the page surface pixel format, so it must be set
	 * before a view is built.
	 */
	public static boolean USE_RGB565 = false;
	
	/**
	 * Screen size seen at the last surface size change; surfaceChanged treats a change in both
	 * dimensions as a rotation.
	 */
	public int
		m_screenOldWidth,
		m_screenOldHeight;
	
	public static final int OZGRAPHIC_TYPE_ANDROID = 0;
	public static final int OZGRAPHIC_TYPE_SKIA = 1;
	
	/**
	 * Refreshed from isHardwareAccelerated in each surfaceChanged on API levels above 10.
	 */
	public static boolean m_isHardwareAccelerated = false;
	
	public OZPageView(Context context) {
		super(context);
		
		// Field initializers run after super(context) and before this body, so mViewerSurface and
		// mHandler already exist here.
		mViewerSurface.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mHighlightSurface = new SurfaceView(getContext());
		mHighlightSurface.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mHighlightSurface.setBackgroundColor(Color.TRANSPARENT);
		// Puts the highlight surface in the media-overlay layer; on O and later the page surface
		// is moved into that same layer below.
		mHighlightSurface.setZOrderMediaOverlay(true);
		mHighlightSurfaceEmpty = true;
		// The highlight surface starts hidden; it is shown once its surface is created, or when
		// internalDraw finds a highlight.
		mHandler.hideHighlight();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mViewerSurface.setZOrderMediaOverlay(true);
		}
		
		this.addView(mHighlightSurface);
		this.addView(mViewerSurface);

		svf = new OZSaveViewFlipper(getContext());

		// The page surface reports to this class's surfaceCreated, surfaceChanged and
		// surfaceDestroyed, which start and stop the render thread.
		m_holder = mViewerSurface.getHolder();
		m_holder.addCallback(this);
		mHighlightHolder = mHighlightSurface.getHolder();
		mHighlightHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// mHighlightSurfaceReady gates every lockCanvas on mHighlightHolder in
				// internalDraw.
				mHighlightSurfaceReady = true;
				mHandler.showHighlight();
			}
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				mHighlightSurfaceReady = false;
				mHandler.hideHighlight();
			}
		});

		setFocusable(true);
		setFocusableInTouchMode(true);
		setClickable(true);
		setVerticalScrollBarEnabled(true);
		setHorizontalScrollBarEnabled(true);

		mScaleDetector = new ScaleGestureDetector(getContext(), new OZScaleListener());
		
		// setQuickScaleEnabled exists from API 19, so it is found by reflection and turned off; a
		// double tap then goes to the gesture detector instead of starting a scale. If the lookup
		// or call fails, quick scale keeps its default.
		if (Build.VERSION.SDK_INT >= 19) {
			try
			{
				Method methodSQEFalse = ScaleGestureDetector.class.getMethod("setQuickScaleEnabled", boolean.class);

				if(methodSQEFalse != null)
					methodSQEFalse.invoke(mScaleDetector, false);
				
			} catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) { }
		}
		
		mGestureDetector = new GestureDetector(getContext(), new OZGestureListener());

		// invalidate and isNotInvalidate also create this lock when it is null, which covers calls
		// that arrive before this line runs.
		_eventLock = new Object();
		
		if (USE_RGB565) {
			m_holder.setFormat(PixelFormat.RGB_565);
		} else {
			// TRANSPARENT gives the page surface per-pixel alpha; RGB_565 uses 16-bit pixels
			// without alpha.
			m_holder.setFormat(PixelFormat.TRANSPARENT);
		}
		mHighlightHolder.setFormat(PixelFormat.TRANSPARENT);
	}
	
	public static native boolean isGraphicVector();
	public static native void setGraphicVector(boolean flag);
	public static native int getGraphicType();
	public static native void setGraphicType(int type);

	/**
	 * Component whose rectangle setCanvasClip also cuts out of the highlight layer while it is
	 * open.
	 */
	private OZInputComponent _openComponent = null;
	public ICEditWnd findShowEdit;
	/**
	 * Cached container of input component windows, resolved lazily by getCompWndParent.
	 */
	private ViewGroup mCompWnd = null;
	private OZInputComponent _videoPlayingComponent = null;
	private AtomicBoolean isforce = new AtomicBoolean(false);
	/**
	 * Set by removeAllObject; after that, Animation and onEndScroll return before calling into
	 * native code.
	 */
	private boolean flag_eventLock = false;
	private SurfaceHolder m_holder;
	private SurfaceHolder mHighlightHolder;
	/**
	 * Render thread
	 */
	private Thread thread;
	/**
	 * Drives fling motion; created in surfaceCreated, or on the first ACTION_DOWN if it does not
	 * exist yet.
	 */
	private TimerThread timer;
	
	private 
		OZSaveViewFlipper svf = null;
	private MainFrameView mMainFrame;
	
	/**
	 * Scroll position and content size are in surface pixels. The offsets are margins that
	 * setCanvasTranslateAndScale adds before scaling, with a default of 10.
	 */
	private 
		float 	m_scrollX = 0.0f,
				m_scrollY = 0.0f,
				m_maxScrollX = 0.0f,
				m_maxScrollY = 0.0f,
				m_offsetX = 10.0f,
				m_offsetY = 10.0f;
	/**
	 * Bounds for the pinch scale clamp in OZScaleListener; equal values stop onTouchEvent from
	 * feeding the scale detector.
	 */
	float 	m_minScale = 0.2f,
			m_maxScale = 10.f;
	
	/**
	 * Preview views keyed by real page position; while any exist, internalDraw leaves the page
	 * surface alone and invalidates the preview at m_previewPosition.
	 */
	SparseArray previews = new SparseArray();
	
	int m_previewPosition;
	int m_previewRealPosition;
	
	/**
	 * Written under _eventLock by setZoomScale and copied under the same lock in internalDraw.
	 */
	float 	mScaleFactor = 1.f;
	private int mActivePointerId = INVALID_POINTER_ID;
	private static final int INVALID_POINTER_ID = -1;

	/**
	 * isEvent is the redraw request that the render thread consumes, and isNotEvent suppresses all
	 * drawing. isScrolled becomes true once a touch moves past 5dp. isExit ends the render loop,
	 * and when isActive is false onTouchEvent swallows every event.
	 */
	boolean 	isEvent = true,
				isNotEvent = false,
	    		isDragging = false,
	    		isScrolling = false,
	    		isLongPress,
	    		isButtonDown,
	    		isScrolled,
	    		isExit = false,
	    		isActive = true;
	
	boolean isSignPadAndImagePicker;
	
	float button_x;
	float button_y;
	
	boolean isZooming = false;
	public boolean isDeviceRotation = false;
	
	boolean m_needsDisplay = false;
	
	/**
	 * Nesting counter: each beginIgnoreScrollEvent is matched by an endIgnoreScrollEvent, and
	 * scrolling is ignored while the count is above zero.
	 */
	public int _isIgnoreScrollEvent = 0;
	public boolean _isSignPadAnimation = false; 

	/**
	 * Holds OZInputComponentBitmapHolder entries, with at most one per component, because
	 * setNowAnimationHoldBitmap reuses an existing holder.
	 */
	private ArrayList animationHolder = new ArrayList();
	
	private boolean _nowAnimation = false;
	
	float	old_height = 0,
			old_width = 0;
	
	int __canDraw = 0;
	
	/**
	 * Obtained on the first single-pointer event and recycled on ACTION_UP after its velocity is
	 * handed to the decelerator.
	 */
	protected VelocityTracker mVelocity;
    protected VelocityDecelerator mVelocityDecelerator;
		    	
    private Paint mClipPaint;
    private Rect m_fullScreenClipRect;
    private Paint mHighlightClipPaint;
    /**
     * Maps a component to a rectangle in view pixels that is excluded from page and highlight
     * drawing.
     */
    private HashMap m_clipAreas = new HashMap();
	private OZInputComponent m_fullScreenComp;
	private boolean m_isFullScreenClip;
    
	public boolean m_isInputMode = true;
	public int m_nDragMode = -1;
	public boolean m_bEditMode = false;

	boolean isFling = false;
	
	ImageView imageEffectView = null;
	
	OZPageView _this = this;
	
	int m_color_red = -1;
	int m_color_green = -1;
	int m_color_blue = -1;
	boolean _isAnimation = false;
	
	/**
	 * Starting at NaN makes the first Animation comparison false, because Math.abs(NaN) > 0.5 is
	 * false, so the first clamp does not call onScroll.
	 */
	float old_px = Float.NaN;
	float old_py = Float.NaN;
	
	private boolean isForceRepaintWhenIgnoreScroll = false;
	
	private OZPrintHelper helper;
    
	/**
	 * m_height_diff is the surface height from the last size change; onMeasure compares it with
	 * the value seen at the previous measure.
	 */
	private int m_old_height_diff; 
	private int m_height_diff;
	
	public float getMinZoomSacle()
	{
		return m_minScale;
	}
	
	public float getMaxZoomScale()
	{
		return m_maxScale;
	}
	/**
	 * Setting min equal to max turns pinch zoom off, because onTouchEvent then skips the scale
	 * detector.
	 */
	public void setMinMaxZoomScale(float min,float max)
	{
		m_minScale = min;
		m_maxScale = max;
	}
	
	/**
	 * Changes this view's visibility directly when already on its UI thread; otherwise it posts
	 * the change.
	 */
	protected void setPostVisibility(int vis) {
		Runnable run;
		
		// While the progress indicator is up, the change is posted even from the UI thread, so it
		// runs after the events already queued.
		if(MainFrameView.isProgressShow) {
			run = new Runnable() {
				public void run() {
					setVisibility(vis);
				}
			};
		} else {
			// getHandler returns null while detached; that case falls through to post.
			if (getHandler() != null && Thread.currentThread() == getHandler().getLooper().getThread())
			{
				setVisibility(vis);
				return;
			} else {
				run = new Runnable() {
					public void run() {
						setVisibility(vis);
					}
				};
			}
		}
		post(run);
	}
	
	public void beginIgnoreScrollEvent()
	{
		_isIgnoreScrollEvent++;
	}
	
	public void endIgnoreScrollEvent()
	{
		// The count is floored at zero, so an unmatched end cannot make later begins ineffective.
		_isIgnoreScrollEvent--;
		
		if(_isIgnoreScrollEvent < 0)
			_isIgnoreScrollEvent = 0;
		
		// Every end clears the sign pad animation flag, even when other begins are still
		// outstanding.
		setSignPadAnimation(false);
	}
	
	public boolean isIgnoreScrollEvent() {
		return _isIgnoreScrollEvent > 0 ? true : false;
	}
	
	public void setSignPadAnimation(boolean flag)
	{
		_isSignPadAnimation = flag;
	}
	
	/**
	 * During a sign pad animation the render loop only draws when isForceRepaintWhenIgnoreScroll
	 * is set; internalDraw clears it again once it passes the isEvent check.
	 */
	public void forceRepaintWhenIgnoreScroll()
	{
		invalidate();
		isForceRepaintWhenIgnoreScroll = true;
	}
	
	// The threshold is always 5dp on each axis.
	private boolean isMovedBeyondDP(float px, float py, float qx, float qy, float dpX, float dpY) {
		if ((Math.abs(px - qx) > OZStorage.DpToPx(getContext(), 5.0f, true)) || (Math.abs(py - qy) > OZStorage.DpToPx(getContext(), 5.0f, false))) {
			return true;
		}
		
		return false;
	}
	
	public static boolean SaveImageJpgPng(Bitmap bitmap, int quality, String path, int format) {
		// Backslashes are turned into forward slashes, so "a\\b.png" becomes "a/b.png".
		String filePath = path.replace("\\", "/");
		BufferedOutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(filePath));
			// Format 1 writes JPEG at the given quality; format 2 writes PNG, for which the
			// quality is fixed at 100.
			if (format == 1) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			} else if (format == 2) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		} catch(Exception e) {
			// Any exception while opening or compressing returns false; the stream is closed in
			// finally on both paths.
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch(Exception e) {
				}
			}
		}
		return true;
	}
	
	/**
	 * Compares enum declaration order; a negative result means config is declared before the
	 * bitmap's config.
	 */
	public static int compareTo(Bitmap.Config config, Bitmap bitmap) {
		return config.compareTo(bitmap.getConfig());
	}
	
	/**
	 * Type 1 loads from the app assets, and any other type loads from a file path. Failures that
	 * are logged fall back to Typeface.DEFAULT.
	 */
	public static Typeface getTypeface(String name, int type) {
		Throwable error;
		if (type == 1) {
			try {
				return Typeface.createFromAsset(MainFrameView.s_context.getResources().getAssets(), name);
			} catch(Throwable e) {
				try {
					// A failed asset load is retried without a leading "res/", so
					// "res/fonts/a.ttf" becomes "fonts/a.ttf". A name without that prefix returns
					// null and is not logged.
					if (name.startsWith("res/")) {
						return Typeface.createFromAsset(MainFrameView.s_context.getResources().getAssets(), name.substring("res/".length()));
					}
					return null;
				} catch(Throwable e1) {
					error = e1;
				}
			}
		} else {
			try {
				return Typeface.createFromFile(name);
			} catch(Throwable e) {
				error = e;
			}
		}
		// Reached only when the last load attempt threw; the error is logged with the font name.
		Log.d("OZViewer", "Font not found Error :" + name, error);
		return Typeface.DEFAULT;
	}
	
	/**
	 * Returns null until MainFrameView has stored its static context.
	 */
	public static AssetManager getAssetManager() {
		if (MainFrameView.s_context != null) {
			return MainFrameView.s_context.getAssets();
		}
		return null;
	}
	
	/**
	 * Copies the non-null clip rectangles into a new list; the order follows HashMap iteration and
	 * is not defined.
	 */
	public List getCompClip()
	{
		List list = new ArrayList();
		if (hasCompClip())
		{
			Iterator iter = m_clipAreas.values().iterator();
			while(iter.hasNext())
			{
				Rect r = (Rect)iter.next();
				if (r != null)
				{
					list.add(r);
				}
			}
		}
		return list;
	}
	
	/**
	 * With several clips registered, which rectangle comes first depends on HashMap order.
	 */
	public Rect getCompClipFirst()
	{
		List list = getCompClip();
		for(int i=0;i<list.size(); i++) {
			if (list.get(i) != null) {
				return (Rect)list.get(i);
			}
		}
		return null;
	}
	
	public Rect getCompClip(OZInputComponent comp)
	{
		return (Rect)m_clipAreas.get(comp);
	}
	
	public boolean hasCompClip()
	{
		return !m_clipAreas.isEmpty();
	}
	public boolean hasCompClip(OZInputComponent comp)
	{
		return m_clipAreas.containsKey(comp);
	}
	/**
	 * A null rectangle removes the entry, so hasCompClip turns false when the last clip is
	 * removed.
	 */
	public void setCompClip(OZInputComponent comp,Rect r)
	{
		if (r != null)
			m_clipAreas.put(comp, r);
		else
			m_clipAreas.remove(comp);
	}
	
	public OZInputComponent getFullScreenComp()
	{
		return m_fullScreenComp;
	}
	
	/**
	 * With isClip set, a different video player becoming full screen first toggles the current
	 * full-screen player out of full screen. Without it, the stored component is cleared whatever
	 * comp was passed.
	 */
	public void setFullScreenComp(OZInputComponent comp, boolean isClip)
	{
		m_isFullScreenClip = isClip;
		if (m_isFullScreenClip) {
			if (m_fullScreenComp != null && m_fullScreenComp != comp
					&& comp.getComponentType() == OZInputComponent.VIDEOPLAYER
					&& ((ICVideoPlayerWnd)m_fullScreenComp).isFullScreen()) {
				((ICVideoPlayerWnd)m_fullScreenComp).toggleFullScreen();
			}
		} else {
			comp = null;
		}
		m_fullScreenComp = comp;
	}
	
	/**
	 * Returns the real position only when the current preview is in single mode; -2 means there is
	 * no such preview.
	 */
	public int getPreviewRealPosition()
	{
		if (previews.size() > 0 && previews.get(m_previewPosition) != null && ((OZPreviewView)previews.get(m_previewPosition)).m_singleMode) {
			return m_previewRealPosition;
		}
		return -2;
	}
	
	/**
	 * A null view removes the entry, and removing the last preview resets both positions to 0.
	 */
	public void setPreviewView(int realPosition,OZPreviewView view)
	{
		if (view == null) {
			previews.remove(realPosition);
			if (previews.size() == 0) {
				m_previewPosition = 0;
				m_previewRealPosition = 0;
			}
		} else {
			previews.put(realPosition, view);
		}
	}

	public void setPreviewPosition(int position,int realPosition)
	{
		m_previewPosition = position;
		m_previewRealPosition = realPosition;
	}
	
	/**
	 * Closes the playing video component and forgets it; calling this again does nothing.
	 */
	public void closeVideoPlayingComponent()
	{
		if (_videoPlayingComponent != null) {
			_videoPlayingComponent.closeComponent();
			_videoPlayingComponent = null;
		}
	}
	
	public Object _eventLock;
	
	/**
	 * Does not call super: page drawing happens on the render thread, which picks up the isEvent
	 * flag set here on its next pass.
	 */
	@Override
	public void invalidate()
	{
		if (_eventLock == null) {
			_eventLock = new Object();
		}
		synchronized (_eventLock) {
			isEvent = true;
		}
	}
	
	/**
	 * While the flag is true, internalDraw returns at once, so neither surface is redrawn.
	 */
	public void isNotInvalidate(boolean flag)
	{
		if (_eventLock == null) {
			_eventLock = new Object();
		}
		synchronized (_eventLock) {
			isNotEvent = flag;
		}
	}
	
	public void setInputMode(boolean mode)
	{
		m_isInputMode = mode;
	}
	
	public void setMemoDragMode(int mode)
	{
		m_nDragMode = mode;
	}

	/**
	 * Skips non-components and components that report they are not findable, returning false so
	 * the walk continues.
	 */
	private boolean findCompInternal(ViewGroup parent,View view, OnFindCompWndListener listener) {
		
		if (view != null && view instanceof OZInputComponent) {
			OZInputComponent comp = (OZInputComponent)view;
			if (comp.isFindable()) {
				return listener.OnFind(parent, comp);
			}
		}
		return false;
	}
	
	/**
	 * Search protocol: OnFindStart once, then OnFind for each child until one returns true, then
	 * OnFindEnd once. Subclasses set isFindable to false to record a hit.
	 */
	public abstract static class OnFindCompWndListener {
		protected boolean isFindable = true;
		
		public abstract boolean OnFind(ViewGroup parent, OZInputComponent comp);
		
		/**
		 * Resetting here lets a listener instance be reused across searches.
		 */
		public void OnFindStart(ViewGroup parent) {
			isFindable = true;
		}
		
		public void OnFindEnd(ViewGroup parent) {}
	}

	public static class OnFindCompWndListenerBase extends OnFindCompWndListener {
		private Object objResult;
		public boolean OnFind(ViewGroup parent, OZInputComponent comp) { return false; }
		/**
		 * Forwards the end of a search to the component overload with null, so subclasses override
		 * only one form.
		 */
		public void OnFindEnd(ViewGroup parent) { OnFindEnd((OZInputComponent) null); }
		public void OnFindEnd(OZInputComponent comp) {}
		public Object getObjResult() { return objResult; }
		public void setObjResult(Object obj) { objResult = obj; }
	}

	public boolean canFindComp() {
		ViewGroup parent = getCompWndParent();
		if (parent == null) return false;
		
		return true;
	}

	/**
	 * A reverse walk visits the last child first, which is the topmost window in a
	 * FrameLayout-style stack.
	 */
	public void findComp(OnFindCompWndListener listener, boolean reverse) {
		if (listener != null && canFindComp() == true) {
			ViewGroup p = getCompWndParent();
			listener.OnFindStart(p);
			
			int count = p.getChildCount();
			if(reverse) {
				for (int i=count-1;i>=0;i--) {
					if (findCompInternal(p, p.getChildAt(i), listener) == true) break;
				}
			} else {
				for (int i=0;i<count;i++) {
					if (findCompInternal(p, p.getChildAt(i), listener) == true) break;
				}
			}
			listener.OnFindEnd(p);
		} else {
			// Even without a container, the listener still gets its start and end calls, so
			// OnCompListener results come out false.
			if (listener != null) {
				listener.OnFindStart(getCompWndParent());
				listener.OnFindEnd(getCompWndParent());
			}
		}
	}

	/**
	 * Uses the child at index 3 of this view's parent as the container and caches it. When the
	 * parent has fewer than three children, the parent itself is cached.
	 */
	private ViewGroup getCompWndParent() {
		if (mCompWnd == null) {
			ViewParent parent = getParent();
			if (parent != null) {
				ViewGroup p = (ViewGroup)parent;
				if (p.getChildCount() >= 3) {
					try{
						p = (ViewGroup)p.getChildAt(3);
					}catch(Exception e){
						e.printStackTrace();
						p = null;
					}
				}
				if (p != null) {
					mCompWnd = p;
				}
			}
		}
		return mCompWnd;
	}

	public native boolean nativeIsInputRender();
	public native int nativeIsExistEnableInputComp(float x, float y);
	
	/**
	 * In native input rendering the type comes from native code; otherwise the topmost enabled
	 * component under the point is searched. -1 means no component was found.
	 */
	final int getCompType(float x, float y)
	{
		if (nativeIsInputRender()){
			return nativeIsExistEnableInputComp(x, y);
		} else {
			if (canFindComp() == true) {
				OnGetCompTypeListener l = new OnGetCompTypeListener(null, x, y);
				findComp(l, true);
				return l.getTypeResult();
			}
		}
		return -1;
	}
	
	private int getCompType(MotionEvent event) {
		return getCompType(event.getX(), event.getY());
	}
	
	/**
	 * result is true exactly when some OnFind call cleared isFindable during the search.
	 */
	abstract class OnCompListener extends OnFindCompWndListener {
		boolean result = false;
		
		public void OnFindEnd(ViewGroup parent)
		{
			result = !isFindable;
		}
		
		public boolean getResult(){ return result; }
	}
	
	class OnGetCompTypeListener extends OnCompListener {

		private float
						event_x,
						event_y;

		private int  type = -1;
		
		/**
		 * Only the coordinates are kept; the event argument is not read.
		 */
		public OnGetCompTypeListener(MotionEvent event, float x, float y) {
			super();
			event_x = x;
			event_y = y;
		}
		
		public boolean OnFind(ViewGroup parent, OZInputComponent comp) {
			// The point must lie in the component rectangle and also hit an enabled input inside
			// it; type keeps -1 otherwise.
			if (comp.getCompRect().contains(event_x,event_y))
			{
				if (comp.isExistEnableInputComp(event_x, event_y)) {
					isFindable = false;
					type = comp.getComponentType();
					
					return true;
				}
			}
			return false;
		}
		
		public int getTypeResult() {
			return type;
		}
		
	}
	
	class OnTouchUpInsideListener extends OnCompListener {

		private float
						event_x,
						event_y;
		
		public boolean
					isUp,
					isApplyMinusScroll,
					canMemoSelect;
		
		boolean scrolling = false;
		
		public OnTouchUpInsideListener(MotionEvent event, boolean _isUp, boolean _isApplyMinusScroll, boolean _scrolling) {
			super();
			
			event_x = event.getX();
			event_y = event.getY();
			
			isUp = _isUp;
			isApplyMinusScroll = _isApplyMinusScroll;
			
			this.scrolling = _scrolling;
		}
		
		public boolean OnFind(ViewGroup parent, OZInputComponent comp) {
			// Invisible components and ignore-scroll periods leave the touch unhandled, so the
			// search moves on.
			if (comp.getVisibility() == View.INVISIBLE) return false;
			if(isIgnoreScrollEvent()==true){
				return false;
			}
			// Passes the point both in content coordinates (view point minus scroll) and in raw
			// view coordinates.
			boolean handled = comp.onTouchEvent(event_x - getScrollPositionX(), event_y - getScrollPositionY(), event_x, event_y, isUp, isApplyMinusScroll, canMemoSelect, scrolling);
			if (handled) {
				isFindable = false;
			}
			return handled;
		}
	}
	
	/**
	 * Asks every image picker and sign pad component to drop its bitmap; OnFind returns false so
	 * all children are visited.
	 */
	private void unbindImagePickerAndSignPadReferences()
	{
		if (canFindComp()) {
			findComp(new OnFindCompWndListener() {
				
				@Override
				public boolean OnFind(ViewGroup parent, OZInputComponent comp) {
					if (comp instanceof ICImagePickerWnd) {
						((ICImagePickerWnd)comp).RemoveBitmap();
					} else if (comp instanceof ICSignPadWnd) {
						((ICSignPadWnd)comp).RemoveBitmap();
					}
					
					return false;
				}
			}, false);
		}
	}
	
	class OZInputComponentBitmapHolder {
		OZInputComponent comp;
		Bitmap bitmap;
	}
	
	/**
	 * Linear search by identity; returns null for a null component or when no holder exists.
	 */
	private OZInputComponentBitmapHolder getNowAnimationBitmapHolder(OZInputComponent comp)
	{
		OZInputComponentBitmapHolder holder = null;
		if (comp != null) {
			int count = animationHolder.size();
			for(int i=0;i<count;i++) {
				if (((OZInputComponentBitmapHolder)animationHolder.get(i)).comp == comp) {
					holder = (OZInputComponentBitmapHolder)animationHolder.get(i);
					break;
				}
			}
		}
		return holder;
	}

	public Bitmap getNowAnimationHoldBitmap(OZInputComponent comp)
	{
		OZInputComponentBitmapHolder holder = getNowAnimationBitmapHolder(comp);
		return holder == null ? null : holder.bitmap;
	}
	
	/**
	 * A null component or bitmap is ignored. A new holder is added for a new component, while an
	 * existing holder has its old bitmap recycled before the new one is stored.
	 */
	public void setNowAnimationHoldBitmap(OZInputComponent comp, Bitmap bmp)
	{
		if (comp != null && bmp != null) {
			OZInputComponentBitmapHolder holder = getNowAnimationBitmapHolder(comp);
			if (holder == null) {
				holder = new OZInputComponentBitmapHolder();
				holder.comp = comp;
				holder.bitmap = bmp;
				animationHolder.add(holder);
			} else {
				if (holder.bitmap != null && holder.bitmap.isRecycled() == false) {
					holder.bitmap.recycle();
				}
				holder.bitmap = bmp;
			}
		}
	}
	
	public boolean isNowAnimation()
	{
		return _nowAnimation;
	}
	
	public boolean isComponentZoom()
	{
		return isNowAnimation();
	}
	
	/**
	 * Turning animation off empties animationHolder at once and recycles the old bitmaps 100 ms
	 * later on the UI thread, working from a copy of the list.
	 */
	public void setNowAnimation(boolean flag)
	{
		_nowAnimation = flag;
		
		if (!_nowAnimation) {
			final ArrayList list = new ArrayList(animationHolder);
			animationHolder.clear();
			
			postDelayed(new Runnable() {
				public void run() {
					int count = list.size();
					for(int i=0;i<count;i++) {
						OZInputComponentBitmapHolder holder = (OZInputComponentBitmapHolder)list.get(i);
						if (holder.bitmap != null &&  holder.bitmap.isRecycled() == false) {
							holder.bitmap.recycle();
						}
					}
					
					list.clear();
				}
			}, 100);
		}
	}
	
	/**
	 * Clearing the view animation also ends the held-bitmap animation state.
	 */
	@Override
	public void setAnimation(Animation animation)
	{
		if (animation == null) {
			setNowAnimation(false);
		}
		super.setAnimation(animation);
	}
	
	/**
	 * Tells every visible component the new surface size through onChangedOffset; the view
	 * argument is not read.
	 */
	public void checkInputControl(final float x, final float y, View view)
	{
		if (!canFindComp()) return;
		findComp(new OnFindCompWndListener() {
			@Override
			public boolean OnFind(ViewGroup parent, OZInputComponent comp) {
				if (comp.getVisibility() == View.INVISIBLE) return false;
				comp.onChangedOffset(x, y, true);
				return false;
			}
		}, false);
	}
	
	public float getOffSet(boolean isX)
	{
		return isX ? m_offsetX : m_offsetY;
	}
	
	public float getScrollPositionX() {
		return m_scrollX;
	}
	
	public float getScrollPositionY() {
		return m_scrollY;
	}
	
	public void setScrollSize(float x,float y)
	{
		setScrollSize(false, x, y);
	}
	
	/**
	 * With updatePosition, the scroll position is rescaled by the change in scrollable range.
	 * Example: m_height 1000, old maxY 3000, scrollY 1000, new y 5000 gives
	 * (5000-1000)/(3000-1000)*1000 = 2000.
	 */
	public void setScrollSize(boolean updatePosition,float x,float y)
	{
		// Non-positive sizes are ignored completely, including the redraw request.
		if (x > 0 && y > 0)
		{
			if (updatePosition)
			{
				if (!(m_maxScrollY <= m_height)) {
					if (y <= m_height)
						m_scrollY = 0;
					else
						m_scrollY = (y - m_height) / (m_maxScrollY - m_height) * m_scrollY;
				}

				if (!(m_maxScrollX <= m_width)) {
					if (x <= m_width)
						m_scrollX = 0;
					else
						m_scrollX = (x - m_width) / (m_maxScrollX - m_width) * m_scrollX;
				}
			}
			m_maxScrollX = x;
			m_maxScrollY = y;
			
			// This clamp only keeps the position within the content size; Animation applies the
			// tighter clamp that uses the view width and height.
			if (m_maxScrollX < getScrollPositionX()) {
				setScrollPositionX(m_maxScrollX);
			}
			
			if (m_maxScrollY < getScrollPositionY()) {
				setScrollPositionY(m_maxScrollY);
			}
			invalidate();
		}
	}
	
	public float getScrollSizeX() {
		return m_maxScrollX;
	}
	
	public float getScrollSizeY() {
		return m_maxScrollY;
	}
	
	private int m_userOffsetX;
	private int m_userOffsetY;
	
	public int getUserOffSetX()
	{
		return m_userOffsetX;
	}
	
	public int getUserOffSetY()
	{
		return m_userOffsetY;
	}
	
	public void setUserOffSetXY(int x, int y)
	{
		m_userOffsetX = x;
		m_userOffsetY = y;
	}
	
	/**
	 * Setting a position here does not clamp it; Animation does that.
	 */
	public void setScrollPositionX(float x) {
		m_scrollX = x;
		setNeedsDisplay();
	}
	
	public void setScrollPositionY(float y) {
		m_scrollY = y;
		setNeedsDisplay();
	}
	
	public int getScreenWidthSize() {
		return (int)m_width;
	}
	
	public int getScreenHeightSize() {
		return (int)m_height;
	}
	
	/**
	 * Animation(true) clamps the scroll position without sending nativeOnScroll.
	 */
	public void setOffSet(float x,float y)
	{
		m_offsetX = x;
		m_offsetY = y;
		
		invalidate();
		Animation(true);
	}
	
	public void setShowEdit(ICEditWnd edit)
	{
		findShowEdit = edit;
	}

	public void deselectMemoLabel()
	{
		nativeDeselectMemoLabel();
	}
	
	private native void nativeDeselectMemoLabel();
	
	protected native void nativeOnBeginDragging(boolean isIgnoreScroll);
	protected native void nativeOnEndScroll();
	public    native void nativeOnScrollChanged();
	protected native void nativeOnScroll();
	protected native boolean nativeOnDrawPage(Canvas canvas, int page);
	protected native void nativeOnDrawInputComponentSinglePage(Canvas canvas, int page, float scale, float scrollX, float scrollY, float offsetX, float offsetY);
	protected native void nativeOnDrawCommentLayer(Canvas canvas, boolean isCanvasEffect, int page, float scale, float scrollX, float scrollY, float offsetX, float offsetY);
	protected native void nativeOnDrawHighlightLayer(Canvas canvas, int layer, int page, float scale, float scrollX, float scrollY, float offsetX, float offsetY);
	protected native void nativeOnDraw(Canvas canvas, int page, float scale, float scrollX, float scrollY, float offsetX, float offsetY);
	protected native void nativeOnDrawSkia(Surface surface, int page, float scale, float scrollX, float scrollY, float offsetX, float offsetY, int red, int green, int blue,Region region);
	protected native void nativeOnPreviewDrawSkia(Bitmap bmp, int page, float scale, float scrollX, float scrollY, float offsetX, float offsetY, int red, int green, int blue,Region region);
	protected native void nativeOnPreviewMoveDrawSkia(Bitmap bmp, int page, float scale, float scrollX, float scrollY, float offsetX, float offsetY, int red, int green, int blue);
	protected native void nativeOnBeginZoom(boolean isIgnoreScroll);
	protected native void nativeOnZoom(float x, float y);
	protected native void nativeOnEndZoom(boolean isIgnoreScroll);
	public native boolean nativeIsZoomByDoubleTap();
	public native void nativeOnDragMemoLabel(int dragMode, float x, float y);
	public native void nativeOnUpdateMemoLabel(int dragMode);
	protected native void nativeOnDoubleTap(float x, float y);
	protected native void nativeOnSingleTap(float x, float y);
	public native boolean nativeIsSendUserActionDoubleTap(float x, float y);
	protected native void nativeOnLinkShow(float x, float y);
	protected native void nativeOnLinkHide();
	protected native void nativeOnSingleTap2(float x, float y);
	private native int  nativeGetHighlightDuration();
	private native boolean nativeHasHighlight();
	public native void nativeOnCancel();
	public native int nativeGetPrintTotalPages();
	public native String nativeGetPrintJobName();
	public native void nativeSetPrintParam(int paper, int direction, int print_scale, boolean is_commentlayer);
	public native void nativeSetPrintPage(String printer_name, String paper_name, boolean is_printerlandscape);
	protected native void nativeOnRelease();
	public native void nativeRunErrorMessage();
	public native void nativeOnPrintPage(Canvas canvas, int job_key, int pageRangeStart, int pageRangeEnd);
	public native void nativeOnPrintFinish();
	public native void nativeOnScreenChange();
	public native boolean nativeHasInvalidImgOrScript();
	
	/**
	 * Resets gesture and loop flags and requests a redraw; called on every surface creation and
	 * size change.
	 */
	private void init()
	{
		synchronized (_eventLock) {
			isEvent = true;
		}
		isDragging = false;
		isScrolling = false;
		isExit = false;
		isActive = true;
		isZooming = false;
	}
	
	/**
	 * Called from the render loop and from repaint. It draws the page only when a redraw was
	 * requested, and afterwards syncs the highlight surface's visibility and fade with native
	 * state.
	 */
	public void internalDraw()
	{
		Canvas canvas = null;
    	Canvas canvasA = null;
		
    	boolean isForce;
		float px,py,osx,osy,sv;
		// Take a snapshot of the view state under the lock, then draw outside of it.
		synchronized (_eventLock) {
			if(isNotEvent==true)
			{
				return;
			}
			isForce = isEvent;
			isEvent = false;
			// Below API 16 the user offset is left out of the scroll position passed to native
			// drawing.
			if(Build.VERSION.SDK_INT < 16) {
				px = m_scrollX;
				py = m_scrollY;
			} else {
				px = m_scrollX + m_userOffsetX;
				py = m_scrollY + m_userOffsetY;
			}
			osx = m_offsetX;
			osy = m_offsetY;
			sv = mScaleFactor;
		}
		// Without a redraw request, only the highlight fade is redrawn, and only while its
		// animation time has not run out.
		if(isForce == false)
		{
			if (mHighlightSurfaceReady && mHandler.isHighlightAnimation()) {
				boolean isZoomOrScrolling = false;
				if (isZooming || isScrolling) {
					isZoomOrScrolling = true;
				}
				// During zoom or scroll the highlight is cleared once; after that it is skipped
				// while it stays empty.
				if (!isZoomOrScrolling || (isZoomOrScrolling && !mHighlightSurfaceEmpty)) {
					try {
						canvasA = mHighlightHolder.lockCanvas();
						drawHighlight(canvasA, px, py, osx, osy, sv, isZoomOrScrolling);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (canvasA != null) {
							mHighlightHolder.unlockCanvasAndPost(canvasA);
						}
					}
				}
			}
			return;
		}
		// The forced repaint request counts as served once a redraw goes ahead.
		isForceRepaintWhenIgnoreScroll = false;
	    try {
	    	// Holding m_holder keeps native drawing from overlapping native scroll and touch
	    	// handling, which lock the same object.
	    	synchronized (m_holder) {
		    	int graphicType = getGraphicType();
		    	// In Skia mode, native code draws straight onto the page Surface, clipped to at
		    	// most the first component clip. Nothing is drawn while previews exist.
		    	if (graphicType == OZGRAPHIC_TYPE_SKIA) {
		    		if (previews.size() <= 0) {
			    		Region region = null;
			    		if (hasCompClip()) {
			    			Rect clipRect = getCompClipFirst();
			    			if (clipRect != null)
			    				region = new Region(clipRect);
			    		}
			    		// Native page numbers are one-based, so real position 0 is drawn as page
			    		// 1.
			    		nativeOnDrawSkia(m_holder.getSurface(), m_previewRealPosition+1, sv, px, py, osx, osy, m_color_red, m_color_green, m_color_blue,region);
			    		m_needsDisplay = false;
		    		}
		    	} else {
		    		canvas = m_holder.lockCanvas();
		
			    	if (canvas != null){
				    	draw(canvas, osx, osy, px, py, sv,true);
			    	}
		    	}
	    	}
	    } catch(Throwable e) {
	        Log.e("OZViewer", "error==" + e.getLocalizedMessage(), e);
		} finally {
			// Native code decides whether a highlight exists. The highlight surface is shown or
			// hidden to match, and the fade duration is passed to the handler.
			if (nativeHasHighlight())
			{
				if (!mHighlightSurfaceReady) {
					mHandler.showHighlight();
					// Requests another full pass, so the highlight gets drawn once its surface is
					// ready.
					isEvent = true;
				} else {
					mHandler.setHighlightAnimation(nativeGetHighlightDuration());
				}
			}
			else
			{
				if (mHighlightSurfaceReady) {
					mHandler.hideHighlight();
					mHandler.setHighlightAnimation(0);
				}
			}
			if (mHighlightSurfaceReady) {
				boolean isZoomOrScrolling = false;
				if (isZooming || isScrolling) {
					isZoomOrScrolling = true;
				}
				// Same rule as the unforced path: skip highlight drawing while zooming or
				// scrolling unless something must first be cleared.
				if (!isZoomOrScrolling || (isZoomOrScrolling && !mHighlightSurfaceEmpty)) {
					try {
						canvasA = mHighlightHolder.lockCanvas();
						if (canvasA != null) {
							drawHighlight(canvasA, px, py, osx, osy, sv, isZoomOrScrolling);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Both canvases are posted only after both layers are drawn, so the page and the
			// highlight appear together.
			if (canvas != null) {
				m_holder.unlockCanvasAndPost(canvas);
			}
			if (canvasA != null) {
				mHighlightHolder.unlockCanvasAndPost(canvasA);
			}

			// With previews, the current preview repaints itself on the UI thread instead of the
			// page surface.
			if(previews.size() > 0) {
				if (previews.get(m_previewPosition)!=null)
					((OZPreviewView)previews.get(m_previewPosition)).postInvalidate();
			} else {
				post(new Runnable() {
					@Override
					public void run() {
					}
				});
			}
		}
	}
	
	protected OZSaveView getSaveView()
	{
		return svf.getSaveView();
	}

	/**
	 * Clears component cut-outs, fills with the background color, then lets native code draw the
	 * page under the scroll and zoom transform. Returns early when previews exist and isPreivew is
	 * true.
	 */
	public void draw(Canvas canvas, float osx, float osy, float x, float y, float sv, boolean isPreivew) {
    	if (previews.size() > 0 && isPreivew) {
    		return;
    	}
		
		canvas.save();
		
		if (mClipPaint == null) {
			mClipPaint = new Paint();
			mClipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		}
		
		setCanvasClip(canvas, mClipPaint, false);
		canvas.drawARGB(255, m_color_red, m_color_green, m_color_blue);
		canvas.save();
		setCanvasTranslateAndScale(canvas, x, y, osx, osy, sv);
		nativeOnDraw(canvas, m_previewRealPosition+1, sv, x, y, osx, osy);
		m_needsDisplay = false;
		
		canvas.restore();
	}
	
	/**
	 * Clears the highlight surface to transparent, then draws the native highlight layer into a
	 * layer whose alpha follows the fade progress. Only the clear happens during zoom or scroll.
	 */
	private void drawHighlight(Canvas canvas, float x, float y, float osx, float osy, float sv, boolean isZoomOrScrolling) {
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		// Records whether the surface was left empty, so later zoom or scroll frames can skip
		// redrawing it.
		mHighlightSurfaceEmpty = isZoomOrScrolling;
		if (!isZoomOrScrolling) {
			// Example: a fade halfway through gives alpha 0.5, so the layer alpha is
			// (int)(0.5*255) = 127.
			canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), (int)(mHandler.getHighlightAlpha() * 255), Canvas.ALL_SAVE_FLAG);
			canvas.save();
			if (mHighlightClipPaint == null) {
				mHighlightClipPaint = new Paint();
				mHighlightClipPaint.setAntiAlias(true);
				mHighlightClipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			}
			setCanvasClip(canvas, mHighlightClipPaint, true);
			nativeOnDrawHighlightLayer(canvas, -1, m_previewRealPosition+1, sv, x, y, osx, osy);
			canvas.restore();
		}
	}
	
	/**
	 * If any clip applies, the canvas is wiped to transparent first. Each clip rectangle is then
	 * excluded with DIFFERENCE, so later drawing leaves those areas see-through for the component
	 * windows.
	 */
	private void setCanvasClip(Canvas canvas, Paint clipPaint, boolean isOnlyBase) {
		boolean clipAll = false;
		if (m_isFullScreenClip || hasCompClip()) {
			clipAll = true;
		} else if (isOnlyBase && getOpenComponent() != null) {
			clipAll = true;
		}
		if (clipAll) {
			canvas.drawPaint(clipPaint);
			if (m_isFullScreenClip) {
				if (m_fullScreenClipRect == null)
					m_fullScreenClipRect = new Rect();
				m_fullScreenClipRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
				canvas.clipRect(m_fullScreenClipRect);
			} else {
				Iterator iter;
				Rect clipRect = new Rect();
				OZInputComponent compOpen = getOpenComponent();
				if (isOnlyBase && compOpen != null) {
					RectF rf = compOpen.getCompRect();
					clipRect.set((int)rf.left, (int)rf.top, (int)rf.right, (int)rf.bottom);
					if (clipRect != null && clipRect.isEmpty() == false) {
						canvas.clipRect(clipRect, Region.Op.DIFFERENCE);
					}
				}
				iter = m_clipAreas.values().iterator();
				while(iter.hasNext()) {
					clipRect.set((Rect)iter.next());
					// Rectangles are trimmed to the canvas width and height before clipping.
					if (clipRect.right > canvas.getWidth()) {
						clipRect.right = canvas.getWidth();
					}
					if (clipRect.bottom > canvas.getHeight()) {
						clipRect.bottom = canvas.getHeight();
					}
					if (clipRect != null && clipRect.isEmpty() == false) {
						canvas.clipRect(clipRect, Region.Op.DIFFERENCE);
					}
				}
			}
		}
	}
	
	/**
	 * Translating before scaling maps a page point p to p*sv - x + osx. Example: p 50, sv 2, x
	 * 100, osx 10 gives 10.
	 */
	private void setCanvasTranslateAndScale(Canvas canvas, float x, float y, float osx, float osy, float sv) {
		canvas.translate(-x + osx, -y + osy);
		canvas.scale(sv, sv);
	}

	public boolean isZooming()
	{
		return this.isZooming;
	}
	
	public void setZooming(boolean zooming)
	{
		this.isZooming = zooming;
	}

	public void setZoomScale(float scale)
	{
		synchronized (_eventLock)
		{
			mScaleFactor = scale;
		}
	}

	public float getZoomScale()
	{
		return mScaleFactor;
	}

	/**
	 * Moving the finger 20 px to the right lowers m_scrollX by 20. While a pinch is in progress
	 * the position is left alone, but the last touch point is still updated.
	 */
	public void dragging(float x, float y)
	{
		if(!mScaleDetector.isInProgress()) {
			float dx = x - mLastTouchX;
			float dy = y - mLastTouchY;
			m_scrollX -= dx;
			m_scrollY -= dy;
			onScroll();
		}
		invalidate();
		mLastTouchX = x;
		mLastTouchY = y;
	}
	
	public void setEditMode(boolean enable)
	{
		this.m_bEditMode = enable;
	}
	
	public void setColor(int color)
	{
		m_color_blue = Color.red(color);
		m_color_green = Color.green(color);
		m_color_red = Color.blue(color);
	}
	
	/**
	 * Offers the touch to component windows from the top down and returns true if one handled it.
	 * In native input rendering this happens only in edit mode or stylus-only drawing.
	 */
	public boolean onTouchUpInside(MotionEvent event, boolean isUp, boolean isApplyMinusScroll, boolean scrolling)
	{
		boolean canMemoSelect = this.m_bEditMode || getMainFrameView().getNativeController().isOnlyDrawWithStylusPen();
		if (!nativeIsInputRender() || canMemoSelect) {
			if (canFindComp() == false) return false;
			OnTouchUpInsideListener l = new OnTouchUpInsideListener(event, isUp, isApplyMinusScroll, scrolling);
			l.canMemoSelect = canMemoSelect;
			findComp(l, true);
			
			return l.getResult();
		}
		return false;
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Image picker and sign pad bitmaps are released whenever this view becomes invisible or
		// gone.
		if (visibility == View.INVISIBLE || visibility == View.GONE) {
			unbindImagePickerAndSignPadReferences();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		unbindImagePickerAndSignPadReferences();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		if ((visibility == View.GONE || visibility == View.INVISIBLE)) {
			// When the window is hidden, bitmaps are released unless a gallery pick that keeps its
			// popup open is in progress.
			if (ICImagePickerWnd.isStartGallay || ICImagePickerWnd.isStartGallayForNotClosePopup == false) {
				unbindImagePickerAndSignPadReferences();
			}
		}
		super.onWindowVisibilityChanged(visibility);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		if(hasFocus==false){
			// Losing focus releases bitmaps unless an alert or a gallery pick is open, and it also
			// clears every pending ignore-scroll begin.
			if(OZAlertMsgUI.alertMsgOpen == false && ICImagePickerWnd.isStartGallay == false) {
				unbindImagePickerAndSignPadReferences();
			}
			_isIgnoreScrollEvent = 0;
		}
		
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public void setVisibility(int visibility)
	{
		// The page surface follows this view's visibility; the highlight surface is controlled
		// separately by mHandler.
		super.setVisibility(visibility);
		mViewerSurface.setVisibility(visibility);
	}
	
	private boolean isFirst = true;
	
	float m_position_x;
	float m_position_y;
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		MainFrameView mainview = getMainFrameView();
		boolean isOnlyDraw = mainview.getOverlayLayout().getNativeController().isOnlyDrawWithStylusPen();
		boolean isStylusPen = OZStorage.checkUsingStylusPen(event);
		
		if (event.getAction() == MotionEvent.ACTION_DOWN || (event.getAction() == MotionEvent.ACTION_MOVE|| (event.getAction() == MotionEvent.ACTION_UP))) {
			
			// In memo label drag mode (0 or 1) the tap position is not updated, so the last tap
			// point is kept.
			if (m_nDragMode == 0 || m_nDragMode == 1) {
			} else {
				m_position_x = event.getX();
				m_position_y = event.getY();
			}
		}
		
		// Locks m_holder before _eventLock; internalDraw takes these locks one at a time, never
		// nested.
		synchronized (m_holder) {
			synchronized (_eventLock) {
				if(isActive == false) {
					return true;
				}
				
				if(this.isIgnoreScrollEvent()) {
					return true;
				}
				
				// Memo label drag: moves go to native code, and up or cancel commits the label,
				// restores input mode and leaves drag mode.
				if(m_nDragMode == 0 || m_nDragMode == 1) {
					if(event.getAction() == MotionEvent.ACTION_MOVE) {
						nativeOnDragMemoLabel(m_nDragMode,event.getX(),event.getY());
					} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ) {
						setInputMode(true);
						nativeOnUpdateMemoLabel(m_nDragMode);
						m_nDragMode = -1;
					}
					return true;
				}

				if(mainview != null) {
					// In comment normal mode, single-finger moves are swallowed unless only stylus
					// drawing is enabled; two-finger events still pass.
					if(mainview.getOverlayLayout().getScreenToolController().isCommentNormalMode() == true) {
						if( event.getPointerCount() != 2) {
							if(event.getAction() == MotionEvent.ACTION_MOVE) {
								if(!isOnlyDraw){
									return true;
								}
							}
						}
					}
				}

				boolean isMouseEvent;
				// Down and move reach the detectors only with no buttons pressed; up, cancel and
				// outside always do; pointer-down and pointer-up events do not.
				int action = event.getActionMasked();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					isMouseEvent = event.getButtonState() == 0;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					isMouseEvent = true;
					break;
				default:
					isMouseEvent = false;
					break;
				}
				
				if (isMouseEvent) {
					if (m_minScale != m_maxScale) {
						mScaleDetector.onTouchEvent(event);
					}
					mGestureDetector.onTouchEvent(event);
				} 
				
				// Velocity is tracked only for single-pointer events outside a zoom; a new touch
				// stops any fling in progress.
				if(!isZooming() && event.getPointerCount() == 1) {
					
					if(mVelocity == null) {
						mVelocity = VelocityTracker.obtain();
					}
					
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						
						if(mVelocityDecelerator != null) {
							mVelocityDecelerator.stop();
						}
						
						mVelocity.addMovement(event);
					}
					
					if(event.getAction() == MotionEvent.ACTION_MOVE) {
						if (isOnlyDraw == true && isStylusPen == true) {
							if (mainview != null && mainview.getOverlayLayout().getScreenToolController().isCommentNormalMode() == true) {
								return true;
							}
						}
						mVelocity.addMovement(event);
						
					}
					
					if(event.getAction() == MotionEvent.ACTION_UP) {
						mVelocity.addMovement(event);
						// Units of 1 give pixels per millisecond, so 0.8 means 800 px/s.
						mVelocity.computeCurrentVelocity(1);
						if(mVelocityDecelerator == null) {
							mVelocityDecelerator = new VelocityDecelerator(mVelocity.getXVelocity(), mVelocity.getYVelocity()); 
						} else {
							mVelocityDecelerator.start(mVelocity.getXVelocity(), mVelocity.getYVelocity());
						}
						
						mVelocity.recycle();
						mVelocity = null;
					}
					
				}
				
				final int actionIndex = event.getAction() & MotionEvent.ACTION_MASK;
				switch (actionIndex) {
				case MotionEvent.ACTION_DOWN:
					
					// Creates the fling timer if the surface has not created one yet; beginBreak
					// pauses fling steps while the finger is down.
					if(timer == null){
						timer = new TimerThread(15);
						timer.start();
					}
					timer.beginBreak();
					
					// Remember where we started (for dragging)
					mLastTouchX = event.getX();
					mLastTouchY = event.getY();
					mDownTouchX = event.getX();
					mDownTouchY = event.getY();
					// Save the ID of this pointer (for dragging)
					mActivePointerId = event.getPointerId(0);
					// Clears any pending redraw; movement or taps will request a new one.
					synchronized (_eventLock) {
						isEvent = false;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// Find the index of the active pointer and fetch its position
					float x;
					float y;
					try{
						// If the active pointer cannot be read, falls back to the primary
						// pointer's position.
						final int pointerIndex = event.findPointerIndex(mActivePointerId);
						x = event.getX(pointerIndex);
						y = event.getY(pointerIndex);
					} catch (Exception e) {
						x = event.getX();
						y = event.getY();
					}

					// Dragging starts only after the finger leaves the 5dp box around the down
					// point, and this check is skipped while scrolling is ignored.
					if (!isScrolled) {
						if (!isIgnoreScrollEvent()) {
							if (isMovedBeyondDP(mDownTouchX, mDownTouchY, x, y, 5, 5)) {
								isScrolled = true;
							}
						}
					}
					
					if (isScrolled) {
						
						// The first move past the threshold notifies native code that dragging has
						// begun, then applies the move right away.
						if (!isDragging) {
							if((mLastTouchX != x || mLastTouchY != y)) {
								onBeginDragging(false);
								isDragging = true;
								isScrolling = true;
								this.dragging(x,y);
							}
						} else {
							this.dragging(x,y);
						}
						
						// A pending button press is replayed at its stored position as a non-up
						// touch once the gesture turns into a scroll.
						if (isButtonDown) {
							event.setLocation(button_x,button_y);
							isButtonDown = false;
							onTouchUpInside(event, false, true, isScrolled);
						}
						
					}
					break;
				case MotionEvent.ACTION_UP:
					int compType = -1;
					if (nativeIsInputRender() == false) {
						compType = getCompType(event);
					}
					mActivePointerId = INVALID_POINTER_ID;
					// Lets fling steps run again now that the finger is up.
					timer.endBreak();
					if (this.isScrolling) {
						// During a fling, onEndScroll is left to later; otherwise the scroll is
						// ended here.
						if(!isFling) {
							onEndScroll();
						}
					} else {
						// A single tap fires only with no scroll, zoom or ignore period and no
						// component taking the touch. A long press counts only over component type
						// 51, and with double-tap zoom enabled a tap needs exactly that long
						// press.
						if ((nativeIsZoomByDoubleTap() == false
								|| (nativeIsZoomByDoubleTap() == true
								&& isLongPress == true && compType == 51)
								) && isScrolled == false
								&& (isLongPress == false || compType == 51)
								&& isZooming() == false && isIgnoreScrollEvent() == false
								&& onTouchUpInside(event, false, false, false) == false) {
							
							// Uses the position recorded at the top of the method, which memo drag
							// mode keeps unchanged.
							onSingleTap(m_position_x, m_position_y);
						}
					}
					
					isScrolled = false;
					isLongPress = false;
					
					break;
				case MotionEvent.ACTION_CANCEL: {
					mActivePointerId = INVALID_POINTER_ID;
					break;
				}
				case MotionEvent.ACTION_POINTER_UP:
					// Extracts which pointer went up from the action bits; if it was the active
					// one, tracking moves to the other of the first two pointers and the scroll is
					// ended.
					final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					final int pointerId = event.getPointerId(pointerIndex);
					if (pointerId == mActivePointerId) {
						final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
						mLastTouchX = event.getX(newPointerIndex);
						mLastTouchY = event.getY(newPointerIndex);
						mActivePointerId = event.getPointerId(newPointerIndex);
						if(this.isScrolling) {
							this.onEndScroll();
						}
					}
					break;
				}
			}
		}
		return true;
    }
    /**
     * Called from onSingleTapConfirmed, that is, only once the tap is known not to be a double
     * tap.
     */
    public void onSingleTap2(float x, float y)
    {
    	if (this.isIgnoreScrollEvent()) return;
    	nativeOnSingleTap2(x, y);
    	Animation();
    }

    /**
     * Hides the shown editor and clears isFling before native code is told a drag began; errors
     * are logged, not thrown.
     */
    public void onBeginDragging(boolean isIgnoreScroll)
    {
    	try {
    		findShowEdit();
	    	nativeOnBeginDragging(isIgnoreScroll);
	    } catch(Throwable e) {
	        Log.e("OZViewer", "onBeginDragging error=" + e.getLocalizedMessage(), e);
	    }
    }

    /**
     * Sent on ACTION_UP without waiting for double-tap confirmation, then the scroll position is
     * clamped.
     */
    public void onSingleTap(float x, float y) {
	    if (this.isIgnoreScrollEvent()) return;
	    nativeOnSingleTap(x, y);
	    Animation();
    }

    public void onDoubleTap(float x, float y)
    {
    	if (this.isIgnoreScrollEvent()) return;
    	// If native code consumes the double tap as a user action, only the visual effect is shown
    	// and no zoom happens.
    	if(nativeIsSendUserActionDoubleTap(x, y)) {
    		showDoubleTapEffect(x, y);
    		return;
    	}
    	nativeOnDoubleTap(x, y);
    	Animation();
    	onEndScroll();
    }

    public void setVideoPlayingComponent(OZInputComponent comp)
    {
    	_videoPlayingComponent = comp;
    }
    
    public OZInputComponent getVideoPlayingComponent()
    {
    	return _videoPlayingComponent;
    }

    public void setOpenComponent(OZInputComponent comp)
    {
    	_openComponent = comp;
    }
    
    public OZInputComponent getOpenComponent()
    {
    	return _openComponent;
    }

    public void onEndScroll()
    {
    	try {
		    isDragging = false;
		    this.isScrolling = false;
		    // After removeAllObject, only the flags are reset and no native calls are made.
		    if(flag_eventLock) return;
		    this.nativeOnEndScroll();
		    Animation();
		    // The editor is shown again only when the scroll ended without a fling.
		    if(!isFling)
		    	findCloseEdit();
	    } catch(Throwable e) {
	        Log.e("OZViewer", "onEndScroll error=" + e.getLocalizedMessage(), e);
	    }
    }

    public void onBeginZoom()
    {
    	try {
			nativeOnBeginZoom(isIgnoreScrollEvent());
	    } catch(Throwable e) {
	        Log.e("OZViewer", "onZoom error=" + e.getLocalizedMessage(), e);
	    }
    }
    
    public void onZoom(float scale, float force)
    {
    	try {
			nativeOnZoom(scale, force);
	    } catch(Throwable e) {
	        Log.e("OZViewer", "onZoom error=" + e.getLocalizedMessage(), e);
	    }
    }
    
    public void onEndZoom()
    {
    	try {
			nativeOnEndZoom(isIgnoreScrollEvent());
			this.Animation();
	    } catch(Throwable e) {
	        Log.e("OZViewer", "onZoom error=" + e.getLocalizedMessage(), e);
	    }
    }

    public void onScroll() {
	    try {
	    	synchronized (m_holder) {
	    		nativeOnScroll();
	    	}
	    } catch(Throwable e) {
	        Log.e("OZViewer", "nativeOnScroll error=" + e.getLocalizedMessage(), e);
	    }
    }

    /**
     * With isIgnoreScroll, ends the zoom while scrolling is ignored; otherwise it behaves like
     * onEndZoom().
     */
    public void onEndZoom(boolean isIgnoreScroll)
    {
    	if(isIgnoreScroll) {
			try {
				nativeOnEndZoom(isIgnoreScroll);
				this.Animation();
		    } catch(Throwable e) {
		        Log.e("OZViewer", "onZoom error=" + e.getLocalizedMessage(), e);
		    }

    	} else {
	    	this.onEndZoom();
    	}
    }

    /**
     * Starts the decelerator from the gesture velocity and marks a fling so onEndScroll defers;
     * TimerThread then moves the position.
     */
    public void onFling(float velocityX, float velocityY)
    {
    	if (mVelocityDecelerator != null) {
    		mVelocityDecelerator.start(velocityX, velocityY);
    	}
    	isFling = true;
    	timer.setF(velocityX, velocityY);
    }

    /**
     * True while zooming, or when the horizontal position is strictly inside its range. Example:
     * width 1000, max 3000: scrollX 500 gives true, but 2000 gives false because 2000+1000 >=
     * 3000.
     */
    public boolean isScroll()
    {
    	boolean result = false;
    	
    	if(isZooming){
    		result = true;
    	} else if(!(m_scrollX <= 0) && !(m_scrollX + getWidth() >= m_maxScrollX)) {
			result = true;
    	}
    	
    	return result;
    }

    /**
     * Only the first call posts an invalidate until a draw clears m_needsDisplay, so repeated
     * scroll updates merge into one request.
     */
    public void setNeedsDisplay() {
		if(!m_needsDisplay){
			postInvalidate();
			m_needsDisplay = true;
		}
	}

    private SurfaceView mViewerSurface = new SurfaceView(getContext());
    private boolean mHighlightSurfaceEmpty;
	
	/**
	 * Disconnects holders, threads and helpers and sets flag_eventLock, so later scroll-end and
	 * clamp calls return early.
	 */
	public void removeAllObject() {
		flag_eventLock = true;
		m_holder = null;
		thread = null;
		timer = null;
		svf = null;
		helper = null;
		mScaleDetector = null;
		mGestureDetector = null;
		findShowEdit = null;
	}

	/**
	 * Needs API 19; otherwise it shows an alert and prints nothing. If the helper cannot be
	 * created, native code reports the error and printing stops.
	 */
	public void CreatePrint(boolean landscape,int orientationID,int paperSize, int print_scale, boolean isPrintComment, boolean isPrintPassword) {
		if(android.os.Build.VERSION.SDK_INT < 19) {
			MainFrameView.AlertDialog("ERROR:", OZAndroidResource.getResource("not.supported.os.msg"));
			return;
		}
		
		if(helper != null) {
			helper = null;
		}
		
		try{
			helper = new OZPrintHelper(getContext());
		}
		catch(Throwable e)
		{
			nativeRunErrorMessage();
		}
		
		if(helper != null)
		{
			try
			{
				// Page count and job name come from native code, after nativeSetPrintParam and
				// nativeSetPrintPage set up the job.
				int totalpage = nativeGetPrintTotalPages();
				String jobName = nativeGetPrintJobName();
				helper.printDocument(
							this, 
							jobName,
							totalpage,
							landscape,
							orientationID,
							paperSize,
							print_scale,
							isPrintComment,
							isPrintPassword);
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Shows the single-child editor again if its bounds reach into the view on both axes. Example:
	 * left -50, right 100 with width 800 passes horizontally, because right > 0 and 800-100 > 0.
	 */
	private void findCloseEdit(){
		if(findShowEdit != null && findShowEdit.getChildCount() == 1) {
			float left, top, right, bottom;
			left = findShowEdit.m_left;
			top = findShowEdit.m_top;
			right = findShowEdit.m_right;
			bottom = findShowEdit.m_bottom;
			
			boolean check = false;
			if((left > 0 || right > 0) && (getWidth()-left > 0 || getWidth()-right > 0)
					&& (top > 0 || bottom > 0) && (getHeight()-top > 0 || getHeight()-bottom > 0)) {
				check = true;
			}
			
			if(check) {
				findShowEdit.editVisible(true);
				this.invalidate();
			}
		}
	}
	
	private void findShowEdit(){

		// Dragging starts a new gesture, so any earlier fling state is cleared.
		isFling = false;
		if(findShowEdit != null && findShowEdit.getChildCount() == 1) {
			findShowEdit.editVisible(false);
		}
	}
	
	/**
	 * Adds a 10dp icon at the tap point, scales it by 10 and fades it out over 300 ms, then
	 * removes it when the fade ends.
	 */
	public void showDoubleTapEffect(float x, float y) {
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		float scale = getResources().getDisplayMetrics().density;
		
		int width = (int)(10f * scale);
		
		imageEffectView = new ImageView(getContext());
		imageEffectView.setImageDrawable(AOverlayUtil.getAssetIcon_Toolbar(imageEffectView.getContext(), "resource/dbtap_effect.png"));
		
		imageEffectView.setLayoutParams(params);
		imageEffectView.getLayoutParams().width = width;
		imageEffectView.getLayoutParams().height = width;
		
		imageEffectView.setX(x);
		imageEffectView.setY(y);
		// A large Z keeps the effect above both surfaces among this layout's children.
		imageEffectView.setZ(100000);
		this.addView(imageEffectView);
		
		ObjectAnimator fadeO = ObjectAnimator.ofFloat(imageEffectView, "scaleX", 10);
	    ObjectAnimator fadeO2 = ObjectAnimator.ofFloat(imageEffectView, "scaleY", 10);
	    ObjectAnimator fade = ObjectAnimator.ofFloat(imageEffectView, "alpha", 1.0f, 0f);
	    fadeO.setDuration(300);
	    fadeO2.setDuration(300);
		fade.setDuration(300);
		fade.addListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator animation) {
				_this.removeView(imageEffectView);
				imageEffectView = null;
			}
		});
		AnimatorSet animset = new AnimatorSet();
		animset.play(fadeO).with(fadeO2).with(fade);
		animset.start();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// After a height change, a shown editor is moved unless a drag is in progress; the height
		// is recorded on every measure.
		if (findShowEdit != null && findShowEdit.isShow && isDragging == false && m_height_diff != m_old_height_diff) {
			findShowEdit.MoveComponent();
		}
		m_old_height_diff = m_height_diff;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Clamps and notifies native code of any real scroll change.
	 */
	final void Animation() {
		this.Animation(false);
	}
	
	// Clamps the scroll position into the scrollable range.
	private void Animation(boolean not_run)
	{
		// After removeAllObject, nothing is clamped.
		if(flag_eventLock) return;
		synchronized (_eventLock) {
			
			// Reentrant calls, such as one reached through onScroll, return at once instead of
			// clamping twice.
			if(_isAnimation) {
				return;
			}
			_isAnimation = true;

			float 	mX = m_scrollX,
					mY = m_scrollY;
			
			// When content is wider and taller than the view, one edge pair is fixed per call.
			// Example: width 1000, max 3000, scrollX 2500 gives 2000.
			if (m_maxScrollX > this.getWidth() && m_maxScrollY > this.getHeight()) {
				if (m_scrollX<0 && m_scrollY<0) {
					mX = 0;
					mY = 0;
				} else if(m_scrollX + this.getWidth() > m_maxScrollX && m_scrollY < 0){
					mX = m_maxScrollX - this.getWidth();
					mY = 0;
				} else if(m_scrollX + this.getWidth() > m_maxScrollX && this.m_scrollY + this.getHeight() > m_maxScrollY){
					mX = m_maxScrollX - this.getWidth();
					mY = m_maxScrollY - this.getHeight();
				} else if(m_scrollX < 0 && this.m_scrollY + this.getHeight() > m_maxScrollY){
					mX = 0;
					mY = m_maxScrollY - this.getHeight();
				} else if(m_scrollX + this.getWidth() > m_maxScrollX){
					mX = m_maxScrollX - this.getWidth();
				} else if(m_scrollY + this.getHeight() > m_maxScrollY){
					mY = m_maxScrollY - this.getHeight();
				} else if(m_scrollX < 0 ) {
					mX = 0;
				} else if(m_scrollY < 0 ) {
					mY = 0;
				} 
			} else if(m_maxScrollX > this.getWidth()) {
				if(m_scrollX<0) {
					mX = 0;
					mY = 0;
				} else if (m_scrollX+this.getWidth()>m_maxScrollX) {
					mX = m_maxScrollX - this.getWidth();
				}
				mY = 0;
			} else if(m_maxScrollY > this.getHeight()) {
				if(m_scrollY<0) {
					mX = 0;
					mY = 0;
				} else if (m_scrollY+this.getHeight()>m_maxScrollY) {
					mY = m_maxScrollY - this.getHeight();
				}
				mX = 0;
			} else {
				mX = 0;
				mY = 0;
			}
			
			m_scrollX = mX;
			m_scrollY = mY;
			if(not_run == false){
				// nativeOnScroll is sent only when the position moved more than half a pixel since
				// the last clamp.
				if(Math.abs(old_px - m_scrollX) > 0.5 || Math.abs(old_py - m_scrollY) > 0.5)  {
					onScroll();
				}
			}
			
			old_px = m_scrollX;
			old_py = m_scrollY;

			setNeedsDisplay();
			_isAnimation = false;
		}
    }

	/**
	 * Resets state, updates the shared screen size and rescales the scroll position for the new
	 * surface size; an unchanged size only refreshes m_width and m_height.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		init();
		
		if (height != OZStorage.m_height || width != OZStorage.m_width) {
			OZStorage.m_height = height;
			OZStorage.m_width = width;
			DisplayMetrics metrics = OZStorage.getDisplayMetrics(getContext());
			OZStorage.m_screenWidth = metrics.widthPixels;
			OZStorage.m_screenHeight = metrics.heightPixels;
			// Both screen dimensions must change for it to count as a rotation; then the save view
			// and the print helper are told.
			if (OZStorage.m_screenWidth != m_screenOldWidth && OZStorage.m_screenHeight != m_screenOldHeight) {
				isDeviceRotation = true;
				
				if(svf != null && svf.getSaveView() != null){
					svf.getSaveView().onConfigurationChanged();
				}
				
				if(svf != null && helper != null){
					helper.onConfigurationChanged();
				}
			}
			
			float 
					w = width,
					h = height;
			
			checkInputControl(w, h, this);
			
			m_width = w;
			m_height = h;
			
			m_height_diff = height;
			isDeviceRotation = false;
			m_screenOldWidth = OZStorage.m_screenWidth;
			m_screenOldHeight = OZStorage.m_screenHeight;
			
			// The first size change has no old size, so the position is kept. Example: old height
			// 1000, new 500, maxY 3000, scrollY 1000 gives (3000-500)/(3000-1000)*1000 = 1250.
			if (old_height > 0) {
				if (!(m_maxScrollY <= old_height)) {
					if (m_maxScrollY <= h)
						m_scrollY = 0;
					else
						m_scrollY = (m_maxScrollY - h) / (m_maxScrollY - old_height) * m_scrollY;
				}

				if (!(m_maxScrollX <= old_width)) {
					if (m_maxScrollX <= w)
						m_scrollX = 0;
					else
						m_scrollX = (m_maxScrollX - w) / (m_maxScrollX - old_width) * m_scrollX;
				}
			}
			nativeOnScreenChange();
			old_height = h;
			old_width = w;
		} else {
			m_width = width;
			m_height = height;
		}
		
		// isHardwareAccelerated is read on API levels above 10 only.
		if (Build.VERSION.SDK_INT > 10) {
			m_isHardwareAccelerated = isHardwareAccelerated();
		}
		
		this.postInvalidate();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Releases component bitmaps unless a gallery pick that keeps its popup open is in
			// progress.
			if (ICImagePickerWnd.isStartGallayForNotClosePopup == false) {
				unbindImagePickerAndSignPadReferences();
			}
		} catch(Exception e) {
		}

		init();
		isFirst = false;
		// Each surface creation starts a new render thread and fling timer; surfaceDestroyed ends
		// them.
		thread = new Thread(this);
		thread.start();
		timer = new TimerThread(15);
		timer.start();
		postInvalidate();
		post(new Runnable() {
			public void run() {
			}
		});
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHandler.hideHighlight();
		try {
			isExit = true;
			// Waits for the render loop to see isExit, so no draw runs once the surface is gone.
			thread.join();
			isFirst = true;
			if (timer != null) timer.setStop();
	    } catch (Exception e) {
	        Log.e(this.getClass().getName(), e.getMessage());
	    }
	}
	
	/**
	 * Walks up the ancestors and caches the first MainFrameView; returns null while there is none.
	 */
	public MainFrameView getMainFrameView(){
    	
    	if(null == mMainFrame){
			ViewParent parent = getParent();
			while(null != parent){
				if(parent instanceof MainFrameView){
					mMainFrame = (MainFrameView)parent;
					break;
				}
				parent = parent.getParent();
			}
		}

		return mMainFrame;
	}
	
	@Override
	public void run() {
		while (!isExit) {
			// While scrolling is ignored during a sign pad animation, the loop polls every 10 ms
			// and draws only on a forced repaint.
			if (this.isIgnoreScrollEvent() && this._isSignPadAnimation) {
				try {
					Thread.sleep(10);
				} catch(InterruptedException e) {
				}
				
				if (this.isForceRepaintWhenIgnoreScroll) {
					internalDraw();
				}
				continue;
			}
			
			// A 5 ms pause per pass; internalDraw returns quickly when there is no redraw request.
			internalDraw();
			try {
				Thread.sleep(5);
			} catch(InterruptedException e) {
			}
		}
	}
	
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleDetector;
	
	private float mLastTouchX;
	private float mLastTouchY;
	public void setActive(boolean b) {
		isActive = b;
	}

	/**
	 * Draws on the calling thread right away instead of waiting for the render loop.
	 */
	public void repaint() {
		this.invalidate();
		this.internalDraw();
	}

	/**
	 * Each tick that is not paused and has a moving decelerator advances the scroll one step and
	 * requests a redraw; it stops after setStop.
	 */
	public class TimerThread extends Thread  {
		private volatile boolean isStop = false;
		private volatile boolean isBreak = false;

		private long sleep;
		private float fvx = 0;
		private float fvy = 0;

		/**
		 * sleep is the tick interval in milliseconds; this class creates it with 15.
		 */
		public TimerThread(long sleep) {
			this.sleep = sleep;
		}
		
		public void setF(float x,float y)
		{
			fvx = x;
			fvy = y;
		}

		// Keeps a fling moving while no finger is on the screen.
		@Override
		public void run() {
			while (isStop == false) {
				if (!isBreak && mVelocityDecelerator != null && mVelocityDecelerator.isMoving()) {
					updatePosition();
					invalidate();
				}
				
				try {
					Thread.sleep(sleep);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		public void setStop() {
			isStop = true;
		}
		
		/**
		 * Set while a finger is down so a fling does not fight the drag.
		 */
		public void beginBreak()
		{
			isBreak = true;
		}
		
		public void endBreak()
		{
			isBreak = false;
		}
	}
	
    class OZGestureListener extends GestureDetector.SimpleOnGestureListener {
    	@Override
    	public boolean onDoubleTap(MotionEvent event) {
    		OZPageView.this.onDoubleTap(event.getX(), event.getY());
    		return true;
    	}

    	@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    		// While scrolling is ignored, the fling is refused and the detector gets false.
    		if (isIgnoreScrollEvent()) return false;
			OZPageView.this.onFling(velocityX, velocityY);
			Animation();
			return true;
		}
    	
    	@Override
    	public void onLongPress(MotionEvent event) {
    		// Read on ACTION_UP, where it blocks the single tap except over component type 51.
    		isLongPress = true;
    	}
		
    	@Override
    	public boolean onSingleTapConfirmed(MotionEvent event) {
    		onSingleTap2(event.getX(), event.getY());
    		return true;
    	}
    }

    /**
     * This is a separate instance from the one the scale detector uses, so these delegating
     * methods track their own mZoomScale.
     */
    private final OZScaleListener mScaleListener = new OZScaleListener();

    public boolean onScaleBegin(ScaleGestureDetector detector) {
    	return mScaleListener.onScaleBegin(detector);
    }

    public boolean onScale(ScaleGestureDetector detector) {
    	return mScaleListener.onScale(detector);
    }

    public void onScaleEnd(ScaleGestureDetector detector) {
    	mScaleListener.onScaleEnd(detector);
    }

    /**
     * 次コンポーネントへの移動の取消（この版では移動を予約しないので何もしない）
     */
    public void cancelNextComponent() {
    }

    class OZScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    	private float mZoomScale = 0;
    	
    	@Override
    	public boolean onScaleBegin(ScaleGestureDetector detector) {
    		if (isIgnoreScrollEvent()) {
    			return false;
    		}
    		// Each pinch starts from the current scale, so zooming continues from where it was.
    		mZoomScale = mScaleFactor;
    		setZooming(true);
    		onBeginZoom();
    		return true;
    	}
    	
    	@Override
    	public boolean onScale(ScaleGestureDetector detector) {
    		if (isIgnoreScrollEvent())
    			return false;
    		
    		// Multiplies step factors and clamps. Example with bounds 0.2 and 10: 1 × 1.5 × 1.5 =
    		// 2.25; 8 × 1.5 = 12 is clamped to 10.
    		mZoomScale *= detector.getScaleFactor();
    		mZoomScale = mZoomScale >= m_maxScale ? m_maxScale : mZoomScale <= m_minScale ? m_minScale : mZoomScale;
    		onZoom(mZoomScale, detector.getScaleFactor());

    		Animation();
    		return true;
    	}
    	
    	@Override
    	public void onScaleEnd(ScaleGestureDetector detector) {
    		// While scrolling is ignored, the zoom is not ended and isZooming stays set.
    		if (isIgnoreScrollEvent()) return;
    		onEndZoom();
    		setZooming(false);
    	}
    }
    
    private float mDownTouchX;
    private float mDownTouchY;
	
	/**
	 * Each step subtracts the rounded distance change times its direction from the scroll
	 * position, without clamping.
	 */
	public void updatePosition() {

		if ((mVelocityDecelerator != null) && mVelocityDecelerator.isMoving()) {

			mVelocityDecelerator.calculateFreezeFrameData();
			m_scrollX -= (float) (Math.round(mVelocityDecelerator.getDeltaDistanceX()) * (mVelocityDecelerator.getDirectionX()));
			m_scrollY -= (float) (Math.round(mVelocityDecelerator.getDeltaDistanceY()) * (mVelocityDecelerator.getDirectionY()));
		}
	}

	SurfaceView mHighlightSurface;
	/**
	 * True between surfaceCreated and surfaceDestroyed of the highlight surface.
	 */
	boolean mHighlightSurfaceReady;
	PageViewHandler mHandler = new PageViewHandler();
	
	public PageViewHandler getPageViewHandler() {
		return mHandler;
	}
	
	// Shows or hides the highlight surface on the UI thread and tracks the highlight fade.
	public class PageViewHandler extends Handler {
		/**
		 * Runs on the main looper, so visibility changes happen on the UI thread whatever thread
		 * asks.
		 */
		private static final int MSG_SHOW_HIGHLIGHT = 1;
		private static final int MSG_HIDE_HIGHLIGHT = 2;
		
		private volatile int mHighlightDuration = 0;
		private volatile long mHighlightStartTime = 0;
		
		PageViewHandler() {
			super(Looper.getMainLooper());
		}
		
		/**
		 * Removing the opposite pending message makes the latest show or hide request win.
		 */
		public void showHighlight() {
			removeMessages(MSG_HIDE_HIGHLIGHT);
			sendEmptyMessage(MSG_SHOW_HIGHLIGHT);
		}
		
		public void hideHighlight() {
			removeMessages(MSG_SHOW_HIGHLIGHT);
			sendEmptyMessage(MSG_HIDE_HIGHLIGHT);
		}
		
		/**
		 * Restarts the fade clock only when the duration changes, so calling it on every frame
		 * with the same value keeps the fade running.
		 */
		public void setHighlightAnimation(int duration) {
			if (duration != mHighlightDuration) {
				mHighlightDuration = duration;
				mHighlightStartTime = SystemClock.uptimeMillis();
			}
		}
		
		public boolean isHighlightAnimation() {
			// True while the time since the start is below the duration; a zero duration means no
			// animation.
			return mHighlightDuration > 0 && SystemClock.uptimeMillis() - mHighlightStartTime < mHighlightDuration;
		}
		
		/**
		 * The alpha is elapsed time over duration, capped at 1. Example: duration 400, elapsed 100
		 * gives 0.25.
		 */
		public float getHighlightAlpha() {
			if (mHighlightDuration <= 0) {
				return 1.0f;
			}
			float progress = (float)(SystemClock.uptimeMillis() - mHighlightStartTime) / mHighlightDuration;
			return progress >= 1.0f ? 1.0f : progress;
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_HIGHLIGHT:
				mHighlightSurface.setVisibility(View.VISIBLE);
				break;
			case MSG_HIDE_HIGHLIGHT:
				mHighlightSurface.setVisibility(View.INVISIBLE);
				break;
			}
		}
	}
}
