package oz.viewer.ui.main.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Locale;

/**
 * 썸네일에 대한 상세 정보 및 그리기
 */

public class ATableView$ThumbnailView {
	Bitmap mBitmap;
	 private Paint mPaint;
	 private PointF mDrawPoint;
	 private Rect mSrcRect;
	 private RectF mDstRect;
	 private RectF mSelectedDstRect;
	 private RectF mMarkerDstRect;
	 private PointF mTableSize;
	 private PointF mTableInitSize;
	 private PointF mSize;
	 private PointF mPageSize;
	 private boolean mIsShow;
	 private String mReportName;
	 private int mPosition;
	 private String mPageIndexString;
	 private int mPageIndex;
	 private PointF mScale;
	 private float mTextSize;
	 private boolean mSelected;
	 private boolean mIsLoading;
	 private boolean mHasThumbnailMarker;

	 private int SELECTED_MARGIN = 10;
	 private int SELECTED_STROKE_WIDTH = 4;
	 private int SELECTED_COLOR = Color.BLUE;

	 private int MARKER_MARGIN = 4;
	 private int MARKER_COLOR = 0xFFFF0099;

	 public ATableView$ThumbnailView(float textSize) {
	  super();
	  mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	  mTextSize = textSize;
	  mSize = new PointF();
	  mPageSize = new PointF();
	  mScale = new PointF();
	  mTableSize = new PointF();
	  mTableInitSize = new PointF();
	  mIsShow = false;
	  mHasThumbnailMarker = false;
	  mSrcRect = new Rect();
	  mDstRect = new RectF();
	  mDrawPoint = new PointF();
	 }
	 
	 /**
	  * The page is fitted into a box whose side is 70% of the table width. Landscape pages are
	  * fitted by width and centred vertically; portrait or square pages are fitted by height and
	  * start 20 dp from the top.
	  */
	 private void calcDrawRect(int w, int h) {
		  mDrawPoint.x = (int) (mTableSize.x * 0.7);
		  mDrawPoint.y = (int) mSize.y;
		  int top = AOverlayUtil.getDP20();
		  
		  if (mPageSize.x > mPageSize.y) {
			   // 가로가 긴경우
			   float scale = mDrawPoint.x / mPageSize.x;
			   mDrawPoint.y = (int) (mPageSize.y * scale);
			   top = (int) ((h - mDrawPoint.y) / 2.0f);

		  } else {
			   // 세로가 긴 경우 or 같은 경우
			   mDrawPoint.x = (int) (mTableSize.x * 0.7);
			   float scale = mDrawPoint.x / mPageSize.y;
			   mDrawPoint.x = (int) (mPageSize.x * scale);
		  }

		  mDstRect.left = (int) ((w - mDrawPoint.x) / 2.0f);
		  mDstRect.right = (int) (mDstRect.left + mDrawPoint.x);
		  mDstRect.top = top;
		  mDstRect.bottom = (int) (mDstRect.top + mDrawPoint.y);

		  calcSelectedRect();
		  calcMarkerRect();
	 }

	 private void calcMarkerRect() {
		  if (mMarkerDstRect != null) {
			   mMarkerDstRect.set(mDstRect);
			   int margin = AOverlayUtil.DpToPx(MARKER_MARGIN);
			   mMarkerDstRect.inset(-margin, -margin);
		  }
	 }

	 private void calcSelectedRect() {
		  if (mSelectedDstRect != null) {
			   mSelectedDstRect.set(mDstRect);
			   int margin = AOverlayUtil.DpToPx(SELECTED_MARGIN);
			   mSelectedDstRect.inset(-margin, -margin);
		  }
	 }

