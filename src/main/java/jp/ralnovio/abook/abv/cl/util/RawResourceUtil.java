/*
 * Reads bundled text: the build's git hash from the githash.txt asset, a shortened form of that
 * hash, and raw resources decoded as UTF-8.
 */
package jp.ralnovio.abook.abv.cl.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.adf.util.FileUtil;
import jp.ralnovio.adf.util.StringUtil;

public class RawResourceUtil {
	private static final String TAG = "RawResourceUtil";

	/**
	 * ビルド時のHASH値 を取得
	 *
	 * @return hashvalue
	 */
	public static String getGitHash(final Context context) {

		// Any failure, including a missing asset, is logged, and the method then returns this
		// empty string.
		String gitHash = "";

		try {
			// ファイルの読み込み
			InputStream is = context.getAssets().open("githash.txt"); 
			gitHash = FileUtil.readTextFile(is);
			gitHash = StringUtil.chomp(gitHash); 						// 改行を一つだけ削除


		} catch (Exception e) {
			Logger.e(TAG, "read gitHash failed.", e);
		}


		return gitHash;
	}




	/**
	 * ビルド時のHASH値 を取得
	 *
	 * @return hash (first8words)
	 */
	public static String getShortGitHash(final Context context) {

		String gitHash = getGitHash(context);

		// Hashes longer than 8 characters are cut to their first 8. Shorter ones come back
		// unchanged, including the empty string from a failed read.
		if( null != gitHash){
			if( gitHash.length() > 8 ){
				String str =  gitHash.substring(0, 8);	// 0～8文字までを切り出す
				return str;
			}else{
				return gitHash;
			}
		}

		return null;
	}



	/**
	 * raw 内のリソースファイルから文字列を読み込む
	 *
	 * @param context
	 * @param resource_id
	 * @return 読み込んだテキストファイル内容。読み込み失敗時はnullを返す。
	 */
	public static String readAsString(Context context, int resource_id) {
		InputStream is = null;
		BufferedReader reader = null;
		// Returns null on an IOException; the input stream is closed in the finally block in
		// either case.
		try {
			is = context.getResources().openRawResource(resource_id);

			StringBuilder sb = new StringBuilder();
			reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// A newline is appended after every line, so the result ends with one even if the
				// file did not, and CRLF line endings become LF.
				sb.append(line + "\n");
			}


			return sb.toString();
		} catch (IOException e) {
			Logger.e(TAG, "read res failed."+resource_id, e);
		} finally {

			// ストリームの閉じる
			if (is != null) {
				try { is.close(); } catch (IOException e) {	Logger.e(TAG, "read close failed."+resource_id, e); }
			}
		}

		return null;
	}

}
