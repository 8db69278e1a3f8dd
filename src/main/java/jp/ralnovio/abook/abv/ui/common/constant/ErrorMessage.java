/*
 * Turns error objects into user-facing text and shows it as a toast or alert dialog.
 * getErrorMessage is the hub: it dispatches on the runtime type of its argument, maps codes to
 * string resources through convertErrorCode and getMessageByErrorCode, and may return null. The
 * toast helpers go through it and skip null results, while the dialog helpers read an ErrorCode's
 * resource directly.
 */
package jp.ralnovio.abook.abv.ui.common.constant;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import jp.ralnovio.abook.abv.bl.common.exception.ABVException;
import jp.ralnovio.abook.abv.bl.common.exception.ABVExceptionCode;
import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.NetworkDisconnectedException;
import jp.ralnovio.abook.abv.bl.common.log.LogLevel;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.dialog.ABookAlertDialog;
import jp.ralnovio.abook.abv.ui.common.util.ABVToastUtil;
import jp.ralnovio.abook.abv.ui.common.util.AlertDialogUtil;
import jp.ralnovio.adf.util.StringUtil;

/**
 * エラーメッセージ制御クラス
 */
public class ErrorMessage {

	/**
	 * Return error message by errorcode
	 * 
	 * @param context
	 * @param code
	 * @return
	 */
	public static String getMessageByErrorCode(Context context, ErrorCode code) {
		return context.getResources().getString(code.resId);
	}

	/**
	 * 任意のオブジェクトからエラーメッセージを取得します。<br>
	 * サポート対象は以下の通り。
	 * ・エラーコード(ErrorCode)
	 * ・ABVなどが定義したエラーコード(ABVExceptionCode)
	 * ・上記を参照する文字列型の値(解決できない場合は文字列そのもの)
	 * ・例外(Exception)
	 * ・リソースID(Integer)
	 * 上記以外のオブジェクトの場合はnull
	 * 
	 * @param obj 任意のエラーオブジェクト
	 * @return エラーメッセージ
	 */
	public static String getErrorMessage(Context context, Object obj){
		// エラーコードの場合はそのまま
		if (obj instanceof ErrorCode) {
			ErrorCode code = (ErrorCode) obj;
				int log = context.getResources().getInteger(R.integer.log_level);
				 // debugより上のログレベルでは汎用エラーのメッセージを返さない
				 if (log <= LogLevel.debug.level() || !(code.equals(ErrorCode.E107) || code.equals(ErrorCode.C_E_SYSTEM_0001) || code.equals(ErrorCode.ERROR))) {
					return getMessageByErrorCode(context, code);
				}
		}
		// ABVのエラーコード型の場合
		else if (obj instanceof ABVExceptionCode) {
			// これで変換できれば(ローカライズファイルにString値が対応のEnumと同じ名前で書かれているはず)
			String codeString = ((ABVExceptionCode) obj).name();
			// Only names present in convertErrorCode's table resolve; any other ABVExceptionCode
			// ends in null.
			ErrorCode code = convertErrorCode(codeString);
			if (null != code) {
				return getMessageByErrorCode(context, code);
			}
		}
		// 文字列型の場合
		else if (obj instanceof String) {
			// エラーコードと解釈して解決を試みる
			ErrorCode code = convertErrorCode((String)obj);
			if (null != code) {
				return getMessageByErrorCode(context, code);
			} else {
				// 解決できなければ文字列をそのまま返す
				return (String) obj;
			}
		// ネットワークエラー例外
		} else if (obj instanceof NetworkDisconnectedException) {
			// NETWORK is not one of the filtered generic codes, so this call always yields its
			// text.
			return getErrorMessage(context, ErrorCode.NETWORK);
		// ACMS例外
		} else if (obj instanceof AcmsException){
			// Falls back from the server's login message to the exception message and then to its
			// code. If all three are missing, the result stays null or empty.
			String errMes = ((AcmsException) obj).getLoginErrorMessage();
			if (StringUtil.isNullOrEmpty(errMes)) {
				// サーバー提供のメッセージがない場合は例外のメッセージを使用
				errMes = ((AcmsException) obj).getMessage();
			}
			if (StringUtil.isNullOrEmpty(errMes)) {
				// それもない場合はエラーコードからメッセージに変換
				ABVExceptionCode code = ((AcmsException) obj).getCode();
				if (null != code) {
					String codeString = code.name();
					ErrorCode errCode = convertErrorCode(codeString);
					if (null != errCode) {
						errMes = getMessageByErrorCode(context, errCode);
					}
				}
			}
			return errMes;
			// Exception型の場合
		} else if (obj instanceof Exception) {
			// May be null when the exception carries no message.
			return ((Exception)obj).getMessage();
		}
		// リソース ID の場合
		else if(obj instanceof Integer) {
			// An ID that isn't a string resource makes getString throw
			// Resources.NotFoundException.
			return context.getResources().getString(((Integer)obj).intValue());
		}
		// どれも当てはまらない場合はnullを返す
		else {
			return null;
		}
		// Reached when an ErrorCode was filtered out by log level or an ABVExceptionCode did not
		// convert.
		return null;
	}
	
