/*
 * Mirrors operation data from the ACMS server into local DAO tables and operation directories,
 * records task reports with their attachment files, queues and sends unsent report data, and
 * writes the JSON files that report pages read. initializeOperations refreshes worker groups, then
 * reconciles operations, their content and group-master links, task worker groups and push
 * messages, and deletes local operations the server no longer lists. Report edits move attachments
 * from a temp task directory into the operation tree and set send flags. sendTaskReportSendData
 * later reads those flags and the queued send rows. The create*Json methods read the same tables
 * back into files.
 */
package jp.ralnovio.abook.abv.bl.logic;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import jp.ralnovio.abook.abv.bl.acms.client.AcmsClient;
import jp.ralnovio.abook.abv.bl.acms.client.json.WorkerGroupJSON;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.AcmsParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.DeleteProcessParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.GetOperationDataParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.GetTaskFileParameters;
import jp.ralnovio.abook.abv.bl.acms.type.OperationSortingType;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.Callback;
import jp.ralnovio.abook.abv.bl.common.exception.ABVException;
import jp.ralnovio.abook.abv.bl.common.exception.ABVExceptionCode;
import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.NetworkDisconnectedException;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.common.util.SecurityUtil;
import jp.ralnovio.abook.abv.bl.data.ABVDataCache;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentDao;
import jp.ralnovio.abook.abv.bl.data.dao.OperationContentDao;
import jp.ralnovio.abook.abv.bl.data.dao.OperationDao;
import jp.ralnovio.abook.abv.bl.data.dao.OperationGroupMasterOperationDao;
import jp.ralnovio.abook.abv.bl.data.dao.PushMessageDao;
import jp.ralnovio.abook.abv.bl.data.dao.TaskDao;
import jp.ralnovio.abook.abv.bl.data.dao.TaskReportApprovalDao;
import jp.ralnovio.abook.abv.bl.data.dao.TaskReportDao;
import jp.ralnovio.abook.abv.bl.data.dao.TaskReportItemsDao;
import jp.ralnovio.abook.abv.bl.data.dao.TaskReportSendDao;
import jp.ralnovio.abook.abv.bl.data.dao.TaskWorkerGroupDao;
import jp.ralnovio.abook.abv.bl.data.dao.WorkerGroupDao;
import jp.ralnovio.abook.abv.bl.dto.CategoryContentDto;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;
import jp.ralnovio.abook.abv.bl.dto.OperationContentDto;
import jp.ralnovio.abook.abv.bl.dto.OperationDto;
import jp.ralnovio.abook.abv.bl.dto.OperationGroupMasterRelationDto;
import jp.ralnovio.abook.abv.bl.dto.PushMessageDto;
import jp.ralnovio.abook.abv.bl.dto.TaskDto;
import jp.ralnovio.abook.abv.bl.dto.TaskReportApprovalDto;
import jp.ralnovio.abook.abv.bl.dto.TaskReportDto;
import jp.ralnovio.abook.abv.bl.dto.TaskReportItemsDto;
import jp.ralnovio.abook.abv.bl.dto.TaskReportSendDto;
import jp.ralnovio.abook.abv.bl.dto.TaskWorkerGroupDto;
import jp.ralnovio.abook.abv.bl.dto.WorkerGroupDto;
import jp.ralnovio.adf.util.DateTimeUtil;
import jp.ralnovio.adf.util.FileUtil;
import jp.ralnovio.adf.util.StringUtil;

import net.lingala.zip4j.exception.ZipException;

import org.json.adf.JSONArray;
import org.json.adf.JSONException;
import org.json.adf.JSONObject;

/**
 * Server calls build AcmsClient from the inherited cache (session id and URL path) and
 * networkAdapter, so a logged-in member must be cached before any network method here is called.
 */
public class OperationLogic extends AbstractLogic{

    /**
     * Log tag used by every Logger call in this class.
     */
    private final static String TAG = "OperationLogic";

    /**
     * DAO handles shared by all methods; each is fetched once in the constructor and is not
     * reassigned anywhere in this class.
     */
    private OperationDao mOperationDao;
    private OperationContentDao mOperationContentDao;
    private ContentDao mContentDao;
    private WorkerGroupDao mWorkerGroupDao;
    private TaskDao mTaskDao;
    private TaskReportDao mTaskReportDao;
    private TaskReportSendDao mTaskReportSendDao;
    private TaskReportItemsDao mTaskReportItemsDao;
    private OperationGroupMasterOperationDao mOperationGroupMasterOperationDao;
    private ContentLogic mContentLogic;
    private OperationGroupMasterLogic mOperationGroupMasterLogic;
    private PushMessageDao mPushMessageDao;
    private TaskWorkerGroupDao mTaskWorkerGroupDao;
    private TaskReportApprovalDao mTaskReportApprovalDao;

    /**
     * Resolves every DAO through AbstractDao.getDao and the two logic collaborators through
     * AbstractLogic.getLogic, so an instance is usable right after construction without further
     * setup.
     */
    public OperationLogic() {
        mOperationDao = AbstractDao.getDao(OperationDao.class);
        mOperationContentDao = AbstractDao.getDao(OperationContentDao.class);
        mContentDao = AbstractDao.getDao(ContentDao.class);
        mWorkerGroupDao = AbstractDao.getDao(WorkerGroupDao.class);
        mTaskDao = AbstractDao.getDao(TaskDao.class);
        mTaskReportDao = AbstractDao.getDao(TaskReportDao.class);
        mTaskReportSendDao = AbstractDao.getDao(TaskReportSendDao.class);
        mTaskReportItemsDao = AbstractDao.getDao(TaskReportItemsDao.class);
        mOperationGroupMasterOperationDao = AbstractDao.getDao(OperationGroupMasterOperationDao.class);
        mContentLogic = AbstractLogic.getLogic(ContentLogic.class);
        mOperationGroupMasterLogic = AbstractLogic.getLogic(OperationGroupMasterLogic.class);
        mPushMessageDao = AbstractDao.getDao(PushMessageDao.class);
        mTaskWorkerGroupDao = AbstractDao.getDao(TaskWorkerGroupDao.class);
        mTaskReportApprovalDao = AbstractDao.getDao(TaskReportApprovalDao.class);
    }

    /**
     * 作業群情報取得 & サーバー定義の作業をOperationテーブルに保存
     */
    public void initializeOperations() throws AcmsException, NetworkDisconnectedException {
        // Worker groups are stored before operations. Both steps throw on network or ACMS failure,
        // so if the worker group call fails the operation tables are left as they were.
        setWorkingGroupList();
        retrieveServerOperation();
    }

    /**
     * 作業群情報取得後に進捗をコールバックで通知し、サーバー定義の作業をOperationテーブルに保存
     */
    public void initializeOperations(Callback callback) throws AcmsException, NetworkDisconnectedException {
        setWorkingGroupList();
        // Reports progress value 2 to the caller after worker groups are saved and before the
        // operation sync starts; the number is passed through unchanged.
        callback.callback(2);
        retrieveServerOperation(callback);
    }

    /**
     * Reconciles local operations with the server list in three phases: optional chat push
     * messages, then per-server-operation update or insert with link tables, then removal of local
     * operations absent from the server. The local snapshot is read before any server call, so
     * every comparison below is against the state that existed when the sync began.
     */
    private void retrieveServerOperation() throws AcmsException, NetworkDisconnectedException {
        List<OperationDto> localOperations = mOperationDao.getAllOperation();
        {
            // One parameter object built from the member session id serves both the operation list
            // request and the chat push list request below.
            AcmsParameters param = new AcmsParameters(cache.getMemberInfo().sid);
            List<OperationDto> serverOperations = AcmsClient.getInstance(cache.getUrlPath(), networkAdapter)
                    .getOperationList(param).operationList;

            {
                ABVDataCache dataCache = ABVDataCache.getInstance();
                // Chat push messages are fetched only when the service option enables chat. A
                // message is inserted only when no row matches its pushMessageId, operationId and
                // pushSendDate, so repeating the sync does not duplicate chat messages.
                if (dataCache.serviceOption.isChat()) {
                    List<PushMessageDto> list = AcmsClient.getInstance(cache.getUrlPath(), networkAdapter)
                            .getChatPushList(param).pushMessageList;
                    for (PushMessageDto pushMessageDto : list) {
                        if (mPushMessageDao.selectChat(pushMessageDto.pushMessageId, pushMessageDto.operationId, pushMessageDto.pushSendDate) == null) {
                            mPushMessageDao.insert(pushMessageDto);
                        }
                    }
                }
            }

            // Each server operation is looked up in the local snapshot by operationId; a match
            // takes the update branch, and no match takes the insert branch further down.
            for (OperationDto serverOperation : serverOperations) {
                boolean isNewOperationToLocal = true;

                for (OperationDto localOperation : localOperations) {
                    if (serverOperation.operationId.equals(localOperation.operationId)) {
                        // needSyncFlg keeps the local value when equalsLastEdit reports the same
                        // last edit, and is forced to true when the server copy differs. Example:
                        // local flag false and same edit → stays false; server edited later →
                        // true.
                        if (serverOperation.equalsLastEdit(localOperation)) {
                            serverOperation.needSyncFlg = localOperation.needSyncFlg;
                        } else {
                            serverOperation.needSyncFlg = true;
                        }

                        // Content links are reconciled by consuming the local id list. Example:
                        // local [10, 11, 12], server [11, 13]: 11 is taken off the list, 13 is
                        // inserted, and the leftovers 10 and 12 are deleted below.
                        List<Long> localOperationContentIdList = mOperationContentDao.getContentIds(serverOperation.operationId);
                        for (OperationContentDto serverOpContent : serverOperation.operationContentDtoList) {
                            // When the local list is null or empty every server content link is
                            // inserted, since there is nothing to match against.
                            if (localOperationContentIdList != null && localOperationContentIdList.size() != 0) {
                                int index = localOperationContentIdList.indexOf(serverOpContent.contentId);
                                // index is an int, so remove drops the element by position rather
                                // than by value, which is why the position from indexOf is used.
                                if (index >= 0) {
                                    localOperationContentIdList.remove(index);
                                } else {
                                    mOperationContentDao.insertOperationContent(serverOpContent);
                                }
                            } else {
                                mOperationContentDao.insertOperationContent(serverOpContent);
                            }
                        }
                        // Ids still in the list had no counterpart on the server and are removed
                        // from this operation's links.
                        if (localOperationContentIdList != null) {
                            for (Long id : localOperationContentIdList) {
                                mOperationContentDao.deleteOperationContent(localOperation.operationId, id);
                            }
                        }
                        // contentCreatingFlg is cleared only when a main operation content row
                        // exists after reconciliation; otherwise the value delivered by the server
                        // DTO is what gets stored.
                        boolean ret = mOperationContentDao.isExistMainOperationContent(serverOperation.operationId);
                        if (ret) {
                            serverOperation.contentCreatingFlg = false;
                        }

                        // Group-master links follow the same consume-and-delete pattern as content
                        // links: matched ids are removed from the local list, unmatched server
                        // links are inserted, leftover local ids are deleted.
                        List<Integer> localOperationGroupMasterIdList = mOperationGroupMasterOperationDao.getOperationGroupMasterIds(serverOperation.operationId);
                        for (OperationGroupMasterRelationDto serverOGMO : serverOperation.operationGroupMasterRelationDtoList) {
                            if (localOperationGroupMasterIdList != null && localOperationGroupMasterIdList.size() != 0) {
                                int index = localOperationGroupMasterIdList.indexOf(serverOGMO.operationGroupMasterId);
                                if (index >= 0) {
                                    localOperationGroupMasterIdList.remove(index);
                                } else {
                                    //check for operation group master
                                    mOperationGroupMasterOperationDao.insertOperationGroupMasterOperation(serverOGMO);
                                }
                            } else {
                                mOperationGroupMasterOperationDao.insertOperationGroupMasterOperation(serverOGMO);
                            }
                        }
                        if (localOperationGroupMasterIdList != null) {
                            for (Integer groupMasterId : localOperationGroupMasterIdList) {
                                mOperationGroupMasterOperationDao.deleteOperationGroupMasterOperation(groupMasterId, localOperation.operationId);
                            }
                        }
                        // The operation row is written after its link tables, carrying the
                        // needSyncFlg and contentCreatingFlg decided above.
                        mOperationDao.update(serverOperation);

                        isNewOperationToLocal = false;
                        // The first local operation with the same id ends the search, so a server
                        // operation is applied to at most one local row.
                        break;
                    }
                }

                if (isNewOperationToLocal) {
                    // A new operation is stored only if every content flagged with
                    // operationContentFlg already exists locally. Contents without that flag are
                    // not checked.
                    boolean isIncludeNonexistentContent = false;

                    for (OperationContentDto operationContent :  serverOperation.operationContentDtoList) {
                        if (operationContent.operationContentFlg) {
                            ContentDto content = mContentDao.getContent(operationContent.contentId);
                            if (content == null) {
                                isIncludeNonexistentContent = true;
                            }
                        }
                    }
                    if (isIncludeNonexistentContent) {
                        // continue skips the rest of this iteration, so a skipped operation gets
                        // no task worker groups or push messages either. Because it is not in the
                        // local snapshot, it is not deleted below and will be tried again on the
                        // next sync.
                        continue;
                    }
                    // New operations always start with needSyncFlg true and contentCreatingFlg
                    // false, then their content and group-master links are inserted exactly as
                    // delivered.
                    serverOperation.needSyncFlg = true;
                    serverOperation.contentCreatingFlg = false;
                    mOperationDao.insert(serverOperation);
                    for (OperationContentDto operationContent :  serverOperation.operationContentDtoList) {
                        mOperationContentDao.insertOperationContent(operationContent);
                    }
                    for (OperationGroupMasterRelationDto operationGroupMasterRelation : serverOperation.operationGroupMasterRelationDtoList) {
                        mOperationGroupMasterOperationDao.insertOperationGroupMasterOperation(operationGroupMasterRelation);
                    }
                }

                //taskWorkerGroup関連削除
                {
                    // Task worker groups are replaced wholesale for every operation that reaches
                    // this point, existing or new: all rows for the operation are deleted, then
                    // rebuilt from the server list.
                    mTaskWorkerGroupDao.deleteByOperationId(serverOperation.operationId);

                    List<TaskWorkerGroupDto> taskWorkerGroupDtoList = serverOperation.taskWorkerGroupDtoList;

                    for (TaskWorkerGroupDto taskWorkerGroupDto : taskWorkerGroupDtoList) {
                        //taskWorkerGroupテーブルにデータ追加
                        taskWorkerGroupDto.operationId = serverOperation.operationId;

                        // One row is inserted per group id, mutating the same DTO each time.
                        // Example: groupList [5, 7] inserts two rows that differ only in groupId,
                        // 5 then 7.
                        for (int workerGroupId : taskWorkerGroupDto.groupList) {
                            taskWorkerGroupDto.groupId = workerGroupId;

                            mTaskWorkerGroupDao.insert(taskWorkerGroupDto);
                        }
                    }
                }

                {
                    // Push messages delivered with the operation are inserted without the
                    // selectChat duplicate check used for chat messages above.
                    List<PushMessageDto> list = serverOperation.pushMessageList;
                    for (PushMessageDto pushMessageDto : list) {
                        mPushMessageDao.insert(pushMessageDto);
                    }
                }
            }

            //check for Deleted Operation
            List<OperationDto> needToDeleteOperationList = new ArrayList<>();
            // Local operations whose id appears nowhere in the server list are collected first and
            // deleted in a separate loop, so the snapshot is not altered while it is being
            // scanned.
            for (OperationDto localOperation : localOperations) {
                boolean isDeletedOperation = true;
                for (OperationDto serverOperation : serverOperations) {
                    if (localOperation.operationId.equals(serverOperation.operationId)) {
                        isDeletedOperation = false;
                        break;
                    }
                }
                if (isDeletedOperation) {
                    needToDeleteOperationList.add(localOperation);
                }
            }

            for (OperationDto deletedOperation : needToDeleteOperationList) {
                // Both lists are read before anything is deleted, so the orphan check below still
                // has this operation's content ids in hand.
                List<TaskDto> taskDtoList = mTaskDao.selectAllTaskByOperationId(deletedOperation.operationId);
                List<Long> deletedOperationContentIdList = mOperationContentDao.getContentIds(deletedOperation.operationId);

                for (TaskDto taskDto : taskDtoList) {
                    mTaskDao.delete(taskDto);
                }
                // Tasks, then push messages, then the operation row are removed for the vanished
                // operation.
                mPushMessageDao.delete(deletedOperation.operationId);
                mOperationDao.delete(deletedOperation);

                //消す前に参照されてないコンテンツがないか調べる
                for (Long contentId : deletedOperationContentIdList) {
                    // isDeleteContent decides per content id whether it may go; only then is the
                    // ContentDto loaded and handed to ContentLogic.deleteContent.
                    boolean ret = mOperationContentDao.isDeleteContent(contentId);
                    if (ret) {
                        ContentDto delContents = mContentDao.getContent(contentId);
                        mContentLogic.deleteContent(delContents, true); // 削除の場合trueを指定
                    }
                }

                // delete sub directory of deleted operation
                File targetDir = new File(ABVEnvironment.getInstance().getOperationDirFile(deletedOperation.operationId));
                // The operation's directory is removed last, after its database rows are gone.
                FileUtil.delete(targetDir);
            }
        }

    }

