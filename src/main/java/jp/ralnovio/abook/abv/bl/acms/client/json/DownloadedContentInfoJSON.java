/*
 * Turns one content record from a server JSON object into public fields, and convertToDto then
 * copies most of those fields into a ContentDto. parse gives optional fields fixed defaults and
 * splits the comma-separated tag and group strings into arrays. Each of the three dates is read
 * from its UTC key first and from a local-time key second. Local-time dates go through
 * convertDate, so their result depends on the UTC offset that ABVDataCache holds at parse time.
 */
package jp.ralnovio.abook.abv.bl.acms.client.json;

import java.util.Date;

import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.JSONValidationException;
import jp.ralnovio.abook.abv.bl.common.util.JsonUtil;
import jp.ralnovio.abook.abv.bl.data.ABVDataCache;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;
import jp.ralnovio.adf.util.DateTimeUtil;
import jp.ralnovio.adf.util.NumericUtil;

import org.json.adf.JSONArray;
import org.json.adf.JSONObject;

public class DownloadedContentInfoJSON extends AcmsJSONParser {

	/**
	 * Key names that parse looks up in the content JSON.
	 */
	public static final String CategoryId = "categoryId";
	public static final String ContentId = "contentId";
	public static final String ContentName = "contentName";
	public static final String ContentNameKana = "contentNameKana";
	public static final String ContentDetail = "contentDetail";
	public static final String DeliveryStartDate = "deliveryStartDate";
	public static final String DeliveryEndDate = "deliveryEndDate";
	public static final String DeliveryStartDateUTC = "deliveryStartDateUTC";
	public static final String DeliveryEndDateUTC = "deliveryEndDateUTC";
	public static final String MetaVersion = "metaVersion";
	public static final String ResourceVersion = "resourceVersion";
	public static final String AllPageNum = "allPageNum";
	public static final String Orientation = "orientation";
	public static final String ThumbnailName = "thumbnailName";
	public static final String ThumbnailBigName = "thumbnailBigName";
	public static final String TagName = "tagName";
	public static final String StrGroupList = "strGroupList";
	public static final String ContentLink = "contentLink";
	public static final String ContentSize = "contentSize";
	public static final String ContractContentId = "contractContentId";
	public static final String ContentType = "contentType";
	public static final String LastDeliveryDate = "lastDeliveryDate";
	public static final String AlertMessageLevel = "alertMessageLevel";
	public static final String AlertMessage = "alertMessage";
	public static final String LastDeliveryDateUTC = "lastDeliveryDateUTC";
	public static final String ProductIdAndroid = "productIdAndroid";
	public static final String DeliveryType  = "deliveryType";
	public static final String DisableSwipe = "disableSwipe";
	public static final String BrowserType = "browserType";
	public static final String CommonContentFlg = "commonContentFlg";
	public static final String ThumbnailLargeName = "thumbnailLargeName";
	public static final String PdfPassword = "pdfPassword";
	public static final String EnqueteId = "enqueteId";
	public static final String ReplyLimit = "replyLimit";
	public static final String ShowResult = "showResult";
	public static final String SendResult = "sendResult";

	public long contentId;
	public int categoryId;
	public String contentName;
	public String contentNameKana;
	public String contentDetail;
	public Date deliveryStartDate;
	public Date deliveryEndDate;
	public int allPageNum;
	public int orientation;
	public String thumbnailName;
	public String thumbnailBigName;
	public int metaVersion;
	public int resourceVersion;
	public String[] tags;
	public int[] groupIds;
	public JSONArray contentLinks;
	public Integer contentSize;
	public int contractContentId;
	public String contentType;
	public Date lastDeliveryDate;
	public int alertMessageLevel;
	public String alertMessage;
	public String productId;
	public int deliveryType;
	public boolean disableSwipe;
	public int browserType;
	public String thumbnailLargeName;
	public boolean commonContentFlg;
	public String pdfPassword;
	public long enqueteId;
	public int replyLimit;
	public int showResult;
	public int sendResult;

	public DownloadedContentInfoJSON(String json) throws AcmsException {
		super(json);
	}

