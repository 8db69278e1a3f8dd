/*
 * Resolves where ozd and ozr files for a task sit on disk, and manages the temporary task
 * directory and renames inside it. All paths come from ABVEnvironment, and each lookup checks
 * existence with FileUtil. getOzFilePath tries candidate locations in a fixed order and returns
 * the first that exists, or null. checkOzFilePath tests a single saved location. replaceFileName
 * turns ozr names into ozd names and is used by most lookups.
 */
package jp.ralnovio.abook.abv.ui.home.helper;

import java.io.File;
import java.io.IOException;

import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.NetworkDisconnectedException;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.data.ABVDataCache;
import jp.ralnovio.abook.abv.bl.download.ContentFileExtractor;
import jp.ralnovio.adf.util.FileUtil;
import jp.ralnovio.adf.util.StringUtil;

/**
 * ozd生成に関するヘルパー
 */
public class OzdFileHelper {

    /** TAG */
    private static final String TAG = "OzdFileHelper";
    
    /** URL用パス */
    private static final String URL_PATH = ABVDataCache.getInstance().getUrlPath();

    /**
     * Fallback names used when no file name is given: getSaveOzFileName and getOzFilePath look for
     * the ozd name first, and getOzFilePath then tries the ozr name.
     */
    private static final String REPORT_OZD_FILE_NAME = "taskReportOzd.ozd";
    private static final String REPORT_OZR_FILE_NAME = "taskReportOzr.ozr";

    private static final String DIRECTION_OZD_FILE_NAME = "taskDirectionOzd.ozd";
    private static final String DIRECTION_OZR_FILE_NAME = "taskDirectionOzr.ozr";

    public static final void sendOzdToAcms(File file, String fileName, long contentId, long taskId, String buttonName, int buttonId) throws AcmsException,
            NetworkDisconnectedException, IOException {
        String sid = ABVDataCache.getInstance().getMemberInfo().sid;
    }

    /**
     * 保存済みozdディレクトリに対象ファイルがあればそのディレクトリを、
     * なければ展開したコンテンツキャッシュディレクトリを返す
     *
     * @param taskId
     * @param sid
     * @return
     */
    public static final String getOzdFileDir(long taskId, String sid) {
        // Only whether the entry savedFilePath + "/" + sid exists decides the branch; the content
        // cache is looked up with extraction only when it is missing.
        String savedFilePath = ABVEnvironment.getInstance().getSavedOzdDirectoryPath(taskId, false);
        if (FileUtil.exists(savedFilePath + "/" + sid)) {
            return savedFilePath;
        } else {
            return ContentFileExtractor.getInstance().getContentCacheDirWithExtract(taskId);
        }
    }

    public static final void downloadOzdFile(long contentId, long taskId, String sid) throws NetworkDisconnectedException, AcmsException {
        String memberSid = ABVDataCache.getInstance().getMemberInfo().sid;
    }
    
    public static final String getOzdFileDate(long contentId, long taskId) throws NetworkDisconnectedException, AcmsException {
    	return null;
    }
    
    /**
     * 保存用ozファイル名を取得する。
     * ozrファイル名の場合はozdに変換して取得する。
     * @param downloadedFileName
     * @return
     */
    public static final String getSaveOzFileName(String downloadedFileName) {
        // Example: null gives "taskReportOzd.ozd", and "taskReportOzr.ozr" gives
        // "taskReportOzd.ozd".
        if(downloadedFileName != null){
            return replaceFileName(downloadedFileName);
        } else {
            return REPORT_OZD_FILE_NAME;
        }
    }
    
