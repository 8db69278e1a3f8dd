package jp.ralnovio.abook.abv.bl.acms.client.json;

import java.util.ArrayList;

import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.JSONValidationException;
import jp.ralnovio.abook.abv.bl.dto.ServiceOptionDto;

import org.json.adf.JSONArray;
import org.json.adf.JSONObject;

/**
 * Holds the server's service options as id, name and value entries.
 */
public class ServiceOptionsJSON extends AcmsCommonJSON {

    public static final String ServiceOptionList = "serviceOptionList";
    public static final String ServiceOptionId = "serviceOptionId";
    public static final String ServiceName = "serviceName";
    public static final String Value = "value";

    public ArrayList<ServiceOptionDto> serviceOptionList;

    public ServiceOptionsJSON(String response) throws AcmsException {
        super(response);
    }

    @Override
    protected void parse(JSONObject jsonObj) throws JSONValidationException {
        // This list is mandatory. A missing list raises JSONValidationException carrying the whole
        // response text, instead of leaving an empty list.
        if (!jsonObj.has(ServiceOptionList)) {
            throw new JSONValidationException(jsonObj.toString(), ServiceOptionList
                    + " property not found.");
        }

        JSONArray values = jsonObj.getJSONArray(ServiceOptionList);
        int length = values.length();
        serviceOptionList = new ArrayList<ServiceOptionDto>();
        for (int i = 0; i < length; ++i) {
            // Each entry needs all three properties, and value is kept as a string whatever the
            // option is.
            JSONObject serviceObj = values.getJSONObject(i);
            int id = getInt(serviceObj, ServiceOptionId);
            String name = getString(serviceObj, ServiceName);
            String value = getString(serviceObj, Value);
            serviceOptionList.add(new ServiceOptionDto(id, name, value));
        }
    }

}
