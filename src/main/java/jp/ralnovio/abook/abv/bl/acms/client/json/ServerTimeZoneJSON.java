package jp.ralnovio.abook.abv.bl.acms.client.json;

import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.JSONValidationException;

import org.json.adf.JSONObject;

public class ServerTimeZoneJSON extends AcmsCommonJSON {

    private static final String TIME_ZONE = "timeZone";

    private static final String PRESENT_TIME_UTC = "presentTimeUTC";

    public String timeZone;

    public String presentTimeUTC;

    public ServerTimeZoneJSON(String response) throws AcmsException {
        super(response);
    }

    @Override
    protected void parse(JSONObject jsonObj) throws JSONValidationException {
        // Both values are kept as the strings received, with no conversion to a zone or a date
        // here.
        timeZone = getString(jsonObj, TIME_ZONE);
        presentTimeUTC = getString(jsonObj, PRESENT_TIME_UTC);
    }

}
