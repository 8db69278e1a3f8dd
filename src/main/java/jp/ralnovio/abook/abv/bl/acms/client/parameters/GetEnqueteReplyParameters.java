/*
 * Holds the query values for a survey reply. The content ID and session go to the superclass,
 * while the survey ID, reply time and device type are kept here.
 */
package jp.ralnovio.abook.abv.bl.acms.client.parameters;

import java.sql.Timestamp;

import jp.ralnovio.adf.util.DateTimeUtil;

/**
 * アンケート回答送信(enqueteReply)のクエリパラメータ
 */
public class GetEnqueteReplyParameters extends AcmsContentParameters {
	private long enqueteId;
	private Timestamp replyDate;
	private int deviceTypeId;

	/**
	 * コンストラクタ
	 * @param sid セッションID
	 * @param contentId コンテンツID
	 * @param enqueteId アンケートID
	 * @param replyDate 回答日時
	 * @param deviceTypeId 端末種別(3:Android)
	 */
	public GetEnqueteReplyParameters(String sid, long contentId, long enqueteId, Timestamp replyDate, int deviceTypeId) {
		super(sid, contentId);
		this.enqueteId = enqueteId;
		this.replyDate = replyDate;
		this.deviceTypeId = deviceTypeId;
	}

	public long getEnqueteId() {
		return enqueteId;
	}

	/**
	 * Formats replyDate with the seconds-precision pattern on each call; a null reply time returns
	 * null rather than throwing.
	 */
	public String getReplyDate() {
		return replyDate == null ? null : DateTimeUtil.toString(replyDate, "yyyy-MM-dd HH:mm:ss");
	}

	public int getDeviceTypeId() {
		return deviceTypeId;
	}
}
