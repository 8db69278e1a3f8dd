package jp.ralnovio.abook.abv.bl.common.exception;

/**
 * The prefix encodes origin and severity: C_ for client side, S_ for retryable server errors and
 * P_ for errors that must not be resent. The suffix is usually the HTTP status or a server error
 * code.
 */
public enum ABVExceptionCode {
	/** システム. */
	C_E_SYSTEM_0001,
	/** システム. Attempt to invoke virtual method @NullPointerException */
	C_E_SYSTEM_0002,
	/** システム. Stop application because database operation was failed. */
	C_E_SYSTEM_0003,
	/** システム. Stop application because database operation was failed. */
	C_E_SYSTEM_0004,
	/** システム. MediaPlayer is not init. */
	C_E_SYSTEM_0101,
	/** システム. IOException */
	C_E_SYSTEM_0102,
	/** システム. Resource runs out. */
	C_E_SYSTEM_0103,
	/** セキュリティ. 未ログイン状態 */
	C_E_SECURITY_1001, 
	/** セキュリティ. ログインID、パスワードが間違っている */
	C_E_SECURITY_1002, 
	/** セキュリティ. キーペアが変わった */
	C_E_SECURITY_1003,
	/** セキュリティ. スロットが切断された */
	C_E_SECURITY_1004,
	/** セキュリティ. ログイン中にサービスプロバイダコードが変更された */
	C_E_SECURITY_1005,
	/** セキュリティ. 権限がない */
	C_E_SECURITY_1006,
	/** コンテンツ. ファイルの復号に失敗したため(os_memory). */
	C_E_CONTENT_1001,
	/** コンテンツ. ファイルの解凍に失敗したため(os_memory). */
	C_E_CONTENT_1002,
	/** コンテンツ. 復号されたファイルのチェックサムが正しくないため(os_memory). */
	C_E_CONTENT_1003,
	/** コンテンツ. インポートが完了していないため. */
	C_E_CONTENT_1004,
	/** コンテンツ. MP3ファイルの再生に失敗したため */
	C_E_CONTENT_2001,
	/** コンテンツ. データファイルが存在しないため */
	C_I_CONTENT_0001,
	/** コンテンツ. XMLファイルのパースに失敗したため XmlPullParserException */
	C_I_CONTENT_0002,
	/** 上記以外のHTTPステータス */
	S_E_ACMS_0001,
	/** 再送可能. Bad Request */
	S_E_ACMS_0400,
	/** 再送可能. Unauthorized */
	S_E_ACMS_0401,
	/** 再送可能. Forbidden */
	S_E_ACMS_0403,
	/** 再送可能. Not Found */
	S_E_ACMS_0404,
	/** 再送可能. Internal Server Error */
	S_E_ACMS_0500,
	/** Invalid Response */
	S_E_ACMS_INVALID_RESPONSE,
	/**
	 * 403 Forbidden API用
	 */
	S_E_ACMS_1403,
	/** 再送可能. ユーザ登録エラー */
	S_E_ACMS_L001,
	/** 再送可能. ユーザ削除エラー */
	S_E_ACMS_L002,
	/** 再送可能. ユーザ情報取得エラー */
	S_E_ACMS_L004,
	/** 再送可能. ユーザ権限情報更新エラー */
	S_E_ACMS_L005,
	/** 再送可能. ユーザ情報更新エラー */
	S_E_ACMS_L006,
	/** 再送可能. ログインエラー */
	S_E_ACMS_L008,
	/** 再送可能. ログインエラー */
	S_E_ACMS_L009,
	/** 再送可能. ライセンス情報登録エラー */
	S_E_ACMS_L010,
	/** 再送可能. ライセンス認証エラー */
	S_E_ACMS_L012,

	/** 再送不可. ライセンス情報登録エラー */
	P_E_ACMS_P001,
	/** 再送不可. ログインエラー */
	P_E_ACMS_P002,
	/** 再送不可. ログインエラー */
	P_E_ACMS_P003,
	/** 再送不可. ドメインコードが存在しません。 */
	P_E_ACMS_P004,
	/** 再送不可. ユーザIDが存在しません */
	P_E_ACMS_P005,
	/** 再送不可. ログインエラー */
	P_E_ACMS_P006,
	/** 再送不可. ユーザ情報取得エラー */
	P_E_ACMS_P007;
	
	/**
	 * HttpステータスコードをACMSの例外コードに変換する。
	 */
	public static ABVExceptionCode fromResponseCode(int code) {
		// Only 400, 401, 403, 404 and 500 have their own codes. Any other status, including 2xx
		// and 503, falls through to the generic S_E_ACMS_0001.
		switch (code) {
		case 400:
			return S_E_ACMS_0400;
		case 401:
			return S_E_ACMS_0401;
		case 403:
			return S_E_ACMS_0403;
		case 404:
			return S_E_ACMS_0404;
		case 500:
			return S_E_ACMS_0500;
		}
		// This is the catch-all for statuses not listed above, so getHttpStatus cannot map it back
		// to a number.
		return S_E_ACMS_0001;
	}

}
