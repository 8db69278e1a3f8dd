/*
 * Stores and queries shop members in m_shop_member, together with their links to groups
 * (r_shop_member_group), chat rooms (r_chat_room_shop_member) and collaboration details
 * (r_chat_collaboration_member). Reads go through the inherited rawQueryGetDto and
 * rawQueryGetDtoList helpers, which are given ShopMemberDto.class, and convert maps a cursor row
 * onto a ShopMemberDto. The row with self_flg = 1 is the local user's own record, and most list
 * queries exclude it. Multi-statement writes are bracketed by beginTransaction and commit; most of
 * them roll back and rethrow as RuntimeException on failure.
 */
package jp.ralnovio.abook.abv.bl.data.dao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.ralnovio.abook.abv.bl.common.db.Cursor;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.dto.ShopMemberDto;
import jp.ralnovio.adf.util.CollectionUtil;
import jp.ralnovio.adf.util.DateTimeUtil;
import jp.ralnovio.adf.util.StringUtil;

public class ShopMemberDao extends AbstractCommunicationDao {

    /**
     * Package-private, so only code in this package can create the DAO.
     */
    ShopMemberDao() {
    }

    @Override
    protected ShopMemberDto convert(Cursor cursor) {
        // Each column is looked up by name and copied only when the cursor has it, so the narrower
        // queries below (for example getSelectedUsers, which selects three columns) give DTOs
        // whose other fields keep ShopMemberDto's initial values.
        ShopMemberDto dto = new ShopMemberDto();

        int index;

        index = cursor.getColumnIndex("shop_member_id");
        // getColumnIndex returns -1 for a column that is not in the result set, and that is the
        // only case skipped here.
        if (index != -1) {
            dto.shopMemberId = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("shop_member_name");
        if (index != -1) {
            dto.shopMemberName = cursor.getString(index);
        }

        index = cursor.getColumnIndex("login_id");
        if (index != -1) {
            dto.loginId = cursor.getString(index);
        }

        index = cursor.getColumnIndex("profile_url");
        if (index != -1) {
            dto.profileUrl = cursor.getString(index);
        }

        index = cursor.getColumnIndex("favorite_register_date");
        if (index != -1) {
            // The favorite date is kept as text, exactly as stored; the favorite queries below
            // test only whether this column is non-null.
            dto.favoriteRegisterDate = cursor.getString(index);
        }

        index = cursor.getColumnIndex("self_flg");
        if (index != -1) {
            dto.selfFlg = cursor.getInt(index);
        }


        return dto;
    }

    public List<ShopMemberDto> getAllShopMember() {
        // No filter, so the result includes the self row as well.
        return rawQueryGetDtoList("SELECT * FROM m_shop_member", null, ShopMemberDto.class);
    }

    public ShopMemberDto getShopMember(int shopMemberId) {

        String sql = "SELECT * FROM m_shop_member WHERE shop_member_id=?";
        // The numeric id is bound as its decimal string, e.g. 42 becomes "42".
        String[] bindArgs = new String[]{shopMemberId + ""};
        return rawQueryGetDto(sql, bindArgs, ShopMemberDto.class);
    }

    public void insertShopMember(ShopMemberDto shopMemberDto) {
        try {
            beginTransaction();

            // INSERT OR REPLACE deletes and re-inserts a row that has the same key, which would
            // lose the favorite date. The sub-select reads the existing favorite_register_date
            // first, so a re-synced member stays a favorite, and a new member gets NULL. The six
            // placeholders mean getInsertValues must supply id, name, login id, profile URL and
            // self flag, then the id again for the sub-select.
            insert("INSERT OR REPLACE INTO m_shop_member (shop_member_id, shop_member_name, login_id, profile_url, self_flg, favorite_register_date) VALUES (?,?,?,?,?,(SELECT favorite_register_date FROM m_shop_member WHERE shop_member_id = ?))",
                    shopMemberDto.getInsertValues());

            // shop_member_id に紐づくgroupの関係をDELETE&INSERT
            if (shopMemberDto.groupIdList != null && shopMemberDto.groupIdList.size() > 0) {
                // Existing group links are replaced only when a non-empty list is supplied; a null
                // or empty groupIdList leaves the member's current links as they are.
                update(" DELETE FROM r_shop_member_group WHERE shop_member_id = ? ", new Integer[]{shopMemberDto.shopMemberId});

                for (Integer groupId : shopMemberDto.groupIdList) {
                    // The member id is written into the SQL text as a literal, and only the group
                    // id is bound.
                    insert("INSERT OR REPLACE INTO r_shop_member_group (shop_member_id, group_id) VALUES (" + shopMemberDto.shopMemberId + ",?)", new Integer[]{groupId});
                }
            }

            commit();
        } catch (Exception e) {
            // Rolling back before rethrowing discards the member row and any link changes made so
            // far, so the caller never sees a partial write.
            rollback();
            Logger.e("insertShopMember failed.", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * All members are written in a single transaction, so one failing row rolls back the whole
     * list. Unlike the single-member overload, this one never deletes existing group links, so
     * links already stored are kept and the listed ones are added.
     */
    public void insertShopMember(List<ShopMemberDto> shopMemberList) {
        try {
            beginTransaction();

            for (ShopMemberDto dto : shopMemberList) {


                insert("INSERT OR REPLACE INTO m_shop_member (shop_member_id, shop_member_name, login_id, profile_url, self_flg, favorite_register_date) VALUES (?,?,?,?,?, (SELECT favorite_register_date FROM m_shop_member WHERE shop_member_id = ?))",
                        dto.getInsertValues());

                if (dto.groupIdList == null) {
                    // A null groupIdList skips only the link inserts; the member row has already
                    // been written above.
                    continue;
                }

                for (Integer groupId : dto.groupIdList) {
                    insert("INSERT OR REPLACE INTO r_shop_member_group (shop_member_id, group_id) VALUES (" + dto.shopMemberId + ",?)", new Integer[]{groupId});
                }
            }

            commit();
        } catch (Exception e) {
            rollback();
            Logger.e("insertShopMember failed.", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Replaces the membership of one group: every link for groupId is deleted, then one link is
     * inserted per DTO, so an empty list leaves the group with no members. No beginTransaction or
     * commit is issued in this method.
     */
    public void insertShopMemberGroupRelation(Integer groupId, List<ShopMemberDto> shopMemberDtoList) {
        try {
            // r_shop_member_group関連テーブルを削除
            update("DELETE FROM r_shop_member_group WHERE group_id = ? ", new Object[] {groupId});
            // r_shop_member_group関連テーブルを追加
            for (ShopMemberDto dto : shopMemberDtoList) {
                insert("INSERT OR REPLACE INTO r_shop_member_group (shop_member_id, group_id) VALUES (" + dto.shopMemberId + ",?)", new Integer[]{groupId});
            }

        } catch (Exception e) {
            rollback();
            Logger.e("insertShopMember failed.", e);
            throw new RuntimeException(e);
        }
    }

    public ShopMemberDto getMyInfo() {
        // rawQueryGetDto returns a single DTO for the self row, the one marked self_flg = 1.
        final String SQL = "SELECT * FROM m_shop_member WHERE self_flg = 1";

        return rawQueryGetDto(SQL, null, ShopMemberDto.class);
    }
    public void resetSelfFlg(){
        // Clears the self flag on every row. After this, getMyInfo has no row to find until a
        // member is written again with self_flg = 1.
        final String SQL = "UPDATE m_shop_member SET self_flg = 0";
        update(SQL, new String[]{});
    }

    public List<ShopMemberDto> getUserInRoom(Integer chatRoomId){

        // Members of one chat room, without the self row, sorted by name in descending order.
        final StringBuffer SQL = new StringBuffer()
                .append(" SELECT sm.* ")
                .append(" FROM ")
                .append("      m_shop_member AS sm ")
                .append(" INNER JOIN r_chat_room_shop_member AS rrm ")
                .append("   ON sm.shop_member_id = rrm.shop_member_id ")
                .append(" WHERE rrm.chat_room_id =?")
                .append(" AND sm.self_flg != 1")
                .append(" ORDER BY sm.shop_member_name DESC ");

        return rawQueryGetDtoList(SQL.toString(), new String[]{"" + chatRoomId}, ShopMemberDto.class);
    }

    /**
     * Turns a comma-separated id string into a matching list of placeholders and fills bindArgs in
     * the same order. For example, "3, 5,,7" yields "? , ? , ?" and adds "3", "5", "7". Blank
     * pieces are skipped, and null or all-blank input returns an empty string with nothing added.
     */
    private String toIdPlaceholders(String ids, List<String> bindArgs) {
        StringBuilder placeholders = new StringBuilder();
        if (ids != null) {
            for (String id : ids.split(",")) {
                String trimmed = id.trim();
                if (trimmed.isEmpty()) {
                    continue;
                }
                if (placeholders.length() > 0) {
                    placeholders.append(" , ");
                }
                placeholders.append("?");
                bindArgs.add(trimmed);
            }
        }
        return placeholders.toString();
    }

    public List<ShopMemberDto> getSelectedUsers(String shopMemberIds) {
        List<String> bindArgs = new ArrayList<>();
        // toIdPlaceholders runs while the SQL is being built, so bindArgs is already filled before
        // it is converted to an array below. The self row is excluded here.
        StringBuffer sql = new StringBuffer()
                .append(" SELECT ")
                .append("      sm.shop_member_id ")
                .append("      ,sm.shop_member_name ")
                .append("      ,sm.profile_url")
                .append(" FROM ")
                .append("      m_shop_member AS sm ")
                .append(" WHERE sm.shop_member_id IN ( " + toIdPlaceholders(shopMemberIds, bindArgs) + " )")
        .append(" AND sm.self_flg != 1");
        return rawQueryGetDtoList(sql.toString(), bindArgs.toArray(new String[0]), ShopMemberDto.class);
    }
    public List<ShopMemberDto> getUserList(String shopMemberIds) {
        List<String> bindArgs = new ArrayList<>();
        // Same lookup as getSelectedUsers, except that the self row is not filtered out.
        StringBuffer sql = new StringBuffer()
                .append(" SELECT ")
                .append("      sm.shop_member_id ")
                .append("      ,sm.shop_member_name ")
                .append("      ,sm.profile_url")
                .append(" FROM ")
                .append("      m_shop_member AS sm ")
                .append(" WHERE sm.shop_member_id IN ( " + toIdPlaceholders(shopMemberIds, bindArgs) + " )");
        return rawQueryGetDtoList(sql.toString(), bindArgs.toArray(new String[0]), ShopMemberDto.class);
    }
    /**
     * Selects members by login id, and this is the only narrow query that also returns login_id. A
     * null array throws NullPointerException from the loop, because nothing here catches it.
     */
    public List<ShopMemberDto> getUserListByLoginId(String[] loginIds) {
        final StringBuffer SQL = new StringBuffer();

        SQL.append(" SELECT ");
        SQL.append("      sm.shop_member_id ");
        SQL.append("      ,sm.shop_member_name ");
        SQL.append("      ,sm.login_id ");
        SQL.append("      ,sm.profile_url");
        SQL.append(" FROM ");
        SQL.append("      m_shop_member AS sm ");
        SQL.append(" WHERE ");
        SQL.append("      sm.login_id IN (");

        List<String> loginIdList = new ArrayList<>();
        List<String> bindArgs = new ArrayList<>();

        for (String loginId : loginIds) {
            // Null or empty login ids get neither a placeholder nor a bind value, so the two lists
            // stay the same length.
            if (StringUtil.isNullOrEmpty(loginId)) {
                continue;
            }
            loginIdList.add("? ");
            bindArgs.add(loginId);
        }

        if (CollectionUtil.isNotEmpty(loginIdList)) {
            // The closing parenthesis of the IN clause is appended even when no placeholder was
            // added.
            SQL.append(StringUtil.join(" , ", loginIdList));
        }
        SQL.append(")");

        return rawQueryGetDtoList(SQL.toString(), bindArgs.toArray(new String[0]), ShopMemberDto.class);
    }
    public List<ShopMemberDto> getfavoriteUserList(){
        // A member counts as a favorite when favorite_register_date is non-null, whatever its
        // value; the self row is not excluded.
        return rawQueryGetDtoList("SELECT * FROM m_shop_member WHERE favorite_register_date NOT NULL", null, ShopMemberDto.class);
    }

    public List<ShopMemberDto> getfavoriteUserListNotInRoom(Integer chatRoomId) {
        // Favorites that are not yet linked to the given chat room, which suits picking members to
        // add to it.
        final StringBuffer SQL = new StringBuffer()
                .append(" SELECT * ")
                .append(" FROM m_shop_member sm ")
                .append(" WHERE favorite_register_date NOT NULL ")
                .append(" AND sm.shop_member_id NOT IN")
                .append("     (SELECT shop_member_id FROM r_chat_room_shop_member WHERE chat_room_id = ?)");

        return rawQueryGetDtoList(SQL.toString(), new String[]{"" + chatRoomId}, ShopMemberDto.class);
    }
    public List<ShopMemberDto> getUserListByGroupId(Integer groupId) {
        // Members of one group, excluding the self row. The favorite date is included, so callers
        // can mark favorites.
        final StringBuffer SQL = new StringBuffer()
                .append(" SELECT ")
                .append("      sm.shop_member_id ")
                .append("      ,sm.shop_member_name ")
                .append("      ,sm.profile_url")
                .append("      ,sm.favorite_register_date")
                .append(" FROM ")
                .append("      m_shop_member AS sm ")
                .append(" INNER JOIN r_shop_member_group AS rsmg ")
                .append("   ON sm.shop_member_id = rsmg.shop_member_id ")
                .append(" WHERE rsmg.group_id =?")
                .append(" AND sm.self_flg != 1")
                .append(" ORDER BY sm.shop_member_name DESC ");

        return rawQueryGetDtoList(SQL.toString(), new String[]{"" + groupId}, ShopMemberDto.class);
    }

    public List<ShopMemberDto> getUserListNotInRoomByGroupId(Integer groupId, Integer chatRoomId) {
        final StringBuffer SQL = new StringBuffer()
                .append(" SELECT ")
                .append("      sm.shop_member_id ")
                .append("      ,sm.shop_member_name ")
                .append("      ,sm.profile_url")
                .append("      ,sm.favorite_register_date")
                .append(" FROM ")
                .append("      m_shop_member AS sm ")
                .append(" INNER JOIN r_shop_member_group AS rsmg ")
                .append("   ON sm.shop_member_id = rsmg.shop_member_id ")
                .append(" WHERE rsmg.group_id =?")
                .append(" AND sm.self_flg != 1")
                .append(" AND sm.shop_member_id NOT IN (SELECT shop_member_id FROM r_chat_room_shop_member WHERE chat_room_id = ?)")
                .append(" ORDER BY sm.shop_member_name DESC ");

        // The bind order, groupId then chatRoomId, follows the order of the two placeholders in
        // the SQL.
        return rawQueryGetDtoList(SQL.toString(), new String[]{"" + groupId, "" + chatRoomId}, ShopMemberDto.class);
    }

    public List<ShopMemberDto> getUserInMyGroupByName(String[] names){
        final StringBuffer SQL = new StringBuffer();
                // DISTINCT is needed because a member who shares several groups with the self row
                // would otherwise appear once per shared group. The sub-select collects every
                // group that the self row belongs to.
                SQL.append(" SELECT DISTINCT")
                .append("      sm.shop_member_id ")
                .append("      ,sm.shop_member_name ")
                .append("      ,sm.profile_url")
                .append("      ,sm.favorite_register_date")
                .append(" FROM ")
                .append("      m_shop_member AS sm ")
                .append(" INNER JOIN r_shop_member_group AS rsmg ")
                .append("   ON sm.shop_member_id = rsmg.shop_member_id ")

                .append("WHERE rsmg.group_id IN (SELECT group_id FROM m_shop_member sm INNER JOIN r_shop_member_group rmg ON sm.shop_member_id = rmg.shop_member_id WHERE sm.self_flg = 1) ")
                .append(" AND sm.self_flg != 1 ");

        List<String> nameList = new ArrayList<>();
        List<String> bindArgs = new ArrayList<>();

        // Each non-empty term adds a LIKE condition joined with AND, so a name must contain every
        // term. For ["ab", "", "cd"] the filter becomes two conditions with bind values "%ab%" and
        // "%cd%".
        for (String name : names) {
            if(StringUtil.isNullOrEmpty(name)) continue;
            nameList.add(" sm.shop_member_name LIKE ? ");
            bindArgs.add("%" + name + "%");
        };

        if(CollectionUtil.isNotEmpty(nameList)){
            // Each fragment starts with a space, so " AND" plus the joined fragments produces
            // valid SQL.
            SQL.append(" AND" + StringUtil.join(" AND ", nameList));
        }

                SQL.append(" ORDER BY sm.shop_member_name DESC ");
        return rawQueryGetDtoList(SQL.toString(), bindArgs.toArray(new String[0]), ShopMemberDto.class);
    }

    public List<ShopMemberDto> getUserInMyGroupNotInRoomByName(String[] names, Integer chatroomId){
        final StringBuffer SQL = new StringBuffer();
        // Same search as getUserInMyGroupByName, but members already in the chat room are left
        // out.
        SQL.append(" SELECT DISTINCT")
                .append("      sm.shop_member_id ")
                .append("      ,sm.shop_member_name ")
                .append("      ,sm.profile_url")
                .append("      ,sm.favorite_register_date")
                .append(" FROM ")
                .append("      m_shop_member AS sm ")
                .append(" INNER JOIN r_shop_member_group AS rsmg ")
                .append("   ON sm.shop_member_id = rsmg.shop_member_id ")

                .append(" WHERE rsmg.group_id IN (SELECT group_id FROM m_shop_member sm INNER JOIN r_shop_member_group rmg on sm.shop_member_id = rmg.shop_member_id WHERE sm.self_flg = 1)")

                .append(" AND sm.self_flg != 1")

                .append(" AND sm.shop_member_id NOT IN (SELECT shop_member_id FROM r_chat_room_shop_member WHERE chat_room_id = ?)");


        List<String> nameList = new ArrayList<>();
        List<String> bindArgs = new ArrayList<>();
        // The chat room id is bound first because its placeholder appears in the SQL before any
        // name condition.
        bindArgs.add("" + chatroomId);

        for (String name : names) {
            if(StringUtil.isNullOrEmpty(name)) continue;
            nameList.add(" sm.shop_member_name LIKE ? ");
            bindArgs.add("%" + name + "%");
        };

        if(CollectionUtil.isNotEmpty(nameList)){
            SQL.append(" AND" + StringUtil.join(" AND ", nameList));
        }

        SQL.append(" ORDER BY sm.shop_member_name DESC ");
        return rawQueryGetDtoList(SQL.toString(), bindArgs.toArray(new String[0]), ShopMemberDto.class);
    }

    public List<ShopMemberDto> getUserInAllGroupByName(String[] names){
        // No group restriction is applied: any member with at least one group link can match. The
        // self-flag and name conditions sit in the ON clause, which has the same effect as a WHERE
        // clause for an inner join.
        final StringBuffer SQL = new StringBuffer()
                .append(" SELECT DISTINCT")
                .append("      sm.shop_member_id ")
                .append("      ,sm.shop_member_name ")
                .append("      ,sm.profile_url")
                .append("      ,sm.favorite_register_date")
                .append(" FROM ")
                .append("      m_shop_member AS sm ")
                .append(" INNER JOIN r_shop_member_group AS rsmg ")
                .append("   ON sm.shop_member_id = rsmg.shop_member_id ")
                .append(" AND sm.self_flg != 1")
                .append(" AND ");

        List<String> nameList = new ArrayList<>();
        List<String> bindArgs = new ArrayList<>();
        // Unlike the other name searches, empty entries are not skipped. An empty name gives "%%",
        // which matches any non-null name, and a null entry becomes the text "%null%".
        for (String name : names) {
            nameList.add("sm.shop_member_name LIKE ?");
            bindArgs.add("%" + name + "%");
        }

        // With no names the trailing " AND " needs a condition, so "1 = 1" keeps the SQL valid and
        // matches every row.
        SQL.append(nameList.isEmpty() ? "1 = 1" : StringUtil.join(" AND ", nameList))
                .append(" ORDER BY sm.shop_member_name DESC ");
        return rawQueryGetDtoList(SQL.toString(), bindArgs.toArray(new String[0]), ShopMemberDto.class);
    }

    /**
     * Same as getUserInAllGroupByName, with members of the given chat room excluded.
     */
    public List<ShopMemberDto> getUserInAllGroupNotInRoomByName(String[] names, Integer chatRoomId){
        final StringBuffer SQL = new StringBuffer();
        SQL.append(" SELECT DISTINCT")
                .append("      sm.shop_member_id ")
                .append("      ,sm.shop_member_name ")
                .append("      ,sm.profile_url")
                .append("      ,sm.favorite_register_date")
                .append(" FROM ")
                .append("      m_shop_member AS sm ")
                .append(" INNER JOIN r_shop_member_group AS rsmg ")
                .append("   ON sm.shop_member_id = rsmg.shop_member_id ")
                .append(" AND sm.self_flg != 1");

        List<String> nameList = new ArrayList<>();
        List<String> bindArgs = new ArrayList<>();

        // Empty names are skipped here, so they add neither a condition nor a bind value.
        for (String name : names) {
            if(StringUtil.isNullOrEmpty(name)) continue;
            nameList.add(" sm.shop_member_name LIKE ? ");
            bindArgs.add("%" + name + "%");
        };
        if(CollectionUtil.isNotEmpty(nameList)){
            SQL.append(" AND" + StringUtil.join(" AND ", nameList));
        }
        // chat_room_id のプレースホルダは名前条件の後に来る
        bindArgs.add("" + chatRoomId);

        // The NOT IN sub-select is appended after the name conditions, which is why the chat room
        // id is added last to bindArgs.
        SQL.append(" AND sm.shop_member_id NOT IN (SELECT shop_member_id FROM r_chat_room_shop_member WHERE chat_room_id = ?) ")
                .append(" ORDER BY sm.shop_member_name DESC ");
        return rawQueryGetDtoList(SQL.toString(), bindArgs.toArray(new String[0]), ShopMemberDto.class);
    }

    public List<ShopMemberDto> getMyGroupUsers(){
        // Members who share at least one group with the self row. GROUP BY in the sub-select only
        // removes duplicate group ids and does not change what IN matches.
        final StringBuffer SQL = new StringBuffer()
               .append(" SELECT DISTINCT ")
                .append("      sm.shop_member_id ")
                .append("      ,sm.shop_member_name ")
                .append("      ,sm.profile_url")
                .append(" FROM ")
                .append("      m_shop_member AS sm ")
                .append(" INNER JOIN r_shop_member_group AS rsmg ")
                .append("   ON sm.shop_member_id = rsmg.shop_member_id ")
                .append(" WHERE rsmg.group_id IN (SELECT group_id FROM m_shop_member INNER JOIN r_shop_member_group ON m_shop_member.shop_member_id = r_shop_member_group.shop_member_id WHERE self_flg = 1 GROUP BY group_id)")
                .append(" AND sm.self_flg != 1 ")
                .append(" ORDER BY sm.shop_member_name DESC ");
        return rawQueryGetDtoList(SQL.toString(), null, ShopMemberDto.class);
    }
    public List<ShopMemberDto> getCollaborationMemberList(Integer chatCollaborationDetailId){
        // Members linked to one collaboration detail, sorted by name in descending order. There is
        // no self-flag filter, so the self row can appear.
        final StringBuffer SQL = new StringBuffer()
                .append(" SELECT sm.* ")
                .append(" FROM ")
                .append("      m_shop_member AS sm ")
                .append(" INNER JOIN r_chat_collaboration_member AS rccm ")
                .append("   ON sm.shop_member_id = rccm.shop_member_id ")
                .append(" WHERE rccm.chat_collaboration_detail_id =?")
                .append(" ORDER BY sm.shop_member_name DESC ");

        return rawQueryGetDtoList(SQL.toString(), new String[]{"" + chatCollaborationDetailId}, ShopMemberDto.class);
    }

    public boolean updateShopMember(ShopMemberDto shopMemberDto) {
        final String SQL = "UPDATE m_shop_member SET shop_member_name=?, profile_url=? WHERE shop_member_id=?";

        // Only the name and profile URL change; getUpdateValues must supply them followed by the
        // id. Returns true when at least one row was updated.
        return update(SQL, shopMemberDto.getUpdateValues()) > 0;
    }

    public boolean deleteShopMember(ShopMemberDto shopMemberDto){
        // Deletes only the member row; its group and chat room links are left in place.
        final String SQL = "DELETE FROM m_shop_member WHERE shop_member_id=?";

        return update(SQL, new String[] { shopMemberDto.shopMemberId + "" }) > 0;
    }

    /**
     * For each member, removes the group links, then the chat room links, then the member row
     * itself, all in one transaction, so a failure rolls back every delete in the list.
     */
    public void deleteShopMemberByList(List<ShopMemberDto> shopMemberDtoList) {
        try {
            beginTransaction();

            for(ShopMemberDto shopMemberDto : shopMemberDtoList) {
                update("DELETE FROM r_shop_member_group WHERE shop_member_id=?", new String[]{shopMemberDto.shopMemberId + ""});
                update("DELETE FROM r_chat_room_shop_member WHERE shop_member_id=?", new String[]{shopMemberDto.shopMemberId + ""});

                update("DELETE FROM m_shop_member WHERE shop_member_id=?", new String[] { shopMemberDto.shopMemberId + "" });
            }

            commit();
        } catch (Exception e) {
            rollback();
            Logger.e("insertShopMember failed.", e);
            throw new RuntimeException(e);
        }
    }
    public boolean updateFavoriteUser(ShopMemberDto shopMemberDto) {
        final String SQL = "UPDATE m_shop_member SET favorite_register_date=? WHERE shop_member_id=?";

        return update(SQL, new Object[]{shopMemberDto.favoriteRegisterDate, shopMemberDto.shopMemberId}) > 0;
    }

    /**
     * Marks each listed member as a favorite using the current time. The time is read on every
     * iteration, so members in one call can get slightly different timestamps. No try block
     * surrounds this code, so an exception from update propagates before commit and this method
     * issues no rollback.
     */
    public void updateFavoriteUserList(List<Integer> shopMemberIdList) {
        final String SQL = "UPDATE m_shop_member SET favorite_register_date=? WHERE shop_member_id=?";

        beginTransaction();

        for(Integer shopMemberId : shopMemberIdList) {
            ShopMemberDto dto = new ShopMemberDto();
            dto.shopMemberId = shopMemberId;
            // The date is formatted by DateTimeUtil into the text form stored in
            // favorite_register_date.
            dto.favoriteRegisterDate = DateTimeUtil.toString_yyyyMMddHHmmss_none(new Date(System.currentTimeMillis()));

            update(SQL, new Object[]{dto.favoriteRegisterDate, dto.shopMemberId}) ;
        }
        commit();
    }


    /**
     * Empties r_collaboration_member and m_shop_member inside one transaction, passing null for
     * the condition and its arguments. The group and chat room link tables are not touched here.
     */
    public void deleteShopMember() {
        try {
            beginTransaction();

            delete("r_collaboration_member", null, null);

            delete("m_shop_member", null, null);

            commit();
        } catch (Exception e) {
            rollback();
            Logger.e("deleteShopMember failed.", e);
            throw new RuntimeException(e);
        }
    }
}