    /**
     * Runs the same steps, in the same order and with the same rules, as
     * retrieveServerOperation(); a change to either body needs the same change in the other.
     */
    private void retrieveServerOperation(Callback callback) throws AcmsException, NetworkDisconnectedException {
        List<OperationDto> localOperations = mOperationDao.getAllOperation();

        {
            // Same session-based parameter object as the no-argument variant, reused for both list
            // requests.
            AcmsParameters param = new AcmsParameters(cache.getMemberInfo().sid);

            List<OperationDto> serverOperations = AcmsClient.getInstance(cache.getUrlPath(), networkAdapter)
                    .getOperationList(param).operationList;

            {
                ABVDataCache dataCache = ABVDataCache.getInstance();
                // Chat push messages are fetched only with the chat service option, and inserted
                // only when selectChat finds no row with the same id, operation and send date.
                if (dataCache.serviceOption.isChat()) {
                    List<PushMessageDto> list = AcmsClient.getInstance(cache.getUrlPath(), networkAdapter)
                            .getChatPushList(param).pushMessageList;
                    for (PushMessageDto pushMessageDto : list) {
                        if (mPushMessageDao.selectChat(pushMessageDto.pushMessageId, pushMessageDto.operationId, pushMessageDto.pushSendDate) == null) {
                            mPushMessageDao.insert(pushMessageDto);
                        }
                    }
                }
            }

            for (OperationDto serverOperation : serverOperations) {
                boolean isNewOperationToLocal = true;

                for (OperationDto localOperation : localOperations) {
                    if (serverOperation.operationId.equals(localOperation.operationId)) {
                        // Keeps the local needSyncFlg when the last edit matches; otherwise marks
                        // the operation for sync.
                        if (serverOperation.equalsLastEdit(localOperation)) {
                            serverOperation.needSyncFlg = localOperation.needSyncFlg;
                        } else {
                            serverOperation.needSyncFlg = true;
                        }

                        // Content links reconciled by consuming the local id list: matched ids
                        // removed by position, unmatched server links inserted, leftovers deleted.
                        List<Long> localOperationContentIdList = mOperationContentDao.getContentIds(serverOperation.operationId);
                        for (OperationContentDto serverOpContent : serverOperation.operationContentDtoList) {
                            if (localOperationContentIdList != null && localOperationContentIdList.size() != 0) {
                                int index = localOperationContentIdList.indexOf(serverOpContent.contentId);
                                if (index >= 0) {
                                    localOperationContentIdList.remove(index);
                                } else {
                                    mOperationContentDao.insertOperationContent(serverOpContent);
                                }
                            } else {
                                mOperationContentDao.insertOperationContent(serverOpContent);
                            }
                        }
                        if (localOperationContentIdList != null) {
                            for (Long id : localOperationContentIdList) {
                                mOperationContentDao.deleteOperationContent(localOperation.operationId, id);
                            }
                        }
                        // contentCreatingFlg is cleared only when a main content row exists for
                        // the operation.
                        boolean ret = mOperationContentDao.isExistMainOperationContent(serverOperation.operationId);
                        if (ret) {
                            serverOperation.contentCreatingFlg = false;
                        }

                        // Group-master links use the same consume-and-delete reconciliation as
                        // content links.
                        List<Integer> localOperationGroupMasterIdList = mOperationGroupMasterOperationDao.getOperationGroupMasterIds(serverOperation.operationId);
                        for (OperationGroupMasterRelationDto serverOGMO : serverOperation.operationGroupMasterRelationDtoList) {
                            if (localOperationGroupMasterIdList != null && localOperationGroupMasterIdList.size() != 0) {
                                int index = localOperationGroupMasterIdList.indexOf(serverOGMO.operationGroupMasterId);
                                if (index >= 0) {
                                    localOperationGroupMasterIdList.remove(index);
                                } else {
                                    //check for operation group master
                                    mOperationGroupMasterOperationDao.insertOperationGroupMasterOperation(serverOGMO);
                                }
                            } else {
                                mOperationGroupMasterOperationDao.insertOperationGroupMasterOperation(serverOGMO);
                            }
                        }
                        if (localOperationGroupMasterIdList != null) {
                            for (Integer groupMasterId : localOperationGroupMasterIdList) {
                                mOperationGroupMasterOperationDao.deleteOperationGroupMasterOperation(groupMasterId, localOperation.operationId);
                            }
                        }
                        mOperationDao.update(serverOperation);

                        isNewOperationToLocal = false;
                        // Stops at the first local operation with the same id.
                        break;
                    }
                }

                if (isNewOperationToLocal) {
                    boolean isIncludeNonexistentContent = false;

                    for (OperationContentDto operationContent :  serverOperation.operationContentDtoList) {
                        if (operationContent.operationContentFlg) {
                            ContentDto content = mContentDao.getContent(operationContent.contentId);
                            if (content == null) {
                                isIncludeNonexistentContent = true;
                            }
                        }
                    }
                    if (isIncludeNonexistentContent) {
                        // Skips the operation entirely, including its worker groups and push
                        // messages, when a flagged content is missing locally.
                        continue;
                    }
                    serverOperation.needSyncFlg = true;
                    serverOperation.contentCreatingFlg = false;
                    mOperationDao.insert(serverOperation);
                    for (OperationContentDto operationContent :  serverOperation.operationContentDtoList) {
                        mOperationContentDao.insertOperationContent(operationContent);
                    }
                    for (OperationGroupMasterRelationDto operationGroupMasterRelation : serverOperation.operationGroupMasterRelationDtoList) {
                        mOperationGroupMasterOperationDao.insertOperationGroupMasterOperation(operationGroupMasterRelation);
                    }
                }

                //taskWorkerGroup関連削除
                {
                    // Task worker groups for the operation are deleted and rebuilt, one row per
                    // group id.
                    mTaskWorkerGroupDao.deleteByOperationId(serverOperation.operationId);

                    List<TaskWorkerGroupDto> taskWorkerGroupDtoList = serverOperation.taskWorkerGroupDtoList;

                    for (TaskWorkerGroupDto taskWorkerGroupDto : taskWorkerGroupDtoList) {
                        //taskWorkerGroupテーブルにデータ追加
                        taskWorkerGroupDto.operationId = serverOperation.operationId;

                        for (int workerGroupId : taskWorkerGroupDto.groupList) {
                            taskWorkerGroupDto.groupId = workerGroupId;

                            mTaskWorkerGroupDao.insert(taskWorkerGroupDto);
                        }
                    }
                }

                {
                    // Operation push messages are inserted without a duplicate check.
                    List<PushMessageDto> list = serverOperation.pushMessageList;
                    for (PushMessageDto pushMessageDto : list) {
                        mPushMessageDao.insert(pushMessageDto);
                    }
                }
            }

            //check for Deleted Operation
            List<OperationDto> needToDeleteOperationList = new ArrayList<OperationDto>();
            // Local operations absent from the server list are gathered before deletion starts.
            for (OperationDto localOperation : localOperations) {
                boolean isDeletedOperation = true;
                for (OperationDto serverOperation : serverOperations) {
                    if (localOperation.operationId.equals(serverOperation.operationId)) {
                        isDeletedOperation = false;
                        break;
                    }
                }
                if (isDeletedOperation) {
                    needToDeleteOperationList.add(localOperation);
                }
            }

            for (OperationDto deletedOperation : needToDeleteOperationList) {
                List<TaskDto> taskDtoList = mTaskDao.selectAllTaskByOperationId(deletedOperation.operationId);
                // Content ids are captured before the operation row is deleted so orphaned
                // contents can still be found.
                List<Long> deletedOperationContentIdList = mOperationContentDao.getContentIds(deletedOperation.operationId);

                for (TaskDto taskDto : taskDtoList) {
                    mTaskDao.delete(taskDto);
                }
                mPushMessageDao.delete(deletedOperation.operationId);
                mOperationDao.delete(deletedOperation);


                //消す前に参照されてないコンテンツがないか調べる
                for (Long contentId : deletedOperationContentIdList) {
                    // Only contents reported by isDeleteContent are removed through ContentLogic.
                    boolean ret = mOperationContentDao.isDeleteContent(contentId);
                    if (ret) {
                        ContentDto delContents = mContentDao.getContent(contentId);
                        mContentLogic.deleteContent(delContents, true); // 削除の場合trueを指定
                    }
                }

                // delete sub directory of deleted operation
                File targetDir = new File(ABVEnvironment.getInstance().getOperationDirFile(deletedOperation.operationId));
                // Removes the vanished operation's directory after its rows.
                FileUtil.delete(targetDir);
            }
        }
    }

    /**
     * Mirrors the server worker group list into the local table: existing groups are updated,
     * unknown ones inserted, and ids still left in localWorkerGroupIds after the loop are deleted.
     */
    private void setWorkingGroupList() throws NetworkDisconnectedException, AcmsException {
        AcmsParameters param = new AcmsParameters(cache.getMemberInfo().sid);

        WorkerGroupJSON workerGroupJSON = AcmsClient.getInstance(cache.getUrlPath(), networkAdapter)
                .getWorkingGroupList(param);

        List<Integer> localWorkerGroupIds = mWorkerGroupDao.getAllWorkerGroupId();

        for (WorkerGroupDto serverGroup : workerGroupJSON.workerGroupList) {
            // isExist is asked per server group, so the decision to update or insert depends on
            // the table, not on the id list read above.
            if (mWorkerGroupDao.isExist(serverGroup.groupId)) {
                localWorkerGroupIds.remove(serverGroup.groupId);
                mWorkerGroupDao.update(serverGroup);
            } else {
                mWorkerGroupDao.insert(serverGroup);
            }
        }

        // Whatever remains in the local id list was not handled by the server loop and is deleted.
        for (Integer groupId : localWorkerGroupIds) {
            mWorkerGroupDao.deleteById(groupId);
        }
    }

