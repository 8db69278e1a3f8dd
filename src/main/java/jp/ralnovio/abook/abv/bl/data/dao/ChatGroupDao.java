/*
 * Reads and writes the chat group table m_chat_group and its member link table
 * r_shop_member_group, using SQL built as strings and run through the inherited query, insert,
 * update and delete helpers. convert turns a cursor row into a ChatGroupDto and sets only the
 * fields whose columns are present, so each query can select a different subset of columns. Groups
 * form a tree through parent_group_id, and several queries walk that tree either by self-joins up
 * to two ancestor levels or by a recursive CTE. Every write method wraps its statements in
 * beginTransaction and commit, and on any exception rolls back, logs and rethrows the exception as
 * a RuntimeException.
 */
package jp.ralnovio.abook.abv.bl.data.dao;

import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.abook.abv.bl.common.db.Cursor;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.dto.ChatGroupDto;
import jp.ralnovio.adf.util.CollectionUtil;
import jp.ralnovio.adf.util.StringUtil;

public class ChatGroupDao extends AbstractCommunicationDao {

    private static final String TAG = "ChatGroupDao";

    /**
     * Package-private, so only code in this package can create instances.
     */
    ChatGroupDao() {
    }

    @Override
    protected ChatGroupDto convert(Cursor cursor) {
        ChatGroupDto dto = new ChatGroupDto();

        int idx;

        idx = cursor.getColumnIndex("group_id");
        if (idx != -1) {
            dto.groupId = cursor.getInt(idx);
        }

        idx = cursor.getColumnIndex("parent_group_id");
        if(idx != -1) {
            dto.parentGroupId = cursor.getInt(idx);
        }

        idx = cursor.getColumnIndex("group_name");
        if (idx != -1) {
            dto.groupName = cursor.getString(idx);
        }
        idx = cursor.getColumnIndex("group_path");
        if (idx != -1) {
            dto.groupPath = cursor.getString(idx);
        }
        idx = cursor.getColumnIndex("favorite_register_date");
        if (idx != -1) {
            dto.favoriteRegisterDate = cursor.getString(idx);
        }

        return dto;
    }

    /**
     * Returns every group with no filter and no ORDER BY. group_path is not selected, so groupPath
     * is never filled here.
     */
    public List<ChatGroupDto> getAllGroups() {
        String sql = new StringBuffer().append(" SELECT group_id ")
                .append("        ,parent_group_id ")
                .append("        ,group_name ")
                .append("        ,favorite_register_date ")
                .append(" FROM m_chat_group")
                .toString();
        return rawQueryGetDtoList(sql, null, ChatGroupDto.class);
    }

    /**
     * 指定したメンバーが所属しているグループの一覧を取得する。
     * @param shopMemberId
     * @return
     */
    public List<ChatGroupDto> getUserGroups(Integer shopMemberId) {
        // The inner join keeps only groups that have a link row for the given member. The member
        // id is bound as its string form.
        String sql = new StringBuffer().append(" SELECT cg.group_id ")
                .append("        ,cg.parent_group_id ")
                .append("        ,cg.group_name ")
                .append("        ,cg.favorite_register_date ")
                .append(" FROM m_chat_group cg INNER JOIN r_shop_member_group rsmg ON cg.group_id = rsmg.group_id")
                .append(" WHERE rsmg.shop_member_id = ?")
                .toString();
        return rawQueryGetDtoList(sql, new String[] {"" + shopMemberId}, ChatGroupDto.class);
    }


