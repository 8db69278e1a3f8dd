package oz.viewer.ui.main.overlay;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import oz.main.OZStorage;

/**
 * Side panel holding the table-of-contents list (tree or thumbnail mode) and a toggle tab on its
 * right edge. Its visible width is clamped between getMinimumRealWidth() and
 * getMaximumRealWidth(). When closed, the panel is slid off-screen with a negative left margin
 * rather than removed.
 */
public class ATableView extends FrameLayout {
	 /**
	  * Shared by every instance and computed once from a default TextView; a value of zero means
	  * "not read yet".
	  */
	 private static float THUMBNAIL_TEXT_SIZE = 0;
	 /**
	  * 목차 영역 정보
	  */
	 LinearLayout mListLayout;
	 private LinearLayout mTableListWrapper;
	 ATableView$TableListView mTableListView;
	 private boolean mIsShowTable;
	 private int mRealWidth;
	 private ATableView$ToggleButton mToggleBtnView;
	 private int mMinSize;
	 boolean mIsSlide;
	 private ATableManager mManager;
	 
	// 썸네일
	 private ATableView$ThumbnailTaskManager mThumbnailTaskManager;
	 private ATableView$AThumbnailSubjectTypeface mThumbnailTypeface;
	
	 ATableView$TableHandler mHandler;

	 public ATableView(Context context) {
		  super(context);
		  
		  setThumbnailTypeface(new ATableView$AThumbnailSubjectTypeface());
		  
		  mHandler = new ATableView$TableHandler(this);
		  // MINIMUM_WIDTH is 100 dp, so at a density of 2.0 the minimum width is 200 px.
		  mMinSize = AOverlayUtil.DpToPx(MINIMUM_WIDTH);
		  mThumbnailTaskManager = new ATableView$ThumbnailTaskManager(this);

		  mToggleBtnView = new ATableView$ToggleButton(this,getContext());
		  mTableListView = new ATableView$TableListView(this,getContext());
		  mTableListView.setBackgroundColor(Color.WHITE);

		  mListLayout = new LinearLayout(getContext());
		  mListLayout.setOrientation(LinearLayout.HORIZONTAL);
		  mListLayout.setGravity(Gravity.CENTER);

		  // 목차 테이블리스트 영역을 감싸주는 레이아웃
		  mTableListWrapper = new LinearLayout(getContext());
		  mTableListWrapper.setBackgroundColor(Color.WHITE);
		  mTableListWrapper.addView(mTableListView, new LinearLayout.LayoutParams(
		    LinearLayout.LayoutParams.MATCH_PARENT,
		    LinearLayout.LayoutParams.MATCH_PARENT));

		  // Width 1 with weight 1 lets the wrapper take all space the toggle button leaves free.
		  mListLayout.addView(mTableListWrapper,
		    new LinearLayout.LayoutParams(1,
		      LinearLayout.LayoutParams.MATCH_PARENT, 1f));

		  FrameLayout btnWrapper = new FrameLayout(getContext());

		  // 버튼을 감싸는 레이아웃
		  btnWrapper.addView(mToggleBtnView, new FrameLayout.LayoutParams(mToggleBtnView.getButtonWidth(), mToggleBtnView.getButtonHeight(), Gravity.CENTER));

		  // A 1x1 view at the bottom keeps the button wrapper's height stretched to the full list
		  // height.
		  btnWrapper.addView(new View(getContext()),
		    new FrameLayout.LayoutParams(1,1, Gravity.BOTTOM));

		  mListLayout.addView(btnWrapper, new LinearLayout.LayoutParams(
		    LinearLayout.LayoutParams.WRAP_CONTENT,
		    LinearLayout.LayoutParams.MATCH_PARENT));
		  
		  mIsShowTable = false;
		  // The width of 1 is only a placeholder; updateViewWidth() below replaces it with the
		  // real width plus the button width.
		  FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(1,LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.LEFT);
		  mListLayout.setLayoutParams(param);
		  // This starts at twice the minimum width, clamped against the parent width once the view
		  // is attached.
		  setRealWidth(getMinimumRealWidth() * 2);
		  updateViewWidth();
		  addView(mListLayout);
	 }

	 /**
	  * 썸네일 텍스트 폰트의 사이즈 값 반환
	  * @return 폰트 사이즈
	  */
	 final float getThumbnailTextSize() {
		  // A size of zero or less means no explicit thumbnail size was set, so the default tree
		  // text size is used instead.
		  if (getThumbnailTypeface().getSize() <= 0)
			   return getTreeTextSize();

		  return getThumbnailTypeface().getSize();
	 }

