/*
 * Manages r_operation_content, which links operations to contents with a flag that marks main
 * content (1) apart from related content (0). Lookups pass the ids as string arguments to the
 * AbstractDao helpers, which map rows through convert. The existence and usage checks are built on
 * those lookups. Insertion compiles its own statement, so a link is added only when the content is
 * present in t_content.
 */
package jp.ralnovio.abook.abv.bl.data.dao;

import java.util.List;

import jp.ralnovio.abook.abv.bl.common.db.Cursor;
import jp.ralnovio.abook.abv.bl.common.db.SQLiteStatement;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;
import jp.ralnovio.abook.abv.bl.dto.OperationContentDto;

public class OperationContentDao extends AbstractDao{
	private final static String TAG = "OperationContentDao";

	private ContentDao contentDao = AbstractDao.getDao(ContentDao.class);

	OperationContentDao() {
		super();
	}

	@Override
	public OperationContentDto convert(Cursor cursor){
		OperationContentDto dto = new OperationContentDto();
		int index;
		index = cursor.getColumnIndex("operation_id");
		if(index != -1){
			dto.operationId = cursor.getLong(index);
		}
		index = cursor.getColumnIndex("content_id");
		if(index != -1){
			dto.contentId = cursor.getLong(index);
		}
		index = cursor.getColumnIndex("operation_content_flg");
		if(index != -1){
			dto.operationContentFlg = toBool(cursor.getInt(index));
		}
		return dto;
	}

	/**
	 * 作戦に紐づくコンテンツを取得する。
	 * @param operationId
	 * @return
	 */
	public List<OperationContentDto> getOperationContent(Long operationId){
		String sql = "select * from r_operation_content where operation_id=?";
		return rawQueryGetDtoList(sql, new String[]{operationId + ""}, OperationContentDto.class);
	}

	/**
	 * 作戦に紐づくメインコンテンツを取得する。
	 * @param operationId
	 * @return
	 */
	public OperationContentDto getOperationMainContent(Long operationId){
		String sql = "select * from r_operation_content where operation_content_flg = 1 AND operation_id=?";
		return rawQueryGetDto(sql, new String[]{operationId + ""}, OperationContentDto.class);
	}

	/**
	 * 作戦に紐づく関連コンテンツを取得する。
	 * @param operationId
	 * @return
	 */
	public List<ContentDto> getOperationRelatedContent(Long operationId){
		String sql = "select * from r_operation_content where operation_content_flg = 0 AND operation_id=?";
		return rawQueryGetDtoList(sql, new String[]{operationId + ""}, ContentDto.class);
	}

	/**
	 * コンテンツに紐づくメインのコンテンツを取得する。
	 * @param contentId
	 * @return
	 */
	public OperationContentDto getOperationContentForContentId(Long contentId){
		String sql = "select * from r_operation_content where operation_content_flg = 1 AND content_id=?";
		return rawQueryGetDto(sql, new String[]{contentId + ""}, OperationContentDto.class);
	}

	/**
	 * メインコンテンツの存在確認
	 * @param operationId
	 * @return
	 */
	public boolean isExistMainOperationContent(Long operationId)
	{
		OperationContentDto dto = getOperationMainContent(operationId);
		// A null from getOperationMainContent is taken to mean that the operation has no flag-1
		// row.
		if (dto == null)
			return false;
		return true;
	}
	/**
	 * 作戦に紐づくコンテンツIDリストの取得
	 * @param operationId
	 * @return
	 */
	public List<Long> getContentIds(Long operationId){
		String sql = "select content_id from r_operation_content where operation_id=?";
		return rawQueryGetLongList(sql,
				new String[]{operationId + ""});
	}

	/**
	 * コンテンツが各作戦で使用されていないかのチェック。
	 * @param contentId
	 * @return true：使用されていない false：使用されている
	 */
	public boolean isDeleteContent(Long contentId) {
		String sql = "select COUNT(*) from r_operation_content where content_id=?";
		// Links are counted across every operation, so a content linked anywhere, as main or
		// related, gives false.
		int count = rawQueryGetInt(sql, new String[]{contentId + ""});
		return count == 0;
	}

	public boolean insertOperationContent(OperationContentDto dto) {
		String sql = "";
		StringBuffer buffer = new StringBuffer();
		// OR IGNORE drops the row silently instead of failing when it clashes with a table
		// constraint.
		buffer.append(" INSERT OR IGNORE INTO r_operation_content ");
		buffer.append(" SELECT " + dto.operationId);
		buffer.append("      , " + dto.contentId);
		buffer.append("      , " + (dto.operationContentFlg ? 1 : 0));
		// The inserted values are the constants in the select list; selecting from t_content means
		// nothing is inserted when the content id is absent there.
		buffer.append("   FROM t_content AS tc ");
		// The left join brings in the operation's other contents that have the same flag. It never
		// removes the t_content row, so with no matches there is still one row, filled with nulls.
		buffer.append("   LEFT OUTER JOIN r_operation_content AS rpc ");
		buffer.append("     ON rpc.operation_id = ? ");
		buffer.append("    AND rpc.operation_content_flg = " + (dto.operationContentFlg ? 1 : 0));
		buffer.append("    AND tc.content_id <> rpc.content_id ");
		buffer.append("  WHERE tc.content_id = ? ");
		// Grouping folds the joined rows into one. For example, content 5 checked against two
		// other flag-1 contents on operation 3 gives two joined rows but only a single insert.
		buffer.append("  GROUP BY rpc.operation_id ");
		sql = buffer.toString();

		Logger.v(TAG, "sql=%s", sql);
		SQLiteStatement statement = null;
		boolean result = false;
		try {
			statement = getDatabase().compileStatement(sql);
			// Bind order follows the placeholders: 1 is rpc.operation_id in the join, and 2 is
			// tc.content_id in the WHERE clause.
			statement.bindLong(1, dto.operationId);
			statement.bindLong(2, dto.contentId);

			long insertId = statement.executeInsert();

			// Only a positive returned row id counts as success.
			if (insertId > 0) {
				result = true;
			}
		} finally {
			// The statement is closed even if compiling or executing throws.
			if (statement != null) {
				statement.close();
			}
		}
		return result;
	}

	public void deleteOperationContent(Long operationId, Long contentId){
		// Only the link for this operation and content pair is removed; the content's links to
		// other operations stay.
		delete("r_operation_content", "operation_id=? and content_id=?", new String[]{operationId + "", contentId+ ""});
	}

}
