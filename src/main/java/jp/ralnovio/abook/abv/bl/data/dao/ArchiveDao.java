/*
 * Stores and queries archive records in the t_archive table through inherited SQL helpers, mapping
 * each row to an ArchiveDto through convert. Single-row insert, update and delete methods are
 * wrapped by list methods that run them inside one transaction, rolling back and rethrowing
 * unchecked if any step throws. The name search adds one LIKE condition for each non-empty term
 * and joins them with AND.
 */
package jp.ralnovio.abook.abv.bl.data.dao;

import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.abook.abv.bl.common.db.Cursor;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.dto.ArchiveDto;
import jp.ralnovio.adf.util.CollectionUtil;
import jp.ralnovio.adf.util.StringUtil;

public class ArchiveDao extends AbstractCommunicationDao {

    ArchiveDao() {
    }

    /**
     * Sets only the fields whose columns are in the cursor, so the narrower select in
     * getArchiveListByName leaves room_name, collaboration_detail_id and file_path at their
     * defaults.
     */
    protected ArchiveDto convert(Cursor cur) {
        ArchiveDto dto = new ArchiveDto();
        int index;

        index = cur.getColumnIndex("archive_id");
        if (index != -1) dto.archiveId = cur.getInt(index);

        index = cur.getColumnIndex("archive_name");
        if (index != -1) dto.archiveName = cur.getString(index);

        index = cur.getColumnIndex("archive_date");
        if (index != -1) dto.archiveDate = cur.getString(index);

        index = cur.getColumnIndex("archive_type");
        if (index != -1) dto.archiveType = cur.getInt(index);

        index = cur.getColumnIndex("room_id");
        if (index != -1) dto.roomId = cur.getInt(index);

        index = cur.getColumnIndex("room_name");
        if (index != -1) dto.roomName = cur.getString(index);

        index = cur.getColumnIndex("save_user_id");
        if (index != -1) dto.saveUserId = cur.getInt(index);

        index = cur.getColumnIndex("attend_user_ids");
        if (index != -1) dto.attendUserIds = cur.getString(index);

        index = cur.getColumnIndex("collaboration_detail_id");
        if (index != -1) dto.collaborationDetailId = cur.getInt(index);

        index = cur.getColumnIndex("file_path");
        if (index != -1) dto.filePath = cur.getString(index);

        return dto;
    }

    public ArchiveDto getArchive(int archiveId) {
        // Returns null when no row has this id.
        return rawQueryGetDto("select * from t_archive where archive_id = ?", new String[]{"" + archiveId}, ArchiveDto.class);
    }

    public List<ArchiveDto> getAllArchive() {
        return rawQueryGetDtoList("select * from t_archive ", null, ArchiveDto.class);
    }

    public List<Integer> getExistArchiveIds() {
        return rawQueryGetIntegerList("select archive_id from t_archive ", null);
    }

    /**
     * アーカイブ名の部分一致（AND条件）でアーカイブを検索する
     *
     * @param names 検索クエリ
     */
    public List<ArchiveDto> getArchiveListByName(String[] names) {
        StringBuffer sql = new StringBuffer();

        sql.append(" SELECT archive_id");
        sql.append("        ,archive_name");
        sql.append("        ,archive_date");
        sql.append("        ,archive_type");
        sql.append("        ,room_id");
        sql.append("        ,save_user_id");
        sql.append("        ,attend_user_ids");
        sql.append(" FROM t_archive ");

        // Each non-empty term adds its own placeholder and a %term% argument, so {"foo", "",
        // "bar"} yields WHERE archive_name LIKE ? AND archive_name LIKE ? with "%foo%" and
        // "%bar%". A row must contain every term to match.
        ArrayList<String> cases = new ArrayList<String>();
        ArrayList<String> args = new ArrayList<String>();
        for (String name : names) {
            if (!StringUtil.isNullOrEmpty(name)) {
                cases.add("archive_name LIKE ?");
                args.add("%" + name + "%");
            }
        }
        // With no usable terms there is no WHERE clause and every archive is returned; in that
        // case a null argument array is passed.
        if (CollectionUtil.isNotEmpty(cases)) {

            sql.append("WHERE " + StringUtil.join(" AND ", cases));
        }

        return rawQueryGetDtoList(sql.toString(), args.isEmpty() ? null : args.toArray(new String[args.size()]), ArchiveDto.class);

    }

    public void insertArchive(ArchiveDto dto) {
        // insert or ignore skips a row that would violate a constraint on t_archive instead of
        // failing, leaving the conflicting row as it was. getInsertValues must give nine values in
        // column order.
        String sql =
                "insert or ignore into t_archive (archive_id, archive_name, archive_date, archive_type, " +
                        "room_id, save_user_id, attend_user_ids, collaboration_detail_id, file_path) values (?,?,?,?,?,?,?,?,?)";

        insert(sql, dto.getInsertValues());
    }

    public void insertArchiveList(List<ArchiveDto> dtoList) {
        // All inserts share one transaction: any exception rolls back the whole list, is logged,
        // and is rethrown as a RuntimeException.
        try {
            this.beginTransaction();
            for (ArchiveDto dto : dtoList) {
                this.insertArchive(dto);
            }
            this.commit();
        } catch (Exception e) {
            this.rollback();
            Logger.e("insertArchive failed.", e);
            throw new RuntimeException(e);
        }
    }

    public void deleteArchiveList(List<ArchiveDto> dtoList) {
        try {
            this.beginTransaction();
            for (ArchiveDto dto : dtoList) {
                this.deleteArchive(dto);
            }
            this.commit();
        } catch (Exception e) {
            this.rollback();
            Logger.e("deleteArchive failed.", e);
            throw new RuntimeException(e);
        }
    }

    public boolean updateArchive(ArchiveDto dto) {
        // getUpdateValues must follow the placeholder order and end with archive_id for the where
        // clause; the method returns true when at least one row changed.
        String sql =
                "update t_archive set  archive_name=?, archive_type=?, archive_date=?, collaboration_detail_id=? where archive_id=?";

        return this.update(sql, dto.getUpdateValues()) > 0 ? true : false;
    }

    public void updateArchiveInfoList(List<ArchiveDto> dtoList) {
        try {
            // The result of each update is ignored; only an exception triggers the rollback.
            this.beginTransaction();
            for (ArchiveDto dto : dtoList) {
                this.updateArchive(dto);
            }
            this.commit();
        } catch (Exception e) {
            this.rollback();
            Logger.e("deleteArchive failed.", e);
            throw new RuntimeException(e);
        }
    }

    public boolean updateArchiveDetailInfo(ArchiveDto dto) {
        // Changes only room_name on the row with this archive_id and leaves the other columns as
        // they are.
        String sql = "update t_archive set room_name=? where archive_id=?";
        String[] params = new String[]{"" + dto.roomName, "" + dto.archiveId};

        return this.update(sql, params) > 0 ? true : false;
    }

    public void deleteArchive(ArchiveDto dto) {
        // getKeyValues supplies the value bound to the single archive_id placeholder.
        this.delete("t_archive", "archive_id=?", dto.getKeyValues());
    }

    /**
     * アカウントの全アーカイブを削除する
     */
    public void deleteArchiveAllData() {
        try {
            this.beginTransaction();
            // A null where clause and null arguments target every row of t_archive, inside a
            // transaction of its own.
            this.delete("t_archive", null, null);
            this.commit();
        } catch (Exception e) {
            this.rollback();
            Logger.e("deleteArchive failed.", e);
            throw new RuntimeException(e);
        }
    }
}