    /**
     * Creates the report row for an existing task, stores suggestion items, then moves attachment
     * files. Returns without doing anything when no task has this key, so the report row, items
     * and files all depend on the task existing first.
     */
    public void insertTaskReport(
            String taskKey,
            long opId,
            long tempDataId,
            int taskReportLevel,
            int enableReport,
            JSONObject taskReportJsonObject,
            String localAttachedFileName,
            boolean attachedFileSendFlg,
            boolean dataSendFlg,
            boolean localSavedFlg,
            String reportStartDate,
            Integer index)
            throws IOException {

        TaskDto taskDto = mTaskDao.getTaskByTaskKey(taskKey);
        if (taskDto == null) {
            return;
        }
        {
            TaskReportDto taskReportDto = new TaskReportDto();
            taskReportDto.taskKey = taskKey;

            if (taskReportJsonObject != null) {
                JSONObject suggest = null;
                // The "suggest" object is optional; registTaskReportItem returns immediately when
                // it receives null.
                if (taskReportJsonObject.has("suggest")) {
                    suggest = taskReportJsonObject.getJSONObject("suggest");
                }
                registTaskReportItem(taskKey, taskReportLevel, suggest);
                taskReportDto.jsonData = taskReportJsonObject.toString();
            } else {
                // A null report JSON is stored as an empty string, and in that case the file step
                // below is skipped.
                taskReportDto.jsonData = "";
            }

            taskReportDto.localSavedFlg = localSavedFlg;
            taskReportDto.dataSendFlg = dataSendFlg;
            taskReportDto.attachedFileSendFlg = attachedFileSendFlg;
            taskReportDto.taskReportLevel = taskReportLevel;
            taskReportDto.enableReport = enableReport;

            // A null attachment name leaves the DTO's default value in place.
            if (localAttachedFileName != null) {
                taskReportDto.localAttachedFileName = localAttachedFileName;
            }

            mTaskReportDao.insert(taskReportDto);

            if (taskReportJsonObject != null) {
                // Attachments are staged in a temp directory keyed by tempDataId and taskKey.
                String srcFileDirPath = ABVEnvironment.getInstance().getTempTaskDirPath(tempDataId, taskKey);
                String dstFileDirPath = null;

                JSONObject attachedJSON = taskReportJsonObject.getJSONObject("attached");
                // The values of the "attached" object are the file names to keep;
                // deleteDifferentialFile removes every other entry from the temp directory before
                // copying.
                List<String> fileNameList = JSONObject.getValues(attachedJSON);

                deleteDifferentialFile(srcFileDirPath, fileNameList);
                // Plain reports (no start date, or index 0) go to the level directory; otherwise
                // the directory is built from the start date and index. index is only read when
                // reportStartDate is non-null.
                if (reportStartDate == null || index == 0) {
                    dstFileDirPath = ABVEnvironment.getInstance().getOperationTaskReportLevelDirPath(opId, taskKey, taskReportLevel);
                } else {
                    dstFileDirPath = ABVEnvironment.getInstance().getOperationDirectionOrContinuousReportDirPath(opId, taskKey, taskReportLevel
                            , reportStartDate, index);
                }
                // The temp directory is deleted only when the copy reports success, so a failed
                // copy leaves the staged files in place.
                if (FileUtil.copy(srcFileDirPath, dstFileDirPath, true)) {
                    FileUtil.delete(srcFileDirPath);
                }
            }
        }
    }

    /**
     * Updates the stored report for taskKey and level; returns without changes when no report row
     * exists, so nothing is created here.
     */
    public void updateTaskReport(
            String taskKey,
            long opId,
            long tempDataId,
            int taskReportLevel,
            int enableReport,
            JSONObject taskReportJsonObject,
            String localAttachedFileName,
            boolean attachedFileSendFlg,
            boolean dataSendFlg,
            boolean localSavedFlg,
            String reportStartDate,
            Integer index)
            throws IOException {

        TaskReportDto taskReportDto = mTaskReportDao.getTaskReport(taskKey, taskReportLevel);
        if (taskReportDto == null) {
            return;
        }
        {


            if (taskReportJsonObject != null) {
                JSONObject suggest = null;
                if (taskReportJsonObject.has("suggest")) {
                    suggest = taskReportJsonObject.getJSONObject("suggest");
                }
                // Suggestion items are registered before the JSON string is replaced, the same
                // order as in insertTaskReport.
                registTaskReportItem(taskKey, taskReportLevel, suggest);
                taskReportDto.jsonData = taskReportJsonObject.toString();
            } else {
                taskReportDto.jsonData = "";
            }

            taskReportDto.localSavedFlg = localSavedFlg;
            taskReportDto.dataSendFlg = dataSendFlg;
            taskReportDto.taskReportLevel = taskReportLevel;
            taskReportDto.enableReport = enableReport;

            // attachedFileSendFlg only moves from false to true here; once set it stays true until
            // the send process resets it. Example: stored true, argument false → still true.
            if (taskReportDto.attachedFileSendFlg == false) {
                taskReportDto.attachedFileSendFlg = attachedFileSendFlg;
            }

            if (localAttachedFileName != null) {
                taskReportDto.localAttachedFileName = localAttachedFileName;
            }

            // The row is saved before the files are handled, so the flag merged above decides
            // whether attachments are copied.
            mTaskReportDao.update(taskReportDto);

            String srcFileDirPath = ABVEnvironment.getInstance().getTempTaskDirPath(tempDataId, taskKey);

            //添付ファイル送信対象の場合、差分ファイルを削除してからコピーする
            if (taskReportDto.attachedFileSendFlg) {
                // The level directory is the default target; a start date plus a non-zero index
                // switches to the direction or continuous report directory, matching the choice in
                // insertTaskReport.
                String dstFileDirPath = ABVEnvironment.getInstance().getOperationTaskReportLevelDirPath(opId, taskKey, taskReportLevel);

                if (reportStartDate != null && index != 0) {
                    dstFileDirPath = ABVEnvironment.getInstance().getOperationDirectionOrContinuousReportDirPath(opId, taskKey, taskReportLevel
                            , reportStartDate, index);
                }

                JSONObject attachedJSON = taskReportJsonObject.getJSONObject("attached");
                List<String> fileNameList = JSONObject.getValues(attachedJSON);

                // Both source and destination are pruned to the attached list, so a file removed
                // in the editor also disappears from the stored copy before the new files are
                // copied over.
                deleteDifferentialFile(srcFileDirPath, fileNameList);
                deleteDifferentialFile(dstFileDirPath, fileNameList);

                if(FileUtil.copy(srcFileDirPath, dstFileDirPath, true)) {
                    FileUtil.delete(srcFileDirPath);
                }
            }
        }
    }

    /**
     * Marks a report for sending as deleted rather than removing it: dataSendFlg true and
     * attachedFileSendFlg false. Nothing happens when the task or the report is missing.
     */
    public void deleteTaskReport(long opId, long tempDataId, String taskKey, int taskReportLevel) {
        TaskDto taskDto = mTaskDao.getTaskByTaskKey(taskKey);
        TaskReportDto taskReportDto = null;
        if (taskDto == null) {
            return;
        }

        {
            taskReportDto = mTaskReportDao.getTaskReport(taskKey, taskReportLevel);
            if (taskReportDto != null) {
                taskReportDto.dataSendFlg = true;
                taskReportDto.attachedFileSendFlg = false;

                // Level 0 is the task's own report, so the whole task is flagged deleted; higher
                // levels only clear their JSON and reset the task status to 0.
                if (taskReportDto.taskReportLevel == 0) {
                    taskDto.delFlg = true;
                } else {
                    taskReportDto.jsonData = "";
                    taskDto.taskStatus = 0;
                }

                mTaskReportDao.update(taskReportDto);

                mTaskDao.update(taskDto);

                // Local files are removed after both rows are saved, using the same level rule:
                // level 0 deletes the whole task directory.
                deleteTaskFileData(opId, tempDataId, taskKey, taskReportLevel);
            }
        }
    }

    /**
     * Clears every task in a process: the operation is flagged for sync, each task is flagged
     * deleted with status 0, its level-0 report is emptied with both send flags false, and its
     * items and files are removed. The operation's JSON files are rebuilt at the end with
     * isRoutineTask false.
     */
    public void deleteProcessAllReport(long opId,
                                       long tempDataId,
                                       String processKey,
                                       String opJsonFilePath) throws IOException {
        mOperationDao.updateNeedSyncFlg(opId, true);
        List<TaskDto> taskDtoList = mTaskDao.getTaskByProcessKey(processKey);
        for(TaskDto taskDto : taskDtoList) {
            taskDto.delFlg = true;
            taskDto.taskStatus = 0;
            mTaskDao.update(taskDto);
            TaskReportDto taskReportDto = mTaskReportDao.getTaskReport(taskDto.taskKey, 0);
            taskReportDto.dataSendFlg = false;
            taskReportDto.attachedFileSendFlg = false;
            taskReportDto.jsonData = "";
            mTaskReportDao.update(taskReportDto);
            // Approvals are deleted by processKey, so the same delete runs once per task of the
            // process.
            mTaskReportApprovalDao.delete(processKey);
            mTaskReportItemsDao.delete(taskDto.taskKey);
            deleteTaskFileData(opId, tempDataId, taskDto.taskKey, 0);
        }

        createJsonForOperationContent(opId, opJsonFilePath, false);
    }

    /**
     * Inserts a routine report row with the given send flags, expands the "task" object of its
     * JSON into report item rows, then moves attachments into a directory per report instance.
     */
    public void insertRoutineTaskReport(
            long opId,
            long tempDataId,
            TaskReportDto taskReportDto,
            boolean attachedFileSendFlg,
            boolean dataSendFlg)
            throws IOException {
        {
            // データ追加
            taskReportDto.attachedFileSendFlg = attachedFileSendFlg;
            taskReportDto.dataSendFlg = dataSendFlg;
            mTaskReportDao.insert(taskReportDto);

            if (!StringUtil.isNullOrEmpty(taskReportDto.jsonData)) {
                // Each key of the "task" object becomes one item row; keys whose value getString
                // rejects are skipped without stopping the loop.
                JSONObject taskReportJsonObject = new JSONObject(taskReportDto.jsonData).getJSONObject("task");

                Iterator iterator = taskReportJsonObject.keys();
                while (iterator.hasNext()) {
                    TaskReportItemsDto taskReportItemsDto = new TaskReportItemsDto();
                    String key = (String) iterator.next();
                    taskReportItemsDto.taskKey = taskReportDto.taskKey;
                    taskReportItemsDto.itemKey = key;
                    try {
                        taskReportItemsDto.inputValue = taskReportJsonObject.getString(key);
                    } catch (JSONException e) {
                        continue;
                    }

                    mTaskReportItemsDao.insertTaskReportItems(taskReportItemsDto);
                }
            }

            // 報告開始日時からディレクトリ名を作成
            String zipFileName = DateTimeUtil.toString_yyyyMMddHHmmss_none(taskReportDto.reportStartDate);

            // srcDirPathのファイルをtaskフォルダにコピーする
            String srcDirPath = ABVEnvironment.getInstance().getTempTaskDirPath(tempDataId, taskReportDto.taskKey);
            // The destination is keyed by operation, task key, taskReportId and the start date in
            // compact yyyyMMddHHmmss form, so each routine report instance gets its own directory.
            String dstDirPath = ABVEnvironment.getInstance().getRoutineTaskReportDirFilePath(opId, taskReportDto.taskKey ,taskReportDto.taskReportId, zipFileName);

            if (!StringUtil.isNullOrEmpty(taskReportDto.jsonData)) {
                JSONObject attachedJSON = new JSONObject(taskReportDto.jsonData).getJSONObject("attached");
                List<String> fileNameList = JSONObject.getValues(attachedJSON);

                deleteDifferentialFile(srcDirPath, fileNameList);
            }

            // The copy runs even when jsonData is empty; in that case the temp directory is copied
            // without pruning.
            if(FileUtil.copy(srcDirPath, dstDirPath, true)) {
                FileUtil.delete(srcDirPath);
            }
        }
    }

    /**
     * Saves the routine report with new flags, syncs its items from the "task" object, and moves
     * attachments. All item and file work happens only when jsonData is non-empty.
     */
    public void updateRoutineTaskReport(
            long opId,
            long tempDataId,
            TaskReportDto taskReportDto,
            boolean attachedFileSendFlg,
            boolean dataSendFlg,
            boolean localSavedFlg)
            throws IOException {
        {
            // データ更新
            taskReportDto.attachedFileSendFlg = attachedFileSendFlg;
            taskReportDto.dataSendFlg = dataSendFlg;
            taskReportDto.localSavedFlg = localSavedFlg;
            mTaskReportDao.update(taskReportDto);

            if (!StringUtil.isNullOrEmpty(taskReportDto.jsonData)) {
                JSONObject taskReportJsonObject = new JSONObject(taskReportDto.jsonData).getJSONObject("task");

                // When level-0 items already exist, only their stored keys are updated and only on
                // a changed value; keys new to the JSON are not added in this branch.
                List<TaskReportItemsDto> list = mTaskReportItemsDao.getTaskReportItemByTaskKey(taskReportDto.taskKey, 0);
                if (list.size() > 0) {
                    for (TaskReportItemsDto dto : list) {
                        String value = null;
                        try {
                            value = taskReportJsonObject.getString(dto.itemKey);
                        } catch (JSONException e) {
                            continue;
                        }

                        if (!value.equals(dto.inputValue)) {
                            dto.inputValue = value;
                            mTaskReportItemsDao.updateTaskReportItems(dto);
                        }
                    }
                } else {
                    // With no stored items, every key of the "task" object is inserted with level
                    // 0, skipping keys getString rejects.
                    Iterator iterator = taskReportJsonObject.keys();
                    while (iterator.hasNext()) {
                        TaskReportItemsDto taskReportItemsDto = new TaskReportItemsDto();
                        String key = (String) iterator.next();
                        taskReportItemsDto.taskKey = taskReportDto.taskKey;
                        taskReportItemsDto.itemKey = key;
                        taskReportItemsDto.taskReportLevel = 0;
                        try {
                            taskReportItemsDto.inputValue = taskReportJsonObject.getString(key);
                        } catch (JSONException e) {
                            continue;
                        }

                        mTaskReportItemsDao.insertTaskReportItems(taskReportItemsDto);
                    }
                }

                // 報告開始日時からディレクトリ名を作成
                String zipFileName = DateTimeUtil.toString_yyyyMMddHHmmss_none(taskReportDto.reportStartDate);

                // srcDirPathのファイルをtaskフォルダにコピーする
                String srcDirPath = ABVEnvironment.getInstance().getTempTaskDirPath(tempDataId, taskReportDto.taskKey);
                String dstDirPath = ABVEnvironment.getInstance().getRoutineTaskReportDirFilePath(opId, taskReportDto.taskKey ,taskReportDto.taskReportId, zipFileName);

                // Pruning against the attached list happens only when attachments are to be sent;
                // the copy and temp cleanup below run either way.
                if (taskReportDto.attachedFileSendFlg) {
                    if (!StringUtil.isNullOrEmpty(taskReportDto.jsonData)) {
                        JSONObject attachedJSON = new JSONObject(taskReportDto.jsonData).getJSONObject("attached");
                        List<String> fileNameList = JSONObject.getValues(attachedJSON);

                        deleteDifferentialFile(srcDirPath, fileNameList);
                        deleteDifferentialFile(dstDirPath, fileNameList);
                    }
                }

                if(FileUtil.copy(srcDirPath, dstDirPath, true)) {
                    FileUtil.delete(srcDirPath);
                }
            }
        }
    }

