/*
 * Uploads a list of image files to the server on a task handed to CommonExecutor, one file at a
 * time and in list order. When a base scene is being uploaded and has not yet succeeded, the first
 * image goes up through sendPanoContent and the rest through sendScene. A copy of the list tracks
 * what is still unsent. Progress, completion and failure are reported through
 * DeviceImageListSendListener, which must be set with setListener before sendSceneImages is
 * called.
 */
package jp.ralnovio.abook.abv.ui.viewer.helper;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.abook.abv.bl.common.CommonExecutor;
import jp.ralnovio.abook.abv.bl.common.exception.ABVException;
import jp.ralnovio.abook.abv.bl.common.exception.ABVExceptionCode;
import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.OperationLogic;
import jp.ralnovio.abook.abv.launcher.android.R;

/**
 * 必要な画像のみ配信サーバーへ転送する
 */
public class SceneSendHelper {
	private final static String TAG = "SceneSendHelper";

	public interface DeviceImageListSendListener {
		void changeProgress(int progressNum);

		void sceneSendfinish();

		void sceneSendFailRetry(List<String> notSendImages);

		void sceneSendFail(String msg);
	}

	private DeviceImageListSendListener listener;

	public void setListener(DeviceImageListSendListener l) {
		listener = l;
	}

	private Context mContext;

	public SceneSendHelper(Context context) {
		mContext = context;
	}

	/**
	 * 配信サーバーへ転送しにいく
	 *
	 * @param sendImages
	 */
	public void sendSceneImages(final List<String> sendImages, final Long operationId, final String OperationName, final boolean isBaseSceneUpload, final boolean isBaseSceneUploadSuccess) {
		// All uploads and every listener callback run inside this Runnable, not on the caller's
		// stack, so sendSceneImages returns at once.
		CommonExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// The list must be non-empty: get(0) throws on an empty list. The first path is
				// what picks out the panorama image.
				String first = sendImages.get(0);

				// Holds the not-yet-sent paths. Each success removes one, so on failure it is
				// exactly the remainder handed to sceneSendFailRetry.
				List<String> copyOfSendImages = new ArrayList<String>();
				copyOfSendImages.addAll(sendImages);
				for (String imagePath : sendImages) {
					File f = new File(imagePath);
					try {
						if (isBaseSceneUpload && !isBaseSceneUploadSuccess && first.equals(imagePath)) {
							// 基準シーンが未登録の場合、先頭の画像は作業のパノラマコンテンツとして送信する
							AbstractLogic.getLogic(OperationLogic.class).sendPanoContent(operationId, OperationName, f);
						} else {
							AbstractLogic.getLogic(OperationLogic.class).sendScene(f, null);
						}
						copyOfSendImages.remove(imagePath);
						// Progress is the share already sent. With 4 images, after the first
						// success it is (4 - 3) / 4 * 100 = 25, and after the last it is 100.
						int progress = (int) (((float) (sendImages.size() - copyOfSendImages.size()) / (float) sendImages.size()) * 100);
						listener.changeProgress(progress);

						// Finish is reported only once every path has been removed from the copy.
						if (copyOfSendImages.size() == 0) {
							listener.sceneSendfinish();
						}
					} catch (AcmsException ae) {
						Logger.e(TAG, ae.toString());
						// P007 and P002 end the loop with a user message and no retry list. Any
						// other ACMS code offers a retry of the remainder.
						if (ae.getCode() == ABVExceptionCode.P_E_ACMS_P007) {
							listener.sceneSendFail(mContext.getString(R.string.error_msg_open_pano_edit));
						} else if (ae.getCode() == ABVExceptionCode.P_E_ACMS_P002) {
							listener.sceneSendFail(mContext.getString(R.string.P002));
						} else {
							listener.sceneSendFailRetry(copyOfSendImages);
						}
						break;
					}
					catch (ABVException ce) {
						Logger.e(TAG, ce.toString());
						if (ce.getCode() == ABVExceptionCode.P_E_ACMS_P002) {
							listener.sceneSendFail(mContext.getString(R.string.P002));
						} else {
							// Other ABVExceptions stop the loop and hand back the unsent remainder
							// for a retry.
							listener.sceneSendFailRetry(copyOfSendImages);
							break;
						}
						// For P002 the loop goes on to the next image. The failed path stays in
						// the remainder list, so later progress and finish counts leave it out.
						continue;
					}
					catch (Exception e) {
						Logger.e(TAG, e.toString());
						listener.sceneSendFailRetry(copyOfSendImages);
						break;
					}
				}
			}
		});
	}
}
