/*
 * Pairs a push message's stored name with its display text.
 */
package jp.ralnovio.abook.abv.bl.dto;

public class FixPushMessageDto {
	/**
	 * プッシュメッセージ名をDBで保存する基準名(英語)
	 */
	public String name;

	/**
	 * プッシュメッセージの表示名(日本語)
	 */
	public String value;
}