    /**
     * Queues one send row for a task report and returns the id given by the DAO insert.
     * Hotspot-changed send data for the task is removed first, so at most the new row carries the
     * current hotspot change.
     */
    public int insertTaskReportSend(
            String taskKey,
            int taskReportId,
            String reportStartDate,
            JSONObject taskReportSendJSON,
            boolean deleteFlg,
            boolean hotspotChangeFlg)
            throws IOException {
        mTaskReportSendDao.deleteHotspotChangedData(taskKey);
        TaskReportSendDto taskReportSendDto = new TaskReportSendDto();

        taskReportSendDto.taskKey = taskKey;

        // taskReportId and reportStartDate are stored only together, when the id is positive and
        // the date non-empty; otherwise the DTO keeps its defaults.
        if (taskReportId > 0 && !StringUtil.isNullOrEmpty(reportStartDate)) {
            taskReportSendDto.taskReportId = taskReportId;
            taskReportSendDto.reportStartDate = reportStartDate;
        }

        if (taskReportSendJSON == null) {
            taskReportSendDto.jsonData = "";
        } else {
            taskReportSendDto.jsonData = taskReportSendJSON.toString();
        }
        // saveDate is the current time, later passed to the server with the send.
        taskReportSendDto.saveDate = DateTimeUtil.getCurrentSqlDate();

        taskReportSendDto.deleteFlg = deleteFlg;

        taskReportSendDto.hotspotChangeFlg = hotspotChangeFlg;

        int taskReportSendId = mTaskReportSendDao.insert(taskReportSendDto);

        return taskReportSendId;
    }

    /**
     * Rewrites the latest send row for the task, or inserts a new one when the update touches no
     * rows. The return value is the updated row count, or the new send id after the fallback
     * insert.
     */
    public int updateTaskReportSend(
            String taskKey,
            int taskReportId,
            String reportStartDate,
            JSONObject taskReportSendJSON,
            boolean deleteFlg)
            throws IOException {
        mTaskReportSendDao.deleteHotspotChangedData(taskKey);

        TaskReportSendDto taskReportSendDto = mTaskReportSendDao.getLastTaskReportSend(taskKey);

        // A fresh DTO is used when no send row exists; its update then matches nothing and
        // triggers the fallback below.
        if (taskReportSendDto == null) {
            taskReportSendDto = new TaskReportSendDto();
        }

        taskReportSendDto.taskKey = taskKey;

        if (taskReportId > 0 && !StringUtil.isNullOrEmpty(reportStartDate)) {
            taskReportSendDto.taskReportId = taskReportId;
            taskReportSendDto.reportStartDate = reportStartDate;
        }

        if (taskReportSendJSON == null) {
            taskReportSendDto.jsonData = "";
        } else {
            taskReportSendDto.jsonData = taskReportSendJSON.toString();
        }
        taskReportSendDto.saveDate = DateTimeUtil.getCurrentSqlDate();

        taskReportSendDto.deleteFlg = deleteFlg;

        int updateCount = mTaskReportSendDao.update(taskReportSendDto);

        if (updateCount == 0) {
            // The fallback insert is called with false for both deleteFlg and hotspotChangeFlg,
            // not with the deleteFlg passed to this method.
            return insertTaskReportSend(taskKey, taskReportId, reportStartDate,
                    taskReportSendJSON, false, false);
        }

        return updateCount;
    }

    public int getLastTaskReportSendId(String taskKey) {
        return mTaskReportSendDao.getLastTaskReportSendId(taskKey);
    }

    /**
     * Removes a routine report row, its queued send rows and both its temp and stored directories.
     * The same start date is formatted twice: "yyyy-MM-dd HH:mm:ss" to match send rows, and
     * compact form for the directory name.
     */
    public void deleteRoutineTaskReport(long opId,
                                        long tempDataId,
                                        TaskReportDto dto) {
        mTaskReportDao.deleteRoutineTaskReport(dto);
        String reportStartDate = DateTimeUtil.toString(dto.reportStartDate, "yyyy-MM-dd HH:mm:ss");
        mTaskReportSendDao.deleteByTaskKeyIdDate(dto.taskKey, dto.taskReportId, reportStartDate);
        String zipFileName = DateTimeUtil.toString_yyyyMMddHHmmss_none(dto.reportStartDate);
        String tempDirPath = ABVEnvironment.getInstance().getTempTaskDirPath(tempDataId, dto.taskKey);
        FileUtil.delete(tempDirPath);
        String dstDirPath = ABVEnvironment.getInstance().getRoutineTaskReportDirFilePath(opId, dto.taskKey , dto.taskReportId, zipFileName);
        FileUtil.delete(dstDirPath);
    }

    /**
     * Marks one routine report as deleted for sending (dataSendFlg true, attachments off, JSON
     * cleared), resets the task status to 0, and removes its directories. reportStartDate must be
     * in "yyyy-MM-dd HH:mm:ss" form, since it is parsed with that pattern to rebuild the directory
     * name.
     */
    public void deleteRoutineTaskReport(long opId,
                                        long tempDataId,
                                        String taskKey,
                                        int taskReportId,
                                        String reportStartDate) {
        TaskReportDto dto = null;
        dto = mTaskReportDao.getRoutineTaskReportUtc(taskKey, taskReportId, reportStartDate);
        if (dto != null) {
            dto.dataSendFlg = true;
            dto.attachedFileSendFlg = false;
            dto.jsonData = "";
            mTaskReportDao.update(dto);
        }

        TaskDto taskDto = mTaskDao.getTaskByTaskKey(taskKey);
        if (taskDto != null) {
            taskDto.taskStatus = 0;

            mTaskDao.update(taskDto);
        }

        // Converts the string date back to a Date so the directory name uses the same compact form
        // that insertRoutineTaskReport created.
        String zipFileName = DateTimeUtil.toString_yyyyMMddHHmmss_none(DateTimeUtil.toDate(reportStartDate, "yyyy-MM-dd HH:mm:ss"));
        String tempDirPath = ABVEnvironment.getInstance().getTempTaskDirPath(tempDataId, taskKey);
        FileUtil.delete(tempDirPath);
        String dstDirPath = ABVEnvironment.getInstance().getRoutineTaskReportDirFilePath(opId, taskKey , taskReportId, zipFileName);
        FileUtil.delete(dstDirPath);
    }

    /**
     * Looks up a routine report by key, id and the start date string exactly as given.
     */
    public TaskReportDto getRoutineTaskReportUtc(String taskKey,
                                                 int taskReportId,
                                                 String reportStartDate) {
        return mTaskReportDao.getRoutineTaskReportUtc(taskKey, taskReportId, reportStartDate);
    }

    /**
     * タスクのホットスポットを更新する
     *
     * @param taskKey タスクキー
     * @param hotSpotInfoMap ホットスポット情報マップ
     */
    public void updateTaskHotspot(String taskKey, Map<String, String> hotSpotInfoMap) throws IOException {
        // Works on the level-0 report; taskReportDto must exist, as its fields are read at once.
        TaskDto taskDto = mTaskDao.getTaskByTaskKey(taskKey);
        TaskReportDto taskReportDto = mTaskReportDao.getTaskReport(taskKey, 0);

        //ホットスポット変更前、タスク内容に変更されていない場合
        //変更されていないのはタスクの内容も変更する必要があるので変更前の内容を
        //DATファイルに書き込む
        if (mTaskReportSendDao.isNotExistSendableData(taskReportDto.taskKey)
            && !taskReportDto.dataSendFlg && !taskReportDto.localSavedFlg) {
            // The snapshot is queued before dataSendFlg is set below, because the condition tests
            // !dataSendFlg; reversing the order would prevent the unchanged content from being
            // queued.
            insertTaskReportSend(taskReportDto.taskKey, taskReportDto.taskReportId, null, new JSONObject(taskReportDto.jsonData), false, true);
        }

        // The "hotspot" entry of the map replaces the task's hotspot text as-is.
        taskDto.taskHotSpotInfo = hotSpotInfoMap.get("hotspot");

        {
            taskReportDto.dataSendFlg = true;

            mTaskReportDao.update(taskReportDto);
        }

        mTaskDao.update(taskDto);
    }

    /**
     * Moves an existing hotspot by overwriting only its x and y keys and keeping the rest.
     * Example: stored {"x":0.1,"y":0.2} with x=0.5, y=0.7 becomes {"x":0.5,"y":0.7}.
     */
    public void updateTaskHotspot(String taskKey, float x, float y, int taskReportLevel) throws IOException {
        TaskDto taskDto = mTaskDao.getTaskByTaskKey(taskKey);
        TaskReportDto taskReportDto = mTaskReportDao.getTaskReport(taskKey, taskReportLevel);

        JSONObject hotSpotInfoJSONObject = new JSONObject(taskDto.taskHotSpotInfo);
        hotSpotInfoJSONObject.put("x", x);
        hotSpotInfoJSONObject.put("y", y);

        taskDto.taskHotSpotInfo = hotSpotInfoJSONObject.toString();

        //ホットスポット変更前、タスク内容に変更されていない場合
        //変更されていないのはタスクの内容も変更する必要があるので変更前の内容を
        //DATファイルに書き込む
        if(mTaskReportSendDao.isNotExistSendableData(taskReportDto.taskKey)
            && !taskReportDto.dataSendFlg && !taskReportDto.localSavedFlg) {
            // Queues the pre-change report content with hotspotChangeFlg true under the same
            // condition as the map-based overload, before dataSendFlg is set.
            insertTaskReportSend(taskReportDto.taskKey, taskReportDto.taskReportId, null, new JSONObject(taskReportDto.jsonData), false, true);
        }

        taskReportDto.dataSendFlg = true;

        mTaskReportDao.update(taskReportDto);

        mTaskDao.update(taskDto);
    }

    /**
     * Writes the JSON files for one operation's report page. reportType 3 builds the continuous
     * report, continuous suggestion, process info and phase status files; other types build
     * taskReport.json (routine or normal) and taskReportSuggest.json. The hotspot file is written
     * in both cases.
     */
    public void createJsonForOperationContent(Long operationId , String opDirPath, boolean isRoutineTask) throws IOException {
        try {
            // operationのデータの型をチェックして、作成するjsonファイルを変更する。
            OperationDto operationDto = mOperationDao.getOperation(operationId);

            // For reportType 3 the path segments "panoImage" and "taskPdf" become "processList"
            // before any file is written. Example: ".../panoImage/x" → ".../processList/x". The
            // rewritten path also reaches createHopSpotJson.
            if (operationDto.reportType == 3) {
                opDirPath = opDirPath.replaceAll("panoImage", "processList").replaceAll("taskPdf", "processList");
                createContinuousTaskReportJson(operationId);
                createContinuousTaskReportSuggestJson(operationId);
                createProcessInfoJson(operationId, opDirPath);
                createPhaseStatusJson(operationId, opDirPath);
            } else {
                if (isRoutineTask) {
                    createRoutineTaskReportJson(operationId, opDirPath);
                } else {
                    createTaskReportJson(operationId, opDirPath);
                }
                createTaskReportSuggestJson(operationId, opDirPath);
            }
            createHopSpotJson(operationId, opDirPath);
        }catch(IOException e) {
            // IOException is logged and rethrown unchanged; other exceptions pass through without
            // logging.
            Logger.e(TAG, "createJsonForOperationContent error : ", e);
            throw e;
        }
    }

    /**
     * Writes routineTask.json with the report cycle, update permission and taskReportId,
     * overwriting the file in opDirPath.
     */
    public void createJsonForRoutineTaskReport(int reportCycle,
                                               int enableReportUpdate,
                                               int taskReportId,
                                               String opDirPath) throws  IOException {

        JSONObject routineTaskJson = new JSONObject();
        routineTaskJson.put("reportCycle", reportCycle);
        routineTaskJson.put("enableReportUpdate", enableReportUpdate);
        routineTaskJson.put("taskReportId", taskReportId);
        Logger.d(TAG, "routineTask.json : " + routineTaskJson.toString());

        FileUtil.createFile(opDirPath + "/" + "routineTask.json", routineTaskJson.toString());
    }

    /**
     * content.json and workingGroup.json are written into the same folder; an IOException from
     * either is logged and rethrown, and the second file is not written if the first fails.
     */
    public void createJsonForOpenABookCheckPano(Long operationId, Long tempDataId, String opDirPath) throws IOException {
        try{
            // content.json,workingGroup.jsonの2つを同じフォルダに作成
            // Content.json
            createContentJson(operationId, tempDataId, opDirPath);
            // WorkerGroup.json
            createWorkerGroupJson(operationId, opDirPath);
        } catch(IOException e) {
            Logger.e(TAG, "createJsonForOpenABookCheckPano error : ", e);
            throw e;
        }
    }

    /**
     * Builds content.json with the worker code from the cache, the attachment and movie paths, and
     * the master file path.
     */
    private void createContentJson(Long operationId, Long tempDataId, String opDirPath) throws IOException {
        JSONObject contentJSONObject = new JSONObject();

        contentJSONObject.put("workerCode", ABVDataCache.getInstance().getMemberInfo().workerCode);

        OperationDto operation = getOperation(operationId);
        // attachedPath is relative: six "../" steps for reportType 3 and four otherwise, each
        // ending in files/ABook/operation/<operationId>. It resolves correctly only from a
        // directory at the matching depth.
        if (operation.reportType == 3) {
            contentJSONObject.put("attachedPath", "../../../../../../files/ABook/operation/" + operationId);
        } else {
            contentJSONObject.put("attachedPath", "../../../../files/ABook/operation/" + operationId);
        }
        contentJSONObject.put("attachedMoviePath", ABVEnvironment.getInstance().getAttachedMoviesFilePath(tempDataId));
        contentJSONObject.put("masterPath", ABVEnvironment.getInstance().getMasterFilePath() + File.separator + "apertureMaster.json");

        FileUtil.createFile(opDirPath + "/" + "content.json", contentJSONObject.toString());
    }

