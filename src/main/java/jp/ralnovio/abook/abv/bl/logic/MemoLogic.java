/*
 * Stores memos attached to content and copies them between contents, giving each stored memo a
 * fresh random UUID as its memoId.
 */
package jp.ralnovio.abook.abv.bl.logic;

import java.util.List;
import java.util.UUID;

import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentMemoDao;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;
import jp.ralnovio.abook.abv.bl.dto.ContentMemoDto;

public class MemoLogic extends AbstractLogic {

	private ContentMemoDao contentMemoDao = AbstractDao.getDao(ContentMemoDao.class);
	private ContentDao contentDao = AbstractDao.getDao(ContentDao.class);

	public void insertContentMemo(ContentMemoDto contentMemoDto) {
		contentMemoDto.memoId = UUID.randomUUID().toString();
		contentMemoDao.insertMemo(contentMemoDto);
	}

	/**
	 * Marks the given memo as copied, sets the caller's delete flag on it, and returns whatever
	 * the DAO reports for saving it.
	 */
	public boolean setContentMemoToCopy(ContentMemoDto param, boolean delFlg) {
		param.copyFlg = true;
		param.delFlg = delFlg;
		return contentMemoDao.setCopiedMemo(param);
	}

	public void copyContentMemo(long copyFromContentId, long copyToContentId) {
		List<ContentMemoDto> memoList = contentMemoDao.getMemoList(copyFromContentId);
		ContentDto copyToContent = contentDao.getContent(copyToContentId);
		for(ContentMemoDto memo :memoList) {
			memo.contentId = copyToContentId;
			// clamp memos to the last page of the target content
			if( copyToContent.allPageNum-1 < memo.pageNum ){
				memo.pageNum = copyToContent.allPageNum-1;
			}
			// A new id keeps each copy distinct from its source memo.
			memo.memoId = UUID.randomUUID().toString();
		}
		try {
			// All copies go in one transaction, so on failure none are kept and the error is
			// rethrown unchecked.
			contentMemoDao.beginTransaction();
			contentMemoDao.insertMemos(memoList);
			contentMemoDao.commit();
		} catch (Exception e) {
			contentMemoDao.rollback();
			throw new RuntimeException(e);
		}
	}
}
