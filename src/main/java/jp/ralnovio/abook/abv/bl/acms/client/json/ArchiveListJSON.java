/*
 * Turns the body object of an archive list response into ArchiveDto entries plus the last update
 * date. archiveList is always non-null after parsing; it is empty when body or its list is
 * missing.
 */
package jp.ralnovio.abook.abv.bl.acms.client.json;

import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.JSONValidationException;
import jp.ralnovio.abook.abv.bl.dto.ArchiveDto;

import org.json.adf.JSONArray;
import org.json.adf.JSONObject;

/**
 * アーカイブ一覧取得のレスポンス（body.archiveList, body.archiveLastUpdateDate）
 */
public class ArchiveListJSON extends AcmsCommonJSON {

	public static final String Body = "body";
	public static final String ArchiveList = "archiveList";
	public static final String ArchiveLastUpdateDate = "archiveLastUpdateDate";

	public List<ArchiveDto> archiveList;
	public String archiveLastUpdateDate;

	public ArchiveListJSON(String json) throws AcmsException {
		super(json);
	}

	@Override
	protected void parse(JSONObject json) throws JSONValidationException {
		archiveList = new ArrayList<ArchiveDto>();
		JSONObject body = json.optJSONObject(Body);
		if (body == null) {
			return;
		}
		// Stays null when there is no body.
		archiveLastUpdateDate = getString(body, ArchiveLastUpdateDate);

		JSONArray archives = body.optJSONArray(ArchiveList);
		if (archives == null) {
			return;
		}
		for (int i = 0; i < archives.length(); i++) {
			// Each entry must be an object; otherwise getJSONObject throws JSONException, which
			// the base constructor turns into AcmsException.
			JSONObject archiveJson = archives.getJSONObject(i);
			ArchiveDto dto = new ArchiveDto();
			dto.archiveId = getInt(archiveJson, "archiveId");
			dto.archiveName = getString(archiveJson, "archiveName");
			dto.archiveDate = getString(archiveJson, "archiveDate");
			// archiveType, roomId and delFlg fall back to 0 when missing.
			dto.archiveType = getInt(archiveJson, "archiveType", 0);
			dto.roomId = getInt(archiveJson, "roomId", 0);
			dto.roomName = getString(archiveJson, "roomName");
			dto.attendUserIds = getString(archiveJson, "attendUserIds");
			dto.delFlg = getInt(archiveJson, "delFlg", 0);
			archiveList.add(dto);
		}
	}
}
