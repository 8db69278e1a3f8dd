/*
 * Collects comment strokes from pen or finger on a transparent overlay, hands each touch to native
 * methods, and shows the result from an offscreen ARGB bitmap drawn with an adjustable alpha.
 * touchEvent decides for each event whether this view draws or the page view handles it. When a
 * native touch call returns true, mNeedUpdateBitmap is set, and the next onDraw (or the end of a
 * stroke) lets nativeOnDraw repaint the buffer before it is blitted. The buffer is created by
 * onSizeChanged on API 11+, or by onGingerbreadSizeChanged, which bringToFront schedules on older
 * versions. Gestures route two-finger scrolls, pinches and taps to the page view, and redraws are
 * batched through a LazyInvoker with a 400 ms delay.
 */
package oz.viewer.ui.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import oz.main.OZPageView;
import oz.main.OZStorage;

public class ACommentView extends FrameLayout {

	/**
	 * Set by setNeedsFullRender at construction and on every positive size change; fullRender
	 * clears it after nativeOnFullRender runs.
	 */
	boolean	 	_needsFullRender = true;

	/**
	 * Picture replayed by realDraw; fullRender creates it only when the graphic type is 0, and
	 * start/endBitmapCanvas record into it.
	 */
	private Picture mBitmap = null;
	/**
	 * Raised when a native touch call reports a change and consumed by updateBitmapPath, so
	 * nativeOnDraw runs once per pending change rather than on every frame.
	 */
	private boolean 	mNeedUpdateBitmap;
	OZPageView	pageView = null;
	/**
	 * Last buffer size; the size handlers compare against it so the bitmap is reallocated only on
	 * a real size change, and it also sizes Picture recording and the layout in
	 * setCommentViewerShow.
	 */
	int			m_imageWidth = 0;
	int			m_imageHeight = 0;
	/**
	 * Set by a two-finger scroll so that the next up or cancel calls pageView.onEndScroll exactly
	 * once and then resets it.
	 */
	boolean		isTwoHandScroll = false;
	/** 사용자의 입력을 받을 수 있는지 여부를 가진다 */
	public boolean	_userInteractionEnabled = false;
	/** 사용자 메모 보여주기 여부 */
	boolean		m_commentShow = false;
	/** 코멘뷰가 드래그 모드인지 여부 */
	public boolean	_isDragMode = false;
	/** 알파 값 */
	int			m_alpha = 255;

	/**
	 * Non-null from animation() until the fade ends or is cancelled; the posted start checks it to
	 * skip an animation cancelled in between.
	 */
	Animation fadeOut;
	/** Picture 기록이 끝나서 그릴 수 있는지 여부를 가진다 */
	private boolean isEndable = true;

	/**
	 * Used only to blit the buffer in onDraw, with its alpha reset from m_alpha each frame;
	 * dispose nulls it, and onDraw then skips the blit.
	 */
	Paint		paint = new Paint( Paint.DITHER_FLAG );
	android.graphics.Path path = new android.graphics.Path();
	/**
	 * Offscreen bitmap sized to the view, with bufferCanvas drawing into it; both stay null until
	 * a size change with positive width and height.
	 */
	Bitmap buffer = null;
	Canvas bufferCanvas = null;
	/**
	 * Built on the first postSetNeedsDisplay once the view has a Handler; it delays invalidate by
	 * lazySetNeedsDisplayDuration milliseconds.
	 */
	LazyInvoker lazySetNeedsDisplay = null;
	long lazySetNeedsDisplayDuration = 400;

	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleDetector;
	private boolean mUsePenPressure;

