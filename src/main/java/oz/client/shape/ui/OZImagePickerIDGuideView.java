/*
 * An overlay view drawn over an ICImagePickerWnd preview. It outlines a guide rectangle and draws
 * filled, outlined sub-rectangles, all read from fields on the parent window and offset by the
 * position given to setComponentPos. startPictures and stopPictures post their changes through the
 * view, start or stop the parent's preview thread and flags, and both call btnTouchEnable(true).
 * Nothing is drawn while the progress bar is visible.
 */
package oz.client.shape.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.ProgressBar;

import oz.main.OZStorage;

public class OZImagePickerIDGuideView extends View {
	ICImagePickerWnd parent = null;

	ProgressBar mprogressBar;

	Paint guide_paint;
	Paint mosaic_paint;
	Paint mosaicFill_paint;

	/**
	 * onDraw uses only m_left and m_top as the origin for the parent's guide coordinates.
	 */
	float m_left;
	float m_top;
	float m_right;
	float m_bottom;

	public OZImagePickerIDGuideView(Context context, ICImagePickerWnd parent, ProgressBar progressBar) {
		super(context);

		this.parent = parent;
		mprogressBar = progressBar;

		guide_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		guide_paint.setColor(Color.WHITE);
		guide_paint.setStyle(Paint.Style.STROKE);
		guide_paint.setStrokeWidth(OZStorage.m_scaledDensity * 1.5f);

		mosaic_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mosaic_paint.setColor(Color.rgb(0x42, 0x85, 0xf4));
		mosaic_paint.setStyle(Paint.Style.STROKE);
		mosaic_paint.setStrokeWidth(OZStorage.m_scaledDensity * 1.5f);

		mosaicFill_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mosaicFill_paint.setColor(0x3300ff00);
		mosaicFill_paint.setStyle(Paint.Style.FILL);
		mosaicFill_paint.setStrokeWidth(OZStorage.m_scaledDensity * 1.5f);
	}

	public void setComponentPos(float left, float top, float right, float bottom) {
		m_left = left;
		m_top = top;
		m_right = right;
		m_bottom = bottom;
	}


	public void startPictures()
	{
		// The state changes are posted, so they take effect on the view's thread after this call
		// returns.
		post(new Runnable() {
			@Override
			public void run() {
				parent.mPreviewView.startThread();
				parent.startPreview = true;
				parent.pixSize = 9;
				parent.phase = 0;
				btnTouchEnable(true);
			}
		});
	}

	public void stopPictures(final boolean pixgrid)
	{
		post(new Runnable() {
			@Override
			public void run() {
				// A failure to stop the camera preview is swallowed so the thread stop and flag
				// updates below still run.
				try {
					if(parent != null){
						if(parent.mCamera != null){
							parent.mCamera.stopPreview();
						}
					}
				}catch (Exception e){
					// プレビュー停止の失敗は無視する
				}
				parent.mPreviewView.stopThread();
				parent.startPreview = false;
				// The caller's pixgrid value is stored on the parent as the preview stops.
				parent.pixgrid = pixgrid;
				mprogressBar.setVisibility(View.GONE);
				btnTouchEnable(true);
			}
		});
	}

	/**
	 * Applies the same flag to each of the parent's six buttons that exists; null buttons are
	 * skipped.
	 */
	public void btnTouchEnable(boolean notTouch){
		if(parent.OZButton1!=null) {
			parent.OZButton1.setNotTouch(notTouch);
		}
		if(parent.OZButton2!=null) {
			parent.OZButton2.setNotTouch(notTouch);
		}
		if(parent.OZButton3!=null) {
			parent.OZButton3.setNotTouch(notTouch);
		}
		if(parent.OZButton4!=null) {
			parent.OZButton4.setNotTouch(notTouch);
		}
		if(parent.OZImagePickerPrevButton != null)
			parent.OZImagePickerPrevButton.setNotTouch(notTouch);
		if(parent.OZImagePickerNextButton != null)
			parent.OZImagePickerNextButton.setNotTouch(notTouch);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if(parent == null)
			return;
		if(mprogressBar.getVisibility() == View.VISIBLE) {
			return;
		}

		// The guide is drawn only while the preview is running and gX1 is positive; a gX1 of 0
		// means there is no guide.
		if(parent.gX1 > 0 && parent.startPreview == true) {
			// gcolor 3 and 2 select two distinct stroke colours and any other value selects white;
			// the colour is set on each draw because the paint is reused.
			if (parent.gcolor == 3) {
				guide_paint.setColor(Color.rgb(0xfe, 0x64, 0x2e));
			}
			else if(parent.gcolor == 2) {
				guide_paint.setColor(Color.rgb(0xff, 0xb2, 0x96));
			}
			else{
				guide_paint.setColor(Color.WHITE);
			}
			canvas.drawRect(m_left + parent.gX1, m_top + parent.gY1, m_left + parent.gX2, m_top + parent.gY2, guide_paint);


			// Each sub-rectangle is placed relative to the guide's top-left corner. Example:
			// m_left 10, gX1 100, gmX[i] 20 and gmW[i] 30 give a left edge of 130 and a right edge
			// of 160. Each is filled, then outlined on top. gmY, gmW and gmH must be at least as
			// long as gmX.
			if(parent.gmX != null && parent.gmX.length > 0) {
				for(int i = 0; i < parent.gmX.length; i++){
					canvas.drawRect(m_left + parent.gmX[i] + parent.gX1, m_top + parent.gmY[i] + parent.gY1, m_left + parent.gmX[i] + parent.gmW[i] + parent.gX1, m_top + parent.gmY[i] + parent.gmH[i] + parent.gY1, mosaicFill_paint);
					canvas.drawRect(m_left + parent.gmX[i] + parent.gX1, m_top + parent.gmY[i] + parent.gY1, m_left + parent.gmX[i] + parent.gmW[i] + parent.gX1, m_top + parent.gmY[i] + parent.gmH[i] + parent.gY1, mosaic_paint);
				}
			}
		}
	}
}
