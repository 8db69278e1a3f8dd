/*
 * A separate singleton connector, so the chat database gets its own open helper and connection,
 * independent of the main connector's.
 */
package jp.ralnovio.abook.abv.bl.data;

/**
 * チャットのデータベース(ABVJE_COMM)への接続を保持する。
 */
public class CommunicationDBConnector extends DBConnector {
	private static CommunicationDBConnector instance = new CommunicationDBConnector();

	private CommunicationDBConnector() {
	}

	public static CommunicationDBConnector getInstance() {
		return instance;
	}
}