    /**
     * Groups task worker group rows by taskReportLevel into lists of {groupId, groupName}. The
     * counter starts at 0 and advances by one each time a row's level differs, so rows are
     * expected in ascending, contiguous level order.
     */
    private void createWorkerGroupJson(Long operationId, String opDirPath) throws IOException {
        List<TaskWorkerGroupDto> taskWorkerGroupDtoList = null;

        List<JSONObject> jsonObjects = new ArrayList<>();

        JSONObject workerGroupObject = new JSONObject();

        int taskReportLevel = 0;
        int index = 0;

        //taskWorkerGroupテーブルからそのopのtaskReportLevelとgroupIdのリストを受け取る。
        taskWorkerGroupDtoList = mTaskWorkerGroupDao.getTaskWorkerGroupByOperationId(operationId);

        for (TaskWorkerGroupDto taskWorkerGroupDto : taskWorkerGroupDtoList) {
            index++;

            // A level change closes the current list under "taskReport_<level>". The last list is
            // stored under "taskGroup_<level>" instead. Example: levels [0, 0, 1] give
            // taskReport_0 with two groups and taskGroup_1 with one.
            if (taskReportLevel != taskWorkerGroupDto.taskReportLevel) {
                workerGroupObject.put(String.format("taskReport_%s", String.valueOf(taskReportLevel)), jsonObjects);

                jsonObjects = new ArrayList<>();

                taskReportLevel++;
            }

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("groupId", taskWorkerGroupDto.groupId);
            jsonObject.put("groupName", taskWorkerGroupDto.groupName);

            jsonObjects.add(jsonObject);

            // index equals the list size only at the last row, which flushes the final list; an
            // empty table writes an empty object.
            if (index == taskWorkerGroupDtoList.size()) {
                workerGroupObject.put(String.format("taskGroup_%s", String.valueOf(taskReportLevel)), jsonObjects);
            }
        }

        Logger.d(TAG, "createWorkerGroupJson : %s  contentPath : %s ", workerGroupObject.toString(), opDirPath + "/workingGroup.json");
        FileUtil.createFile(opDirPath + "/workingGroup.json", workerGroupObject.toString());
    }

    /**
     * Writes taskHotspot.json as {"hotspot":[...]}, one entry per task whose hotspot text is
     * non-empty, each parsed and tagged with the task's taskCode.
     */
    public void createHopSpotJson(Long opId, String opDirPath) throws IOException {
        List<JSONObject> hotSpotInfoArray = new ArrayList<JSONObject>();
        JSONObject hotSpotInfo = new JSONObject();

        List<TaskDto> taskDtoList = mTaskDao.selectTaskByOperationId(opId);

        OperationDto operationDto = mOperationDao.getOperation(opId);
        // The same "processList" path rewrite as in createJsonForOperationContent, applied for
        // reportType 3.
        if (operationDto.reportType == 3) {
            opDirPath = opDirPath.replaceAll("panoImage", "processList").replaceAll("taskPdf", "processList");
        }

        for (TaskDto taskDto : taskDtoList) {
            if (!StringUtil.isNullOrEmpty(taskDto.taskHotSpotInfo)) {
                JSONObject hotSpotInfoJSONObject = new JSONObject(taskDto.taskHotSpotInfo);
                hotSpotInfoJSONObject.put("taskCode", taskDto.taskCode);

                hotSpotInfoArray.add(hotSpotInfoJSONObject);
            }
        }
        hotSpotInfo.put("hotspot", hotSpotInfoArray);
        Logger.d(TAG, "createHopSpotJson : " + hotSpotInfo.toString());
        FileUtil.createFile(opDirPath + "/taskHotspot.json", hotSpotInfo.toString());
    }

    /**
     * Writes phaseStatus.json: for each row from selectTaskGroupByProcessKeyByOperationId, the
     * processKey and processStatus, then every task of that process as a phase with its phaseNo,
     * phaseStatus and approval list.
     */
    public void createPhaseStatusJson(Long opId, String operationPath) throws IOException {
        List<TaskDto> taskDtoList = mTaskDao.selectTaskGroupByProcessKeyByOperationId(opId);
        List<JSONObject> taskGroup = new ArrayList<>();
        for (TaskDto taskDto : taskDtoList) {
            JSONObject taskGroupJSON = new JSONObject();
            String processKey = taskDto.processKey;
            Integer processStatus = taskDto.processStatus;

            taskGroupJSON.put("processKey", processKey);

            taskGroupJSON.put("processStatus", processStatus);

            List<TaskDto> tasks = mTaskDao.getTaskByProcessKey(processKey);

            List<JSONObject> taskList = new ArrayList<>();

            for (TaskDto task : tasks) {
                JSONObject jsonObjectPhase = new JSONObject();
                jsonObjectPhase.put("phaseNo", task.phaseNo);
                jsonObjectPhase.put("phaseStatus", task.phaseStatus);

                List<JSONObject> approvalList = new ArrayList<>();
                // Approvals are looked up per process key and phase number, so each phase only
                // lists its own approvals.
                List<TaskReportApprovalDto> taskReportApprovalDtoList =
                        mTaskReportApprovalDao.selectTaskReportApprovalByProcessKey(task.processKey, task.phaseNo);
                for (TaskReportApprovalDto taskReportApprovalDto : taskReportApprovalDtoList) {
                    JSONObject jsonObjectApproval = new JSONObject();
                    jsonObjectApproval.put("approvalGroupId", taskReportApprovalDto.approvalGroupId);
                    jsonObjectApproval.put("approvalGroupName", taskReportApprovalDto.approvalGroupName);
                    jsonObjectApproval.put("approvalName", taskReportApprovalDto.approvalName);
                    jsonObjectApproval.put("approvalNo", taskReportApprovalDto.approvalNo);
                    jsonObjectApproval.put("comment", taskReportApprovalDto.comment);
                    jsonObjectApproval.put("sendbackPhaseNo", taskReportApprovalDto.sendbackPhaseNo);
                    jsonObjectApproval.put("signature", taskReportApprovalDto.signature);
                    jsonObjectApproval.put("status", taskReportApprovalDto.status);
                    approvalList.add(jsonObjectApproval);
                }
                jsonObjectPhase.put("approvalList", approvalList);
                taskList.add(jsonObjectPhase);
            }

            taskGroupJSON.put("phaseList", taskList);

            taskGroup.add(taskGroupJSON);
        }

        JSONObject jsonProcessList = new JSONObject();
        jsonProcessList.put("processList", taskGroup);

        OperationDto operationDto = mOperationDao.getOperation(opId);
        // The path rewrite here depends on operationType 1, 2 or 3, not on reportType as in the
        // other writers.
        if (operationDto.operationType == 2 || operationDto.operationType == 1 ||
                operationDto.operationType == 3) {
            operationPath = operationPath.replaceAll("panoImage", "processList").replaceAll("taskPdf", "processList");
        }
        FileUtil.createFile(operationPath + "/phaseStatus.json", jsonProcessList.toString());
    }

    /**
     * Writes processInfo.json with one {taskName, taskCode, processKey, processStatus} entry per
     * row of the process-grouped task query.
     */
    private void createProcessInfoJson(Long operationId, String opDirPath) throws IOException {
        List<TaskDto> taskDtoList = mTaskDao.selectTaskGroupByProcessKeyByOperationId(operationId);

        List<JSONObject> jsonArray = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        for (TaskDto taskDto : taskDtoList) {
            JSONObject jsonSubObject = new JSONObject();
            jsonSubObject.put("taskName", taskDto.taskName);
            jsonSubObject.put("taskCode", taskDto.taskCode);
            jsonSubObject.put("processKey", taskDto.processKey);
            jsonSubObject.put("processStatus", taskDto.processStatus);
            jsonArray.add(jsonSubObject);
        }
        jsonObject.put("processList", jsonArray);

        OperationDto operationDto = mOperationDao.getOperation(operationId);
        // Path rewrite to "processList" for operationType 1, 2 or 3, as in createPhaseStatusJson.
        if (operationDto.operationType == 2 || operationDto.operationType == 1 ||
                operationDto.operationType == 3) {
            opDirPath = opDirPath.replaceAll("panoImage", "processList").replaceAll("taskPdf", "processList");
        }
        Logger.d(TAG, "createProcessInfoJson : " + jsonObject.toString());
        FileUtil.createFile(opDirPath + "/processInfo.json", jsonObject.toString());
    }

    /**
     * Builds and writes the same processInfo.json as createProcessInfoJson and also returns its
     * text, which getProcessDataAndCreateJson passes back to its caller.
     */
    private String getProcessInfoJson(Long operationId, String opDirPath) throws IOException {
        List<TaskDto> taskDtoList = mTaskDao.selectTaskGroupByProcessKeyByOperationId(operationId);
        List<JSONObject> jsonArray = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        for (TaskDto taskDto : taskDtoList) {
            JSONObject jsonSubObject = new JSONObject();
            jsonSubObject.put("taskName", taskDto.taskName);
            jsonSubObject.put("taskCode", taskDto.taskCode);
            jsonSubObject.put("processKey", taskDto.processKey);
            jsonSubObject.put("processStatus", taskDto.processStatus);
            jsonArray.add(jsonSubObject);
        }
        jsonObject.put("processList", jsonArray);

        OperationDto operationDto = mOperationDao.getOperation(operationId);
        if (operationDto.operationType == 2 || operationDto.operationType == 1 ||
                operationDto.operationType == 3) {
            opDirPath = opDirPath.replaceAll("panoImage", "processList").replaceAll("taskPdf", "processList");
        }
        Logger.d(TAG, "createProcessInfoJson : " + jsonObject.toString());
        FileUtil.createFile(opDirPath + "/processInfo.json", jsonObject.toString());
        return jsonObject.toString();
    }

    /**
     * Writes taskReport.json with reports grouped per level under "taskReport_<level>". The level
     * counter advances by one at each change, so rows are expected in ascending level order.
     * Example: levels [0, 1, 1] give taskReport_0 with one entry and taskReport_1 with two.
     */
    public void createTaskReportJson(Long opId, String opDirPath) throws IOException {
        List<TaskReportDto> taskReportDtoList = null;

        List<JSONObject> jsonArray = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();

        OperationDto operationDto = mOperationDao.getOperation(opId);
        int taskReportLevel = 0;
        int index = 0;

        // 作業に属するタスク報告をtaskReportLevelごとにまとめる
        taskReportDtoList = mTaskReportDao.getTaskReportByOperationId(opId);
        for (TaskReportDto taskReportDto : taskReportDtoList) {
            index++;
            if (taskReportLevel != taskReportDto.taskReportLevel) {
                jsonObject.put(String.format("taskReport_%s", String.valueOf(taskReportLevel)), jsonArray);

                jsonArray = new ArrayList<>();
                taskReportLevel++;
            }

            // For reportType 2 every entry also gets hasAuthority and localSaveFlg; an empty
            // jsonData yields an entry holding only taskKey, plus those two flags for reportType
            // 2.
            if (taskReportDto.jsonData != null && taskReportDto.jsonData.length() > 0) {
                if (operationDto.reportType == 2) {
                    JSONObject taskReportJson = new JSONObject(taskReportDto.jsonData);
                    taskReportJson.put("hasAuthority", taskReportDto.enableReport);
                    taskReportJson.put("localSaveFlg", taskReportDto.localSavedFlg);
                    jsonArray.add(taskReportJson);
                } else {
                    jsonArray.add(new JSONObject(taskReportDto.jsonData));
                }
            } else{
                JSONObject emptyTaskReportJson = new JSONObject();
                emptyTaskReportJson.put("taskKey", taskReportDto.taskKey);
                if (operationDto.reportType == 2) {
                    emptyTaskReportJson.put("hasAuthority", taskReportDto.enableReport);
                    emptyTaskReportJson.put("localSaveFlg", taskReportDto.localSavedFlg);
                }
                jsonArray.add(emptyTaskReportJson);
            }

            // The last row flushes the final level's list, since no later level change would.
            if (index == taskReportDtoList.size()) {
                jsonObject.put(String.format("taskReport_%s", String.valueOf(taskReportLevel)), jsonArray);
            }
        }

        // With no reports, an empty taskReport_0 array is still written so the file always has
        // that key.
        if (taskReportDtoList.size() <= 0) {
            jsonObject.put(String.format("taskReport_%s", String.valueOf(0)), jsonArray);
        }

        Logger.d(TAG, "createTaskReportJson : " + jsonObject.toString());
        Logger.d(TAG, opDirPath + "/taskReport.json");
        FileUtil.createFile(opDirPath + "/taskReport.json", jsonObject.toString());
    }

    /**
     * Writes taskReport.json for routine operations: every report goes into taskReport_0 with its
     * info id, dates, local save flag and a taskReportInfo array holding zero or one parsed JSON.
     */
    public void createRoutineTaskReportJson(Long opId, String opDirPath) throws IOException {
        List<TaskReportDto> taskReportDtoList = mTaskReportDao.getTaskReportByOperationId(opId);

        List<JSONObject> jsonArray = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();

        for (TaskReportDto taskReportDto : taskReportDtoList) {
            JSONObject jsonSubObject = new JSONObject();
            jsonSubObject.put("taskReportInfoId", taskReportDto.taskReportInfoId);
            // 報告日時はローカルタイムゾーンで出力する
            jsonSubObject.put("reportStartDate", DateTimeUtil.toStringInTimeZone(taskReportDto.reportStartDate, "yyyy-MM-dd HH:mm:ss", DateTimeUtil.getLocalTimeZone()));
            // Both dates are printed in the device's local time zone with the "yyyy-MM-dd
            // HH:mm:ss" pattern.
            jsonSubObject.put("reportEndDate", DateTimeUtil.toStringInTimeZone(taskReportDto.reportEndDate, "yyyy-MM-dd HH:mm:ss", DateTimeUtil.getLocalTimeZone()));
            jsonSubObject.put("localSaveFlg", taskReportDto.localSavedFlg);
            List<JSONObject> taskReportJsonObjectList = new ArrayList<>();
            if (!StringUtil.isNullOrEmpty(taskReportDto.jsonData)) {
                taskReportJsonObjectList.add(new JSONObject(taskReportDto.jsonData));
            }

            jsonSubObject.put("taskReportInfo", taskReportJsonObjectList);
            jsonArray.add(jsonSubObject);
        }
        OperationDto operationDto = mOperationDao.getOperation(opId);

        jsonObject.put("enableReportUpdate", operationDto.enableReportUpdate);
        // taskReportId in the file comes from the last routine report row for the operation, read
        // separately from the list above.
        TaskReportDto lastRoutineTaskReportDto = mTaskReportDao.getLastRoutineTaskReportData(opId);
        jsonObject.put("taskReportId", lastRoutineTaskReportDto.taskReportId);
        jsonObject.put(String.format("taskReport_%s", String.valueOf(0)), jsonArray);
        Logger.d(TAG, "createRoutineTaskReportJson : " + jsonObject.toString());
        Logger.d(TAG, opDirPath + "/taskReport.json");
        FileUtil.createFile(opDirPath + "/taskReport.json", jsonObject.toString());
    }