    /**
     * Search order: the temp file under the converted name; then one saved location (routine task,
     * continuous level or plain task report level); then the default path with fileName; then the
     * default path with defaultFileName. Returns the first existing path, or null after logging.
     */
    public static final String getOzFilePath(long contentId, long taskId, String sid, int routineTaskId, String routineTaskName, String ozFileName, int taskReportId, String continuousTaskName, Integer continuousTaskLevel) {
        String fileName = null;
        String defaultFileName = null;
        // With a given name, fileName and defaultFileName are equal, so the last two checks look
        // at the same path. Without one, the ozd name is tried before the ozr name.
        if(ozFileName != null) {
            fileName = ozFileName;
            defaultFileName = ozFileName;
        } else {
            fileName = REPORT_OZD_FILE_NAME;
            defaultFileName = REPORT_OZR_FILE_NAME;
        }
        // 保存名はgetSaveOzFileNameと同じく、ozrをozdにした名前で探す
        String savedFilePath = ABVEnvironment.getInstance().getTempFilePath(taskId, sid, replaceFileName(fileName));
        if (FileUtil.exists(savedFilePath)) {
            return savedFilePath;
        } else {
            // The routine task branch needs both a positive id and a non-empty name. Otherwise a
            // continuous task is chosen by a non-null name and a non-zero level.
            if (routineTaskId > 0 && !StringUtil.isNullOrEmpty(routineTaskName))  {
                savedFilePath = ABVEnvironment.getInstance().getRoutineTaskSavedOzFilePath(contentId, sid, routineTaskId, routineTaskName, replaceFileName(fileName), String.valueOf(taskReportId));
            } else if (continuousTaskName != null && continuousTaskLevel != 0) {
                savedFilePath = ABVEnvironment.getInstance().getSavedOzFileTaskReportLevelPath(contentId, sid, replaceFileName(fileName), String.valueOf(taskReportId), continuousTaskName, continuousTaskLevel);
            } else {
                savedFilePath = ABVEnvironment.getInstance().getSavedOzFileTaskReportLevelPath(contentId, sid, replaceFileName(fileName), String.valueOf(taskReportId));
            }
            
            if (FileUtil.exists(savedFilePath)) {
                return savedFilePath;
            } else {
                // For continuous tasks the default path is replaced by a task-level path that is
                // not built from sid. The routine task case uses the ordinary default path.
                savedFilePath = ABVEnvironment.getInstance().getDefaultOzFilePath(taskId, sid, fileName);
                if (continuousTaskName != null && continuousTaskLevel != 0) {
                    savedFilePath = ABVEnvironment.getInstance().getContinuousTaskDefaultOzFilePath(taskId, continuousTaskLevel, fileName);
                }
                if (FileUtil.exists(savedFilePath)) {
                    return savedFilePath;
                } else {
                    savedFilePath = ABVEnvironment.getInstance().getDefaultOzFilePath(taskId, sid, defaultFileName);
                    if (continuousTaskName != null && continuousTaskLevel != 0) {
                        savedFilePath = ABVEnvironment.getInstance().getContinuousTaskDefaultOzFilePath(taskId, continuousTaskLevel, defaultFileName);
                    }
                    if (FileUtil.exists(savedFilePath)) {
                        return savedFilePath;
                    } else {
                        Logger.e("ozFile not exists");
                        return null;
                    }
                }
            }
        }
    }
    
    /**
     * Replaces each "Ozr" and "ozr" anywhere in the name, e.g. "taskReportOzr.ozr" becomes
     * "taskReportOzd.ozd"; "REPORT.OZR" is unchanged. The argument must be non-null, so
     * getSaveOzFileName checks for null first.
     */
    public static final String replaceFileName(String downloadedFileName) {
        return downloadedFileName.replace("Ozr", "Ozd").replace("ozr", "ozd");
    }
    
    /**
     * Creates the directory only when it does not already exist, so repeated calls are harmless.
     */
    public static final void createTempTaskDir(long contentId, String sid) {
        String tempTaskDirPath = ABVEnvironment.getInstance().getTempTaskDirPath(contentId, sid);
        if (!FileUtil.exists(tempTaskDirPath)) {
            FileUtil.createNewDirectory(tempTaskDirPath);
        }
    }
    
    public static final String getTempTaskDirPath(long contentId, String sid) {
        return ABVEnvironment.getInstance().getTempTaskDirPath(contentId, sid);
    }

    /**
     * Renames a file within the same temp directory. An existing target is deleted first, so the
     * moved file replaces it. Returns the result of FileUtil.move, or false when it throws
     * IOException.
     */
    public static final boolean moveTempOzdFileToOzdFile(long contentId, String sid, String moveFileName, String moveRenameFileName) {
        String moveFilePath = ABVEnvironment.getInstance().getTempFilePath(contentId, sid, moveFileName);
        String moveRenameFilePath = ABVEnvironment.getInstance().getTempFilePath(contentId, sid, moveRenameFileName);
        if (FileUtil.exists(moveRenameFilePath)) {
            FileUtil.delete(moveRenameFilePath);
        }
        try {
            return FileUtil.move(moveFilePath, moveRenameFilePath, true);
        } catch (IOException e) {
            Logger.e(TAG, "moveTempOzdFileToOzdFile failed.", e);
            return false;
        }
    }
    
    /**
     * Uses the same branch choice as the saved-location step of getOzFilePath but checks only that
     * one path, with no temp or default fallback. The name is converted only when it is non-null;
     * otherwise null is passed as the file name.
     */
    public static final boolean checkOzFilePath(long contentId, String sid, int routineTaskId, String routineTaskName, String ozFileName, int taskReportId, String continuousTaskName, Integer continuousTaskLevel) {
        String fileName = null;
        if(ozFileName != null) {
            fileName = replaceFileName(ozFileName);
        }
        String checkFilePath = null;
        if (routineTaskId > 0 && !StringUtil.isNullOrEmpty(routineTaskName))  {
            checkFilePath = ABVEnvironment.getInstance().getRoutineTaskSavedOzFilePath(contentId, sid, routineTaskId, routineTaskName, fileName, String.valueOf(taskReportId));
        } else if (continuousTaskName != null && continuousTaskLevel != 0) {
            checkFilePath = ABVEnvironment.getInstance().getSavedOzFileTaskReportLevelPath(contentId, sid, fileName, String.valueOf(taskReportId), continuousTaskName, continuousTaskLevel);
        } else {
            checkFilePath = ABVEnvironment.getInstance().getSavedOzFileTaskReportLevelPath(contentId, sid, fileName, String.valueOf(taskReportId));
        }
        
        if (FileUtil.exists(checkFilePath)) {
            return true;
        } else {
            return false;
        }
    }
}