    /**
     * 登録しているchatグループすべての構成を取得する。
     * @return
     */
    public List<String> getMyGroupPathList() {
        // Builds each path from up to two ancestors: for a group C whose parent is B and whose
        // grandparent is A, the CASE yields "A / B / C"; with only a parent it yields "B / C"; a
        // top-level group gives just "C". Ancestors above the grandparent are not included. The
        // subquery limits the result to groups linked to member rows with self_flg = 1.
        String sql = new StringBuffer()
                .append(" SELECT ")
                .append("     CASE WHEN (grandparentgroup.group_name IS NOT NULL) THEN grandparentgroup.group_name || ' / ' || parentgroup.group_name || ' / ' || mygroup.group_name ")
                .append("          WHEN (parentgroup.group_name IS NOT NULL) THEN parentgroup.group_name || ' / ' || mygroup.group_name ")
                .append("          ELSE mygroup.group_name ")
                .append("     END AS group_path_list ")
                .append(" FROM m_chat_group mygroup ")
                .append(" LEFT JOIN m_chat_group parentgroup ON mygroup.parent_group_id = parentgroup.group_id ")
                .append(" LEFT JOIN m_chat_group grandparentgroup ON parentgroup.parent_group_id = grandparentgroup.group_id ")
                .append(" WHERE mygroup.group_id IN (SELECT group_id FROM m_shop_member sm INNER JOIN r_shop_member_group rmg ON sm.shop_member_id = rmg.shop_member_id WHERE sm.self_flg = 1)")
                .toString();
        // Returns only the path strings, one per matching group, with no ids attached.
        return rawQueryGetStringList(sql, null);
    }

    /**
     * 登録しているchatグループの構成を取得する。
     * @param shopMemberId
     * @return
     */
    public List<ChatGroupDto> getUserGroupPathList(Integer shopMemberId) {
        // Uses the same path building as getMyGroupPathList, but for one given member. It also
        // aliases the path as group_path next to usergroup.group_id, so convert fills both
        // groupPath and groupId.
        String sql = new StringBuffer()
                .append(" SELECT ")
                .append("     CASE WHEN (grandparentgroup.group_name IS NOT NULL) THEN grandparentgroup.group_name || ' / ' || parentgroup.group_name || ' / ' || usergroup.group_name ")
                .append("          WHEN (parentgroup.group_name IS NOT NULL) THEN parentgroup.group_name || ' / ' || usergroup.group_name ")
                .append("          ELSE usergroup.group_name ")
                .append("     END AS group_path, usergroup.group_id ")
                .append(" FROM m_chat_group usergroup ")
                .append(" LEFT JOIN m_chat_group parentgroup ON usergroup.parent_group_id = parentgroup.group_id ")
                .append(" LEFT JOIN m_chat_group grandparentgroup ON parentgroup.parent_group_id = grandparentgroup.group_id ")
                .append(" WHERE usergroup.group_id IN  ")
                .append("                                (SELECT group_id  ")
                .append("                                 FROM m_shop_member sm INNER JOIN r_shop_member_group rsmg ON sm.shop_member_id = rsmg.shop_member_id ")
                .append("                                 WHERE sm.shop_member_id = ? ) ")
                .toString();
        return rawQueryGetDtoList(sql, new String[] {"" + shopMemberId}, ChatGroupDto.class);
    }

    /**
     * 単一insertグループ
     * @param groupId
     * @param parentGroupId
     * @param groupName
     */
    public void insertGroup(int groupId, int parentGroupId, String groupName) {
        StringBuffer sb = new StringBuffer();
        // With OR IGNORE, a row that conflicts with a uniqueness constraint is skipped instead of
        // raising an error, so the stored row is left as it was.
        sb.append(" INSERT OR IGNORE INTO m_chat_group (group_id, parent_group_id, group_name) ");
        sb.append(" VALUES (?,?,?) ");

        try {
            beginTransaction();
            insert(sb.toString(), new Object[]{groupId, parentGroupId, groupName});
            commit();
        } catch (Exception e) {
            rollback();
            Logger.e("insertChatGroup failed.", e);
            throw new RuntimeException(e);
        }
        // This log line runs only after a successful commit, because the catch path rethrows
        // before reaching it.
        Logger.v(TAG, "sql=%s", sb);
    }

