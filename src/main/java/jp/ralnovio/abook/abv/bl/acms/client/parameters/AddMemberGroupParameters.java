package jp.ralnovio.abook.abv.bl.acms.client.parameters;

/**
 * ユーザのグループ追加(addMemberGroup)のパラメータ
 */
public class AddMemberGroupParameters extends AcmsParameters {
	private String groupName;
	private String language;

	/**
	 * コンストラクタ
	 * @param sid セッションID
	 * @param groupName グループ名
	 * @param language 言語
	 */
	public AddMemberGroupParameters(String sid, String groupName, String language) {
		// Uses the sid-only constructor, so getCmd returns null.
		super(sid);
		this.groupName = groupName;
		this.language = language;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getLanguage() {
		return language;
	}
}
