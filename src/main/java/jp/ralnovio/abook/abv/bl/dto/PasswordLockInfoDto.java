/*
 * Keeps the password lock state (the wrong-entry count and the lock date), keyed by id.
 */
package jp.ralnovio.abook.abv.bl.dto;

import java.util.Date;

/**
 * パスワードロック用テーブル。<br>
 * このテーブルは、パスワードロックのために使用されます。
 */
public class PasswordLockInfoDto extends AbstractDto {
    // Column values
    public int id;                                                 // パスワードロック識別の値 常に1固定です。(主キー)
    /**
     * This is a short, so it goes into the arrays boxed as a Short.
     */
    public short invalidPasswordCount;                             // 間違ったパスワード入力可能回数(遠隔ロック時 = MAX入力)
    public Date passwordLockDate;                                  // ログイン時間、一定時間遠隔ロック

    @Override
    public Object[] getInsertValues() {
        return new Object[] {
            id,
            invalidPasswordCount,
            passwordLockDate
        };
    }


    @Override
    public Object[] getUpdateValues() {
        // The id comes last, after the two changeable values.
        return new Object[] {
                invalidPasswordCount,
                passwordLockDate,
                id
        };
    }

    @Override
    public String[] getKeyValues() {
        // With id 1 the key is {"1"}.
        return new String[]{
                "" + id
        };
    }
}
