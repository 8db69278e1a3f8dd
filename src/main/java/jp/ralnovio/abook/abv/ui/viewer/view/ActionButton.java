/*
 * An image button that darkens its background while pressed and draws an optional text label over
 * itself. It also holds a list of file names with a cyclic index over it. onTouchEvent consumes
 * events unless the parent ZoomRelativeLayout is zooming, so the button must sit in that layout.
 */
package jp.ralnovio.abook.abv.ui.viewer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.abook.abv.bl.common.log.Logger;

/**
 * タッチ中に背景色を変え、テキストを描画するアクションボタン.
 */
public class ActionButton extends ImageButton implements View.OnTouchListener {
    private static final String TAG = "ActionButton";
    
	// 配列管理用の変数
	private int arrayIndex = 0;
	
	/**
	 * setFileNames replaces this list outright.
	 */
	private List<String> fileNames = new ArrayList<String>();
	
	public ActionButton(Context context) {
		super(context);
		setOnTouchListener(this);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// MULTIPLY with light gray darkens the background. ACTION_UP clears it, but other
			// actions such as cancel leave it unchanged.
			getBackground().setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
			break;
		case MotionEvent.ACTION_UP:
			getBackground().setColorFilter(null);
			break;
		default:
			break;
		}
		// Returns false so the normal click handling in onTouchEvent still runs.
		return false;
	}

	/**
	 * ファイル名格納
	 */
	public void setFileNames(List<String> fileNames) {
		this.fileNames = fileNames;
	}

	/**
	 * ファイル名取得
	 */
	public String getFileName(int index) {
		return fileNames.get(index);
	}

	/**
	 * インデックス設定
	 */
	public int nextIndex() {
		// Pre-increments and wraps. With 3 names successive calls return 1, 2, 0, 1, so the first
		// call never returns 0. With a null list there is no wrap.
		arrayIndex++;
		if (null != fileNames && fileNames.size() <= arrayIndex) {
			arrayIndex = 0;
		}
		return arrayIndex;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// ズーム中はイベントを消費しない
		boolean result = super.onTouchEvent(event);

		Logger.d(TAG, "[onTouchEvent]:result=" + result + ", parent=" + getParent());
		// The super result is only logged. The event is consumed whenever the parent is not
		// zooming.
		return !((ZoomRelativeLayout) getParent()).isZooming();
	}

	private Paint paint;
	private String text;
	public void setText(String text) {
		this.text = text;

		// A new Paint is built on every call, with a fixed size of 18 in dark gray.
		paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.LEFT);
		int textSize = 18; //TODO:文字サイズ可変対応
		paint.setTextSize(textSize);
		paint.setColor(Color.DKGRAY);
		paint.setStyle(Paint.Style.FILL);

	}
	
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	if (text != null) {
    		int top = this.getMeasuredHeight();
    		// The text starts 10 px from the left, with its baseline at half the measured height.
    		canvas.drawText(text, 10, top / 2, paint);
    	} else {
			Logger.d(TAG, "text is null.");
		}
    }
    
}