	/**
	 * ABVExceptionなどのエラーオブジェクトからエラーコードを取得します。
	 * 常にエラーコードを取得できるようにします。
	 * 
	 * @param e ABVExceptionのインスタンス
	 * @return 変換できればErrorCode、できなければABVExceptionCode *eがnullの場合はErrorCode.ERROR
	 */
	public static Object getErrorCode(ABVException e) {
		if(e == null){//eが渡されてない場合はエラーとして返す
			return ErrorCode.ERROR;
		}
		// Assumes the exception has a non-null code.
		ErrorCode id = convertErrorCode(e.getCode().name());
		if (null != id) {
			return id;
		} else {
			// getErrorMessage fails the same conversion, so it returns null for this value.
			return e.getCode();
		}
	}
	
	/**
	 * 文字列型のエラーコードをEnumに変換します。
	 * 対応していない文字列の場合はnullを返します。
	 * 
	 * @param codeStr エラーコードの文字列
	 * @return ErrorCode *対応していない文字列の場合はnull
	 */
	public static ErrorCode convertErrorCode(String codeStr) {
		// Exact, case-sensitive name match by linear scan; "S_E_ACMS_0403" yields that constant,
		// while "NETWORK" or a null string yields null.
		ErrorCode[] values = {
			ErrorCode.C_E_SYSTEM_0001, ErrorCode.C_E_SYSTEM_0002,
			ErrorCode.C_E_SYSTEM_0003, ErrorCode.C_E_SYSTEM_0004,
			ErrorCode.C_E_SECURITY_1001, ErrorCode.C_E_SECURITY_1002,
			ErrorCode.C_E_SECURITY_1003, ErrorCode.C_E_SECURITY_1004,ErrorCode.C_E_SECURITY_1005,
			ErrorCode.C_I_CONTENT_0001,ErrorCode.C_I_CONTENT_0002, ErrorCode.C_W_SYSTEM_0001,
			
			ErrorCode.S_E_ACMS_0001,ErrorCode.S_E_ACMS_0400,ErrorCode.S_E_ACMS_0403,ErrorCode.S_E_ACMS_0404,ErrorCode.S_E_ACMS_0500,ErrorCode.S_E_ACMS_INVALID_RESPONSE,ErrorCode.S_E_ACMS_1403,
			ErrorCode.S_E_ACMS_L001,ErrorCode.S_E_ACMS_L002,ErrorCode.S_E_ACMS_L004,ErrorCode.S_E_ACMS_L005,ErrorCode.S_E_ACMS_L006,ErrorCode.S_E_ACMS_L008,ErrorCode.S_E_ACMS_L009,ErrorCode.S_E_ACMS_L010,ErrorCode.S_E_ACMS_L012,
			ErrorCode.E129
		};
		for (ErrorCode v: values) {
			if (v.name().equals(codeStr)) {
				return v;
			}
		}
		return null;
	}
	
	/**
	 * 任意のエラーオブジェクトからエラーメッセージを取得してトーストで表示します。
	 * 
	 * @param context
	 * @param obj エラーオブジェクト(getErrorMessage()を参照)
	 * @see getErrorMessage
	 */
	public static void showErrorMessageToast(Context context, Object obj) {
		String msg = getErrorMessage(context, obj);
		if(msg!=null){
			// msg has type String, so this selects the String overload rather than recursing.
			ErrorMessage.showErrorMessageToast(context, msg);
		}
	}
	
	public static void showErrorMessageToast(Context context, String msg) {
		ABVToastUtil.showMakeText(context, msg, Toast.LENGTH_LONG);
	}

	public static void showNetworkErrorMessageToast(Context context) {
		ErrorMessage.showErrorMessageToast(context, ErrorCode.NETWORK);
	}
	
	/**
	 * 指定したエラー文字列を確認ダイアログに表示します。<br>
	 * アラームダイアログをタップした際の処理は何もせずに破棄します。<br>
	 * @param context コンテキスト
	 * @param logFlag AlertDialogUtil.createAlertDialog に渡す値
	 * @param msgId エラーコード
	 */
	public static void showErrorMessageDialog(Context context, int logFlag, ErrorCode msgId){
		showErrorMessageDialog(context, logFlag, msgId, null);
	}
	
	/**
	 * 指定したエラー文字列を確認ダイアログに表示します。<br>
	 * 追加で指定したリスナーをアラームダイアログにセットします。
	 * 
	 * @param context
	 * @param logFlag AlertDialogUtil.createAlertDialog に渡す値
	 * @param msgId エラーコード
	 * @param okListener 追加で設定したいリスナーを指定します。
	 */
	public static void showErrorMessageDialog(Context context, int logFlag, ErrorCode msgId, DialogInterface.OnClickListener okListener){
		// Unlike the toast path, the message below skips getErrorMessage's log-level filtering.
		ABookAlertDialog dialog = AlertDialogUtil.createAlertDialog(context, logFlag);
		
		dialog.setMessage(getMessageByErrorCode(context, msgId));
		dialog.setNegativeButton(R.string.ok, okListener);
		dialog.show();

	}
}
