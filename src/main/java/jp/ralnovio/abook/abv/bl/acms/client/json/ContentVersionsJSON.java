/*
 * Converts a content versions response into ContentDto entries, together with the fetch date and
 * the resource pattern type. contentVersions is required. Its entry keys are read through the
 * constants of DownloadedContentInfoJSON.
 */
package jp.ralnovio.abook.abv.bl.acms.client.json;

import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.JSONValidationException;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;

import org.json.adf.JSONArray;
import org.json.adf.JSONObject;

/**
 * コンテンツとバージョン情報取得のレスポンス。項目名はコンテンツ詳細(json.txt)と同じ。
 */
public class ContentVersionsJSON extends AcmsCommonJSON {

	public static final String ContentVersions = "contentVersions";
	public static final String FetchDate = "fetchDate";
	public static final String ResourcePatternType = "resourcePatternType";

	public List<ContentDto> contentVersions;
	public String fetchDate;
	public int resourcePatternType;

	public ContentVersionsJSON(String json) throws AcmsException {
		super(json);
	}

	@Override
	protected void parse(JSONObject json) throws JSONValidationException {
		// Without the key, validation fails and the base constructor reports AcmsException; if the
		// key is present but not an array, getJSONArray throws JSONException with the same
		// outcome.
		if (!json.has(ContentVersions)) {
			throw new JSONValidationException(json.toString(), ContentVersions + " property not found.");
		}
		fetchDate = getString(json, FetchDate);
		// Defaults to 0 when missing.
		resourcePatternType = getInt(json, ResourcePatternType, 0);

		JSONArray contents = json.getJSONArray(ContentVersions);
		contentVersions = new ArrayList<ContentDto>();
		for (int i = 0; i < contents.length(); i++) {
			JSONObject contentJson = contents.getJSONObject(i);
			ContentDto dto = new ContentDto();
			dto.contentId = getLong(contentJson, DownloadedContentInfoJSON.ContentId);
			dto.contentName = getString(contentJson, DownloadedContentInfoJSON.ContentName);
			dto.metaVersion = getInt(contentJson, DownloadedContentInfoJSON.MetaVersion);
			dto.resourceVersion = getInt(contentJson, DownloadedContentInfoJSON.ResourceVersion);
			// The content type defaults to "PDF" and deliveryType to 0 when missing; the other
			// fields get no default here.
			dto.contentType = getString(contentJson, DownloadedContentInfoJSON.ContentType, "PDF");
			dto.deliveryType = getInt(contentJson, DownloadedContentInfoJSON.DeliveryType, 0);
			contentVersions.add(dto);
		}
	}
}