    /**
     * タスク報告提案入力項目JSONファイルを出力する(指示有作業用)
     * @param operationId 対象Operation
     * @throws IOException
     */
    private void createContinuousTaskReportSuggestJson(Long operationId) throws IOException {
        // Builds, per phase, a map from item key to the distinct values entered for it, and writes
        // each phase's map to its own continuous report directory under "taskReportSuggest_0".
        OperationDto operationDto = getOperation(operationId);
        List<TaskReportItemsDto> taskReportItemsDtoList = mTaskReportItemsDao.getTaskReportItemByOperationId(operationId);
        Map<Integer, JSONObject> tmpJsonObject = new HashMap<>();
        for (TaskReportItemsDto dto : taskReportItemsDtoList) {
            JSONObject jsonObjectPhase = tmpJsonObject.get(dto.phaseNo);
            if (jsonObjectPhase == null) {
                jsonObjectPhase = new JSONObject();
            }
            JSONArray jsonArray = new JSONArray();
            // A value is appended only if no equal value is already in the array. Example: items
            // for phase 1 with key "a" and values "x", "x", "y" give {"a":["x","y"]}.
            if (jsonObjectPhase.has(dto.itemKey)) {
                jsonArray = jsonObjectPhase.getJSONArray(dto.itemKey);
                boolean exist_flg = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (jsonArray.get(i).equals(dto.inputValue)) {
                        exist_flg = true;
                        break;
                    }
                }
                if (!exist_flg) {
                    jsonArray.put(dto.inputValue);
                    jsonObjectPhase.put(dto.itemKey, jsonArray);
                }
            } else {
                jsonArray.put(dto.inputValue);
                jsonObjectPhase.put(dto.itemKey, jsonArray);
            }
            tmpJsonObject.put(dto.phaseNo, jsonObjectPhase);
        }