	 /**
	  * 썸네일 비트맵 캐시 키 생성
	  * @param reportName 보고서의 이름(key)
	  * @param position key값 만들기
	  * @param scale 썸네일 가로 크기 (Page 가로크기 기준으로 scale 계산)
	  * @param pageWidth Page의 가로 크기
	  * @return 캐시 키
	  */
	 private String makeKey(String reportName, int position, float scale, float pageWidth) {
		  String result = "";

		  double minimumScale = 0.2;
		  // This is the thumbnail width relative to the page width, rounded to one decimal and,
		  // when odd, bumped to an even tenth, with a minimum of 0.2. For example, 0.33 becomes
		  // 0.3 and then 0.4, so nearby sizes share one cached bitmap.
		  double ratio = scale / (pageWidth != 0.f ? pageWidth : scale);
		  ratio = Math.max(minimumScale, ratio);
		  ratio = Double.parseDouble(String.format(Locale.US, "%.1f", ratio));
		  if ((ratio * 10) % 2 != 0)
			   ratio += 0.1;

		  result += String.format(Locale.ENGLISH, "%.1f", ratio);

		  if (reportName == null || reportName.isEmpty()) {
			   result = String.format("%d_%d_%s", position, (int) pageWidth, result);
		  } else {
			   result = String.format("%s_%d_%d_%s", reportName, position,
			     (int) pageWidth, result);
		  }
		  return result;
	 }

	 public int _getTextSize() {
		  return (int) (mTextSize + 20);
	 }

	 /**
	  * 뷰에 그려지는 내용에 대한 설정값들을 지정
	  * @param canvas 실제로 그려지는 상황
	  */
	 protected void draw(Canvas canvas) {
		  if (mSize.x > 0 && mSize.y > 0) {
			   if (mBitmap != null) {
				    mSrcRect.set(0, 0, mBitmap.getWidth(),
				      mBitmap.getHeight());
				    canvas.drawBitmap(mBitmap, mSrcRect, mDstRect, null);
			   }

			   mPaint.setColor(Color.BLACK);
			   mPaint.setStyle(Paint.Style.STROKE);
			   mPaint.setStrokeWidth(AOverlayUtil.getDP());
			   canvas.drawRect(mDstRect, mPaint);

			   mPaint.setTextSize(getTextSize());
			   mPaint.setStyle(Paint.Style.FILL);

			   float textWidth = mPaint.measureText(mPageIndexString);

			   canvas.drawText(
			     mPageIndexString,
			     canvas.getWidth() / 2.0f - textWidth / 2.0f,
			     mDstRect.top + mDrawPoint.y + mPaint.getTextSize() * 1.8f,
			     mPaint);

			   if (mSelected || mHasThumbnailMarker) {
				    mPaint.setStyle(Paint.Style.STROKE);
				    mPaint.setStrokeWidth(AOverlayUtil
				      .DpToPxF(SELECTED_STROKE_WIDTH));

				    if (mSelected) {
				     mPaint.setColor(SELECTED_COLOR);
				     if(mSelectedDstRect==null) {
				    	 mSelectedDstRect = new RectF();
				    	 calcSelectedRect();
				     }
				     canvas.drawRect(mSelectedDstRect, mPaint);
				    }

				    if (mHasThumbnailMarker) {
				     mPaint.setColor(MARKER_COLOR);
				     if(mMarkerDstRect==null) {
				    	 mMarkerDstRect = new RectF();
				    	 calcMarkerRect();
				     }
				     canvas.drawRect(mMarkerDstRect, mPaint);
				    }
			   }
		  }
	 }

	 public String getCacheKey(){
		 return makeKey(mReportName,mPosition,getSize().x,getPageSize().x);
	 }

	 public int getHeightSize() {
		  int height = (int) mSize.y > 0 ? (int) mSize.y : (int) mTableInitSize.y;

		  // Row height is top margin, image height, text band, then bottom margin.
		  return getMargin() + height + _getTextSize() + getMargin();
	 }

	 public int getMargin() {
		 return AOverlayUtil.getDP20();
	 }

	 public String getPageIndexString() {
		  return String.format("%d", mPageIndex + 1);
	 }