    /**
     * 単一updateグループ
     * group Nameしか変更しない。
     * @param groupId
     * @param parentGroupId
     * @param groupName
     */
    public void updateGroup(int groupId, int parentGroupId, String groupName) {
        StringBuffer sb = new StringBuffer();
        sb.append(" UPDATE m_chat_group ");
        sb.append("    SET group_name = ? ");
        sb.append("  WHERE group_id = ? ");
        try {
            beginTransaction();
            // The bound values must follow the placeholder order: the name first, then the group
            // id.
            update(sb.toString(), new Object[]{groupName, groupId});
            commit();
        } catch (Exception e) {
            rollback();
            Logger.e("insertChatGroup failed.", e);
            throw new RuntimeException(e);
        }
        Logger.v(TAG, "sql=%s", sb);
    }
    
    /**
     * The link rows in r_shop_member_group are removed before the group row. Both deletes share
     * one transaction, so a failure leaves both tables unchanged. The values from getKeyValues are
     * bound to the single group_id placeholder.
     */
    public void deleteGroup(ChatGroupDto dto, int self_flg) {
    	String[] deleteValue = dto.getKeyValues();
    	StringBuffer sb = new StringBuffer();
    	
    	try {
            //トランザクション開始
            beginTransaction();

            //r_shop_member_groupテーブルデータ削除
            delete("r_shop_member_group", "group_id=?", deleteValue);
            
            //m_chat_groupテーブルデータ削除
            delete("m_chat_group", "group_id=?", deleteValue);

            //コミット
            commit();

        } catch (Exception e) {
            rollback();
            Logger.e("deleteChatGroup failed.", e);
            throw new RuntimeException(e);

        }
    }
    
    /**
     * チャットグループデータ削除
     */
    public void deleteChatGroup() {
    	// Passing no condition to delete targets whole tables. Links are cleared before groups,
    	// inside one transaction.
    	try {
            //トランザクション開始
            beginTransaction();

            //r_shop_member_groupテーブルデータ削除
            delete("r_shop_member_group", null, null);
            
            //m_chat_groupテーブルデータ削除
             delete("m_chat_group", null, null);

            //コミット
            commit();

        } catch (Exception e) {
            rollback();
            Logger.e("deleteChatMessage failed.", e);
            throw new RuntimeException(e);

        }
    }

    /**
     * グループIDに対応するグループを1件取得して返す。
     * @param getGroupId
     * @return
     */
    public ChatGroupDto getGroup(int getGroupId) {
    	// getGroupId is an int, so concatenating it can only produce a numeric literal in the
    	// WHERE clause.
    	String sql = "SELECT * FROM m_chat_group WHERE group_id = " + getGroupId;
        return rawQueryGetDto(sql, null, ChatGroupDto.class);
    }

    /**
     * お気に入りグループIDに対応するグループをすべてFavoriteRegisterDateの昇順で取得して返す。
     * @return
     */
    public List<ChatGroupDto> getFavoriteGroup() {
        // Only groups that have a favorite date are returned. favorite_register_date is read as a
        // string, so the ascending order is the order of the stored values.
        String sql = "SELECT * FROM m_chat_group WHERE favorite_register_date IS NOT NULL ORDER BY favorite_register_date ";
        return rawQueryGetDtoList(sql, null, ChatGroupDto.class);
    }

    /**
     * groupListに含まれるgroupNameからデータ取得
     * @param groupNames
     * @return
     */
    public List<ChatGroupDto> getGroupByName(String[] groupNames) {
        // Each non-empty name becomes a LIKE '%name%' clause, with single quotes doubled so the
        // literal stays closed. The clauses are joined with AND, so a group must contain every
        // given name; for example, {"Sales", "", "East"} gives WHERE group_name LIKE '%Sales%' AND
        // group_name LIKE '%East%'. Null or empty entries are skipped, and when none remain there
        // is no WHERE clause and every group is returned. A % or _ inside a name still acts as a
        // LIKE wildcard.
        StringBuffer sql = new StringBuffer();
        sql.append(" SELECT *  ");
        sql.append(" FROM m_chat_group ");

        // 引数パラメーター
        List<String> conditions = new ArrayList<String>();

        // 部門
        for (String section : groupNames) {
            if (!StringUtil.isNullOrEmpty(section)) {
                // 部門に何か値入力されていた場合
                conditions.add("group_name LIKE '%" + section.replace("'", "''") + "%'");
            }
        }

        // 条件句セット(部門)
        if (CollectionUtil.isNotEmpty(conditions)) {
            sql.append("WHERE " + StringUtil.join(" AND ", conditions));
        }
        sql.append(" ORDER BY group_name ASC ");
        return rawQueryGetDtoList(sql.toString(), null, ChatGroupDto.class);

    }

