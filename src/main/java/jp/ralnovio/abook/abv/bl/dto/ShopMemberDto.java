/*
 * Holds one SHOP_MEMBER row plus group IDs taken from another table, and gives the DAO layer
 * positional value arrays for insert, update and key lookups.
 */
package jp.ralnovio.abook.abv.bl.dto;

import java.util.ArrayList;

/** TABLE : SHOP_MEMBER */
public class ShopMemberDto extends AbstractDto {
    // PROPERTY : SHOP_MEMBER_ID
    public Integer shopMemberId;
    // PROPERTY : SHOP_MEMBER_NAME
    public String shopMemberName;
    // PROPERTY : LOGIN_ID
    public String loginId;
    // PROPERTY : PROFILE_URL
    public String profileUrl;
    // PROPERTY : SELF_FLG
    public Integer selfFlg;
    // PROPERTY : DEL_FLG
    public Integer delFlg;
    // PROPERTY : FAVORITE_REGIST_DATE
    public String favoriteRegisterDate;

    //<-------START-------他テーブルPROPERTY---------------------------------->
    // SHOP_MEMBERのグループID項目は、別テーブルにあるため
    // 別テーブルデータから1対多で設定する項目について
    //外部テーブルから付与情報を設定するため、定義を追加
    public ArrayList<Integer> groupIdList;


    /**
     * Six values in this order; shopMemberId is both first and last, and delFlg and
     * favoriteRegisterDate are not included.
     */
    @Override
    public Object[] getInsertValues() {
        return new Object[]{shopMemberId,shopMemberName,loginId,profileUrl,selfFlg,shopMemberId};
    }

    /**
     * Only the name and profile URL change on update; the member ID comes last, after the changed
     * values.
     */
    @Override
    public Object[] getUpdateValues() {
        return new Object[]{shopMemberName,profileUrl,shopMemberId};
    }

    @Override
    public String[] getKeyValues() {
        return new String[] {shopMemberId + ""};
    }

    /**
     * groupIdList must be set first, because a null list makes toArray throw NullPointerException.
     */
    public Object[] getGroupIds() {
        return groupIdList.toArray();
    }
}