	 /**
	  * open, close 애니메이션
	  * @param isToogleTouch true면 목차 너비만큼 왼쪽으로, false면 오른쪽으로 이동
	  * @return 애니메이션
	  */
	 final Animation getToggleTableAnimation(boolean isToogleTouch) {
		  Animation anim = null;

		  if (isToogleTouch)
			   anim = new TranslateAnimation(0, -getRealWidth(false), 0, 0);
		  else
			   anim = new TranslateAnimation(0, getRealWidth(false), 0, 0);

		  anim.setStartOffset(30);
		  anim.setDuration(200);
		  // With fill enabled but fill-before off, the view is not pre-moved during the 30 ms
		  // start offset.
		  anim.setFillBefore(false);
		  anim.setFillEnabled(true);
		  anim.setAnimationListener(new Animation.AnimationListener() {
			   @Override
			   public void onAnimationStart(Animation animation) {
			   }

			   @Override
			   public void onAnimationRepeat(Animation animation) {
			   }

			   @Override
			   public void onAnimationEnd(Animation animation) {
				   // Visibility is applied only after the slide, so the list stays drawn while it
				   // moves; clearing mIsSlide re-enables toggle touches and auto-width thumbnails.
				   setTableViewVisible(isShowTable());
				   mIsSlide = false;
			   }
		  });

		  return anim;
	 }

	 /**
	  * TextView 의 textSize 로 부터 텍스트 사이즈를 가져옴
	  * @return 텍스트 사이즈
	  */
	 final float getTreeTextSize() {
		 if (THUMBNAIL_TEXT_SIZE <= 0) {
			 THUMBNAIL_TEXT_SIZE = new TextView(getContext()).getTextSize();
		 }		  
		  return THUMBNAIL_TEXT_SIZE;
	 }

	 /**
	  * 토글 버튼의 터치 상태 초기화
	  */
	 public void clearToggleTouch() {
		  mToggleBtnView.mResizeMode = false;
		  mToggleBtnView.mTouchDown = false;
		  updateToggleButton();
	 }

	 /**
	  * 테이블 닫기
	  */
	 public void closeTable() {
		 if (isShowTable()) {
			  // The state flag is assigned before the width refresh, so sizeChanged lays out the
			  // closed position.
			  setTableViewVisible(mIsShowTable = false);
			  mHandler.sizeChanged();
			  clearToggleTouch();
		 }
	 }

	 public ATableManager getManager() {
		  return mManager;
	 }

	 /**
	  * 최대 크기를 알림
	  * @return 최대크기 반환
	  */
	 public int getMaximumRealWidth() {
		  if (getParent() != null) {
			   int maxw = ((View) getParent()).getWidth();
			   // A parent width of 0 means the parent has not been laid out yet.
			   maxw = maxw == 0 ? OZStorage.getScreenSize(getContext()).x : maxw;
			   return Math.max(maxw - mToggleBtnView.getButtonWidth(),
					   getMinimumRealWidth() * 2);
		  }

		  return getMinimumRealWidth() * 2;
	 }

	 /**
	  * 최소크기를 알림
	  * @return 최소 크기 반환
	  */
	 public int getMinimumRealWidth() {
		 return mMinSize;
	 }

	 /**
	  * Pass true to include the toggle tab's width, which gives the full layout width.
	  */
	 public int getRealWidth(boolean isToggle) {
		  return isToggle ? mRealWidth + mToggleBtnView.getButtonWidth()
				  : mRealWidth;
	 }

	 /**
	  * 테이블이 보이는지 확인
	  * @return 테이블이 보이면 true 아니면 false
	  */
	 public boolean getTableViewVisble() {
		  return mTableListView.getVisibility() == View.VISIBLE;
	 }

	 public ATableView$ThumbnailTaskManager getThumbnailTaskManager() {
		  return mThumbnailTaskManager;
	 }

	 public ATableView$AThumbnailSubjectTypeface getThumbnailTypeface() {
		  return mThumbnailTypeface;
	 }

	 public View getToggleBtn() {
		  return mToggleBtnView;
	 }
 
	 /**
	  * show, hide 탭을 보이는지 확인
	  * @return 보이면 true, 안보이면 false	  
	  */
	 public boolean getTouchVisible() {
		 return getVisibleWidth() > 0;
	 }

	 /**
	  * Reports 0 while closed; thumbnail sizing and task scheduling treat 0 as "do not render".
	  */
	 public int getVisibleWidth() {
		  if (isShowTable())
			   return mRealWidth;

		  return 0;
	 }

	 /**
	  * 썸네일 초기화
	  */
	 public void initThumbnail() {
		 mTableListView.initThumbnail();
	 }

	 /**
	  * 테이블 보이는 상태 확인
	  * @return 보이면 true, 아니면 false
	  */
	 public boolean isShowTable() {
		  return mIsShowTable;
	 }

