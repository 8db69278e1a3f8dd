/*
 * Pairs a string resource id with the help text to show.
 */
package jp.ralnovio.abook.abv.bl.dto;

public class HelpDisplayInfoDto {
	public int resourceId;          // 文字列リソースファイルid
	public String helpDescription;  // helpに表示する文字
}
