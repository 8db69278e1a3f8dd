/*
 * Refreshes the locally stored aperture master data from the server. It sends the member info's
 * sid with the last fetch date kept in the cache. When the reply carries a last edit date, it
 * stores that date and rewrites apertureMaster.json; otherwise it creates the file only when none
 * exists yet. Any failure is logged and swallowed, so exceptions do not reach callers.
 */
package jp.ralnovio.abook.abv.bl.logic;

import java.io.File;
import java.io.IOException;

import jp.ralnovio.abook.abv.bl.acms.client.AcmsClient;
import jp.ralnovio.abook.abv.bl.acms.client.json.ApertureMasterDataJSON;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.GetApertureMasterDataParameters;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.adf.util.FileUtil;

import org.json.adf.JSONObject;

public class ApertureMasterDataLogic extends AbstractLogic {

    private static final String TAG = "RefineMasterDataLogic";
    private static final String ApertureData = "apertureData";

    public ApertureMasterDataLogic() {
        super();
    }

    /**
     * Aperture の MASTER DATAを更新する<br>
     * MasterFile内に存在しない場合は全取得し、apertureMaster.jsonを新規作成する<br>
     */
    public void initializeApertureMasterData() {
        try {
            String lastUpdateDate = cache.getTempApertureMasterDataFetchDate();

            GetApertureMasterDataParameters params = new GetApertureMasterDataParameters(cache.getMemberInfo().sid, lastUpdateDate);

            AcmsClient client = AcmsClient.getInstance(cache.getUrlPath(), networkAdapter);
            ApertureMasterDataJSON json = client.getApertureMasterData(params);

            String lastEditDate = json.lastEditDate;
            // The new date is stored even when the data is empty, so the next request starts from
            // it; a JSON object with no keys leaves any existing file untouched.
            if (lastEditDate != null) {
                // 最終取得日の更新
                cache.setTempApertureMasterDataFetchDate(lastEditDate);

                // 取得情報が空でない場合のみマスタファイルを作成
                if (json.apertureData != null && json.apertureData.keys().hasNext()) {
                    createApertureMasterDataJson(json.apertureData);
                }
            } else {
                // マスタファイルパス取得
                String filePath = ABVEnvironment.getInstance().getMasterFilePath() + File.separator + "apertureMaster.json";
                // マスタファイルが存在しない場合は新規作成
                if (!new File(filePath).exists()) {
                    // json.apertureData may be null here; then the fetch date is cleared so the
                    // next call requests the full data set.
                    if (json.apertureData != null) {
                        createApertureMasterDataJson(json.apertureData);
                    } else {
                        cache.setTempApertureMasterDataFetchDate(null);
                    }
                }
            }
        } catch (Exception e) {
            // Network, parsing and file errors all end here, and the method then returns normally.
            Logger.e(TAG, "apertureMasterDataSend error : " , e);
        }
    }

    /**
     * Writes the object's JSON text to apertureMaster.json under the master file path, the same
     * path that is checked for existence above.
     */
    private void createApertureMasterDataJson(JSONObject object) throws IOException {
        String filePath = ABVEnvironment.getInstance().getMasterFilePath() + File.separator + "apertureMaster.json";
        FileUtil.createFile(filePath, object.toString());
    }


}
