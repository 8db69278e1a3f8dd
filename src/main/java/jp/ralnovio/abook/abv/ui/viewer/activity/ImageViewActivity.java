/*
 * Shows one image file, given by the "FILEPATH" intent extra, full screen with drag, pinch and
 * double-tap zoom. onCreate loads the bitmap, downsizing it to the display size when it would come
 * near the heap limit. It then puts an ABVImageView into the inherited main frame and hides the
 * toolbar. The view fits the image on its first non-zero layout and keeps three matrices:
 * initMatrix holds the fitted state and is reset to on double-tap; baseMatrix is the snapshot
 * taken when a gesture starts; imgMatrix is drawn. A single tap toggles the toolbar.
 */
package jp.ralnovio.abook.abv.ui.viewer.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import java.util.Arrays;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.cl.util.BitmapUtil;
import jp.ralnovio.abook.abv.ui.common.util.DisplayUtil;

/**
 * 画像表示
 *
 */
public class ImageViewActivity extends NoPdfViewActivity
{
	private static final String TAG_LOG = "ImageViewActivity";

	/**
	 * 画像
	 */
	private ABVImageView imageView;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Logger.i(TAG_LOG,"onCreate");
		super.onCreate(savedInstanceState);
		String filepath = getIntent().getStringExtra("FILEPATH");
		Logger.d(TAG_LOG,"onCreate:"+filepath);

		Bitmap bitmap;
		// The limit is 90% of the largest heap the runtime allows. With a 256 MB heap it is about
		// 230 MB; an image whose estimated ARGB_8888 size reaches that is loaded resized to the
		// display instead of at full size.
		long memoryThreshold = (long) (Runtime.getRuntime().maxMemory() * 0.9);
		if (BitmapUtil.getTotalBitmapSize(Arrays.asList(filepath),
				Bitmap.Config.ARGB_8888) < memoryThreshold) {
			bitmap = BitmapUtil.getBitmap(filepath, Bitmap.Config.ARGB_8888);
		} else {
			Point displaySize = DisplayUtil.getDisplaySize(this);
			bitmap = BitmapUtil.getResizedBitmap(filepath, displaySize.x, displaySize.y,
					Bitmap.Config.ARGB_8888);
		}

