/*
 * Parses a room name change response exactly as RoomJSON does and adds nothing.
 */
package jp.ralnovio.abook.abv.bl.acms.client.json;

import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;

/**
 * ルーム名変更のレスポンス
 */
public class ChangeRoomNameJSON extends RoomJSON {

	public ChangeRoomNameJSON(String response) throws AcmsException {
		super(response);
	}
}