        Set<Integer> tmpKeys = tmpJsonObject.keySet();
        for (Integer phaseNo : tmpKeys) {
            JSONObject jsonObjectPhase = tmpJsonObject.get(phaseNo);
            JSONObject suggestJsonObject = new JSONObject();
            // The key suffix is always 0 here, whatever the phase, since each phase gets its own
            // file.
            suggestJsonObject.put(String.format("%s_%s", "taskReportSuggest", String.valueOf(0)), jsonObjectPhase);

            Logger.d(TAG, "createTaskReportSuggestJson : " + suggestJsonObject.toString());
            FileUtil.createFile(ABVEnvironment.getInstance().getContinuousReportDirectoryPath(operationDto.contentId, phaseNo) + "/" + "taskReportSuggest.json", suggestJsonObject.toString());
        }
    }

    /**
     * タスク報告JSONファイルを出力する(指示有作業用)
     * @param operationId 対象Operation
     * @throws IOException
     */
    private void createContinuousTaskReportJson(Long operationId) throws IOException {
        List<JSONObject> jsonArray = new ArrayList<>();
        OperationDto operationDto = getOperation(operationId);
        List<TaskDto> taskDtoList = mTaskDao.selectTaskByOperationId(operationId);
        Map<Integer, List<JSONObject>> phaseArrayList = new HashMap<>();
        for (TaskDto taskDto : taskDtoList) {
            // Tasks flagged delFlg are left out of the files.
            if(taskDto.delFlg == true) {
                continue;
            }

            // タスクの報告をフェーズ番号ごとにまとめる
            List<TaskReportDto> taskReportDtoList = mTaskReportDao.getTaskReportListByTaskKey(taskDto.taskKey);
            Integer phaseNo = taskDto.phaseNo;
            for (TaskReportDto taskReportDto : taskReportDtoList ) {
                JSONObject jsonObject = new JSONObject();

                if (taskReportDto.jsonData != null && taskReportDto.jsonData.length() > 0) {
                    jsonObject = new JSONObject(taskReportDto.jsonData);
                }
                jsonObject.put("processKey", taskDto.processKey);
                jsonObject.put("hasAuthority", taskReportDto.enableReport);

                // The map entry is created on first use per phase and then reused, so reports from
                // several tasks with the same phase share one list.
                List<JSONObject> taskReportDtoArrayList = phaseArrayList.get(phaseNo);
                if (taskReportDtoArrayList == null){
                    taskReportDtoArrayList = new ArrayList<>();
                }
                taskReportDtoArrayList.add(jsonObject);

                phaseArrayList.put(phaseNo, taskReportDtoArrayList);
            }
        }

        {
            Set<Integer> phaseNos = phaseArrayList.keySet();
            for (Integer phaseNo : phaseNos) {
                List<JSONObject> taskReportDtoArrayList = phaseArrayList.get(phaseNo);

                JSONObject jsonObject = new JSONObject();

                jsonObject.put(String.format("%s_%s", "taskReport", String.valueOf(0)), taskReportDtoArrayList);
                // The directory comes from the operation's contentId and the phase number, not
                // from an opDirPath argument.
                String directoryPath = ABVEnvironment.getInstance().getContinuousReportDirectoryPath(operationDto.contentId, phaseNo);

                FileUtil.createFile(directoryPath + "/" + "taskReport.json", jsonObject.toString());
            }
        }
    }

    /**
     * タスク報告提案入力項目JSONファイルを出力する(定型作業用)
     * @param operationId 対象Operation
     * @param opDirPath 指定Operationを含むフォルダパス
     * @throws IOException
     */
    private void createTaskReportSuggestJson(Long operationId, String opDirPath) throws IOException {
        JSONObject jsonObjectTemp = new JSONObject();

        JSONObject jsonObject = new JSONObject();
        List<TaskReportItemsDto> taskReportItemsDtoList = mTaskReportItemsDao.getTaskReportItemByOperationId(operationId);
        for (TaskReportItemsDto dto : taskReportItemsDtoList) {
            JSONArray jsonArray = new JSONArray();
            if (jsonObject.has(dto.itemKey)) {
                jsonArray = jsonObject.getJSONArray(dto.itemKey);
                boolean exist_flg = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Duplicate values are dropped by equals against existing array elements, so
                    // each key lists each value once.
                    if (jsonArray.get(i).equals(dto.inputValue)) {
                        exist_flg = true;
                        break;
                    }
                }
                if (!exist_flg) {
                    jsonArray.put(dto.inputValue);
                    jsonObject.put(dto.itemKey, jsonArray);
                }
            } else {
                jsonArray.put(dto.inputValue);
                jsonObject.put(dto.itemKey, jsonArray);
            }
        }

        List<TaskReportDto> taskReportDtoList = mTaskReportDao.getTaskReportByOperationId(operationId);
        for (TaskReportDto dto : taskReportDtoList) {
            jsonObjectTemp.put(String.format("%s_%s", "taskReportSuggest", String.valueOf(dto.taskReportLevel)), jsonObject);
        }
        Logger.d(TAG, "createTaskReportSuggestJson : " + jsonObjectTemp.toString());
        Logger.d(TAG, opDirPath + "/taskReportSuggest.json");
        FileUtil.createFile(opDirPath + "/taskReportSuggest.json", jsonObjectTemp.toString());
    }

    /**
     * Uses the content-joined query, unlike the plain getOperation calls on the DAO elsewhere in
     * this class.
     */
    public OperationDto getOperation(Long operationId) { return mOperationDao.getOperationJoinContent(operationId);}

    public List<TaskDto> getOperationTask(Long operationId) { return mTaskDao.selectTaskByOperationId(operationId); }

    public List<TaskReportDto> getTaskReportByTaskKey(String taskKey) { return mTaskReportDao.getTaskReportListByTaskKey(taskKey); }

    /**
     * Returns the filtered and sorted operations and, for each one with unsent task data or
     * pending hotspot updates, sets needSyncFlg in the database. The DTOs in the returned list are
     * not modified, so their needSyncFlg is the value read before this loop.
     */
    public List<OperationDto> getRefreshOperation(String searchWord, String operationOpenTime, String lastEditDateSort, OperationSortingType sortingType, int filterType) {
        List<OperationDto> operations = mOperationDao.getOperations(searchWord, operationOpenTime, lastEditDateSort, sortingType, filterType);

        for (OperationDto operation : operations) {
            if (mTaskReportDao.isExistSendTaskData(operation.operationId)
                || mTaskReportDao.isExistUpdateTargetHotSpotTaskData(operation.operationId)) {
                mOperationDao.updateNeedSyncFlg(operation.operationId, true);
            }
        }
        return operations;
    }

    /**
     * Groups common contents into categories by comparing each content's categoryNames with the
     * current group's name, so only adjacent contents with the same name share a group. Example:
     * categories [A, A, B] give A with two contents and B with one.
     */
    public List<CategoryContentDto> getOperationRelatedContent() {
        List<ContentDto> contents = mContentDao.getCommonContent();

        List<CategoryContentDto> categoryContentDtoList = new ArrayList<CategoryContentDto>();
        List<ContentDto> list = new ArrayList<>();
        CategoryContentDto categoryContentDto = new CategoryContentDto();

        for(ContentDto contentDto : contents) {
            // The first content never matches, because a fresh CategoryContentDto's name is
            // compared against it and a new group is started.
            if(contentDto.categoryNames.equals(categoryContentDto.categoryName)) {
                list.add(contentDto);
            } else {
                if(list.size() != 0) {
                    categoryContentDto.contentDtoArray = list;
                    categoryContentDtoList.add(categoryContentDto);
                }

                categoryContentDto = new CategoryContentDto();
                list = new ArrayList<>();
                categoryContentDto.categoryName = contentDto.categoryNames;
                list.add(contentDto);
            }
            // The group is closed when the current content equals the list's last element; an
            // empty list returns no groups.
            if(contents.get(contents.size()-1).equals(contentDto)) {
                categoryContentDto.contentDtoArray = list;
                categoryContentDtoList.add(categoryContentDto);
            }
        }

        return categoryContentDtoList;
    }

    /**
     * True only when the DAO returns a non-null, non-empty list for the operation.
     */
    public boolean isExistOperationRelatedContent(Long operationId) {
        List<ContentDto> contents = mContentDao.getOperationRelatedContent(operationId);

        if (contents != null && contents.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when the DAO returns a non-null, non-empty common content list.
     */
    public boolean isExistCommonContent() {
        List<ContentDto> contents = mContentDao.getCommonContent();

        if (contents != null && contents.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isOperationRelatedContent(long operationId, long contentId) {
        return  mContentDao.isOperationRelatedContent(operationId, contentId);
    }

    public boolean isCommonContent(long contentId) {
        return mContentDao.isCommonContent(contentId);
    }

    /**
     * 未送信タスク報告データ送信API
     *
     * @param opId operation Id
     * @param listGoFlg 進捗通知用コールバック
     */
    public void sendTaskReportSendData(long opId, Callback listGoFlg) throws Exception {
        // Sends all sendable data for the operation; with no task filter the progress budget is
        // 40.
        sendTaskReportSendData(opId, null, null, listGoFlg );
    }

    /**
     * 未送信タスク報告データ送信API
     *
     * @param opId operation Id
     * @param taskCode 送信データ絞込用タスクコード(詳細画面からの場合に指定)
     * @param taskId 送信データ絞込用タスクID(詳細画面からの場合に指定)
     * @param listGoFlg 進捗通知用コールバック
     */
    public void sendTaskReportSendData(long opId, String taskCode, Integer taskId, Callback listGoFlg) throws Exception {

        OperationDto operationDto = mOperationDao.getOperation(opId);

        List<TaskReportDto> taskReportDtoList = null;
        int sendCount;

        // 送信対象データを取得
        if (taskCode == null) {
            // Without a task code every sendable report of the operation is taken with a budget of
            // 40; a task-filtered send uses 100.
            taskReportDtoList = mTaskReportDao.getSendableTaskData(opId);
            sendCount = 40;
        } else {
            taskReportDtoList = mTaskReportDao.getSendableTaskData(opId, taskCode, taskId);
            sendCount = 100;
        }

        if (taskReportDtoList != null && taskReportDtoList.size() > 0) {
            int taskReportCount = mTaskReportSendDao.getSendableTaskReportSendDataCount(opId, taskCode);
            taskReportCount = taskReportCount == 0 ? 1 : taskReportCount;

            // Each sent row reports an equal share of the budget. Example: 40 over 3 queued rows
            // gives 13 per callback (integer division); 0 rows is treated as 1, so the share is
            // the whole budget.
            int callbackParam = sendCount / taskReportCount;
            List<Integer> taskReportSendIdList = new ArrayList<>();
            for(TaskReportDto dto : taskReportDtoList) {
                List<TaskReportSendDto> sendList;
                int lastId;

                // Routine reports (reportType 1) pick queue rows by task key, taskReportId and
                // start date; other types by task key only.
                if (operationDto.reportType == 1) {
                    String reportStartDate = DateTimeUtil.toString(dto.reportStartDate, "yyyy-MM-dd HH:mm:ss");
                    sendList = mTaskReportSendDao.getSendableTaskReportSendData(dto.taskKey, dto.taskReportId, reportStartDate);
                    lastId = mTaskReportSendDao.getLastTaskReportSendId(dto.taskKey, dto.taskReportId, reportStartDate);
                } else {
                    sendList = mTaskReportSendDao.getSendableTaskReportSendData(dto.taskKey);
                    lastId = mTaskReportSendDao.getLastTaskReportSendId(dto.taskKey);
                }

                for(TaskReportSendDto sendDto : sendList) {

                    // The flag is set on the report DTO and not reset between rows, so once true
                    // it stays true for the remaining rows of this report.
                    if (sendDto.taskReportSendId == lastId) {
                        // 最新の送信データの場合、ローカル添付ファイルがあり報告履歴が有効なときのみ添付ファイルを送信する
                        if (!StringUtil.isNullOrEmpty(dto.localAttachedFileName)) {
                            // For the newest row, attachments are sent only when a local
                            // attachment name exists and enableReportHistory is 1; otherwise the
                            // stored flag is kept.
                            if(operationDto.enableReportHistory == 1) {
                                dto.attachedFileSendFlg = true;
                            }
                        }
                    } else {
                        // 上記以外は報告書履歴/添付ファイルを送信する
                        dto.attachedFileSendFlg = true;
                    }

                    String reportStartDate = DateTimeUtil.toString_yyyyMMddHHmmss_none(dto.reportStartDate);
                    TaskDto continuousTaskDto = null;
                    // Only reportType 3 looks up the task, which selects the continuous send
                    // directory and is passed to the server call.
                    if(operationDto.reportType == 3) {
                        // 指示有作業時のみ継続タスクを参照する
                        continuousTaskDto = mTaskDao.getTaskByTaskKey(dto.taskKey);
                    }

                    TaskReportSendDto targetTaskReportSendDto = sendDto;
                    File attachedZipfile = null;
                    try {
                        // When attachments are due, a zip is built from the send directory; the
                        // DTO's attachment name becomes the MD5 hash of the zip's random base
                        // name, or stays as it was if no zip was built.
                        if (dto.attachedFileSendFlg == true) {
                            // 添付ファイルのzipを生成する
                            attachedZipfile = createAttachedFileForSend(opId, dto.taskKey, targetTaskReportSendDto.taskReportSendId, operationDto.reportType == 1
                                    , dto.taskReportId, reportStartDate, dto.taskReportLevel, continuousTaskDto);
                            String fileName = attachedZipfile != null ? FileUtil.getFilenameWithoutExt(attachedZipfile.getName()) : null;
                            dto.localAttachedFileName = fileName != null ? SecurityUtil.getMd5Hash(fileName) : dto.localAttachedFileName;
                        }

                        // タスク報告データを添付ファイルと共に送信する
                        AcmsClient.getInstance(cache.getUrlPath(), networkAdapter).sendTaskData(cache.getMemberInfo().sid, opId, dto, attachedZipfile, targetTaskReportSendDto.saveDate, operationDto.reportType, targetTaskReportSendDto.hotspotChangeFlg, continuousTaskDto);

                        // Progress is reported only after the server call returns; a failure skips
                        // the callback and the queue row is not recorded as sent.
                        listGoFlg.callback(callbackParam);

                        taskReportSendIdList.add(targetTaskReportSendDto.taskReportSendId);
                        // The row's send directory is deleted after a successful send; the queue
                        // row itself is deleted later in the else branch.
                        FileUtil.delete(ABVEnvironment.getInstance().getOperationTaskReportSendDirFilePath(opId, targetTaskReportSendDto.taskKey, targetTaskReportSendDto.taskReportSendId));
                    }  catch (AcmsException acmsException) {
                        // 途中で通信エラーがあった場合の処理
                        if (acmsException.getCode() == ABVExceptionCode.P_E_ACMS_P005
                                || acmsException.getCode() == ABVExceptionCode.P_E_ACMS_P006) {
                            // For ACMS codes P005 and P006 the failed queue row and its directory
                            // are removed and the report's dataSendFlg is cleared before
                            // rethrowing. Other codes rethrow with nothing changed.
                            mTaskReportSendDao.deleteBySendId(targetTaskReportSendDto.taskReportSendId);
                            FileUtil.delete(ABVEnvironment.getInstance().getOperationTaskReportSendDirFilePath(opId, targetTaskReportSendDto.taskKey,
                                    targetTaskReportSendDto.taskReportSendId));
                            dto.dataSendFlg = false;
                            mTaskReportDao.update(dto);
                        }
                        throw acmsException;
                    } catch (Exception e) {
                        throw e;
                    } finally {
                        if (attachedZipfile != null) {
                            // The temporary zip is deleted whether the send succeeded or threw.
                            attachedZipfile.delete();//最後zipファイルを削除する。
                        }
                    }
                }

                // A report flagged delFlg removes the task's data after sending; reportType 3 also
                // passes the process key from the task row.
                if (dto.delFlg == true) {
                    if(operationDto.reportType == 3) { // 指示有作業
                        TaskDto taskDto = mTaskDao.getTaskByTaskKey(dto.taskKey);
                        mTaskDao.deleteTaskData(dto.taskKey, taskDto.processKey);
                    } else {
                        mTaskDao.deleteTaskData(dto.taskKey);
                    }
                } else {
                    // Otherwise both send flags are cleared and the queue rows are deleted.
                    // taskReportSendIdList lives outside the report loop, so this deletes every
                    // send id collected so far, including those from earlier reports.
                    dto.dataSendFlg = false;
                    dto.attachedFileSendFlg = false;
                    mTaskReportDao.update(dto);
                    for (Integer taskReportSendId : taskReportSendIdList) {
                        mTaskReportSendDao.deleteBySendId(taskReportSendId);
                    }
                }
            }
        }
    }

    /**
     * Removes the temp task directory, then the stored copy: the whole task directory for level 0,
     * or just that level's directory for higher levels.
     */
    public void deleteTaskFileData(long opId,
                                   long tempDataId,
                                   String taskKey,
                                   int taskReportLevel) {
        String dirPath = ABVEnvironment.getInstance().getTempTaskDirPath(tempDataId, taskKey);
        FileUtil.delete(dirPath);

        if (taskReportLevel == 0) {
            dirPath = ABVEnvironment.getInstance().getOperationTaskDirFilePath(opId, taskKey);
        } else {
            dirPath = ABVEnvironment.getInstance().getOperationTaskReportLevelDirPath(opId, taskKey, taskReportLevel);
        }
        FileUtil.delete(dirPath);
    }

    /**
     * Records a completed sync by storing the server's lastEditDate and clearing needSyncFlg in
     * one update.
     */
    public void finishedSyncOperation(Long operationId, Date lastEditDate) {
        OperationDto operationDto = mOperationDao.getOperationJoinContent(operationId);

        operationDto.lastEditDate = lastEditDate;
        operationDto.needSyncFlg = false;

        mOperationDao.update(operationDto);
    }

    /**
     * Sets needSyncFlg directly without touching other fields.
     */
    public void updateSyncOperation(Long operationId, boolean needSyncFlg) {
        mOperationDao.updateNeedSyncFlg(operationId, needSyncFlg);
    }

    /**
     * Downloads a task file into <task dir for opId and operationFilePath>/<opCode>.zip and
     * returns that path; errors from the download propagate.
     */
    public String getTaskFile(long opId, String operationFilePath, long taskId, String opCode, Integer taskReportLevel) throws ABVException, InterruptedException {
        GetTaskFileParameters param = new GetTaskFileParameters(cache.getMemberInfo().sid, taskId, taskReportLevel);
        String dstFileName = ABVEnvironment.getInstance().getOperationTaskDirFilePath(opId, operationFilePath) + "/" + opCode + ".zip";
        AcmsClient.getInstance(cache.getUrlPath(), networkAdapter).getTaskFile(param, opId, dstFileName);

        return dstFileName;
    }

    /**
     * Downloads a routine report file with level 0 and the report cycle, into the routine report
     * directory where reportStartDate is used as given for the directory name, and returns the zip
     * path.
     */
    public String getRoutineTaskReportFile(long opId, String taskKey, long taskId, int taskReportId, int reportCycle, String reportStartDate, String fileName) throws ABVException, InterruptedException {
        GetTaskFileParameters param = new GetTaskFileParameters(cache.getMemberInfo().sid, taskId, 0, reportCycle);

        String dstFileName = ABVEnvironment.getInstance().getRoutineTaskReportDirFilePath(opId, taskKey, taskReportId, reportStartDate) + "/" + fileName + ".zip";
        AcmsClient.getInstance(cache.getUrlPath(), networkAdapter).getTaskFile(param, opId, dstFileName);

        return dstFileName;
    }

    /**
     * Uploads a scene file and returns the resourceId the server assigns.
     */
    public Integer sendScene(File sendFile, Long operationId) throws IOException, AcmsException, NetworkDisconnectedException {
        return AcmsClient.getInstance(cache.getUrlPath(), networkAdapter).sceneEntry(cache.getMemberInfo().sid, operationId, sendFile).resourceId;
    }

    /**
     * Uploads a content file for the task code within the operation.
     */
    public void sendPanoContent(long opId, String taskCode, File file) throws IOException, ABVException {
        AcmsClient.getInstance(cache.getUrlPath(), networkAdapter).taskContentEntry(cache.getMemberInfo().sid, opId, taskCode, file);
    }

    /**
     * Directories are deleted before the rows because their paths come from the operation ids read
     * from those rows.
     */
    public void deleteAllOperation() {
        List<OperationDto> operationDtoList = mOperationDao.getAllOperation();
        for (OperationDto dto : operationDtoList) {
            FileUtil.delete(ABVEnvironment.getInstance().getOperationDirFile(dto.operationId));
        }
        mOperationDao.deleteAll();
    }

    /**
     * Sets contentCreatingFlg to true; retrieveServerOperation clears it when a main content row
     * exists or when the operation is newly inserted.
     */
    public void setContentCreatingFlg(long operationId) {
        mOperationDao.updateContentCreatingFlg(operationId, true);
    }

    /**
     * Zips every entry of a send directory into a new file named by a random UUID inside that
     * directory. Returns null when the directory is missing, empty, unlistable, or a stale zip
     * cannot be removed.
     */
    private File createAttachedFileForSend(
            Long operationId,
            String taskKey,
            int taskReportSendId,
            boolean isRoutineTask,
            int taskReportId,
            String reportStartDate,
            int index,
            TaskDto taskDto)
            throws ZipException, NoSuchAlgorithmException, IOException {

        String targetDirPath = ABVEnvironment.getInstance().getOperationTaskReportSendDirFilePath(operationId, taskKey, taskReportSendId);

        // With a task DTO (reportType 3) the continuous send directory, built from processKey and
        // phaseNo, replaces the plain one.
        if (taskDto != null) {
            targetDirPath = ABVEnvironment.getInstance().getOperationContinuousTaskReportSendDirFilePath(operationId, taskKey, taskReportSendId, taskDto.processKey, taskDto.phaseNo);
        }

        File targetDir = new File(targetDirPath);
        if (!targetDir.exists()) {
            return null;
        }

        // The entry list is read before the zip is created, so the zip does not include itself.
        String attachedFilePaths[] = targetDir.list();

        if (attachedFilePaths == null || attachedFilePaths.length == 0) {
            return null;
        }

        ArrayList<String> fullPathList = new ArrayList<String>();
        for (String attachedFilePath : attachedFilePaths) {
            fullPathList.add(targetDir.getPath() + "/" + attachedFilePath);
        }


        String fileName = UUID.randomUUID().toString();
        String zipFilePath = targetDirPath + "/" + fileName + ".zip";
        File zipFile = new File(zipFilePath);

        // Both branches call saveZip; an existing file with the same name is deleted first and a
        // failed delete aborts with null.
        if (zipFile.exists()) {
            if (!zipFile.delete()) {
                Logger.e(TAG, "delete zip file failed");
                return null;
            }

            FileUtil.saveZip(zipFile.getPath(), null, fullPathList.toArray(new String[fullPathList.size()]));
        } else {
            FileUtil.saveZip(zipFile.getPath(), null, fullPathList.toArray(new String[fullPathList.size()]));
        }

        return zipFile;
    }

    /**
     * 添付ファイルの差分を削除する(MD5)
     * @param srcFileDirPath 差分を削除したいディレクトリ
     * @param saveFileMD5 保存しておくmd5
     */
    private void deleteDifferentialFile(String srcFileDirPath, List<String> saveFileMD5) {
        File targetDir = new File(srcFileDirPath);

        if (!targetDir.exists()) {
            return;
        }

        String attachedFilePaths[] = targetDir.list();

        if (attachedFilePaths == null) {
            return;
        }
        for (String attachedFileMD5 : attachedFilePaths) {
            if (!saveFileMD5.contains(attachedFileMD5)) {
                FileUtil.delete(srcFileDirPath + "/" + attachedFileMD5);
            }
        }
    }

    /**
     * 対象Operationの利用開始日前であれば利用開始日を返す
     * @param operationId 対象Operation
     * @return 利用開始日(既に利用可能な場合はnull)
     */
    public String getRoutineTaskOperationAvailableDateStr(Long operationId) {
        OperationDto operationDto = getOperation(operationId);
        boolean isBefore = DateTimeUtil.isDateBefore(DateTimeUtil.getCurrentSqlDate(), operationDto.operationStartDate);
        if (isBefore){
            return DateTimeUtil.toString(operationDto.operationStartDate, "yyyy/MM/dd");
        }
        return null;
    }

    /**
     * Reads one report by task key and level.
     */
    public TaskReportDto getTaskReport(String taskKey, int taskReportLevel) {
        return mTaskReportDao.getTaskReport(taskKey, taskReportLevel);
    }

    /**
     * Upserts one item row per key of the suggestion object for the task and level: existing items
     * are updated only when the value changed, new keys are inserted. Null input does nothing.
     */
    public void registTaskReportItem(String taskKey, int taskReportLevel, JSONObject suggestJSON) {
        if (suggestJSON == null) {
            return;
        }
        Iterator iterator = suggestJSON.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();

            TaskReportItemsDto dto = mTaskReportItemsDao.getTaskReportItem(taskKey, taskReportLevel, key);
            if (dto != null) {
                // On the update path getString is not wrapped, so a JSONException here leaves the
                // method; only the insert path below skips such a key.
                String value = suggestJSON.getString(dto.itemKey);

                if (!value.equals(dto.inputValue)) {
                    dto.inputValue = value;
                    mTaskReportItemsDao.updateTaskReportItems(dto);
                }
            } else {
                TaskReportItemsDto taskReportItemsDto = new TaskReportItemsDto();

                taskReportItemsDto.taskKey = taskKey;
                taskReportItemsDto.itemKey = key;
                taskReportItemsDto.taskReportLevel = taskReportLevel;
                try {
                    taskReportItemsDto.inputValue = suggestJSON.getString(key);
                } catch (JSONException e) {
                    continue;
                }

                mTaskReportItemsDao.insertTaskReportItems(taskReportItemsDto);
            }
        }
    }

    /**
     * Creates or updates a task from report data. Task code, name and status are read from keys
     * starting with "q_1_", "q_2_" and "q_3_"; if several keys share a prefix, the last one
     * iterated wins.
     */
    public void registTaskData(String taskKey, Long operationId, String hotspot, JSONObject task, String processKey, Integer phaseNo) {
        TaskDto taskDto = mTaskDao.getTaskByTaskKey(taskKey);

        String taskCode = null;
        String taskName = null;
        Integer taskStatus = null;

        if (task != null) {
            Iterator iterator = task.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();

                if (key.startsWith("q_1_") ) { //Task Code
                    taskCode = task.getString(key);
                }

                if (key.startsWith("q_2_")) { //Task Name
                    taskName = task.getString(key);
                }

                if (key.startsWith("q_3_") ) { //Task Status
                    taskStatus = (Integer) task.getInt(key);
                }
            }
        }

        // On update only non-null values replace stored fields, except processKey and phaseNo,
        // which are always overwritten, even with null.
        if (taskDto != null) {
            if (taskCode != null) {
                taskDto.taskCode = taskCode;
            }
            if (hotspot != null) {
                taskDto.taskHotSpotInfo = hotspot;
            }
            if (taskStatus != null) {
                taskDto.taskStatus = taskStatus;
            }

            if (taskName != null) {
                taskDto.taskName = taskName;
            }
            taskDto.processKey = processKey;
            taskDto.phaseNo = phaseNo;

            mTaskDao.update(taskDto);
        } else {
            // A new task takes taskCode even when it is null, while hotspot, status and name keep
            // the DTO defaults when absent.
            TaskDto dto = new TaskDto();

            dto.taskCode = taskCode;
            dto.taskKey = taskKey;
            dto.operationId = operationId;
            if (hotspot != null) {
                dto.taskHotSpotInfo = hotspot;
            }
            if (taskStatus != null) {
                dto.taskStatus = taskStatus;
            }

            if (taskName != null) {
                dto.taskName = taskName;
            }
            dto.processKey = processKey;
            dto.phaseNo = phaseNo;


            mTaskDao.insert(dto);
        }
    }

    /**
     * GetOperationDataを呼び出しProcessKeyのついたtaskを受け取る。
     * @param operationId 対応する作業Id
     * @throws NetworkDisconnectedException ネットワークに接続していない
     * @throws ABVException ABVで起きたExceptionがthrow
     */
    public void getProcessData(Long operationId) throws NetworkDisconnectedException, ABVException {
        GetOperationDataParameters dataParam = new GetOperationDataParameters(ABVDataCache.getInstance()
                .getMemberInfo().sid, operationId);

        List<TaskDto> taskDtoResultList = AcmsClient.getInstance(ABVDataCache.getInstance().getUrlPath(),
                ABVEnvironment.getInstance().networkAdapter).getProcessData(dataParam).taskDtoList;
        for (TaskDto taskDto : taskDtoResultList) {
            for (TaskDto task : taskDto.phaseList) {
                mTaskDao.updateStatus(taskDto.processKey, task.phaseNo, taskDto.processStatus, task.phaseStatus);
                for (TaskReportApprovalDto result : task.taskReportApprovalDtoList) {
                    // processKey and phaseNo are copied onto each approval before the lookup, as
                    // the server result is nested under the process and phase.
                    result.processKey = taskDto.processKey;
                    result.phaseNo = task.phaseNo;
                    if (mTaskReportApprovalDao.selectTaskReportApprovalByProcessKey(taskDto.processKey, task.phaseNo, result.approvalNo) != null) {
                        mTaskReportApprovalDao.update(result);
                    } else {
                        mTaskReportApprovalDao.insert(result);
                    }
                }
            }
        }
    }

    /**
     * GetOperationDataを呼び出しProcessKeyのついたtaskを受け取る。並びにjsonデータを返す。
     * @param operationId 対応する作業Id
     * @throws NetworkDisconnectedException ネットワークに接続していない
     * @throws ABVException ABVで起きたExceptionがthrow
     */
    public String getProcessDataAndCreateJson(Long operationId, String opDirPath, boolean isRoutineTask) throws NetworkDisconnectedException, ABVException, IOException {
        GetOperationDataParameters dataParam = new GetOperationDataParameters(ABVDataCache.getInstance()
                .getMemberInfo().sid, operationId);

        List<TaskDto> taskDtoResultList = AcmsClient.getInstance(ABVDataCache.getInstance().getUrlPath(),
                ABVEnvironment.getInstance().networkAdapter).getProcessData(dataParam).taskDtoList;
        for (TaskDto taskDto : taskDtoResultList) {
            for (TaskDto task : taskDto.phaseList) {
                mTaskDao.updateStatus(taskDto.processKey, task.phaseNo, taskDto.processStatus, task.phaseStatus);
                for (TaskReportApprovalDto result : task.taskReportApprovalDtoList) {
                    result.processKey = taskDto.processKey;
                    result.phaseNo = task.phaseNo;
                    if (mTaskReportApprovalDao.selectTaskReportApprovalByProcessKey(taskDto.processKey, task.phaseNo, result.approvalNo) != null) {
                        mTaskReportApprovalDao.update(result);
                    } else {
                        mTaskReportApprovalDao.insert(result);
                    }
                }
            }
        }
        return getProcessInfoJson(operationId, opDirPath);
    }

    /**
     * 対象プロセスをサーバーから削除する。
     */
    public void sendDeleteProcess(long operationId, String processKey) throws Exception, ABVException {
        DeleteProcessParameters deleteParam = new DeleteProcessParameters(ABVDataCache.getInstance()
                .getMemberInfo().sid, operationId, processKey);

        AcmsClient.getInstance(cache.getUrlPath(), networkAdapter).sendDeleteProcess(deleteParam);
    }

    /**
     * 対象作業のタスクのプロセスをサーバーから削除する。
     *
     * @param operationId 作業id
     * @return 全プロセスの削除要求に成功した場合true
     */
    public boolean deleteProcess(long operationId) throws Exception{
        List<TaskDto> taskDtoList = mTaskDao.selectTaskByOperationId(operationId, true);
        List<String> processKeyList = new ArrayList<>();
        boolean sendServerReturn = false;
        try {
            for (TaskDto taskDto : taskDtoList) {
                // processKeyList keeps each process key to one delete request, however many tasks
                // share it.
                if (processKeyList.contains(taskDto.processKey)) {
                    continue;
                }
                sendDeleteProcess(taskDto.operationId, taskDto.processKey);
                processKeyList.add(taskDto.processKey);
            }
            sendServerReturn = true;
        } catch (AcmsException acmsException) {
            Logger.e(TAG, "deleteProcess ex = ", acmsException);
        } catch (Exception e) {
            Logger.e(TAG, "deleteProcess e = ", e);
        }

        return sendServerReturn;
    }

    /**
     * Serialises the operations to {"operationList":[...]}; most dates use "yyyy/MM/dd" and
     * operationOpenDate uses "yyyy-MM-dd HH:mm:ss". The file is written only when opDirPath is
     * non-empty, and the JSON text is returned in any case.
     */
    public String createOperationListJson(List<OperationDto> operationDtoList, String opDirPath) {
        JSONObject resultObject = new JSONObject();

        try {
            JSONArray jsonArray = new JSONArray();

            for (int i = 0; i < operationDtoList.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("operationId", operationDtoList.get(i).operationId);
                jsonObject.put("operationName", operationDtoList.get(i).operationName);
                jsonObject.put("operationDescriptions", operationDtoList.get(i).operationDescriptions);
                jsonObject.put("operationType", operationDtoList.get(i).operationType);
                jsonObject.put("operationStartDate",
                        DateTimeUtil.toString(operationDtoList.get(i).operationStartDate, "yyyy/MM/dd"));
                jsonObject.put("operationEndDate",
                        DateTimeUtil.toString(operationDtoList.get(i).operationEndDate, "yyyy/MM/dd"));
                jsonObject.put("lastEditDate",
                        DateTimeUtil.toString(operationDtoList.get(i).lastEditDate, "yyyy/MM/dd"));
                jsonObject.put("needSyncFlg",
                        operationDtoList.get(i).needSyncFlg);
                jsonObject.put("reportType",
                        operationDtoList.get(i).reportType);
                jsonObject.put("reportCycle",
                        operationDtoList.get(i).reportCycle);
                jsonObject.put("enableReportUpdate",
                        operationDtoList.get(i).enableReportUpdate);
                jsonObject.put("enableReportHistory",
                        operationDtoList.get(i).enableReportHistory);
                jsonObject.put("enableAddReport",
                        operationDtoList.get(i).enableAddReport);
                jsonObject.put("quickReport",
                        operationDtoList.get(i).quickReport);
                jsonObject.put("permitCode",
                        operationDtoList.get(i).permitCode);
                jsonObject.put("permitCodeRequiredFlg",
                        operationDtoList.get(i).permitCodeRequiredFlg);
                jsonObject.put("operationOpenDate",
                        DateTimeUtil.toString(operationDtoList.get(i).operationOpenDate, "yyyy-MM-dd HH:mm:ss"));
                jsonObject.put("displayPermissionFlg",
                        operationDtoList.get(i).displayPermissionFlg);
                jsonObject.put("contentId",
                        operationDtoList.get(i).contentId);
                jsonArray.put(jsonObject);
            }
            resultObject.put("operationList", jsonArray);

            if (!StringUtil.isNullOrEmpty(opDirPath)) {
                FileUtil.createFile(opDirPath + "/operationList.json", resultObject.toString());
            }

        } catch (Exception e) {
            // Any exception is printed and swallowed, so the caller receives whatever was built
            // before the failure, such as "{}" if the array was never stored.
            e.printStackTrace();
        }

        return resultObject.toString();
    }

    /**
     * 通常タスクオブジェクトの同値性判断
     *
     * @param taskDto1 比較対象1
     * @param taskDto2 比較対象2
     * @return 同値性
     */
    public boolean taskDataSameCheck(TaskDto taskDto1, TaskDto taskDto2) {
        // Compares ten task fields with Objects.equals, so two nulls count as equal; the first
        // difference returns false.
        if (!Objects.equals(taskDto1.taskId, taskDto2.taskId)) {
            return false;
        }

        if (!Objects.equals(taskDto1.taskCode, taskDto2.taskCode)) {
            return false;
        }

        if (!Objects.equals(taskDto1.taskStatus, taskDto2.taskStatus)) {
            return false;
        }

        if (!Objects.equals(taskDto1.taskHotSpotInfo, taskDto2.taskHotSpotInfo)) {
            return false;
        }

        if (!Objects.equals(taskDto1.delFlg, taskDto2.delFlg)) {
            return false;
        }

        if (!Objects.equals(taskDto1.taskName, taskDto2.taskName)) {
            return false;
        }

        if (!Objects.equals(taskDto1.phaseNo, taskDto2.phaseNo)) {
            return false;
        }

        if (!Objects.equals(taskDto1.phaseStatus, taskDto2.phaseStatus)) {
            return false;
        }

        if (!Objects.equals(taskDto1.processStatus, taskDto2.processStatus)) {
            return false;
        }

        if (!Objects.equals(taskDto1.processKey, taskDto2.processKey)) {
            return false;
        }


        return true;
    }

    /**
     * 通常タスク報告オブジェクトの同値性判断
     *
     * @param taskReportDto1 比較対象1
     * @param taskReportDto2 比較対象2
     * @return 同値性
     */
    public boolean taskReportDataSameCheck(TaskReportDto taskReportDto1, TaskReportDto taskReportDto2) {
        // Compares twelve report fields with Objects.equals; taskKey and taskReportId are not
        // among them.
        if (!Objects.equals(taskReportDto1.attachedFileName, taskReportDto2.attachedFileName)) {
            return false;
        }

        if (!Objects.equals(taskReportDto1.attachedFileSendFlg, taskReportDto2.attachedFileSendFlg)) {
            return false;
        }

        if (!Objects.equals(taskReportDto1.dataSendFlg, taskReportDto2.dataSendFlg)) {
            return false;
        }

        if (!Objects.equals(taskReportDto1.delFlg, taskReportDto2.delFlg)) {
            return false;
        }

        if (!Objects.equals(taskReportDto1.enableReport, taskReportDto2.enableReport)) {
            return false;
        }

        if (!Objects.equals(taskReportDto1.jsonData, taskReportDto2.jsonData)) {
            return false;
        }

        if (!Objects.equals(taskReportDto1.localAttachedFileName, taskReportDto2.localAttachedFileName)) {
            return false;
        }

        if (!Objects.equals(taskReportDto1.localSavedFlg, taskReportDto2.localSavedFlg)) {
            return false;
        }

        if (!Objects.equals(taskReportDto1.reportStartDate, taskReportDto2.reportStartDate)) {
            return false;
        }

        if (!Objects.equals(taskReportDto1.reportEndDate, taskReportDto2.reportEndDate)) {
            return false;
        }

        if (!Objects.equals(taskReportDto1.taskReportInfoId, taskReportDto2.taskReportInfoId)) {
            return false;
        }

        if (!Objects.equals(taskReportDto1.taskReportLevel, taskReportDto2.taskReportLevel)) {
            return false;
        }

        return true;
    }

    /**
     * ローカルリストの中から同じtaskKey、同じtaskReportId且つ同じDate(ミリ秒まで)のデータを渡す
     * 一致するtaskReportDtoがなければnullを渡す。
     *
     * @param localTaskReportList 検索対象リスト
     * @param taskKey タスクキー
     * @param taskReportId タスク報告ID
     * @param reportStartDate 報告開始日時
     * @return taskReportDto
     */
    public TaskReportDto getLocalRoutineTaskReportDtoInList(List<TaskReportDto> localTaskReportList, String taskKey, int taskReportId, Date reportStartDate) {
        TaskReportDto localTaskReportDto = null;
        for (TaskReportDto seekDto : localTaskReportList) {
            // The loop keeps going after a match, so the last matching report in the list is
            // returned; the start date must be equal to the millisecond per Date.equals.
            if (seekDto.taskKey.equals(taskKey) && seekDto.taskReportId == taskReportId && seekDto.reportStartDate.equals(reportStartDate)) {
                localTaskReportDto = seekDto;
            }
        }

        return localTaskReportDto;
    }

    /**
     * ローカルリストの中から同じtaskKeyのデータがあるかどうかを検索して渡す
     *
     * @param localTaskList 検索対象リスト
     * @param taskKey タスクキー
     * @return taskDto
     */
    public TaskDto getLocalTaskInList(List<TaskDto> localTaskList, String taskKey) {
        // Returns the first task whose key equals taskKey, or null when none does.
        for (TaskDto taskdto : localTaskList) {
            if (taskdto.taskKey.equals(taskKey)) {
                return taskdto;
            }
        }

        return null;
    }
}