	public ACommentView( Context context ) {
		super( context );

		setBackgroundColor( Color.TRANSPARENT );
		mGestureDetector = new GestureDetector(context, new OZGestureListener(), null, false);
		mScaleDetector = new ScaleGestureDetector( context, new OZScaleListener() );
		// Quick scale is turned off through reflection so that a double tap followed by a drag is
		// not read as a zoom; any reflection failure leaves the detector's default.
		if(Build.VERSION.SDK_INT >= 19){
			try {
				Method setQuickScaleEnable = ScaleGestureDetector.class.getMethod("setQuickScaleEnabled", Boolean.TYPE);
				if (setQuickScaleEnable != null) {
					setQuickScaleEnable.invoke(mScaleDetector, false);
				}
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (IllegalArgumentException e) {
			} catch (InvocationTargetException e) {
			}
		}

		// A software layer is requested through reflection on API 11+; if that fails it is only
		// logged.
		try{
			if( Build.VERSION.SDK_INT >= 11 ){
				Method method = getClass().getMethod("setLayerType", int.class, Paint.class);
				method.invoke(this, View.LAYER_TYPE_SOFTWARE, null);
			}
		}
		catch(Exception e){
			Log.d( "OZViewer", "Not supported layout type." );
		}

		// Makes sure the first fullRender renders even if no size change happened first.
		setNeedsFullRender();
		mUsePenPressure = true;
	}

	/**
	 * Maps pressure 0.0–1.0 onto 1–4095, e.g. 0.5 gives 2047 and 0.0 is raised to 1, so a stylus
	 * never sends 0, which getPressureMotionEvent reserves for no pressure.
	 */
	private int getPressureInt(float pressure) {
		return Math.max(1, (int)(pressure * 4095));
	}

	private int getPressureMotionEvent(MotionEvent event) {
		// Only the first pointer's tool type is checked; finger, mouse or disabled pressure all
		// yield 0.
		if (mUsePenPressure && event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
			return getPressureInt(event.getPressure());
		}

		return 0;
	}

	private void updateBitmapPath() {
		// Called from onDraw and at stroke end; the native repaint into the buffer happens only
		// when a touch call flagged a change.
		if (mNeedUpdateBitmap) {
			nativeOnDraw(bufferCanvas);
			mNeedUpdateBitmap = false;
		}
	}

	/**
	 * 페이드아웃 에니메이션 효과...
	 **/
	public void animation() {
		// Fades the whole view out over 600 ms, and when it finishes the buffer is erased, so the
		// strokes are gone instead of reappearing at full alpha.
		synchronized (this) {
			fadeOut = new AlphaAnimation(1.0f, 0.0f);
			fadeOut.setDuration(600);
			fadeOut.setStartOffset(0);
			fadeOut.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart( Animation animation ) {
					
				}		
				public void onAnimationRepeat( Animation animation ) {
					
				}
				public void onAnimationEnd( Animation animation ) {
					if( buffer != null ) {
						buffer.eraseColor(Color.TRANSPARENT); //투명색으로 하라고..
						invalidate();
						fadeOut = null;
					}	
				}
			});
			post(new Runnable() {
				public void run() {
					synchronized (this) {
						if (fadeOut != null) {
							startAnimation(fadeOut);
						}
					}
				}
			});
		}
	}
	
	
	@Override
	public void bringToFront() {
		// Runs on the UI thread through OZStorage.workUIThread; on API 10 and below, where
		// onSizeChanged allocates nothing, a later post sizes the buffer to the parent.
		if( getParent() != null ){
			OZStorage.workUIThread(new Runnable() {	
				public void run() {
					superBringToFront();
					if( Build.VERSION.SDK_INT <= 10 && buffer == null ) {
						post(new Runnable() {
							@Override
							public void run() {
								ViewGroup parent = (ViewGroup)getParent();
								if( parent != null && buffer == null ) {
									onGingerbreadSizeChanged(parent.getWidth(), parent.getHeight());
								}
							}
						});	
					}			
				}
			});
		}
	}
	
	/**
	 * Lets the inner Runnable reach FrameLayout.bringToFront, since the override would post again.
	 */
	void superBringToFront(){
		super.bringToFront();
	}
	
	/**
	 * 보였다가 사라지는 에니메이션을 중단할 때 호출된다.
	 * @param eraseBuffer 버퍼(bufferCanvas)를 지워야 하면 true를 준다.
	 **/
	public void cancelFadeOutAnimation(boolean eraseBuffer) {
		// Optionally clears the buffer, stops any fade, and then drops the pending delayed redraw
		// so a stale invalidate does not fire afterwards.
		synchronized (this) {
			//Canvas 컨텐브를 깨끔하게 지운다.
			if( eraseBuffer ) {
				if( buffer != null ) {
					buffer.eraseColor(Color.TRANSPARENT); //투명색으로 하라고..
				}
				invalidate();
			}
			if (fadeOut != null) {
				fadeOut.cancel();
				fadeOut = null;
			}
		}
		invalidateSetNeedsDisplay();
	}

	/**
	 * 이 컨트롤이 더 이상 사용되지 않을 때 호출된다.
	 **/
	public void dispose() {
		// After this, onDraw returns early and drawSelectComp does nothing, because their null
		// checks fail.
		mBitmap = null;
		pageView = null;
		paint = null;
		path = null;
		if( buffer != null )
			buffer.recycle();
		buffer = null;
		bufferCanvas = null;
	}

	/**
	 * 선택된 컴포넌트들을 표시한다.
	 */
	public void drawSelectComp(int a, int r, int g, int b, float strokeWidth, float slideScale, float scrollPositionX,
							   float scrollPositionY, float offsetX, float offsetY, float top, float left, float bottom, float right,
							   boolean isFill) {
		// Reads the field once so the null check and the drawing use the same canvas.
		Canvas bufferCanvas = this.bufferCanvas;
		if( bufferCanvas == null )
			return;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.argb(a, r, g, b));
		if( isFill == false ) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
		} else {
			paint.setStyle(Paint.Style.FILL);
		}
		// The scroll is divided by the scale before translating, so it moves by exactly the scroll
		// in pixels: slideScale 2, scrollX 100 gives -50 units, or -100 px, and offsetX 10 adds
		// +20 px.
		bufferCanvas.save();
		bufferCanvas.scale(slideScale, slideScale);
		bufferCanvas.translate(-(scrollPositionX / slideScale), -(scrollPositionY / slideScale));
		bufferCanvas.translate(offsetX, offsetY);
		bufferCanvas.drawRect(new RectF(top, left, bottom, right), paint);
		bufferCanvas.restore();
		// A delayed redraw lets several rectangles drawn in a row share a single invalidate.
		postSetNeedsDisplay();
	}

	/**
	 * 기록된 Picture를 (x,y) 위치에 그린다.
	 * @param canvas 캔버스 객체
	 * @param scale 스케일
	 * @param x (x,y)시작점
	 * @param y 시작 점
	 */
	public void realDraw(android.graphics.Canvas canvas, float scale, float x, float y) {
		// isEndable is false while recording, so a Picture is never replayed in the middle of a
		// recording.
		if (mBitmap != null && isEndable == true) {
			canvas.drawPicture(mBitmap, new RectF(x, y, x + mBitmap.getWidth(),
					y + mBitmap.getHeight()));
		}
	}


	// ///////////////////////////////////////////////////
	/*
	 * 설명 Picture 기록을 시작하고 기록용 Canvas를 돌려준다.
	 * 
	 * 내용 void pictureCanvas.endRecording();
	 */
	public android.graphics.Canvas startBitmapCanvas() {
		android.graphics.Canvas v = null;
		// Marks recording in progress even when mBitmap is null and null is returned;
		// endBitmapCanvas must follow to re-enable realDraw.
		isEndable = false;
		if (mBitmap != null) {
			v = mBitmap.beginRecording(m_imageWidth, m_imageHeight);
		}
		return v;
	}

	/*
	 * 설명 그림이 완료된 후 Picture 기록을 끝낸다.
	 * 
	 * 내용 void pictureCanvas.endRecording();
	 */
	public void endBitmapCanvas( android.graphics.Canvas pictureCanvas ) {
		if( mBitmap != null ) {
			mBitmap.endRecording();
		}
		isEndable = true;
	}
	// ///////////////////////////////////////////////////////////////////////

	@Override
	protected void onSizeChanged( final int w, final int h, final int ow, final int oh ) {
		// Only API 11+ allocates here; older versions rely on onGingerbreadSizeChanged, and zero
		// sizes leave the buffer as it was.
		if( Build.VERSION.SDK_INT >= 11 )
			if( w > 0 && h > 0 ) {
				// Keeping the same size keeps the existing strokes; a new size recycles the old
				// bitmap and starts a blank one.
				if( this.m_imageHeight != h || this.m_imageWidth != w ) {
					if( buffer != null )
						buffer.recycle();
					buffer = Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
					bufferCanvas = new Canvas(buffer);
				}
				m_imageWidth = w;
				m_imageHeight = h;
				setMeasuredDimension( m_imageWidth, m_imageHeight );
				setNeedsFullRender();
			}
		super.onSizeChanged( w, h, ow, oh );
	}

	/**
	 * 사이즈가 변경되셨다. 캔버스를 다시 잡는다.
	 * @param w 변경된 너비 계충
	 * @param h 변경된 높이 계충 
	 **/
	public void onGingerbreadSizeChanged( int w, int h ) {
		// Same allocation rules as onSizeChanged, but it also calls layout, because on old
		// versions no layout pass has set the bounds.
		if( w > 0 && h > 0 ) {
			if( this.m_imageHeight != h || this.m_imageWidth != w ) {
				if( buffer != null )
					buffer.recycle();
				buffer = Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
				bufferCanvas = new Canvas(buffer);
			}
			m_imageWidth = w;
			m_imageHeight = h;
			layout( 0, 0, w, h );	/** 컨트롤의 레이아웃 변경은 반드시 필요함 */
			setMeasuredDimension( m_imageWidth, m_imageHeight );
			setNeedsFullRender();
		}
	}

	@Override
	protected void onDraw( Canvas canvas ) {
		// Nothing is drawn until the size-change handlers have allocated the buffer.
		if( buffer == null )
			return;
		// The native repaint runs before the blit so the frame shows the newest strokes.
		updateBitmapPath();
		if( paint != null ) {
			paint.setAlpha( m_alpha );
			canvas.drawBitmap( buffer, 0, 0, paint );
		}
	}

	/**
	 * 사용자의 입력을 처리한다.
	 * @return 처리가 되면 true를 돌려준다.
	 * @param ev 모션 이벤트 값이다.
	 **/
	@Override
	public boolean onTouchEvent( MotionEvent ev ) {
		return this.touchEvent(ev);
	}
	
	
	public boolean touchEvent( MotionEvent ev ) {

		boolean isPenMode = false;
		boolean isOnlyPenModeOfApp = false;
		boolean isPenToolOfMotionEvent = false;

		// With a null page view or comment mode off, all three flags stay false and the event is
		// passed on.
		if(pageView != null){
			isPenMode = pageView.getMainFrameView().getOverlayLayout().getScreenToolController().isCommentMode();
			if(isPenMode) {
				if(pageView.getMainFrameView().getNativeController().isOnlyDrawWithStylusPen()){
					isOnlyPenModeOfApp = true;
					isPenToolOfMotionEvent = OZStorage.checkUsingStylusPen(ev);
				}
			}
		}
		boolean isFillMode = pageView.getMainFrameView().getOverlayLayout().getScreenToolController().isCommentFillMode();
		boolean isMemoMode = pageView.getMainFrameView().getOverlayLayout().getScreenToolController().isCommentMemoMode();
		// Fill, memo and drag modes turn interaction off, which forces pass-through unless the
		// stylus is drawing.
		boolean isPredicate = ( (isFillMode || isMemoMode) ? true : false );
		if( _isDragMode || isPredicate){
			this.setUserInteractionEnabled(false);
		}

		// 펜 입력을 받을 수 없는 상태이면 페이지뷰로 넘긴다.
		boolean isPassToPageView = !( _userInteractionEnabled && isPenMode && ( !isOnlyPenModeOfApp || isPenToolOfMotionEvent ) );
		// 펜 전용 모드에서 펜으로 그리는 중인지 여부
		boolean isPenDrawing = isOnlyPenModeOfApp && isPenToolOfMotionEvent && !isFillMode;
		// Example: in pen-only mode a finger touch has isPenToolOfMotionEvent false, so it passes
		// to the page view; a stylus still draws even after memo or drag mode disabled
		// interaction.
		if( isPassToPageView && !isPenDrawing )
		{
			// Touches inside the padded bounds of an enlarged edit box with its keyboard open,
			// scaled by m_scale, return false so this view does not take them.
			if (pageView.findShowEdit != null
					&& pageView.findShowEdit.mShownKeyboard) { //확대되었던 애디트
				float x = ev.getX();
				float y = ev.getY();
				if (x >= (pageView.findShowEdit.m_left + pageView.findShowEdit.getPaddingLeft()
						* pageView.findShowEdit.m_scale)
						&& y >= (pageView.findShowEdit.m_top + pageView.findShowEdit.getPaddingTop()
						* pageView.findShowEdit.m_scale)
						&& x <= (pageView.findShowEdit.m_right - pageView.findShowEdit.getPaddingRight()
						* pageView.findShowEdit.m_scale)
						&& y <= (pageView.findShowEdit.m_bottom - pageView.findShowEdit.getPaddingBottom()
						* pageView.findShowEdit.m_scale)) {
					return false;
				}
			}
			return pageView.onTouchEvent(ev);
		}
		/** 터치한 손가락 개수 */
		int pointerCount = ev.getPointerCount();
		/** 사용자가 터치한 점이 (0,0)에서 부터 떨어져 있는 거리의 X좌표 */
		float x = ev.getX();
		/** 사용자가 터치한 점이 (0,0)에서 부터 떨어져 있는 거리의 Y좌표 */
		float y = ev.getY();
		/** 현재시간 */
		long time = System.currentTimeMillis();
		/** 이 터치가 버튼을 누른 상태인지 여부를 가진다 */
		boolean isRightButtonSate = ( ev.getButtonState() != 0 );

		// getAction is not masked, so pointer down and up events carry index bits, fall to default
		// and are consumed without processing.
		switch( ev.getAction() ) {
			case MotionEvent.ACTION_DOWN:
				if(isPenDrawing){
					pageView.deselectMemoLabel();
				}
				// A new touch stops the fade without erasing and restores full opacity, so earlier
				// strokes stay visible.
				cancelFadeOutAnimation(false);
				setViewAlpha( 1.0f );
				if(!isFillMode) {
					if (nativeTouchStart(time, pointerCount, x, y, getPressureMotionEvent(ev)))
						mNeedUpdateBitmap = true;
				}
				if( isRightButtonSate ) {
					return true;
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				boolean isNeedUpdateBitmap = false;
				if(!isFillMode) {
					// The final point goes in as a move and the buffer is repainted right away,
					// before the stroke is ended.
					isNeedUpdateBitmap = nativeTouchMove(time, pointerCount, x, y,	pageView.getPreviewRealPosition() + 1, getPressureMotionEvent(ev) );
					if( isNeedUpdateBitmap ) {
						mNeedUpdateBitmap = true;
						updateBitmapPath();
					}
					// Its result decides below whether the gesture detectors get a cancel; a real
					// ACTION_CANCEL is passed on as isCanceled.
					isNeedUpdateBitmap = nativeTouchEnd( time, pointerCount, x, y,	getPressureMotionEvent(ev), ev.getAction() == MotionEvent.ACTION_CANCEL);
				}
				if( isTwoHandScroll ) {
					pageView.onEndScroll();
					isTwoHandScroll = false;
					invalidate();
				}
				// 그려진 선이 있으면 제스처에는 취소로 전달한다.
				if (!isFillMode) {
					if (isNeedUpdateBitmap) {
						ev = MotionEvent.obtain( ev.getDownTime(), ev.getEventTime(), MotionEvent.ACTION_CANCEL, ev.getX(), ev.getY(), ev.getMetaState());
					}
				}
				mGestureDetector.onTouchEvent( ev );
				mScaleDetector.onTouchEvent( ev );
				// Schedules the delayed redraw that shows the finished stroke.
				postSetNeedsDisplay();
				return true;
			}

			case MotionEvent.ACTION_MOVE:
				boolean isNeedUpdateBitmap = false;
				// A move only marks the buffer dirty; nothing invalidates here, so the repaint
				// waits for the next draw pass.
				if(!isFillMode) {
					isNeedUpdateBitmap = nativeTouchMove(time, pointerCount, x, y,
							pageView.getPreviewRealPosition() + 1, getPressureMotionEvent(ev) );
					if( isNeedUpdateBitmap )
						mNeedUpdateBitmap = true;
				}
				if( isRightButtonSate ) {
					return true;
				}
				break;
			default:
				return true;
		}
		// Only down and move events without a button state reach the detectors through this path.
		mGestureDetector.onTouchEvent( ev );
		mScaleDetector.onTouchEvent( ev );
		return true;
	}

	/**
	 * 확대/축소 제스처를 처리한다.
	 **/
	private class OZScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
		/**
		 * Pinch gestures go to the page view; onScaleBegin hides this overlay so the old buffer
		 * does not float over the zoom, and the next ACTION_DOWN makes it opaque again.
		 */
		@Override
        public boolean onScale( ScaleGestureDetector detector ) {
        	if( pageView != null ) {
				pageView.onScale( detector );
			}
            return true;
        }

        @Override
        public boolean onScaleBegin( ScaleGestureDetector detector ) {
        	if( pageView != null ) {
				setViewAlpha( 0.0f );
				pageView.onScaleBegin( detector );
			}
            return true;
        }

        @Override
        public void onScaleEnd( ScaleGestureDetector detector ) {
        	if( pageView != null )
				pageView.onScaleEnd( detector );
        }		
	}
	
	/**
	 * 스크롤링이 처리되는 제스쳐...
	 **/
	class OZGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
        public boolean onDoubleTap( MotionEvent e ) {
			// The double tap is handled only when the native page accepts that point; otherwise
			// the default result is returned.
			if( pageView.nativeIsSendUserActionDoubleTap( e.getX(), e.getY() ) ) {
        		pageView.showDoubleTapEffect(  e.getX(), e.getY() );
        		return true;
        	}
            return super.onDoubleTap( e );
        }
		
		@Override
        public boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY ) {
        	// 두 손가락 드래그는 페이지를 스크롤한다.
        	if( e2.getPointerCount() == 2 ) {
        		// Flushes the pending redraw, erases and hides the overlay, then scrolls the page
        		// by the gesture distances, e.g. distanceX 12 moves scroll X from 100 to 112.
        		postSetNeedsDisplayNow();
        		cancelFadeOutAnimation(true);
        		setViewAlpha( 0.0f );
        		pageView.setScrollPositionX( pageView.getScrollPositionX() + distanceX );
        		pageView.setScrollPositionY( pageView.getScrollPositionY() + distanceY );
        		pageView.onScroll();
        		pageView.repaint();
        		isTwoHandScroll = true;
        	}
        	else {
                // 펜이 아니면 페이지뷰로 넘긴다.
				if(e1.getToolType(0) != MotionEvent.TOOL_TYPE_STYLUS) {
					pageView.onTouchEvent( e1 );
					return false;
				}
        	}
        	return super.onScroll( e1, e2, distanceX, distanceY );
        }
        
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
        	// Only the combination of pen-only mode and a stylus goes to onSingleTap2; every other
        	// tap goes to onSingleTap.
        	boolean isPenMode = pageView.getMainFrameView().getNativeController().isOnlyDrawWithStylusPen();
			boolean isPenToolOfMotionEvent = ( e.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS ) ? true : false ;
			if( isPenMode && isPenToolOfMotionEvent ) {
				pageView.onSingleTap2( e.getX(), e.getY() );
				return true;
        	}
        	pageView.onSingleTap( e.getX(), e.getY() );
			return true;
        }

	}

	/** 뷰의 알파값을 변경한다. */
	public void setViewAlpha( float alpha ) {
		// Changes the alpha of the whole view on API 11+, unlike setAlpha(int), which only sets
		// the 0–255 alpha used when the buffer is blitted.
		if( Build.VERSION.SDK_INT >= 11 )
			setAlpha( alpha );
	}

	/** 버퍼를 그릴 때 사용할 알파값을 설정한다. */
	public void setAlpha( int alpha ) {
		// No invalidate here; the value takes effect at the next onDraw.
		m_alpha = alpha;
	}
	
	public void setPageView( OZPageView view ) {
		pageView = view;
	}
	
	/** 사용자의 입력을 받을 수 있는지 설정한다. 받지 않는다면 단지 그리기만 한다 */
	public void setUserInteractionEnabled( boolean value ) {
		// Only the false-to-true change, with a page view present, stops video playback and runs
		// HideInputOnFindListener over the components.
		if( _userInteractionEnabled != value ) {
			_userInteractionEnabled = value;
			if( _userInteractionEnabled && getPageView() != null ) {
				getPageView().closeVideoPlayingComponent();
				getPageView().findComp(new HideInputOnFindListener(this), false);
			}
		}
	}

	/** 사용자 메모를 보여줄 것인지 설정한다 */
	public void setCommentViewerShow( boolean value ) {
		m_commentShow = value;
		// Showing lays the view out at the last buffer size; hiding leaves the layout unchanged.
		if( m_commentShow ) {
			layout( 0, 0, m_imageWidth, m_imageHeight );
			setMeasuredDimension( m_imageWidth, m_imageHeight );
		}		
	}

	/** 메모 라벨 움직임 여부 값을 설정한다 */
	public void setMemoDragMode(boolean value) {
		_isDragMode = value;
	}

	public void fullRender() {
		// Graphic type 0 uses a Picture created once here; type 1 re-renders whenever the native
		// side reports no Skia picture; the flag is cleared after each render.
		if( m_commentShow ) {
			if( OZPageView.getGraphicType() == 0 && mBitmap == null ) {
				mBitmap = new Picture();
				_needsFullRender = true;
			} else if( OZPageView.getGraphicType() == 1 && !nativeExistSkiaPicture() ) {
				_needsFullRender = true;
			}
			if( _needsFullRender ) {
				nativeOnFullRender();
				_needsFullRender = false;
			}
		}
	}

	public void setNeedsFullRender() {
		_needsFullRender = true;
	}

	public synchronized void postSetNeedsDisplay() {
		if( lazySetNeedsDisplay == null ) {
            // getHandler is null before the view is attached, so until then no invoker is built
            // and the call does nothing.
            Handler handler = getHandler();
            if( handler != null ) {
                lazySetNeedsDisplay = new LazyInvoker(handler,
                        new Runnable() {
                            @Override
                            public void run() {
                                invalidate();
                            }
                        }
                );
            }
        }
        if( lazySetNeedsDisplay != null ) {
            lazySetNeedsDisplay.post( lazySetNeedsDisplayDuration );
        }
    }
	
	public synchronized void postSetNeedsDisplayNow() {
		// Runs the pending redraw at once instead of waiting out the delay.
		if( lazySetNeedsDisplay != null ){
			lazySetNeedsDisplay.run();
		}
	}

	public synchronized void invalidateSetNeedsDisplay() {
		if( lazySetNeedsDisplay != null ){
			lazySetNeedsDisplay.invalidate();
		}
	}

	/** 페이지뷰를 가져온다 */
	public OZPageView getPageView() {
		return pageView;
	}

	public native void nativeOnDraw( Canvas canvas );
	public native void nativeOnFullRender();
	/**
	 * A true result from these touch calls is taken to mean the buffer needs repainting.
	 */
	public native boolean nativeTouchStart( long time, int pointerCount, float x, float y, int pressure );
	public native boolean nativeTouchMove( long time, int pointerCount, float x, float y, int page, int pressure );
	public native boolean nativeTouchEnd( long time, int pointerCount, float x, float y, int pressure, boolean isCanceled );
	public native boolean nativeExistSkiaPicture();
}
