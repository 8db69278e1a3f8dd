/*
 * Keeps downloaded content on the device in step with its stored records. It records content
 * metadata, pages, tags, groups and category through the DAOs, builds keyword-search snippets for
 * pages, deletes content files and rows, and resolves HTML and image paths in the content cache
 * directory. saveContentInfo reads json.txt from a download directory and inserts or updates the
 * content row inside one transaction. saveContentDetail then reads that directory's page text and
 * thumbnail files and rewrites the page rows. The DAO fields are filled once in the constructor
 * and shared by every method, and saveContentInfo locks contentDao while it works.
 */
package jp.ralnovio.abook.abv.bl.logic;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import jp.ralnovio.abook.abv.bl.acms.client.AcmsClient;
import jp.ralnovio.abook.abv.bl.acms.client.json.DownloadedContentInfoJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.content.ContentJSON;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.AcmsContentCheckParameters;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.NetworkDisconnectedException;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.common.util.ContentFileUtil;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentCategoryDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentGroupDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentMarkingDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentPageDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentResourceDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentTagDao;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;
import jp.ralnovio.abook.abv.bl.dto.ContentPageDto;
import jp.ralnovio.abook.abv.bl.dto.ContentTagDto;
import jp.ralnovio.abook.abv.bl.dto.comparator.ContentPageDtoComparator;
import jp.ralnovio.adf.util.FileUtil;
import jp.ralnovio.adf.util.StringUtil;

public class ContentLogic extends AbstractLogic {

    private static final String TAG = "ContentLogic";

    private ContentDao contentDao;
    private ContentCategoryDao contentCategoryDao;
    private ContentTagDao contentTagDao;
    private ContentPageDao contentPageDao;
    private ContentResourceDao contentResourceDao;

    /**
     * Fetches every DAO through AbstractDao.getDao; the constructor is package-private, so only
     * code in this package can create the logic object.
     */
    ContentLogic() {
        contentDao = AbstractDao.getDao(ContentDao.class);
        contentCategoryDao = AbstractDao.getDao(ContentCategoryDao.class);
        contentTagDao = AbstractDao.getDao(ContentTagDao.class);
        contentPageDao = AbstractDao.getDao(ContentPageDao.class);
        contentResourceDao = AbstractDao.getDao(ContentResourceDao.class);
    }

    public boolean isExsitContentFavorite(long contentId) {

        return contentDao.getFavorite(contentId);
    }

    /**
     * Consecutive rows with the same pageNum are handled as successive keyword matches on that
     * page. The cnt-th row of a page gets a snippet around the cnt-th occurrence, found
     * case-insensitively under Locale.US, and every row gets a small thumbnail path.
     */
    public List<ContentPageDto> getContentPage(long contentId, String keyword) {

        List<ContentPageDto> contentPageList = contentPageDao.getContentPages(contentId, keyword);

        if (contentPageList != null && contentPageList.size() > 0) {
            // Width budget for a snippet, where a single-byte character costs 1 and any other
            // character costs 2.
            int totalLength = 40;
            int cnt = 0;
            // Starting value for the current page; the first row gets cnt 1 whichever page it is
            // on.
            int pageNo = -1;
            for (ContentPageDto dto : contentPageList) {
                if (dto.pageNum != pageNo) {
                    pageNo = dto.pageNum;
                    cnt = 0;
                }
                cnt++;

                // cnt-th occurrence of the keyword on the same page
                int idx = 0;
                // Steps through the matches one after another to reach the cnt-th one. Each later
                // search begins one past the last found index.
                for (int i = 0; i < cnt; i++)
                    if ((idx = dto.pageText.toLowerCase(Locale.US).indexOf(keyword.toLowerCase(Locale.US), i == 0 ? idx : idx + 1)) == -1) {
                        // When the page holds fewer than cnt matches, idx stays -1, so the row
                        // keeps its existing searchResult and only its thumbnail path is set.
                        break;
                    }
                if (idx != -1) {
                    // The snippet starts up to 10 characters before the match and is clamped at 0:
                    // a match at 25 starts at 15, and a match at 4 starts at 0.
                    int start = idx - 10 < 0 ? 0 : idx - 10;

                    // multi-byte characters count as width 2
                    int len = totalLength;
                    StringBuffer str = new StringBuffer();
                    // Each character's cost depends on its byte length under the platform default
                    // charset. Forty ASCII characters use up the budget, but so do only twenty
                    // two-byte characters. If a wide character comes when one unit is left, it is
                    // still appended.
                    while (start < dto.pageText.length() && len > 0) {
                        String c = dto.pageText.substring(start, ++start);
                        len -= c.getBytes().length == 1 ? 1 : 2;
                        str.append(c);
                    }

                    // Newlines become spaces so that the snippet reads as one line.
                    dto.searchResult = str.toString().replace("\n", " ");
                }

                // Set for every returned row, whether or not a snippet was found.
                dto.pageThumbnailPath = ContentFileUtil.getPdfThumbnailPath(dto.contentId, dto.pageNum, "s");
            }
        }
        // A null or empty list from the DAO is returned unchanged.
        return contentPageList;
    }

