/*
 * Draws a byte array of audio samples as one connected line spanning the view. updateVisualizer
 * stores the array and requests a redraw. onDraw then turns each pair of neighbouring samples into
 * one line segment and draws all segments with a single drawLines call. Passing null, or never
 * passing data, leaves the view blank.
 */
package jp.ralnovio.abook.abv.ui.viewer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Custom view for rendering audio waveform
 * 
 */
public class VisualizerView extends View {
	/**
	 * 音声バイナリ
	 */
	private byte[]           mBytes;
	
	/**
	 * 点リスト
	 */
    private float[]          mPoints;
    
    /**
     * レクタングル
     */
    private Rect             mRect = new Rect();

    /**
     * 描画用ペイント
     */
    private Paint            mForePaint = new Paint();

    /**
     * コンストラクタ
     * @param context
     */
    public VisualizerView(Context context) {
        super(context);
        init();
    }

    
    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mBytes = null;
        
        mForePaint.setStrokeWidth(1f);
        mForePaint.setAntiAlias(true);
        mForePaint.setColor(Color.rgb(0, 128, 255));
    }

    /**
     * 音声ビジュアライザーON
     * @param data
     */
    public void updateVisualizer(byte[] data) {
       
        // The array is kept by reference, not copied, so later writes by the caller show up in the
        // next draw.
        mBytes = data;
  
        // 画面再描画
        invalidate();
    }

    // 音声ビジュアライザ
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mBytes == null) {
            return;
        }
        
        // Each segment needs four floats: start x, start y, end x and end y. The buffer is only
        // grown, never shrunk, and it is reused across frames.
        if (mPoints == null || mPoints.length < mBytes.length * 4) {
            mPoints = new float[mBytes.length * 4];
        }
        
        mRect.set(0, 0, getWidth(), getHeight());

        for (int i = 0; i < mBytes.length - 1; i++) {
            // Integer division spreads the samples evenly. With width 300 and 4 samples, segments
            // start at x = 0, 100 and 200, and end at 100, 200 and 300.
            mPoints[i * 4] = mRect.width() * i / (mBytes.length - 1);
            // Adding 128 and casting back to byte flips the top bit, so a stored -128 becomes 0
            // and lands on the centre line. With height 200, a result of 64 gives 100 + 64*100/128
            // = 150.
            mPoints[i * 4 + 1] = mRect.height() / 2
                    + ((byte) (mBytes[i] + 128)) * (mRect.height() / 2) / 128;
            mPoints[i * 4 + 2] = mRect.width() * (i + 1) / (mBytes.length - 1);
            mPoints[i * 4 + 3] = mRect.height() / 2
                    + ((byte) (mBytes[i + 1] + 128)) * (mRect.height() / 2)
                    / 128;
        }

        canvas.drawLines(mPoints, mForePaint);
    }
}
