package jp.ralnovio.abook.abv.bl.common.exception;

/**
 * リクエストのHTTPステータスが401(認証情報エラー)のときに発生する例外。
 */
public class HttpUnauthorizedException extends Exception {

}
