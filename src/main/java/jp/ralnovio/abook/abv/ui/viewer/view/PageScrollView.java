/*
 * Horizontal page scroller whose finger scrolling is switched off by three independent flags:
 * fixed page, zooming and maximised video. Callers set the flags, and both touch hooks check
 * isScrollable. While any flag is on, they return false, so touches are neither intercepted from
 * child views nor used to scroll.
 */
package jp.ralnovio.abook.abv.ui.viewer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * ページを横に並べるスクロールView。
 * 固定中(カーソルモード)・拡大中・動画最大化中は指でスクロールしない。
 */
public class PageScrollView extends HorizontalScrollView {

	// ページ固定フラグ
	private boolean mFixFlag = false;
	// 拡大中フラグ
	private boolean mZoomingFlag = false;
	// 動画最大化フラグ
	private boolean mVideoMaxFlag = false;

	public PageScrollView(Context context) {
		super(context);
	}

	public PageScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFixFlag(boolean fixFlag) {
		mFixFlag = fixFlag;
	}

	public void setZoomingFlag(boolean zoomingFlag) {
		mZoomingFlag = zoomingFlag;
	}

	public boolean isZooming() {
		return mZoomingFlag;
	}

	public void setVideoMaxFlag(boolean videoMaxFlag) {
		mVideoMaxFlag = videoMaxFlag;
	}

	public boolean isVideoMax() {
		return mVideoMaxFlag;
	}

	/**
	 * ページ送り可能か
	 */
	public boolean isScrollable() {
		return !mFixFlag && !mZoomingFlag && !mVideoMaxFlag;
	}

	/**
	 * 長押しでメモを作成できるか(動画最大化中は不可)
	 */
	public boolean isMemocheck() {
		// Only the video flag counts here, so a fixed or zoomed page still allows a memo by long
		// press.
		return !mVideoMaxFlag;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false leaves the gesture with the child views instead of taking it for a
		// scroll.
		if (!isScrollable()) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isScrollable()) {
			return false;
		}
		return super.onTouchEvent(ev);
	}
}