	 @Override
	 protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	        super.onSizeChanged(w, h, oldw, oldh);
	        // The current width is re-applied so it is clamped again against the new parent
	        // bounds.
	        setRealWidth(getRealWidth(false));
	        updateViewWidth();
	    }	
	
	 /**
	  * 테이블 열기
	  */
	public void openTable() {
		if (!isShowTable()) {
			// The flag is set before sizeChanged and updateThumbnail, so both see the open state.
			setTableViewVisible(mIsShowTable = true);
			mHandler.sizeChanged();
			clearToggleTouch();			// 모드 전환
			updateThumbnail();			// 썸네일 갱신
		}
	}
	 
	 /**
	  * 선택한 아이템 화면에 보여주기
	  */
	 public void scrollToSelectedItem() {
		 int n = mTableListView.getSelection();
		  
		  if (n < 0) {
			  mTableListView.setSelectionAfterHeaderView();
		  } else {
			  mTableListView.setSelection(n);
		  }
	 }

	 public void setEmptyMode() {
		  mTableListView.setEmptyData();
	 }

	 public void setHeaderTitle(String title) {
		  mTableListView.setHeaderTitleText(title);
	 }

	 public void setItemSelect(int selectIndex) {
		  mTableListView.setSelection(selectIndex);
	 }

	 /**
	  * 썸네일 목록에서 해당 페이지를 선택
	  */
	 public void selectThumbnailPage(int pageIndex) {
		  setItemSelect(pageIndex);
	 }

	 public void setManager(ATableManager manager) {
		  mManager = manager;
	 }

	 /**
	  * 정해진 크기로 설정
	  * @param width 넓이를 지정
	  */
	 public void setRealWidth(int width) {
		  int w = Math.max(Math.min(getMaximumRealWidth(), width), getMinimumRealWidth());
		  if (w != mRealWidth) {
			   mRealWidth = w;
			   mHandler.sizeChanged();
		  }
	 }

	 /**
	  * 테이블 뷰 설정
	  * @param isVisible 보이기 여부
	  */
	 public void setTableViewVisible(boolean isVisible) {
		  // INVISIBLE rather than GONE keeps the list's size, so the layout does not jump.
		  if (getTableViewVisble() != isVisible)
			   mTableListView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
	 }

	 /**
	  * 썸네일 내부정보 설정
	  * @param info 정보
	  */
	 public void setThumbnailInfo(ATableView$AThumbnailInfo info) {
		 mTableListView.setThumbnailInfo(info);
	 }

	 /**
	  * 썸네일 모드로 변경
	  * @param isDestroy 썸네일 모드로 전환할지 여부
	  */
	 public void setThumbnailMode(boolean isDestroy) {
		 mTableListView.setThumbnailData(isDestroy);
	 }

	 public void setThumbnailTypeface(ATableView$AThumbnailSubjectTypeface typeface) {
		  mThumbnailTypeface = typeface;
	 }

	 /**
	  * 트리 모드로 변경
	  * @param treeList 보여지는 트리 목차
	  */
	 public void setTreeMode(String[] treeList) {
		 mTableListView.setTreeData(treeList);
	 }

	 /**
	  * 테이블 열기/닫기 전환
	  */
	 public void toggleTable() {
	        if (isShowTable())
				closeTable();
			else
				openTable();
	 }

	 public void toggleTableAnimation() {
		 // The list must be visible during the slide; the animation end then sets the final
		 // visibility.
		 setTableViewVisible(true);
		 mHandler.requestToggleAnimation();
	 }
	 
	/**
	 * 썸네일 갱신 및 핸들러 요청 
	 */
	public void updateThumbnail() {
		getThumbnailTaskManager().clearBitmap();
		getThumbnailTaskManager().clearTask();
		// This posts a message rather than refreshing inline, so several updates queue into one
		// refresh.
		mHandler.changedListDelay(0);
	}

	/**
	 * 해당하는 index 번호를 가진 썸네일 뷰 갱신
	 */
	public void updateThumbnail(int index) {
		getThumbnailTaskManager().removeBitmap(index);
		getThumbnailTaskManager().removeTask(index);
		mHandler.changedListDelay(0);
	}

	 public void updateToggleButton() {
		  mToggleBtnView.invalidate();
	 }

	 /**
	  * show, hide 테이블이 보이는 상황에 따라 크기를 변경하도록 설정
	  */
	 public void updateViewWidth() {
		 updateViewWidth(isShowTable());
	 }

	 /**
	  * show, hide 테이블 보이는 상황에 따라 크기를 변경하도록 설정
	  * @param showTable 메소드를 부르는 상황에 따라 변경
	  */
	 public void updateViewWidth(boolean showTable) {
		 // view 크기 재지정
		 FrameLayout.LayoutParams param = (LayoutParams) mListLayout.getLayoutParams();
		 param.width = getRealWidth(true);
		 param.leftMargin = showTable ? 0 : -getRealWidth(false);
		 mListLayout.requestLayout();
		 mListLayout.invalidate();		 
	 }

	 private static final int MINIMUM_WIDTH = 100;
}
