/*
 * Lists the camera's images and lets the user save a photo locally, delete it, or open it in
 * ThetaImagePreviewActivity. onCreate starts ImageListTask behind a progress popup, and the list
 * arrives in imageListTaskFinish, which installs the adapter and the row click handler. A
 * confirmed save or delete stores the tapped index in mSelectedPosition and starts LoadPhotoTask
 * or DeleteImageTask. The save and delete callbacks then use that index to update mImageRows and
 * redraw the adapter. A RESULT_OK return from the preview reloads the whole list.
 */
package jp.ralnovio.abook.abv.ui.viewer.activity.theta;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.jalnevo.network.ImageData;
import com.jalnevo.view.ImageListArrayAdapter;
import com.jalnevo.view.ImageRow;

import java.util.List;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.util.AlertDialogUtil;
import jp.ralnovio.abook.abv.ui.viewer.activity.theta.task.DeleteImageTask;
import jp.ralnovio.abook.abv.ui.viewer.activity.theta.task.ImageListTask;
import jp.ralnovio.abook.abv.ui.viewer.activity.theta.task.LoadPhotoTask;

public class ThetaImageListActivity extends ThetaActivity {
	private static final String TAG = "ThetaImageListActivity";

	/**
	 * Request code for the preview screen; onActivityResult reloads the list only when this code
	 * comes back with RESULT_OK.
	 */
	private static int THETA_PREVIEW_BACK_ACTIVITY = 1000;

	private ListView mImageListView;
	private List<ImageRow> mImageRows;
	/**
	 * Single shared slot read by loadPhotoTaskFinish and deleteImageTaskFinish; each confirmed
	 * save or delete overwrites it.
	 */
	private int mSelectedPosition;

	/**
	 * Blocks repeat row taps from opening several previews; set on a tap and cleared by a handler
	 * post 1000 ms later.
	 */
	private boolean isSelected = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.i(TAG, "--- onCreate");

		super.onCreate(savedInstanceState);

		setContentView(R.layout.ac_theta_image_list);

		mImageListView = (ListView) findViewById(R.id.lv_theta_image);

		final Button backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The popup stays up until imageListTaskFinish closes it on success.
		showProgressPopup();
		
		(new ImageListTask(this)).execute();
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

	/**
	 * A null list is the failure case, and thetaConnectError runs instead. This branch does not
	 * close the popup.
	 */
	public void imageListTaskFinish(List<ImageRow> list) {
		if (list != null) {
			mImageRows = list;
			boolean isNormalSize = isNormalSize();
			ImageListArrayAdapter arrayAdapter = new ImageListArrayAdapter(this, R.layout.listlayout_object, list, isNormalSize);
			mImageListView.setAdapter(arrayAdapter);
			mImageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
					final ImageRow row = (ImageRow) parent.getItemAtPosition(position);

					// One listener serves the whole row, so the clicked view's id decides the
					// action: the save button, the delete button, or else the row body.
					if (v.getId() == R.id.btn_theta_image_save) {
						buttonDoubleTapControl((Button) v);

						AlertDialogUtil.showAlertDialog(ThetaImageListActivity.this, R.string.app_name, R.string.msg_theta_image_send_confirm, false, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showProgressPopup(getString(R.string.msg_transferring));

								// The index is recorded only when the dialog is confirmed, so
								// cancelling leaves the previous value untouched.
								mSelectedPosition = position;

								(new LoadPhotoTask(ThetaImageListActivity.this, row.getFileId())).execute();
							}
						});
					} else if (v.getId() == R.id.btn_theta_image_delete) {
						buttonDoubleTapControl((Button) v);

						AlertDialogUtil.showAlertDialog(ThetaImageListActivity.this, R.string.app_name, R.string.msg_theta_image_delete_confirm, false, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showProgressPopup(getString(R.string.msg_deleting));

								mSelectedPosition = position;

								(new DeleteImageTask(ThetaImageListActivity.this)).execute(row.getFileId());
							}
						});
					} else {
						// For example, two taps 300 ms apart open one preview, because the flag
						// stays true until the delayed runnable clears it. Non-photo rows also set
						// the flag.
						if (isSelected == false) {
							isSelected = true;
							if (row.isPhoto() == true) {
								Intent intent = new Intent();
								intent.putExtra("OBJECT_ID", row.getFileId());
								intent.putExtra("thetaListActivityFlg", true);
								intent.setClassName(getPackageName(), ThetaImagePreviewActivity.class.getName());
								startActivityForResult(intent, THETA_PREVIEW_BACK_ACTIVITY);
							} else {
								Logger.e(TAG, "is not Photo");
							}
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									isSelected = false;
								}
							}, 1000);
						}
					}
				}
			});

			closeProgressPopup();
		} else {
			thetaConnectError(R.string.msg_theta_image_load_fail);
			Logger.e(TAG, "failed to get image list");
		}
	}

	/**
	 * Callback for LoadPhotoTask in the save flow. When raw data is null, the method shows the
	 * save failure message and closes the progress popup.
	 */
	public void loadPhotoTaskFinish(ImageData photoData, String fileId) {
		// A null ImageData is treated as a lost connection. A non-null one with null raw bytes is
		// reported as a save failure instead.
		if (photoData != null) {
			byte[] rawData = photoData.getRawData();
			if (rawData == null) {
				Logger.e(TAG, "failed to get raw data");
				showSimpleAlertDialog(R.string.msg_theta_image_send_fail);
				closeProgressPopup();
				return;
			}

			Bitmap bitmap = BitmapFactory.decodeByteArray(rawData, 0, rawData.length);
			if (mThetaHelper.thetaImageLocalSave(bitmap, fileId)) {
				showSimpleAlertDialog(R.string.msg_theta_image_send_success);

				// Marks the saved row as transferred, then hands the list back to the adapter and
				// notifies it so that the row redraws.
				mImageRows.get(mSelectedPosition).setIsTransferred(true);
				final ImageListArrayAdapter arrayAdapter = (ImageListArrayAdapter) mImageListView.getAdapter();
				arrayAdapter.setListItem(mImageRows);
				arrayAdapter.notifyDataSetChanged();
			} else {
				Logger.e(TAG, "failed to local save image");
				showSimpleAlertDialog(R.string.msg_theta_image_send_fail);
			}
			closeProgressPopup();
		} else {
			Logger.e(TAG, "failed loadPhotoTaskFinish");
			thetaConnectError(R.string.msg_theta_image_load_fail);
		}

	}

	/**
	 * On success the row is removed only when the user taps the success dialog, while the progress
	 * popup is closed at once.
	 */
	public void deleteImageTaskFinish(boolean booleanResult) {
		if (booleanResult == true) {
			AlertDialogUtil.showAlertDialog(ThetaImageListActivity.this, R.string.app_name, R.string.msg_theta_image_delete_success, true, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// remove(int) drops the entry at the index recorded when the delete was
					// confirmed.
					mImageRows.remove(mSelectedPosition);
					final ImageListArrayAdapter arrayAdapter = (ImageListArrayAdapter) mImageListView.getAdapter();
					arrayAdapter.setListItem(mImageRows);
					arrayAdapter.notifyDataSetChanged();
				}
			});

			closeProgressPopup();
		} else {
			Logger.e(TAG, "failed to delete image");
			thetaConnectError(R.string.msg_theta_image_delete_fail);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled preview or any other request code leaves the current list as it is.
		if (requestCode != THETA_PREVIEW_BACK_ACTIVITY || resultCode != RESULT_OK) {
			return;
		} else {
			showProgressPopup();
			(new ImageListTask(this)).execute();
		}
	}

}
