/*
 * Shows one photo, identified by the OBJECT_ID extra, in a GLPhotoView and offers to save it
 * locally. onCreate reads the extras and starts LoadPhotoTask, and loadPhotoTaskFinish decodes the
 * raw bytes into a Photo with yaw, pitch and roll, which becomes the view's texture. Saving runs
 * thetaImageLocalSave on CommonExecutor using mTexture and mFileId. When the screen was opened
 * from the list and a save succeeded, the back button returns RESULT_OK so that the list reloads.
 */
package jp.ralnovio.abook.abv.ui.viewer.activity.theta;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.jalnevo.glview.GLPhotoView;
import com.jalnevo.model.Photo;
import com.jalnevo.model.RotateInertia;
import com.jalnevo.network.ImageData;

import jp.ralnovio.abook.abv.bl.common.CommonExecutor;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.util.AlertDialogUtil;
import jp.ralnovio.abook.abv.ui.viewer.activity.theta.task.LoadPhotoTask;

public class ThetaImagePreviewActivity extends ThetaActivity {
	private static final String TAG = "ThetaImagePreviewActivity";

	private String mFileId;
	private Photo mTexture;
	private GLPhotoView mGLPhotoView;

	/**
	 * Starting inertia, which onCreate hands to the view before the photo loads.
	 */
	private RotateInertia mRotateInertia = RotateInertia.INERTIA_0;

	private Button mSaveBtn;

	/**
	 * Taken from the thetaListActivityFlg extra and false when it is absent; it gates the
	 * RESULT_OK on back.
	 */
	private boolean isThetaListActivityBack;
	/**
	 * Written by the background save runnable and read by the back button handler.
	 */
	private boolean isSavedSuccess;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i(TAG, "onCreate");

		setContentView(R.layout.ac_theta_image_preview);
		isSavedSuccess = false;

		final Button backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In every other case no result is set, so the list screen's onActivityResult does
				// not reload.
				if (isThetaListActivityBack && isSavedSuccess) {
					setResult(RESULT_OK);
				}
				finish();
			}
		});
		
		mSaveBtn = (Button) findViewById(R.id.btn_theta_image_save);
		mSaveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonDoubleTapControl(mSaveBtn);
				AlertDialogUtil.showAlertDialog(ThetaImagePreviewActivity.this, R.string.app_name, R.string.msg_theta_image_send_confirm, false, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showProgressPopup();
						CommonExecutor.execute(new Runnable() {
							@Override
							public void run() {
								// This runs off the UI thread. mTexture is null until
								// loadPhotoTaskFinish has run, so saving before the photo loads
								// is reported as a failure.
								final Photo texture = mTexture;
								if (texture != null && mThetaHelper.thetaImageLocalSave(texture.getPhoto(), mFileId)) {
									showSimpleAlertDialog(R.string.app_name, R.string.msg_theta_image_send_success);
									isSavedSuccess = true;
								} else {
									showSimpleAlertDialog(R.string.app_name, R.string.msg_theta_image_send_fail);
								}

								closeProgressPopup();
							}
						});
					}
				});
			}
		});

		Intent intent = getIntent();
		mFileId = intent.getStringExtra("OBJECT_ID");
		isThetaListActivityBack = intent.getBooleanExtra("thetaListActivityFlg", false);

		mGLPhotoView = (GLPhotoView) findViewById(R.id.photo_image);

		mGLPhotoView.setmRotateInertia(mRotateInertia);

		// The view shows nothing until loadPhotoTaskFinish sets the texture.
		new LoadPhotoTask(this, mFileId).execute();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Logger.v(TAG, "dispatchKeyEvent %s", event);

		// The hardware back key is ignored on this screen
		if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return super.dispatchKeyEvent(event);
	}


	public void loadPhotoTaskFinish(ImageData photoData) {
		if (photoData != null) {
			byte[] rawData = photoData.getRawData();
			if (rawData == null) {
				// Returns without any message, so mTexture stays null and a later save reports
				// failure.
				return;
			}

			Bitmap bitmap = BitmapFactory.decodeByteArray(rawData, 0, rawData.length);
			Double yaw = photoData.getYaw();
			Double pitch = photoData.getPitch();
			Double roll = photoData.getRoll();
			mTexture = new Photo(bitmap, yaw, pitch, roll);
			// The null check keeps the texture from being set when the view was not found in the
			// layout.
			if (mGLPhotoView != null) {
				mGLPhotoView.setTexture(mTexture);
			}
			closeProgressPopup();
		} else {
			// A null ImageData is handled as a connection error, unlike null raw bytes, which are
			// ignored.
			thetaConnectError(R.string.msg_theta_image_load_fail);
			Logger.e(TAG, "failed loadPhotoTaskFinish");
		}
	}

}