	@Override
	protected void parse(JSONObject json) throws JSONValidationException {
		this.contentId = getLong(json, ContentId);
		this.categoryId = JsonUtil.getInt(json, CategoryId);
		this.contentName = getString(json, ContentName);
		this.contentNameKana = getString(json, ContentNameKana, "");
		this.contentDetail = getString(json, ContentDetail, "");

		// The UTC key wins when both keys are present, and its text must match the ISO pattern
		// with a literal Z. The fallback key goes through convertDate instead, and the date stays
		// null when neither key exists.
		if (json.has(DeliveryStartDateUTC)) {
			//UTCから日付を取得する
			deliveryStartDate = DateTimeUtil.toDate(json.getString(DeliveryStartDateUTC), "UTC", "yyyy-MM-dd'T'HH:mm:ss'Z'");
		} else if (json.has(DeliveryStartDate)) {
			deliveryStartDate = convertDate(json.getString(DeliveryStartDate));
		}

		if (json.has(DeliveryEndDateUTC)) {
			deliveryEndDate = DateTimeUtil.toDate(json.getString(DeliveryEndDateUTC), "UTC", "yyyy-MM-dd'T'HH:mm:ss'Z'");
		} else if (json.has(DeliveryEndDate)) {
			deliveryEndDate = convertDate(json.getString(DeliveryEndDate));
		}

		// A missing page count becomes 1, and a missing orientation becomes -1 rather than 0.
		this.allPageNum = getInt(json, AllPageNum, 1);
		this.orientation = getInt(json, Orientation, -1);
		this.thumbnailName = getString(json, ThumbnailName, "");
		this.thumbnailBigName = getString(json, ThumbnailBigName, "");
		this.metaVersion = getInt(json, MetaVersion);
		this.resourceVersion = getInt(json, ResourceVersion);

		// The null default leaves tags null when the key is absent. "a,b" gives two entries, and
		// since String.split drops trailing empty strings, "a,b," also gives two.
		String tagStr = getString(json, TagName, null);
		if (tagStr != null) {
			tags = tagStr.split(",");
		}

		String groupIdStr = JsonUtil.getString(json, StrGroupList);

		// Each comma-separated piece becomes one int at the same position, e.g. "3,7" gives {3,
		// 7}.
		if (groupIdStr != null) {
			String[] groupIdStrs = groupIdStr.split(",");
			int idNum = groupIdStrs.length;
			groupIds = new int[idNum];

			for (int i = 0; i < idNum; i++) {
				groupIds[i] = NumericUtil.parseInt(groupIdStrs[i]);
			}
		}

		if (json.has(ContentLink)) {
			contentLinks = JsonUtil.getJSONArray(json, ContentLink);
		}

		// The size is turned into kilobytes by integer division, so 5000 becomes 4, and any value
		// under 1024, or a missing size, becomes 0.
		contentSize = getInt(json, ContentSize, 0) / 1024;
		contractContentId = getInt(json, ContractContentId, 0);
		// Content with no type is treated as PDF.
		contentType = getString(json, ContentType, "PDF");

		if(json.has(LastDeliveryDateUTC)){
			lastDeliveryDate = DateTimeUtil.toDate(json.getString(LastDeliveryDateUTC), "UTC", "yyyy-MM-dd'T'HH:mm:ss'Z'");
		} else if(json.has(LastDeliveryDate)){
			lastDeliveryDate = convertDate(json.getString(LastDeliveryDate));
		}

		alertMessageLevel = getInt(json, AlertMessageLevel, 0);
		alertMessage = getString(json, AlertMessage, "");
		this.productId = JsonUtil.getString(json, ProductIdAndroid);
		this.deliveryType = JsonUtil.getInt(json, DeliveryType, 0);
		// Any nonzero value sets disableSwipe, and 0 clears it.
		this.disableSwipe = JsonUtil.getInt(json, DisableSwipe) != 0;
		this.browserType = getInt(json,BrowserType,0);
		// When the key is absent, commonContentFlg keeps its default of false.
		if(json.has(CommonContentFlg)) {
			commonContentFlg = JsonUtil.getInt(json,
					CommonContentFlg) != 0;
		}
		if (json.has(ThumbnailLargeName))
			this.thumbnailLargeName = JsonUtil.getString(json, ThumbnailLargeName);

		// These optional fields are set only when their keys exist; otherwise they keep the Java
		// defaults of null or 0.
		if (json.has(PdfPassword)) {
			this.pdfPassword = JsonUtil.getString(json, PdfPassword);
		}
		if (json.has(EnqueteId)) {
			this.enqueteId = JsonUtil.getLong(json, EnqueteId);
		}
		if (json.has(ReplyLimit)) {
			this.replyLimit = JsonUtil.getInt(json, ReplyLimit);
		}
		if (json.has(ShowResult)) {
			this.showResult = JsonUtil.getInt(json, ShowResult);
		}
		if (json.has(SendResult)) {
			this.sendResult = JsonUtil.getInt(json, SendResult);
		}
	}

	/**
	 * Reads a "yyyy-MM-dd HH:mm:ss" string as if it were UTC, then subtracts the cached minute
	 * offset. With an offset of 540 minutes, 540 * 60 * 1000 = 32,400,000 ms is taken off. Any
	 * exception, including a failed parse, returns null, which leaves the date unset.
	 */
	private Date convertDate(String source) {
		try {
			Date date = DateTimeUtil.toDate(source, "UTC", "yyyy-MM-dd HH:mm:ss");
			return new Date(date.getTime() - (ABVDataCache.getInstance().getDiffMinFromUTC() * 60 * 1000));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Builds a new ContentDto and maps the thumbnail names to the dto's path fields. contentLinks,
	 * thumbnailLargeName, pdfPassword and the enquete fields stay only on this object. tags and
	 * groupIds are assigned by reference, so both objects share the same arrays.
	 */
	public ContentDto convertToDto() {
		ContentDto dto = new ContentDto();
		dto.contentId = contentId;
		dto.categoryId = categoryId;
		dto.contentName = contentName;
		dto.contentNameKana = contentNameKana;
		dto.contentDetail = contentDetail;
		dto.deliveryStartDate = deliveryStartDate;
		dto.deliveryEndDate = deliveryEndDate;
		dto.allPageNum = allPageNum;
		dto.orientation = orientation;
		dto.thumbnailNormalPath = thumbnailName;
		dto.thumbnailBigPath = thumbnailBigName;
		dto.metaVersion = metaVersion;
		dto.resourceVersion = resourceVersion;
		dto.tags = tags;
		dto.groupIds = groupIds;
		dto.contentSize = contentSize;
		dto.contractContentId = contractContentId;
		dto.contentType = contentType;
		dto.lastDeliveryDate = lastDeliveryDate;
		dto.alertMessageLevel = alertMessageLevel;
		dto.alertMessage = alertMessage;
		dto.productId = productId;
		dto.deliveryType = deliveryType;
		dto.disableSwipe = disableSwipe;
		dto.browserType = browserType;
		dto.commonContentFlg = commonContentFlg;

		return dto;
	}
}