		// The view keeps this bitmap for its whole life, so drawImage can set it again after
		// onStop has cleared the drawable.
		imageView = new ABVImageView(this, bitmap);
		addViewToMainFrame(imageView);
		// A-BOOKViewerとFrontの機能を統合した際に画面構成をMovieViewActivityと合わせるためToolbarは非表示に
		getToolbar().setVisibility(View.GONE);
	}

	/**
	 * 表示画像を解放する
	 */
	@Override
	public void onStop(){
		super.onStop();
		// Clearing the drawable makes getDrawable() null, so the next layout pass sets the bitmap
		// again in drawImage. The scale setup there runs only once.
		imageView.setImageDrawable(null);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * 画像描画
	 *
	 */
	class ABVImageView extends ImageView{
		/** ログ出力タグ  */
		private static final String TAG = "ABVImageView";
		/** 表示画像 */
		private Bitmap mBitmap;
		/** マルチタッチジェスチャー */
		private ScaleGestureDetector mScaleGestureDetector;
		/** タッチジェスチャー */
		private GestureDetector mGestureDetector;
		/** ダブルタップ フラグ */
		private boolean doubleTap;

		/** タッチ操作状態 */
		private int touchMode = TOUCH_NONE;
		/** タッチ操作なし */
		private static final int TOUCH_NONE = 0;
		/** シングルタッチ操作 */
		private static final int TOUCH_SINGLE = 1;
		/** マルチタッチ操作 */
		private static final int TOUCH_MULTI = 2;

		/** 原寸表示時のマトリクス */
		private Matrix initMatrix = null;
		/** タッチ操作開始状態のマトリクス保存用 */
		private Matrix baseMatrix = new Matrix();
		/** 画像直描用マトリクス */
		private Matrix imgMatrix = new Matrix();
		/** タッチ操作開始時の座標保存用 */
		private PointF po0 = new PointF();
		/** 初期表示の倍率 */
		private float mInitialScale;
		/** 最小表示の倍率 */
		private float minScale = 0.3f;
		/** 最大表示の倍率 */
		private float maxScale = 5.0f;
		/** 画像サイズ */
		private float bitmapWidth, bitmapHeight;
		/** 表示領域サイズ */
		private float viewWidth, viewHeight;

		/**
		 * コンストラクタ
		 * @param context
		 * @param bitmap
		 */
		public ABVImageView(Context context,Bitmap bitmap){
			super(context);
			mBitmap = bitmap;
			setScaleType(ScaleType.MATRIX);
			mScaleGestureDetector = new ScaleGestureDetector(context, onScaleGestureListener);
			mGestureDetector = new GestureDetector(context, mGestureListener);
			mGestureDetector.setOnDoubleTapListener(mDoubleTapListener);
		}

		@Override
	    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			Logger.v(TAG,"onLayout");
	        super.onLayout(changed, left, top, right, bottom);
	        if(super.getWidth() == 0 ){
	            return;
	        }

	        drawImage();
		}


		/**
		 * The bitmap is set again while no drawable is set, and the scale setup runs only once. The centering below runs on every
		 * layout, using the current view size and the initial scale.
		 */
		private void drawImage() {
			Logger.v(TAG,"drawImage");
			// True on the first layout and after onStop; otherwise the drawable already set is
			// kept.
			if(getDrawable() == null) {
				setImageBitmap(mBitmap);
			}
			// Runs once, on the first layout with a non-zero width, because initMatrix is set at
			// the end of this method and never cleared.
			if(initMatrix == null) {

	            viewWidth  = getWidth();
	            viewHeight = getHeight();
	            bitmapWidth    = mBitmap.getWidth();
	            bitmapHeight   = mBitmap.getHeight();

				// 画像を画面いっぱいに表示するように倍率を設定
	            float scaleX = viewWidth/bitmapWidth;
	            float scaleY = viewHeight/bitmapHeight;
	            // Fit scale: the smaller axis ratio, so the whole image stays visible. For a
	            // 1080x1920 view and a 2160x1920 image, scaleX=0.5 and scaleY=1.0, so the fit is
	            // 0.5.
	            mInitialScale = Math.min(scaleX, scaleY);

	            // 画像小さい場合は等倍までしか拡大しない
	            float initialScale = Math.min(scaleX, scaleY);
	            // For an image smaller than the view on both axes, the start scale is fixed at 1,
	            // min becomes 0.5 and max the fit ratio. A 540x480 image in a 1080x1920 view gets
	            // scaleX=2, scaleY=4, so it starts at 1 with a range of 0.5 to 2.
	            if(initialScale > 1.0f){
	            	viewWidth = bitmapWidth;
	            	viewHeight = bitmapHeight;
	            	mInitialScale = 1.0f;
	            	minScale = 0.5f;
	            	maxScale = Math.min(scaleX, scaleY);
	            }

	            // 実際の倍率に変換
	            minScale = minScale * mInitialScale;
	            maxScale = maxScale * mInitialScale;

	            // 画面に合わせて拡大/縮小表示
	            imgMatrix.postScale(mInitialScale, mInitialScale);
			}

			// 画像を画面いっぱいに表示するようにX座標を設定
            float x = getWidth() - bitmapWidth*mInitialScale;
            if(x > 0){
            	setMatrixValue(Matrix.MTRANS_X, x/2.0f, imgMatrix);
            }else{
            	setMatrixValue(Matrix.MTRANS_X, 0, imgMatrix);
            }

            // 画像を画面いっぱいに表示するようにY座標を設定
            float y = getHeight() - bitmapHeight*mInitialScale;
            if(y > 0){
            	setMatrixValue(Matrix.MTRANS_Y, y/2.0f, imgMatrix);
            }else{
            	setMatrixValue(Matrix.MTRANS_Y, 0, imgMatrix);
            }

            // サイズ合わせ後の状態を原寸とみなす
            if(initMatrix == null){
            	// initMatrix is taken after centering, so a double-tap reset restores the centered
            	// fit and not just the scale.
            	initMatrix = new Matrix();
            	baseMatrix.set(imgMatrix);
            	initMatrix.set(imgMatrix);
            	Logger.v(TAG,"[drawImage] initMatrix=%s:%s:%s"
            			, getMatrixValue(initMatrix, Matrix.MSCALE_X)
            			, getMatrixValue(initMatrix, Matrix.MTRANS_X)
            			, getMatrixValue(initMatrix, Matrix.MTRANS_Y));
            }

            // 画面に反映
            setImageMatrix(imgMatrix);
		}


		/**
	     * マトリックスの値設定
	     * @param valIdx
	     * @param value
	     * @param targetMatrix
	     */
	    private void setMatrixValue(int valIdx, float value, Matrix targetMatrix){
	    	// Reads all nine values, replaces the one at valIdx (a Matrix.M* index) and writes
	    	// them back, so the other entries are kept.
	    	float[] matvals = new float[9];
	    	targetMatrix.getValues(matvals);
	    	matvals[valIdx] = value;
	    	targetMatrix.setValues(matvals);
	    }


	    /**
	     * マトリックスの値取得
	     * @param targetMatrix
	     * @param valIdx
	     * @return
	     */
	    private float getMatrixValue(Matrix targetMatrix, int valIdx){
	    	// Zero-filled array, so a null matrix reads as 0 for any index.
	    	float[] matvals = new float[9];
	    	if(targetMatrix != null){
	    		targetMatrix.getValues(matvals);
	    	}
	    	return matvals[valIdx];
	    }

	    /**
	     * タッチイベント
	     *
	     */
	    @Override
        public boolean onTouchEvent(MotionEvent event) {
        	Logger.v(TAG,"[onTouchEvent]%s", event);
        	// The scale detector sees only events with two or more pointers, so a one-finger move
        	// never starts a scale. The gesture detector sees every event, which it needs in order
        	// to detect taps and double-taps.
        	if(event.getPointerCount() >= 2){
        		mScaleGestureDetector.onTouchEvent(event);
        	}
        	mGestureDetector.onTouchEvent(event);

        	// ダブルタップは拡大縮小のみ
        	if(doubleTap){
        		doubleTap = false;
        		return true;
        	}

	        // Masking drops the pointer index, so ACTION_POINTER_DOWN/UP fall through and leave
	        // touchMode as it is.
	        switch (event.getAction() & MotionEvent.ACTION_MASK) {
	            case MotionEvent.ACTION_DOWN:
	            	// A pan starts only from idle with one finger. After a pinch ends onScaleEnd
	            	// sets idle, so a finger still down does not pan until it is lifted and
	            	// pressed again.
	            	if( (touchMode== TOUCH_NONE) && (event.getPointerCount() == 1) ){
	            		Logger.v("touch", "DOWN");
	            		// シングルタッチ処理開始 座標を保存
		            	po0.set(event.getX(), event.getY());
		            	baseMatrix.set(imgMatrix);
		            	touchMode = TOUCH_SINGLE;
	            	}
	                break;
	            case MotionEvent.ACTION_UP:
	            	if(touchMode == TOUCH_SINGLE){
	            		Logger.v("touch", "UP");
		            	// シングルタッチ処理終了処理なし
		            	touchMode = TOUCH_NONE;
	            	}
	                break;
	            case MotionEvent.ACTION_MOVE:
	            	// Each move starts again from the snapshot and adds the whole offset since the
	            	// down point, so the error from single steps does not add up. Dragging 100 px
	            	// right moves the image 100 px from where it started.
	            	if(touchMode == TOUCH_SINGLE){
	            		Logger.v("touch", "MOVE");
	            		// シングルタッチ時のみ
	            		imgMatrix.set(baseMatrix);
	            		// 移動量を差分として設定
	                	imgMatrix.postTranslate(event.getX()-po0.x, event.getY()-po0.y);
	            	}
	                break;
	        }

	        // タッチの移動に応じて移動量または拡大率を変更
	        setImageMatrix(imgMatrix);

	        // Always true, so this view keeps getting the rest of the gesture.
	        return true;
	    }

	    /**
	     * 多本指操作の拡大・縮小
	     *
	     */
	    private final ScaleGestureDetector.SimpleOnScaleGestureListener onScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

	        @Override
	        public boolean onScale(ScaleGestureDetector detector) {
	        	Logger.v(TAG,"[onScale]%s",detector.getScaleFactor());
	        	// 拡大縮小量を設定
	        	float scale = getMatrixValue(baseMatrix, Matrix.MSCALE_X) * detector.getScaleFactor();
	        	// The scale check uses baseMatrix times the detector factor, as does the new
	        	// matrix. Steps that would leave the range are simply
	        	// dropped, so the scale never passes minScale or maxScale here.
	        	if(minScale < scale && scale < maxScale){
					imgMatrix.set(baseMatrix);
					imgMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
	        	}
	            // The inherited onScale returns false, so the detector keeps adding up movement
	            // and getScaleFactor stays relative to the span at scale begin. That matches
	            // applying the factor to baseMatrix, the snapshot from onScaleBegin.
	            return super.onScale(detector);
	        }

	        @Override
	        public boolean onScaleBegin(ScaleGestureDetector detector) {
	        	Logger.v(TAG,"[onScaleBegin]%s",detector);
	        	// Snapshot of the matrix at pinch start; every onScale scales this copy, not the
	        	// matrix already changed.
	        	baseMatrix.set(imgMatrix);
	        	touchMode = TOUCH_MULTI;
	            return super.onScaleBegin(detector);
	        }

	        @Override
	        public void onScaleEnd(ScaleGestureDetector detector) {
	        	Logger.v(TAG,"[onScaleEnd]%s",detector);
	        	touchMode = TOUCH_NONE;
	            super.onScaleEnd(detector);
	        }
	    };


        /**
         * タッチジェスチャーのリスナー
         *
         */
		private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener(){
        };

        /**
         * ダブルタップ時の処理
         */
	    protected GestureDetector.OnDoubleTapListener mDoubleTapListener = new GestureDetector.OnDoubleTapListener() {

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Logger.d(TAG,"[OnDoubleTapListener]:[onSingleTapConfirmed]");

				// toolbarの表示、非表示を行う
				if (getToolbar().getVisibility() == View.VISIBLE)
					getToolbar().setVisibility(View.INVISIBLE);
				else
					getToolbar().setVisibility(View.VISIBLE);

				setMeetingParticipantCount(
						getToolbar().getVisibility() == View.VISIBLE,
						ImageViewActivity.this.findViewById(android.R.id.content));

				// Returning false leaves the event unconsumed; the toolbar toggle above has
				// already run.
				return false;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				Logger.d(TAG,"[OnDoubleTapListener]:[onDoubleTapEvent]");
				// Returning true claims every event of the double-tap sequence.
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// ダブルタップ フラグを立てる
				doubleTap = true;

      			// ダブルタップ時の拡大率保存用 (0で初期化）
      			float nextScale = 0;

      			// 現在の倍率を取得
      			float nowScale = getMatrixValue(imgMatrix, Matrix.MSCALE_X);
      			Logger.d(TAG,"[OnDoubleTapListener]:[onDoubleTap] nowScale="+nowScale+" maxScale="+maxScale);

      			// Cycles through steps. With start 0.5 and max 2.5 (step max/1.5 about 1.667):
      			// below 0.5 goes back to 0.5; 0.5 goes to about 1.667; from there to 2.5; above
      			// 2.375 (95% of max) resets to the fitted matrix. nextScale is a ratio to the
      			// current scale, so multiplying it in lands on the target.
      			if( nowScale < mInitialScale){
      				// 初期表示倍率以下の場合 初期表示に戻す
      				nextScale = mInitialScale / nowScale;
      			}else if(nowScale < (maxScale/1.5f) ){
      				// 初期表示と最大表示の中間以下の場合 中間まで拡大
      				nextScale = (maxScale/1.5f)/nowScale;
				}else if(nowScale > (maxScale*0.95) ){
					// Restores scale and translation exactly, ignoring where the tap was.
					imgMatrix.set(initMatrix);

					// 原寸のマトリクスを直接反映
					setImageMatrix(imgMatrix);
					return true;
				}else{
					nextScale = maxScale/nowScale;
      			}

      			Logger.d(TAG,"[OnDoubleTapListener]:[onDoubleTap] nextScale="+nextScale);
      			// Scaling around the tap point keeps the spot under the finger in place on screen.
      			Matrix matrix = new Matrix(imgMatrix);
      			matrix.postScale(nextScale, nextScale, e.getX(), e.getY());

      			imgMatrix.set(matrix);
      			Logger.v(TAG,"[onDoubleTap:setImageMatrix] %s",getMatrixValue(imgMatrix, Matrix.MSCALE_X));
      			setImageMatrix(imgMatrix);

				return true;
			}
	    };
	}
}
