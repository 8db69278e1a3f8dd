package jp.ralnovio.abook.abv.bl.dto;

import java.util.Date;

/**
 * Class for My New data.
 */
public class MydataDto {
    /**
     * Does not extend AbstractDto, so it has no key, column arrays or key equality.
     */
    public long contentId; //コンテンツID
    public String memoId; //閲覧時のmemo Id
    public int pageNum; //閲覧時ページ番号
    public Date readingDate; //閲覧日時
    public String content; //mydata内容
    public String item; //内容対するデータ各項目
    public boolean editFlg; //・・・ボタンをクリックした時編集か削除か
    public String contentName; //コンテンツ名
    public Date insertDate; // 作成日時
    public int readingCount; // 閲覧回数
    public boolean favoriteFlg;//お気に入りか否か
}
