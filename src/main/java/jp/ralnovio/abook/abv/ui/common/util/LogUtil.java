/*
 * Asks the ACMS server whether this device should upload its logs. If the answer is 1, it sends
 * the log file through the uncaught-exception handler, using the current activity. The device id
 * goes into one of two parameter slots depending on its type. Network loss is logged at debug
 * level and other ACMS errors as errors; neither reaches the caller.
 */
package jp.ralnovio.abook.abv.ui.common.util;

import jp.ralnovio.abook.abv.bl.acms.client.AcmsClient;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.CheckSendLogParameters;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.NetworkDisconnectedException;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.data.ABVDataCache;
import jp.ralnovio.abook.abv.cl.helper.ABVUncaughtExceptionHandler;
import jp.ralnovio.abook.abv.ui.home.helper.ActivityHandlingHelper;

public class LogUtil {

    private static final String TAG = "LogUtil";

    /**
     * ACMSにログのアップロード要求を確認し、必要であれば、アップロードする。
     */
    public static void checkSendLogFlag() {
        Logger.d(TAG, "[checkSendLogFlag]: start--");
        ABVEnvironment env = ABVEnvironment.getInstance();
        ABVDataCache cache = ABVDataCache.getInstance();
        final AcmsClient client = AcmsClient.getInstance(cache.getUrlPath(), env.networkAdapter);
        try {
            CheckSendLogParameters param;
            // Id type 0 puts deviceId in the last argument, and any other type puts it in the
            // third.
            if (env.deviceIdType == 0) {
                param = new CheckSendLogParameters(cache.getMemberInfo().sid, 3, null, env.deviceId);
            }
            else {
                param = new CheckSendLogParameters(cache.getMemberInfo().sid, 3, env.deviceId, null);
            }
            // Only a flag of 1 starts the upload; any other value ends the check without further
            // action.
            int flag = client.checkSendLogFile(param);
            if (flag == 1) {
                ABVUncaughtExceptionHandler handler = ABVUncaughtExceptionHandler.getInstancer();
                // The upload is given the activity that ActivityHandlingHelper currently tracks.
                boolean result = handler.sendLogFileToAcms(ActivityHandlingHelper.getInstance().getCurrentActivity());
                Logger.i(TAG, "[checkSendLogFlag]: result="+result);
            }
        } catch (NetworkDisconnectedException e) {
            Logger.d(TAG, "[checkSendLogFlag]: NetworkDisconnectedException");
        } catch (AcmsException e) {
            Logger.e(TAG, "[checkSendLogFlag]: " + e.getMessage(), e);
        }
    }
}
