/*
 * Asks the AccountManager for accounts of one fixed type and returns only the first name, so the
 * manager's ordering decides which account is reported.
 */
package jp.ralnovio.abook.abv.ui.common.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;

public class SystemServiceUtil {
	/**
	 * 端末に登録されている最初のGoogleアカウント名を返す。無い場合はnull。
	 */
	public static final String getPrimaryAccount(Activity activity) {
		AccountManager manager = (AccountManager) activity.getSystemService(Context.ACCOUNT_SERVICE);
		Account[] accountList = manager.getAccountsByType("com.google");
		return accountList.length > 0 ? accountList[0].name : null;
	}
}