	 public PointF getPageSize() {
		 return mPageSize;
	 }

	 public int getPosition() {
		  return mPosition;
	 }

	 public float getScale() {
		  return mScale.x / mPageSize.x;
	 }

	 public boolean getShow() {
		  return mIsShow;
	 }

	 public PointF getSize() {
		 return mSize;
	 }

	 public PointF getTableSize() {
		  return mTableSize;
	 }

	 public float getTextSize() {
		 return mTextSize;
	 }

	 /**
	  * 로딩 상태인지 확인해서 알려줌(로딩중=true)
	  * @return 로딩중인 경우 true 아닌 경우 false
	  */
	 public boolean isLoading() {
		 return mIsLoading;
	 }

	 /**
	  * 썸네일 비트맵 내용을 정의
	  * @param bitmap 비트맵 변수
	  */
	 public void setBitmap(Bitmap bitmap) {
		  mBitmap = bitmap;
	 }

	 /**
	  * Thumbnail marker Set
	  * @param has 마커 표시 여부
	  */
	 public void setHasThumbnailMarker(boolean has) {
		  mHasThumbnailMarker = has;
	 }

	 /**
	  * 로딩 중일 때 지정
	  * @param loading 상태 정보
	  */
	 public void setLoading(boolean loading) {
		 mIsLoading = loading;
	 }

	 /**
	  * 페이지 번호를 지정하고 표시용 문자열로 변환
	  * @param pageIndex 현재 페이지의 정보
	  */
	 public void setPageIndex(int pageIndex) {
		  mPageIndex = pageIndex;
		  mPageIndexString = getPageIndexString();
	 }

	 public void setPageLayout(float width, float height) {
		  mPageSize.x = width;
		  mPageSize.y = height;
	 }

	 /**
	  * 목록 내 위치 지정
	  * @param position 목록 내 위치 값
	  */
	 public void setPosition(int position) {
		  mPosition = position;
	 }

	 public void setReportName(String name) {
		  mReportName = name;
	 }

	 /**
	  * 스케일 정보(확대 및 축소에 대한 내용)
	  * @param scaleX 가로 확대/축소 정도
	  * @param scaleY 세로 확대/축소 정도
	  */
	 public void setScaleXY(float scaleX, float scaleY) {
		  mScale.x = scaleX;
		  mScale.y = scaleY;
	 }

	 /**
	  * 썸네일 선택
	  * @param selected 전달받은 상태가 선택인지 아닌지에 대한 여부
	  */
	 public void setSelected(boolean selected) {
		  mSelected = selected;
	 }

	 /**
	  * show 여부 정보
	  * @param isShow 전달받은 여부를 판단
	  */
	 public void setShow(boolean isShow) {
		  mIsShow = isShow;
	 }

	 /**
	  * 테이블의 초기 크기 지정
	  * @param width 테이블의 넓이값
	  */
	 public void setTableInitWidth(int width) {
		  mTableInitSize.x = width;
		  mTableInitSize.y = (float) (mTableInitSize.x * 0.7);
	 }

	 /**
	  * 테이블의 가로 길이 입력
	  * @param tableWidth 테이블의 가로값
	  */
	 public void setTableWidth(int tableWidth) {
		  mTableSize.x = tableWidth;
		  // The drawing area is a square of 70% of the table width; calcDrawRect narrows it to the
		  // page shape.
		  mSize.x = (int) (tableWidth * 0.7);
		  mSize.y = mSize.x;
	 }

	 /**
	  * 테이블의 가로 길이 입력 후 그리기 영역 계산
	  * @param width 테이블의 가로값
	  * @param w View의 넓이값
	  * @param h View의 높이값
	  */
	 public void setTableWidth(int width, int w, int h) {
		  mTableSize.x = width;
		  mSize.x = (int) (width * 0.7);
		  mSize.y = mSize.x;
		  calcDrawRect(w, h);
	 }	
}
