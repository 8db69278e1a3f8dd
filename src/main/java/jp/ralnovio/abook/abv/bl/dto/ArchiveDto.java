/*
 * Carries one archive row and supplies three positional value arrays: a full insert, a short
 * update and a wider detail update. Each of them carries archiveId, the single key, either first
 * or last.
 */
package jp.ralnovio.abook.abv.bl.dto;

/**
 * 通報アーカイブテーブル.
 * アーカイブの基本情報を保持.
 */
public class ArchiveDto extends AbstractDto {
	//column
	public Integer archiveId;				//アーカイブID(PK)
	public String archiveName;				//アーカイブ名(表示する時に利用する名前)
	public String archiveDate;				//アーカイブ日付(作成日付)
	public Integer archiveType;				//アーカイブの種類(reportTypeと同じな値を利用)
	public Integer roomId;					//通報後にアーカイブされたルームID
	public String roomName;					//通報後にアーカイブされたルーム名
	public String attendUserIds;			//通報後にアーカイブで参加したすべてのユーザーIDを持つ
	public Integer saveUserId;				//端末にアーカイブを保持したユーザーID
	public String filePath;				    //端末にアーカイブの保存場所
	public Integer delFlg = 0;				//4:削除されたアーカイブ, 0:降順のアーカイブ
	public Integer collaborationDetailId;	//co-sighting詳細ID
	
	/**
	 * roomName and delFlg are not written here, and saveUserId comes before attendUserIds, unlike
	 * the field declaration order.
	 */
	@Override
	public Object[] getInsertValues() {
		return new Object[]{
				archiveId,
				archiveName,
				archiveDate,
				archiveType,
				roomId,
				saveUserId,
				attendUserIds,
				collaborationDetailId,
				filePath
		};
	}

	@Override
	public Object[] getUpdateValues() {
		return new Object[]{
				archiveName,
				archiveType,
				archiveDate,
				collaborationDetailId,
				archiveId
		};
	}

	/**
	 * アーカイブの詳細情報一部を登録・編集
	 */
	public Object[] getUpdateDetailValues() {
		// Unlike getUpdateValues, this array also carries the room, attendees, file path and
		// saving user, with archiveId as the last element.
		return new Object[]{
				archiveName,
				archiveType,
				archiveDate,
				roomId,
				roomName,
				attendUserIds,
				filePath,
				saveUserId,
				archiveId
		};
	}

	@Override
	public String[] getKeyValues() {
		// A null archiveId yields the key {"null"}, so two archives without ids compare equal
		// under AbstractDto.equals.
		return new String[]{"" + archiveId};
	}
}
