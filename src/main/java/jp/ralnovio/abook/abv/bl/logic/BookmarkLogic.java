/*
 * Manages content bookmarks through the bookmark, content and page DAOs. Reads fill in each
 * bookmark's small thumbnail path. Inserts fill in the page text, both timestamps and a thumbnail
 * file name. Copying moves bookmarks from one content to another when the target has the page and
 * no bookmark on it yet.
 */
package jp.ralnovio.abook.abv.bl.logic;

import java.io.IOException;
import java.util.List;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.common.util.ContentFileUtil;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentBookmarkDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentPageDao;
import jp.ralnovio.abook.abv.bl.dto.ContentBookmarkDto;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;
import jp.ralnovio.adf.util.DateTimeUtil;

/**
 * 複数マスタDao（保存系）を組み合わせる以下の処理を実装<br>
 * ･Bookmarkの保存処理
 */
public class BookmarkLogic extends AbstractLogic {

    private static final String TAG = "BookmarkLogic";

    private ContentBookmarkDao contentBookmarkDao;
    private ContentDao contentDao;
    private ContentPageDao contentPageDao;

    public BookmarkLogic() {
        super();
        contentBookmarkDao = AbstractDao.getDao(ContentBookmarkDao.class);
        contentDao = AbstractDao.getDao(ContentDao.class);
        contentPageDao = AbstractDao.getDao(ContentPageDao.class);
    }

    /**
     * Sets each returned bookmark's thumbnail path with size "s"; a null or empty list is returned
     * unchanged.
     */
    public List<ContentBookmarkDto> getContentBookmark() throws IOException {
        List<ContentBookmarkDto> bookmarkList = contentBookmarkDao.getAllBookmarkList();
        if (bookmarkList != null && bookmarkList.size() > 0) {
            for (ContentBookmarkDto dto : bookmarkList) {
                dto.pageThumbnailPath = ContentFileUtil.getPdfThumbnailPath(dto.contentId, dto.pageNum, "s");
            }
        }
        return bookmarkList;
    }

    /**
     * Works like the list-all version but is limited to one content ID.
     */
    public List<ContentBookmarkDto> getContentBookmark(long contentId) {
        List<ContentBookmarkDto> bookmarkList = contentBookmarkDao.getBookmarkList(contentId);
        if (bookmarkList != null && bookmarkList.size() > 0) {
            for (ContentBookmarkDto dto : bookmarkList) {
                dto.pageThumbnailPath = ContentFileUtil.getPdfThumbnailPath(dto.contentId, dto.pageNum, "s");
            }
        }
        return bookmarkList;
    }

    /**
     * Bookmarkが存在しているか
     * @param contentId コンテンツId
     * @param pageNum ページ番号
     * @return Bookmarkが存在していた場合はtrue、しないとfalseを返す。
     */
    public boolean isExsitContentBookmark(long contentId,int pageNum){
        return contentBookmarkDao.isBookmark(contentId, pageNum);
    }

    /**
     * CONTENT_BOOKMARKのテーブルに1件以上データが存在しているかチェックする<br>
     */
    public boolean isBookmarkExist() {
        try {
            // Loads the whole bookmark list only to test for at least one row; any exception is
            // logged and reported as false.
            List<ContentBookmarkDto> bookemarkList = AbstractDao.getDao(ContentBookmarkDao.class).getAllBookmarkList();
            return bookemarkList != null && bookemarkList.size() > 0;
        } catch (Exception e) {
            Logger.e(TAG,e.toString());
        }
        return false;
    }

    public void deleteContentBookmark(long contentId,int pageNum) {
        contentBookmarkDao.deleteBookmark(contentId,pageNum);
    }

    /**
     *  Bookmarkコピーするメソッド
     * @param targetId コピー元のコンテンツID
     * @param copyId コピー先のコンテンツID
     *
     */
    public void copyContentBookmark(long targetId,long copyId){
        // Reuses the source's DTOs, so setting contentId below changes those objects before they
        // are inserted for the copy.
        List<ContentBookmarkDto>list = getContentBookmark(targetId);
        ContentDto copy = contentDao.getContent(copyId);
        for(ContentBookmarkDto bookmarkDto:list){
            int bookMarkPage = bookmarkDto.pageNum;
            int totalPage = copy.allPageNum;
            // Pages below the copy's allPageNum qualify: with 10 pages, bookmark pages 0 to 9 are
            // copied and page 10 is not; a page already bookmarked on the copy is skipped, so
            // rerunning adds no duplicates.
            if(totalPage > bookMarkPage && !isExsitContentBookmark(copyId, bookMarkPage)){
                bookmarkDto.contentId = copyId;
                insertContentBookmark(bookmarkDto);
            }
        }
    }

    public void insertContentBookmark(ContentBookmarkDto dto){
        // Page text is read at pageNum + 1, so a bookmark with pageNum 0 takes the text of page 1
        // in the page table.
        dto.pageText = contentPageDao.getContentPageText(dto.contentId, dto.pageNum + 1);
        dto.insertDate = DateTimeUtil.getCurrentDate();
        dto.updateDate = DateTimeUtil.getCurrentDate();
        // For pageNum 4 the thumbnail name is "4.jpg"; the insert and update dates are both set
        // from the current date.
        dto.pageThumbnailName = dto.pageNum + ".jpg";
        contentBookmarkDao.insertBookmark(dto);
    }
}
