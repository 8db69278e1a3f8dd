/*
 * Turns touch releases on a HorizontalScrollView into snapping to whole-width pages, and can also
 * glide to a numbered page. Both paths cancel any running animation, start the Scroller toward
 * positionWidth and post a Runnable. That Runnable moves the view one step per message until the
 * Scroller finishes, then calls the registered listener. positionWidth is the shared target that
 * page changes and direct scrollTo calls keep in step with the view.
 */
package jp.ralnovio.abook.abv.ui.common.listener;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.Scroller;

/**
 * ScrollViewのタッチイベントを横スクロールに変換するクラス
 *
 */
public class ABVScrollPager implements View.OnTouchListener {

	private HorizontalScrollView scrollView; // スクロールする対象のView
	private Scroller scroller; // 滑らかスクロールに必要なScroller
	private Runnable task; // タッチイベント外で駆動するタスク
	
	public int positionWidth = 0; // 現在のViewのX座標位置
	
	public ABVScrollPager(HorizontalScrollView view) {
		this.scrollView = view;
		// The overshoot interpolator makes the glide pass the target slightly before settling back
		// on it.
		scroller = new Scroller(scrollView.getContext(), new OvershootInterpolator());
		task = new Runnable() {
			@Override
			public void run() {
				scroller.computeScrollOffset(); // スクロール位置の算出
				scrollView.scrollTo(scroller.getCurrX(), 0); // スクロール位置に移動
				if (scroller.isFinished()) { // スクロール完了
					mOnScrollerTransferListener.OnScrollerTransferListener();
				} else { // スクロールを継続させる
					// Reposting itself on the view's message queue keeps the animation stepping
					// until the Scroller reports it has finished.
					scrollView.post(this);
				}
			}
		};
	}

	private OnScrollerTransferListener mOnScrollerTransferListener;

	public interface OnScrollerTransferListener {
		void OnScrollerTransferListener();
	}

	public void setScrollerTransferListener(OnScrollerTransferListener l) {
		mOnScrollerTransferListener = l;
	}


	/**
	 * 指定したページのX座標位置まで移動する処理
	 * @param position 移動先の位置
	 */
	public void scrollChange(int position) {
		// タッチ操作のイベントを削除する
		scroller.forceFinished(true);
		scrollView.removeCallbacks(task);
		// スクロールする
		scroller.startScroll(scrollView.getScrollX(), 0, (scrollView.getWidth() * (position - 1)) - scrollView.getScrollX(), 0, 100);
		positionWidth = (scrollView.getWidth() * (position - 1));
		scrollView.post(task);
	}
	
	public void scrollTo(int x , int y){
		positionWidth = x;
		scrollView.scrollTo(x, y);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// スクロールタスクを削除する
		scroller.forceFinished(true);
		// Dropping the pending task stops the glide as soon as a finger lands, so the task does
		// not fight the user's drag.
		scrollView.removeCallbacks(task);
		//OSのスクロールタスクを無効にする

		if (event.getAction() == MotionEvent.ACTION_UP) {
			// スクロールの位置座標が範囲を越えたら位置座標をリセットする
			if (positionWidth + 150 < scrollView.getScrollX()) {
				positionWidth += scrollView.getWidth();
			} else if (positionWidth - 150 > scrollView.getScrollX()) {
				positionWidth -= scrollView.getWidth();
			}
			// スクロールする
			scroller.startScroll(scrollView.getScrollX(), 0, positionWidth - scrollView.getScrollX(), 100);
			scrollView.post(task);
			return true;
		}
		// Every action other than release returns false, which leaves the view's own drag
		// scrolling in effect.
		return false;
	}
}