    /**
     * 指定グループから親グループを順に辿り、ルート側から並べて取得する。
     * @param groupId
     * @return
     */
    public List<ChatGroupDto> getGroupTree(Integer groupId) {
        // The recursive CTE starts at the given group with rownum 1 and adds 1 for each parent it
        // finds through parent_group_id. Recursion stops when no row has the current parent id.
        // Sorting by rownum descending puts the topmost ancestor first and the given group last:
        // for C under B under A the rows come out as A(3), B(2), C(1).
        StringBuffer sb = new StringBuffer();
        sb.append(" WITH group_loop AS ")
                .append(" ( ")
                .append("     SELECT 1 rownum, group_id, group_name, parent_group_id FROM m_chat_group WHERE group_id = ? ")
                .append("     UNION ALL ")
                .append("     SELECT rownum+1 rownum, parent.group_id, parent.group_name, parent.parent_group_id ")
                .append("     FROM group_loop inner JOIN m_chat_group parent ON parent.group_id = group_loop.parent_group_id ")
                .append("  ) ")
                .append("  SELECT * FROM group_loop ORDER BY group_loop.rownum DESC ");

        return rawQueryGetDtoList(sb.toString(), new String[]{groupId + ""}, ChatGroupDto.class);
    }

    /**
     * 引数parentGroupidを持つチャットグループの一覧を取得
     * @param parentGroupId
     */
    public List<ChatGroupDto> getGroupChildList(int parentGroupId) {
        // Returns direct children only, sorted by name; grandchildren are not included.
        String sql = "SELECT * FROM m_chat_group mg WHERE (mg.parent_group_id =  ?) ORDER BY group_name";
        return rawQueryGetDtoList(sql, new String[]{""+ parentGroupId}, ChatGroupDto.class);
    }
    
    /**
     * 0を持つgroupを取得
     */
    public ChatGroupDto getRootGroup() {
    	// A parent_group_id of 0 is taken here as marking a top-level group. The query has no
    	// ORDER BY, so if several such rows exist, their order is not fixed.
    	String sql = "SELECT * FROM m_chat_group mg WHERE (mg.parent_group_id =  0)" ;
    	return rawQueryGetDto(sql, null, ChatGroupDto.class);
    }

    /**
     * 親グループを取得
     * @param groupId
     * @return
     */
    public ChatGroupDto getParentGroup(Integer groupId) {
        StringBuffer sql = new StringBuffer();
        // The self-join pairs the child row with the row whose group_id equals the child's
        // parent_group_id. A group whose parent id matches no row produces no result row.
        sql.append("SELECT parent.* FROM m_chat_group parent ")
                .append("INNER JOIN m_chat_group child ON child.parent_group_id = parent.group_id ")
                .append("WHERE child.group_id = ?");

        return rawQueryGetDto(sql.toString(), new String[] {groupId + ""}, ChatGroupDto.class);
    }

    /**
     * 引数parentGroupIdを親に持つグループが存在するか判定する。
     * @param parentGroupId
     * @return
     */
    public boolean isExistParent(int parentGroupId) {
        int result = rawQueryGetInt("SELECT * FROM m_chat_group WHERE parent_group_id = " + parentGroupId, null);
        return result > 0;
    }

