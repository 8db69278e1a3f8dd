package jp.ralnovio.abook.abv.bl.acms.client.json;

import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.JSONValidationException;

import org.json.adf.JSONObject;

public class SceneEntryJSON extends AcmsMessageJSON {

    private static final String ResourceId = "resourceId";

    public Integer resourceId;
    
    public SceneEntryJSON(String response) throws AcmsException {
        super(response);
    }

    @Override
    protected void parse(JSONObject jsonObj) throws JSONValidationException {
        super.parse(jsonObj);

        // Read after super.parse. resourceId is optional and stays null when the response lacks
        // it.
        if (jsonObj.has(ResourceId)) {
            resourceId = getInt(jsonObj, ResourceId);
        }
    }

}
