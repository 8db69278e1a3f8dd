/*
 * Manages the m_worker_group master table of group ids and names, with reads, existence checks,
 * inserts, name updates and deletes. Deleting one group also removes its assignments in
 * r_task_worker_group first, so no link is left pointing at a removed group. deleteAll clears only
 * the master table.
 */
package jp.ralnovio.abook.abv.bl.data.dao;

import java.util.List;

import jp.ralnovio.abook.abv.bl.common.db.Cursor;
import jp.ralnovio.abook.abv.bl.dto.WorkerGroupDto;

public class WorkerGroupDao extends AbstractDao {
    private static final String TAG = "WorkerGroupDao";

    WorkerGroupDao() {    }

    @Override
    protected WorkerGroupDto convert(Cursor cursor) {
        WorkerGroupDto dto = new WorkerGroupDto();

        int field_groupId = cursor.getColumnIndex("group_id");
        if (field_groupId != -1)
            dto.groupId = cursor.getInt(field_groupId);

        int field_groupName = cursor.getColumnIndex("group_name");
        if (field_groupName != -1)
            dto.groupName = cursor.getString(field_groupName);

        return dto;
    }

    //すべてのWorkerGroupをgroup_id順に取得
    public List<WorkerGroupDto> getAllWorkerGroup() {
        // Rows come back in ascending group_id order.
        String sql = "select * from m_worker_group order by group_id";

        return rawQueryGetDtoList(sql, null, WorkerGroupDto.class);
    }

    /**
     Return the worker group with given group id.

     @param groupId group id to look for.
     @return WorkerGroupDto with given group id.
     */
    public WorkerGroupDto getWorkerGroup(int groupId) {
        String sql = "select * from m_worker_group where group_id=?";
        String[] args = {groupId + ""};
        return rawQueryGetDto(sql, args, WorkerGroupDto.class);
    }

    public void insert(WorkerGroupDto workerGroup) {
        String sql = "insert into m_worker_group (group_id, group_name) values (?,?)";
        // getInsertValues must give group_id first and group_name second.
        insert(sql, workerGroup.getInsertValues());
    }

    public boolean update(WorkerGroupDto workerGroup) {
        String sql = "update m_worker_group set group_name=? where group_id=?";
        // The values must be group_name followed by group_id to match the placeholders.
        Object[] args = workerGroup.getUpdateValues();
        return update(sql, args) > 0;
    }

    /**
     * The same getKeyValues array binds group_id for both deletes; the link rows go first, then
     * the master row.
     */
    public void delete(WorkerGroupDto workerGroup) {
        //Delete all worker group related objects
        delete("r_task_worker_group", "group_id=?", workerGroup.getKeyValues());
        delete("m_worker_group", "group_id=?", workerGroup.getKeyValues());
    }

    public void deleteById(Integer groupId) {
        String[] args = {groupId + ""};
        //Delete all worker group related objects
        delete("r_task_worker_group", "group_id=?", args);
        delete("m_worker_group", "group_id=?", args);
    }

    /**
     * Delete all the worker group from database.
     */
    public void deleteAll() {
        // Unlike delete and deleteById, this leaves the rows in r_task_worker_group untouched.
        delete("m_worker_group", null, null);
    }

    public boolean isExist(Integer groupId) {
        String sql = "select COUNT(*) from m_worker_group where group_id=?";
        String[] args = {groupId + ""};

        // Any count of 1 or more means the id exists; since the query filters on group_id, the
        // count is normally 0 or 1.
        java.lang.Integer count = rawQueryGetInt(sql, args);
        if (count > 0)
            return true;
        else
            return false;
    }

    public List<Integer> getAllWorkerGroupId() {
        String sql = "select group_id from m_worker_group order by group_id";
        // Returns only the ids, in ascending order.
        return rawQueryGetIntegerList(sql, null);
    }
}