    /**
     * 自身が登録しているchatグループの一覧を取得
     * @return
     */
    public List<ChatGroupDto> getMyGroups() {
        StringBuffer sql = new StringBuffer();
        // Returns groups linked to any member row with self_flg = 1, sorted by name. The IN
        // subquery lists each group once, even when it has several link rows.
        sql.append("SELECT * FROM m_chat_group WHERE group_id IN (SELECT group_id FROM m_shop_member sm ")
                .append("INNER JOIN r_shop_member_group rmg ON sm.shop_member_id = rmg.shop_member_id ")
                .append("WHERE sm.self_flg = 1) ");
        sql.append("ORDER BY group_name ASC");

        return rawQueryGetDtoList(sql.toString(), null, ChatGroupDto.class);
    }

    /**
     * m_chat_groupに一括insertするメソッド。
     *
     * @param groups チャットグループ Dto
     */
    public void insertGroupList(List<ChatGroupDto> groups) {
        StringBuffer sb = new StringBuffer();
        // This is a plain INSERT, unlike insertGroup, so one conflicting row fails the whole
        // batch, and the rollback discards the rows inserted before it. An empty list commits an
        // empty transaction.
        sb.append(" INSERT INTO m_chat_group (group_id, parent_group_id, group_name) ");
        sb.append(" VALUES (?,?,?) ");

        try {

            beginTransaction();

            for (ChatGroupDto group : groups) {
                insert(sb.toString(), new Object[]{group.groupId, group.parentGroupId, group.groupName});
            }

            commit();

        } catch (Exception e) {
            rollback();
            Logger.e("insertGroupList failed.", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * m_chat_groupに一括updateするメソッド。
     *
     * @param groups チャットグループ Dto
     */
    public void updateGroupList(List<ChatGroupDto> groups) {
        StringBuffer sb = new StringBuffer();
        // Unlike updateGroup, this also rewrites parent_group_id, so a group can be moved within
        // the tree. An id that matches no row updates nothing and raises no error.
        sb.append(" UPDATE m_chat_group ");
        sb.append("    SET group_name = ? ");
        sb.append("      , parent_group_id = ? ");
        sb.append("  WHERE group_id = ? ");

        try {

            beginTransaction();

            for (ChatGroupDto group : groups) {
                update(sb.toString(), new Object[]{group.groupName, group.parentGroupId, group.groupId});
            }

            commit();

        } catch (Exception e) {
            rollback();
            Logger.e("updateGroupList failed.", e);
            throw new RuntimeException(e);
        }
    }
    /**
     * m_chat_groupのFavoriteRegisterDateを一括変更するメソッド。
     *
     * @param groups チャットグループ Dto
     */
    public void updateFavoriteGroupList(List<ChatGroupDto> groups) {
        // Runs one statement per DTO inside a single transaction, so the favorite dates all change
        // together or none do.
        StringBuffer sb = new StringBuffer();
        sb.append(" UPDATE m_chat_group ");
        sb.append(" SET favorite_register_date = ? ");
        sb.append(" WHERE group_id = ? ");

        try {
            beginTransaction();
            for (ChatGroupDto group : groups) {
                update(sb.toString(), new Object[]{group.favoriteRegisterDate, group.groupId});
            }
            commit();
        } catch (Exception e) {
            rollback();
            Logger.e("updateFavoriteGroupList failed.", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * m_chat_groupから一括deleteするメソッド。
     *
     * @param deleteGroups チャットグループ Dto
     */
    public void deleteGroupList(List<ChatGroupDto> deleteGroups) {
        // For each group, removes the group row and its member links inside one transaction. Child
        // groups that point to it through parent_group_id are left untouched.
        StringBuffer sb = new StringBuffer();
        sb.append(" DELETE FROM m_chat_group ");
        sb.append("  WHERE group_id = ? ");

        try {
            beginTransaction();

            for (ChatGroupDto deleteGroup : deleteGroups) {
                update(sb.toString(), new Object[]{deleteGroup.groupId});

                // グループに紐づいているr_shop_member_groupの値を全件削除
                update("DELETE FROM r_shop_member_group WHERE group_id = ? ", new Object[]{deleteGroup.groupId});
            }

            commit();
        } catch (Exception e) {
            rollback();
            Logger.e("deleteChatGroupList failed.", e);
            throw new RuntimeException(e);
        }
    }
}