    /**
     * Same as the full overload with no replacement id, no change to the downloaded flag and no
     * reset of the updated flag.
     */
    public void saveContentInfo(String localDir) throws Exception {
        saveContentInfo(localDir, null, null, false);
    }

    /**
     * replaceContentId stores the data under that id instead of the JSON's id and skips the group
     * and category rows. A null updateDownloaded leaves downloadedFlg unchanged, and
     * haveBeenUpdated true clears updatedFlg.
     */
    public void saveContentInfo(final String localDir, Long replaceContentId, Boolean updateDownloaded, boolean haveBeenUpdated) throws IOException, AcmsException {
        // localDir is joined to file names directly, so it must end with a path separator. A read
        // failure here happens outside the try block and reaches the caller as an IOException.
        DownloadedContentInfoJSON json = ContentFileUtil.getDownloadedContentInfoJSON(localDir + "json.txt");

        Logger.d(TAG, "[saveContentInfo]:DownloadedContentInfoJSON=" + json.toString());

        // Callers locking the same contentDao object run one at a time, so the lookup and the
        // later insert or update are not interleaved.
        synchronized (contentDao) {
            try {
                // The existing row is looked up under the replacement id when one is given, so a
                // replaced content is matched by its new id.
                ContentDto dto = contentDao.getContent(replaceContentId == null ? json.contentId : replaceContentId.longValue());
                boolean insertFlg;
                if (dto == null) {
                    // With no stored row, everything comes from the JSON, and the id is
                    // overwritten when replacing.
                    dto = json.convertToDto();
                    if (replaceContentId != null) {
                        dto.contentId = replaceContentId.longValue();
                    }
                    insertFlg = true;
                } else {
                    insertFlg = false;

                    // Metadata from the JSON overwrites the stored row; fields not assigned here
                    // keep their stored values.
                    dto.allPageNum = json.allPageNum;
                    dto.orientation = json.orientation;
                    dto.categoryId = json.categoryId;

                    dto.contentDetail = json.contentDetail;
                    dto.contentName = json.contentName;
                    dto.contentNameKana = json.contentNameKana;
                    dto.deliveryEndDate = json.deliveryEndDate;
                    dto.deliveryStartDate = json.deliveryStartDate;

                    if (replaceContentId == null) {
                        // Group ids are taken from the JSON only when not replacing, which matches
                        // the group rows written after the update.
                        dto.setGroupIds (json.groupIds);
                    }

                    dto.metaVersion = json.metaVersion;
                    // Compared before the version is overwritten on the next lines; for example,
                    // stored 3 against JSON 4 marks the content updated.
                    if (dto.resourceVersion != json.resourceVersion) {
                        dto.updatedFlg = true;
                    }
                    dto.resourceVersion = json.resourceVersion;

                    dto.tags = json.tags;
                    dto.lastDeliveryDate = json.lastDeliveryDate;
                    dto.contentType = json.contentType;
                    dto.contractContentId = json.contractContentId;
                    dto.contentSize = json.contentSize;
                    dto.alertMessageLevel = json.alertMessageLevel;
                    dto.alertMessage = json.alertMessage;
                    dto.productId = json.productId;
                    dto.deliveryType = json.deliveryType;
                    dto.disableSwipe = json.disableSwipe;
                    dto.browserType = json.browserType;

                    dto.commonContentFlg = json.commonContentFlg;

                    // downloadedFlg changes only when the caller passes a value.
                    if (updateDownloaded != null) {
                        dto.downloadedFlg = updateDownloaded;
                    }

                    dto.newFlg = true;
                }
                dto.thumbnailNormalPath = localDir + json.thumbnailName;
                final String tempThumbnailNormalPath = dto.thumbnailNormalPath.replace("_THM", "_THM@2x");
                if (FileUtil.exists(tempThumbnailNormalPath)) {
                    dto.thumbnailNormalPath = tempThumbnailNormalPath;
                }
                dto.thumbnailBigPath = localDir + json.thumbnailBigName;

                // The protected flag is taken from the current environment on every save, for
                // inserts and updates alike.
                dto.contentProtectedFlg = ABVEnvironment.getInstance().isContentProtected;

                dto.newFlg = true;

                // Runs after the version comparison, so haveBeenUpdated overrides any updatedFlg
                // set above.
                if (haveBeenUpdated) {
                    dto.updatedFlg = false;
                }
                // The transaction opens only after the DTO is fully prepared, so the content,
                // page, group, tag and category writes all commit together or not at all.
                contentDao.beginTransaction();
                if (insertFlg) {
                    Logger.d(TAG, "[saveContentInfo]:insert content : %s", dto.contentId);
                    contentDao.insertContent(dto);
                } else {
                    // On update, the content's page rows are removed first, leaving
                    // saveContentDetail to rebuild them.
                    contentPageDao.deleteContentPage(dto.contentId);

                    Logger.d(TAG, "[saveContentInfo]:update content : %s", dto.contentId);
                    contentDao.updateContent(dto, true);
                }

                if (replaceContentId == null) {
                    //グループの挿入
                    AbstractDao.getDao(ContentGroupDao.class).deleteContentGroup(dto.contentId);
                    // Group rows are replaced as a whole: the old rows are deleted, then one row
                    // is inserted per group id.
                    for (int groupId : dto.groupIds) {
                        AbstractDao.getDao(ContentGroupDao.class).insertContentGroup(groupId, dto.contentId);
                    }
                }

                //タグの挿入
                for (String s : dto.tags) {
                    // Blank or whitespace-only tag names are skipped.
                    if (!StringUtil.isNullOrWhiteSpace(s)) {
                        ContentTagDto tag = new ContentTagDto();
                        tag.contentId = dto.contentId;
                        tag.tagName = s;
                        contentTagDao.insertContentTag(tag);
                    }
                }

                if (replaceContentId == null) {
                    // The category row is replaced by a delete and an insert, and only when not
                    // replacing an id.
                    contentCategoryDao.deleteContentCategory(dto.contentId);
                    contentCategoryDao.insertContentCategory(dto.categoryId, dto.contentId);
                }

                contentDao.commit();
                Logger.d(TAG, "[saveContentInfo]:downloaded content info, id : %s", dto.contentId);
            } catch (Exception e) {

                // Every failure inside the try block undoes the writes and is rethrown as an
                // unchecked RuntimeException that wraps the cause.
                contentDao.rollback();

                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Merges the directory's page text files and page thumbnail files into one page row per page
     * number, then sorts the rows. It records the page count and directory on the content row,
     * replaces matching stored pages, inserts the rest, and deletes the text files after the
     * commit.
     */
    public void saveContentDetail(long contentId, String localDir) throws IOException {

        File bigThumbnails[] = ContentFileUtil.getBigThumbnails(new File(localDir));
        File pageTexts[] = ContentFileUtil.getPageTexts(new File(localDir));
        File pageThumbnails[] = ContentFileUtil.getPageThumbnails(new File(localDir));
        String parentPath = FileUtil.getParentPath(localDir);
        if (bigThumbnails != null) {
            for (File f : bigThumbnails) {
                // Big thumbnails move into the parent of localDir, with the overwrite flag set.
                FileUtil.move(f, new File(parentPath, f.getName()), true);
            }
        }
        int txtCount = pageTexts == null ? 0 : pageTexts.length;
        int thumbCount = pageThumbnails == null ? 0 : pageThumbnails.length;
        List<ContentPageDto> contentPages = new ArrayList<ContentPageDto>();
        if (txtCount > 0) {
            // One row per text file, with the page number parsed from the file name without its
            // extension.
            for (int i = 0; i < txtCount; i++) {
                ContentPageDto dto = new ContentPageDto();
                dto.contentId = contentId;
                dto.pageNum = ContentFileUtil.getPageNumFromFileName(FileUtil.getFilenameWithoutExt(pageTexts[i].getName()));
                dto.pageText = ContentFileUtil.getStringFromPageTextFile(pageTexts[i]);
                contentPages.add(dto);
            }
        }
        if (thumbCount > 0) {
            for (int i = 0; i < thumbCount; i++) {
                // Takes the page number of the i-th thumbnail from its own file name.
                int pageNum = ContentFileUtil.getPageNumFromFileName(FileUtil.getFilenameWithoutExt(pageThumbnails[i].getName()));

                // Marks whether this thumbnail joined an existing text row; if it did not, a row
                // holding only the thumbnail is added.
                boolean flg = false;

                for (ContentPageDto dto : contentPages) {
                    if (dto.pageNum == pageNum) {
                        dto.pageThumbnailName = pageThumbnails[i].getName();
                        flg = true;
                        break;
                    }
                }
                if (!flg) {
                    ContentPageDto dto = new ContentPageDto();
                    dto.contentId = contentId;
                    dto.pageNum = pageNum;
                    dto.pageThumbnailName = pageThumbnails[i].getName();
                    contentPages.add(dto);
                }
            }
        }

        try {
            contentPageDao.beginTransaction();
            Collections.sort(contentPages, new ContentPageDtoComparator());

            // The page count is the merged row count: 10 text files plus 12 thumbnails covering
            // pages 0 to 11 give 12 rows.
            contentDao.updateContent(contentId, contentPages.size(), localDir);

            // A new row equal to a stored row replaces that page and is dropped from both lists.
            // The stored-row iterator is not restarted for each new row, so the scan resumes after
            // the previous match.
            List<ContentPageDto> oldList = contentPageDao.getContentPages(contentId);
            if (oldList != null) {
                Iterator<ContentPageDto> newIt = contentPages.iterator();
                Iterator<ContentPageDto> oldIt = oldList.iterator();
                while (newIt.hasNext()) {
                    ContentPageDto newDto = newIt.next();
                    while (oldIt.hasNext()) {
                        ContentPageDto oldDto = oldIt.next();
                        if (newDto.equals(oldDto)) {
                            contentPageDao.deleteContentPage(contentId, newDto.pageNum);
                            contentPageDao.insertContentPages(newDto);
                            newIt.remove();
                            oldIt.remove();
                            break;
                        }
                    }
                }
            }

            // New rows left unmatched are inserted as they stand.
            if (contentPages.size() > 0) {
                for (ContentPageDto dto : contentPages) {
                    contentPageDao.insertContentPages(dto);
                }
            }

            contentPageDao.commit();

            //テキストファイルを削除する
            if (pageTexts != null) {
                for (File f : pageTexts) {
                    try {
                        // Failed deletions are ignored. The files are deleted only after the
                        // commit, so they stay on disk when the save fails.
                        f.delete();
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            // Undoes the page and content updates and rethrows the cause wrapped in a
            // RuntimeException.
            contentPageDao.rollback();
            throw new RuntimeException(e);
        }
        Logger.d(TAG, "downloaded content detail, id : %s", contentId);
    }

    /**
     * Removes the content's files first and its database rows last. containTagDir true also
     * deletes the page path and both thumbnails, and it is passed on to the DAO delete.
     */
    public void deleteContent(ContentDto dto, boolean containTagDir) {

        Logger.i(TAG, "[deleteContent]: dto="+dto.contentId);

        if (containTagDir) {
            FileUtil.delete(dto.pagePath);
            FileUtil.delete(dto.thumbnailBigPath);
            FileUtil.delete(dto.thumbnailNormalPath);
        }
        ContentFileUtil.deleteContentThumbnailFile(dto.contentId);
        // Built from the root directory and the id; for example, root "/data" and id 12 give
        // "/data/ABook/contents/12/marking".
        String markingPath = String.format("%s/ABook/contents/%d/marking", ABVEnvironment.getInstance().rootDirectory, dto.contentId);

        Logger.d(TAG, "[deleteContent]:child path="+ markingPath);

        FileUtil.deleteChilds(new File(markingPath));

        Logger.d(TAG, "[deleteContent]:resource path=" + dto.resourcePath);

        FileUtil.delete(dto.resourcePath);

        FileUtil.delete(ABVEnvironment.getInstance().getContentCacheDirectory(dto.contentId));

        contentDao.deleteContent(dto.contentId, containTagDir);
    }

    /**
     * Returns the DAO's result as it stands.
     */
    public boolean setFavoriteContent(long contentId, boolean isFavoriteContent) {
        return contentDao.updateContentFavoriteFlg(contentId, isFavoriteContent);
    }

    //コンテンツが閲覧可能かを確認する
    public int getContentCheckDeliverable(long contentId, int platform) throws AcmsException, NetworkDisconnectedException {
        // The request carries the session id from the cached member info. The client uses the
        // cached URL path and the networkAdapter inherited from AbstractLogic, and the server's
        // result code is returned.
        AcmsContentCheckParameters params = new AcmsContentCheckParameters(cache.getMemberInfo().sid, contentId, platform);
        AcmsClient client = AcmsClient.getInstance(cache.getUrlPath(), networkAdapter);

        return client.contentCheckDeliverable(params);
    }

    /**
     * For every stored content, clears the marking files and marking rows while keeping the
     * content itself.
     */
    public void deleteContentMarkingData() {
        ContentMarkingDao dao = AbstractDao.getDao(ContentMarkingDao.class);
        List<ContentDto> contentList = contentDao.getAllContents();

        if (contentList != null) {
            for (ContentDto dto : contentList) {
                String markingPath = String.format("%s/ABook/contents/%d/marking", ABVEnvironment.getInstance().rootDirectory, dto.contentId);
                FileUtil.deleteChilds(new File(markingPath));
                dao.deleteMarking(dto.contentId);
            }
        }
    }

    /**
     * allDelete true takes every content, otherwise the subset that notGetAllContent returns. Each
     * item is deleted with containTagDir true and has its log rows removed.
     */
    public void deleteAllContent(boolean allDelete) {
        List<ContentDto> contentList;
        if (allDelete) {
            contentList = contentDao.getAllContents();
        } else {
            contentList = contentDao.notGetAllContent();
        }

        if (contentList != null) {
            for (ContentDto dto : contentList) {
                deleteContent(dto, true);
                contentDao.deleteContentLog(dto.contentId);
            }
        }
    }

    public String getHtmleFilePath(long contentId, final String fileName, boolean isSmallPage) {
        String path = ABVEnvironment.getInstance().getContentCacheDirectory(contentId).toString();
        String result = "";
        boolean isFile = false;

        //リンク切り替え
        if (!isSmallPage) {
            path += "/" + fileName + "/index_s.html";
            isFile = new File(path).isFile();
            if (isFile) {
                result = "file://" + path;
            }
        }

        if (!isFile) {
            // Reset because the earlier branch may already have appended to path.
            path = ABVEnvironment.getInstance().getContentCacheDirectory(contentId).toString();
            path += "/" + fileName + "/index.html";
            isFile = new File(path).isFile();
            if (isFile) {
                result = path;
            } else {
                path = ABVEnvironment.getInstance().getContentCacheDirectory(contentId).toString();
                path += "/" + fileName + "/index.htm";
                isFile = new File(path).isFile();
                if (isFile) {
                    result = path;
                }
            }
            if (isFile) {
                result = "file://" + result;
            }
        }

        return result;
    }

    public String getHtmlImagePath(long contentId, final String fileName) {
        String path = ABVEnvironment.getInstance().getContentCacheDirectoryPath(contentId) + "/" + fileName;
        Logger.d(TAG, "getHtmlImagePath : %s", path);
        File file = new File(path);
        String result = "";
        // Takes the first listed file whose name passes StringUtil.contains against the thumbnail
        // suffixes. It returns "" when the folder is missing or nothing matches, and the listing
        // order decides which file wins when several match.
        File[] files = file.listFiles();

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (StringUtil.contains(files[i].getName(), "thumbnail.png", "thumbnail.jpg", "T.png", "T.jpg", "t.png", "t.jpg")) {
                    result = path + "/" + files[i].getName();

                    break;
                }
            }
        }

        return result;
    }

    public ContentJSON getContentInfoJson(String pagePath, long contentId) throws IOException {

        // Reads "<pagePath>/<contentId>.json" and returns null when the text is null or empty.
        String json = FileUtil.readTextFile(pagePath + "/" + contentId + ".json");

        if (StringUtil.isNullOrEmpty(json)) {
            return null;
        }
        return new ContentJSON(json);
    }

}
