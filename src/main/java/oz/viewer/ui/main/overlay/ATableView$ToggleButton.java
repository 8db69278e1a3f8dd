/*
 * The tab beside the table panel that opens, closes and resizes the panel. A GestureDetector
 * handles taps: a confirmed single tap toggles the table, a double tap only clears the pressed
 * state, and a press on the left half enters resize mode, in which ACTION_MOVE events change the
 * table's real width. onDraw fills a curved tab outline with a gradient and overlays one of three
 * shapes built on first use: a double arrow while resizing, or a triangle pointing left when the
 * table is open and right when it is closed. mTouchDown and mResizeMode are cleared on release,
 * during a slide, or by ATableView.clearToggleTouch.
 */
package oz.viewer.ui.main.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class ATableView$ToggleButton extends View {
	final ATableView tableView;
	boolean mResizeMode = false;
	 boolean mTouchDown = false;

	 private Paint mBorderPaint;
	 private Paint mFillPaint;
	 private Paint mDrawPaint;

	 /**
	  * These 25×180 dp sizes, in pixels, also set the button's layout params in ATableView and are
	  * subtracted when computing the maximum table width.
	  */
	 private int mSize = AOverlayUtil.DpToPx(TOGGLE_BUTTON_SIZE);
	 private int mHeight = AOverlayUtil.DpToPx(TOGGLE_BUTTON_HEIGHT);

	 private Path mPath;
	 private Path mTouchVisiblePath;
	 private Path mTouchInvisiblePath;
	 private Path mResizePath;

	 private GestureDetector mGestureDetector;
	 /**
	  * The previous resize position (table width plus touch x), or -1 until the first move after a
	  * press.
	  */
	 float mStartX;

	 public ATableView$ToggleButton(ATableView tableView, Context context) {
	  super(context);
	  this.tableView = tableView;
	  mGestureDetector = new GestureDetector(getContext(),
	    new GestureDetector.SimpleOnGestureListener() {
	     @Override
	     public boolean onDown(MotionEvent e) {
	      // 왼쪽 절반을 누르면 크기 조절 모드
	      if (e.getX() < mSize / 2.0f)
	       mResizeMode = true;

	      // Resetting to -1 makes the first move after each press only record a starting point and
	      // leave the width unchanged.
	      mStartX = -1;

	      mTouchDown = true;
	      ATableView$ToggleButton.this.invalidate();
	      return true;
	     }

	     @Override
	     public boolean onDoubleTap(MotionEvent e) {
	      // 자동 숨김 시간 초기화
	      tableView.getManager().requestAutoHideTimeReset();

	      // A double tap does not toggle: onSingleTapConfirmed is not sent for it, and this
	      // handler only clears the pressed state.
	      mTouchDown = false;
	      mResizeMode = false;
	      ATableView$ToggleButton.this.invalidate();
	      return true;
	     }

	     @Override
	     public boolean onSingleTapConfirmed(MotionEvent e) {
	      // 자동 숨김 시간 초기화
	      tableView.getManager().requestAutoHideTimeReset();

	      tableView.toggleTable();
	      return true;
	     }
	    });

	  mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	  mBorderPaint.setStyle(Paint.Style.STROKE);
	  mBorderPaint.setColor(0xff262640);

	  mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	  setGradient(mFillPaint);

	  mDrawPaint = new Paint();

	  mPath = makeBorderPath();

	  // The software layer is needed for setShadowLayer on paths, which gives the pressed glow;
	  // many platform versions draw such shadows only in software.
	  if (Build.VERSION.SDK_INT > 10)
	   setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	 }

	 /**
	  * 버튼의 배경화면 그리기
	  * @param canvas Canvas값
	  */
	 private void drawRect(Canvas canvas) {
		  Path temp = null;
		  if (mResizeMode) {
			   if (mResizePath == null)
			    mResizePath = makeResizePath();
			   temp = mResizePath;
		  } else {
			   if (tableView.isShowTable()) {
			    if (mTouchVisiblePath == null)
			     mTouchVisiblePath = makeTouchVisiblePath();
			    temp = mTouchVisiblePath;
			   } else {
			    if (mTouchInvisiblePath == null)
			     mTouchInvisiblePath = makeTouchInvisiblePath();
			    temp = mTouchInvisiblePath;
			   }
		  }

		  // Clipping to the outline keeps the gradient inside the curves. The border is drawn
		  // after restore so that its stroke is not cut to half width by the clip.
		  canvas.save();
		  canvas.clipPath(mPath);
		  canvas.drawPath(mPath, mFillPaint);
		  canvas.restore();
		  canvas.drawPath(mPath, mBorderPaint);

		  if (temp != null) {
			   mDrawPaint.reset();
			   mDrawPaint.setAntiAlias(true);

			   if (mTouchDown) {
			    mDrawPaint.setColor(Color.WHITE);
			    // When pressed, the shape is white with a yellow glow; otherwise it uses a fixed
			    // light colour with no shadow.
			    mDrawPaint.setShadowLayer(5, 0, 0, Color.YELLOW);
			   } else
			    mDrawPaint.setColor(0xffe6e6ff);
			   canvas.drawPath(temp, mDrawPaint);
		  }
	 }

	 private Path makeBorderPath() {
		  // At density 1 the button is 25×180 px. The right edge is then straight at x 25 from y
		  // 65 to 115, and the curves taper to x 0 at the top and bottom corners, giving a bulge
		  // centred on the middle.
		  float d3 = mSize / 3.f;
		  float d23 = d3 * 2;
		  float d3_3 = d3 / 3.0f;
		  float d223_3 = d23 - d3_3;
		  float d223 = d23 + d3_3;
		  float d = mSize / 4.f * 3 / 2.f;
		  float d2 = d / 2;
		  float d12 = d - d2;
		  float d22 = d + d2;
		  float h2 = mHeight / 2.f;
		  Path path = new Path();

		  path.reset();
		  path.moveTo(0, 0);

		  // 좌측 위
		  path.quadTo(d12, d223_3, d, d23);

		  // 우측 위
		  path.cubicTo(d22, d223, mSize, mSize, mSize, h2 - mSize);

		  path.lineTo(mSize, h2 + mSize);

		  // 우측 아래
		  path.cubicTo(mSize, mHeight - mSize, d22, mHeight - d223, d, mHeight - d23);

		  // 아래
		  path.quadTo(d12, mHeight - d223_3, 0, mHeight);
		  path.close();

		  return path;
	 }

	 /**
	 * 화살표 표시 그리기
	 * @return 화살표가 그려진 path 반환
	 */
	 private Path makeResizePath() {
		  Path path = new Path();
		  float start = AOverlayUtil.DpToPxF(TOGGLE_LEFTPAD_SIZE);
		  float boxSize = AOverlayUtil.DpToPxF(TOGGLE_SHAPE_SIZE);
		  float h = mHeight / 2.f;

		  // 화살표
		  float arrowSize = (boxSize + 1) / 2.f;
		  // The two triangles mirror each other around a 2 px gap: the first points left with its
		  // tip at start, and the second points right from dss. At density 1, start is 7,
		  // arrowSize is 4.5, ds is 11.5, dss is 13.5 and the right tip is at 18.
		  float ds = start + arrowSize;
		  float dss = ds + 2;

		  path.moveTo(ds, h - boxSize);
		  path.lineTo(start, h);
		  path.lineTo(ds, h + boxSize);
		  path.lineTo(ds, h - boxSize);

		  path.moveTo(dss, h - boxSize);
		  path.lineTo(dss + arrowSize, h);
		  path.lineTo(dss, h + boxSize);
		  path.lineTo(dss, h - boxSize);

		  path.close();

		  return path;
	 }

	 /**
	 * 보여지지 않는 상태 그리기
	 * @return 화살표가 그려진 path 반환
	 */
	 private Path makeTouchInvisiblePath() {
		  Path path = new Path();
		  float start = AOverlayUtil.DpToPxF(TOGGLE_LEFTPAD_SIZE);
		  float boxSize = AOverlayUtil.DpToPxF(TOGGLE_SHAPE_SIZE);
		  float h = mHeight / 2.f;
		  // This right-pointing triangle is shown while the table is hidden. At density 1 it spans
		  // x 7 to 15 and y 82 to 98.
		  float y = h - boxSize;

		  // 삼각형
		  path.moveTo(start, y);
		  path.lineTo(start + boxSize, h);
		  path.lineTo(start, h + boxSize);
		  path.lineTo(start, y);
		  path.close();

		  return path;
	 }

	 /**
	 * 보여지고 있는 내용 그리기
	 * @return 화살표가 그려진 path 반환
	 */
	 private Path makeTouchVisiblePath() {
		  Path path = new Path();
		  float start = AOverlayUtil.DpToPxF(TOGGLE_LEFTPAD_SIZE);
		  float boxSize = AOverlayUtil.DpToPxF(TOGGLE_SHAPE_SIZE);

		  float h = mHeight / 2.f;

		  // This mirror of the hidden-state triangle points left and is shown while the table is
		  // open.
		  float s = start + boxSize;
		  float y = h - boxSize;

		  // 삼각형
		  path.moveTo(s, y);
		  path.lineTo(start, h);
		  path.lineTo(s, h + boxSize);
		  path.lineTo(s, y);
		  path.close();

		  return path;
	 }

	 /**
	 * 배경 그라데이션 설정
	 * @param paint 배경 페인트
	 */
	 private void setGradient(Paint paint) {
		  // The gradient runs from x = mSize (the outer edge) to x 0 (the edge next to the list),
		  // with four colour stops.
		  paint.setShader(new LinearGradient(mSize, 0, 0, 0, new int[] { 0xb3666673, 0xcd5a5a66, 0xe64d4d5a, 0xe6333340 },
		    new float[] { 0.0f, .35f, .45f, 1.f }, Shader.TileMode.CLAMP));
	 }

	 /**
	 * 버튼의 높이를 반환
	 */
	 public int getButtonHeight() {
		 return mHeight;
	 }

	 /**
	 * 버튼의 너비를 반환
	 */
	 public int getButtonWidth() {
		 return mSize;
	 }

	 @Override
	 protected void onDraw(Canvas canvas) {
		  // The tab is drawn only while the whole ATableView is visible.
		  if (tableView.getVisibility() == View.VISIBLE)
			   drawRect(canvas);
	 }

	 @Override
	 public boolean onTouchEvent(MotionEvent event) {
		  // During the open/close slide, touches are refused and any press state is cleared, so a
		  // drag cannot resize the panel mid-animation. Otherwise the gesture detector sees every
		  // event before the drag code.
		  boolean isProcess = false;
		  
		  // 슬라이드 중이면 터치 상태를 종료
		  if (tableView.mIsSlide) {
			   if (mTouchDown) {
				    mTouchDown = false;
				    mResizeMode = false;
				    invalidate();
			   }
			   return false;
		  }

		  // 제스처 처리
		  isProcess = mGestureDetector.onTouchEvent(event);

		  // Drag 처리
		  if (mTouchDown) {
			  tableView.getManager().requestAutoHideTimeReset();

			   switch (event.getAction()) {
			   case MotionEvent.ACTION_MOVE:			   
				    if (mResizeMode) {
					     // Worked example: with a real width of 300, a first move at x 10 sets
					     // mStartX to 310. A later move at x 20 gives 320, more than 5 dp away at
					     // density 1, so the width becomes 320. Because the button moves with the
					     // panel edge, adding the current width turns the button-relative x into a
					     // stable panel position.
					     if (mStartX == -1) {
					      mStartX = tableView.getRealWidth(false) + event.getX();
					     } else {
					      if (Math.abs(tableView.getRealWidth(false) + event.getX() - mStartX) > AOverlayUtil
					        .getDP5()) {
					      mStartX = tableView.getRealWidth(false) + event.getX();
					      tableView.setRealWidth((int) mStartX);
						  // 목차의 너비값 갱신
						  tableView.updateViewWidth();
					     }
					    }
				    }
				    break;

			   case MotionEvent.ACTION_UP:
				    mTouchDown = false;
				    mResizeMode = false;
				    invalidate();
				    // The release is also passed to View's default handling.
				    isProcess = false;
				    break;

			   default:
				    // Any other action while pressed is reported as handled.
				    isProcess = true;
				    break;
			   }
		  }

		  if (!isProcess)
			   isProcess = super.onTouchEvent(event);

		  return isProcess;
	 }

	 private static final int TOGGLE_BUTTON_SIZE = 25;

	 private static final int TOGGLE_BUTTON_HEIGHT = 180;

	 private static final int TOGGLE_LEFTPAD_SIZE = 7;

	 private static final int TOGGLE_SHAPE_SIZE = 8;
}
