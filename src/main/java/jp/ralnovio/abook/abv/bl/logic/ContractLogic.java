package jp.ralnovio.abook.abv.bl.logic;

import java.util.List;

import jp.ralnovio.abook.abv.bl.acms.client.AcmsClient;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.AcmsParameters;
import jp.ralnovio.abook.abv.bl.acms.type.SecurityPolicyType;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.NetworkDisconnectedException;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.AcmsDao;
import jp.ralnovio.abook.abv.bl.data.dao.ServiceOptionDao;
import jp.ralnovio.abook.abv.bl.dto.AcmsDto;
import jp.ralnovio.abook.abv.bl.dto.ServiceOptionDto;
import jp.ralnovio.adf.util.NumericUtil;
import jp.ralnovio.adf.util.StringUtil;

/**
 * 契約情報を管理する。
 */

public class ContractLogic extends AbstractLogic {
	/** For logging */
	private static final String TAG = "ContractLogic";

	/** A string means True that is inserted into the column of a DB table. */
	private final static String True = "Y";

	/** サービスオプション情報DAOへのアクセサ */
	private ServiceOptionDao serviceOptionDao = AbstractDao.getDao(ServiceOptionDao.class);

	/** ACMS情報DAOへのアクセサ */
	private AcmsDao acmsDao = AbstractDao.getDao(AcmsDao.class);

	ContractLogic() {
	}

	/**
	 * サービスオプション情報を初期化する。
	 * 1) Get the data at an HTTP request.
	 * Get the all service options.
	 * 2) Save to DB.
	 * 3) Update in memory.
	 *
	 * @throws NetworkDisconnectedException ネットワークが切断されている
	 * @throws AcmsException サーバー処理に失敗した
	 */
	public void initializeContractServiceOption() throws NetworkDisconnectedException, AcmsException {
		//サービスオプションの取得
		AcmsParameters param = new AcmsParameters(cache.getMemberInfo().sid);

		AcmsClient acmsClient = AcmsClient.getInstance(cache.getUrlPath(), networkAdapter);
		List<ServiceOptionDto> serviceOption = acmsClient.serviceOption(param);

		// A null or empty response leaves the stored options and the cache unchanged rather than
		// wiping them.
		if (serviceOption != null && serviceOption.size() > 0) {
			try {
				// Delete and insert run in one transaction so a failure never leaves the table
				// empty or half filled.
				serviceOptionDao.beginTransaction();
				//DB content delete
				serviceOptionDao.deleteServiceOptions();
				//New DB insert
				serviceOptionDao.insertServiceOptions(serviceOption);

				serviceOptionDao.commit();
				//Update in-memory data
				cache.addServiceOptions(serviceOption);
			} catch (Exception e) {
				serviceOptionDao.rollback();
				// Checked failures from the DB are rethrown unchecked after rollback, so callers
				// see them outside the declared exceptions.
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * 配信停止コンテンツ削除オプションを取得する。
	 * DBにそのオプションがある場合はそのオプションパラメータを解析して返す。
	 * @return 配信停止のコンテンツを削除する場合
	 */
	public boolean isDeleteNoAuthContent() {
		// Option values are looked up by numeric service option id; an option absent from both
		// cache and DB is treated as off.
		ServiceOptionDto s = getServiceOptionFromId(14);
		return s != null ? getBooleanValue(s.val) : false;
	}

	/**
	 * ログイン時強制パスワード変更を取得する。
	 * DBにそのオプションがある場合はそのオプションパラメータを解析して返す。
	 * @return ログイン時強制パスワード変更
	 */
	public SecurityPolicyType getForcePwChangeOnLogin() {
		SecurityPolicyType result = SecurityPolicyType.None;

		ServiceOptionDto s = getServiceOptionFromId(21);
		// When the option is missing the result stays SecurityPolicyType.None; otherwise its value
		// is parsed as an integer first.
		result = s != null ? SecurityPolicyType.parse(NumericUtil.parseInt(s.val)) : result;
		return result;
	}


	/**
	 * 定期的パスワード変更を取得する。
	 * DBにそのオプションがある場合はそのオプションパラメータを解析して返す。
	 * @return 定期的パスワード変更
	 */
	public SecurityPolicyType getForcePwChangePeriodically() {
		SecurityPolicyType result = SecurityPolicyType.None;

		ServiceOptionDto s = getServiceOptionFromId(22);
		result = s != null ? SecurityPolicyType.parse(NumericUtil.parseInt(s.val)) : result;
		return result;
	}

	/**
	 * 定期的ログインを取得する。
	 * DBにそのオプションがある場合はそのオプションパラメータを解析して返す。
	 * @return 定期的ログイン
	 */
	public boolean getForceLoginPeriodically() {
		ServiceOptionDto s = getServiceOptionFromId(23);
		return s != null ? getBooleanValue(s.val) : false;
	}

	/**
	 * オフライン時強制ログアウトを取得する。
	 * DBにそのオプションがある場合はそのオプションパラメータを解析して返す。
	 * @return オフライン時強制ログアウト
	 */
	public boolean getForceOfflineLogout() {
		ServiceOptionDto s = getServiceOptionFromId(58);
		return s != null ? getBooleanValue(s.val) : false;
	}

	/**
	 * 強制オフライン時ログイン日時からの経過時間を取得する。
	 * DBにそのオプションがある場合はそのオプションパラメータを解析して返す。
	 * @return 強制オフライン時ログイン日時からの経過時間
	 */
	public int getForceOfflineWait() {
		ServiceOptionDto s = getServiceOptionFromId(59);
		// Unlike the other getters this uses Integer.valueOf, so a non-numeric value throws
		// NumberFormatException; a missing option gives 0.
		return s != null ? Integer.valueOf(s.val).intValue() : 0;
	}

	/**
	 * マーキングを取得する。
	 * DBにそのオプションがある場合はそのオプションパラメータを解析して返す。
	 * @return マーキング
	 */
	public boolean getMarking() {
		ServiceOptionDto s = getServiceOptionFromId(33);
		return s != null ? getBooleanValue(s.val) : false;
	}

	/**
	 * ビューアー同期を取得する。
	 * DBにそのオプションがある場合はそのオプションパラメータを解析して返す。
	 * @return ビューアー同期
	 */
	public boolean getViewerSync() {
		ServiceOptionDto s = getServiceOptionFromId(34);
		return s != null ? getBooleanValue(s.val) : false;
	}

	/**
	 * コンテンツアラートを取得する。
	 * DBにそのオプションがある場合はそのオプションパラメータを解析して返す。
	 * @return コンテンツアラート
	 */
	public boolean getContentAlert() {
		ServiceOptionDto s = getServiceOptionFromId(37);
		return s != null ? getBooleanValue(s.val) : false;
	}

	/**
	 * オブジェクト閲覧ログを取得する。
	 * DBにそのオプションがある場合はそのオプションパラメータを解析して返す。
	 * @return オブジェクト閲覧ログ
	 */
	public boolean getUsableReadinglogObject() {
		ServiceOptionDto s = getServiceOptionFromId(72);
		return s != null ? getBooleanValue(s.val) : false;
	}

	/**
	 * 閲覧ログにGPS情報を取得する。
	 * DBにそのオプションがある場合はそのオプションパラメータを解析して返す。
	 * @return 閲覧ログにGPS情報
	 */
	public boolean getUsableReadinglogGps() {
		ServiceOptionDto s = getServiceOptionFromId(71);
		return s != null ? getBooleanValue(s.val) : false;
	}

	/**
	 * PDFリンク非表示を取得する。
	 * DBにそのオプションがある場合はそのオプションパラメータを解析して返す。
	 * @return PDFリンク非表示
	 */
	public boolean getPdfLinkDisp() {
		ServiceOptionDto s = getServiceOptionFromId(32);
		return s != null ? getBooleanValue(s.val) : false;
	}

	/**
	 * PDF文章選択不可を取得する。
	 * DBにそのオプションがある場合はそのオプションパラメータを解析して返す。
	 * @return PDF文章選択不可
	 */
	public boolean getPdfTextCopy() {
		ServiceOptionDto s = getServiceOptionFromId(42);
		return s != null ? getBooleanValue(s.val) : false;
	}

	/**
	 * UDID上書きを取得する。
	 * DBにそのオプションがある場合はそのオプションパラメータを解析して返す。
	 * @return UDID上書き
	 */
	public boolean getUDIDOverwiteFlag() {
		ServiceOptionDto s = getServiceOptionFromId(26);
		return s != null ? getBooleanValue(s.val) : false;
	}

	/**
	 * 引数 によってサービスオプションを取得する。
	 * In-memoryにそのオプションがある場合はそれをreturnする。
	 * なければそのIDに対応する項目をDBから抽出してある場合はロードしてからcacheに追加してreturnする。
	 * @param serviceID サービスオプションID
	 * @return ServiceOptionDto
	 */
	private ServiceOptionDto getServiceOptionFromId(int serviceID) {
		ServiceOptionDto serviceOption = cache.getServiceOption(serviceID);
		// A DB miss is not cached, so an absent option is queried from the DB again on every call.
		if (serviceOption == null) {
			serviceOption = serviceOptionDao.getServiceOptionFromId(serviceID);
			if (serviceOption != null) {
				cache.addServiceOption(serviceOption);
			}
		}
		return serviceOption;
	}

	/**
	 * URLパスを取得する。In-memoryになければDBから取得する。
	 * @return URLパス
	 */
	public String getUrlPath() {
		String urlPath = cache.getUrlPath();
		// The DB value is returned but not written back to the cache, so later calls still reach
		// the DB until initializeUrlPath runs.
		if (StringUtil.isNullOrEmpty(urlPath)) {
			urlPath = acmsDao.getUrlPath();
		}

		return urlPath;
	}

	/**
	 * パスワード変更の最終案内日が今日かどうかを返す。
	 * 今日でない場合は最終案内日を更新する。
	 * @return 最終案内日が今日の場合true
	 */
	public boolean isTodayLastAnnounceChangePasswordDate() {
		try {
			boolean isToday = acmsDao.isTodayLastAnnounceChangePasswordDate();

			// Checking and updating the date together means only the first call of a day returns
			// false; later calls that day return true.
			if (isToday == false) {
				//最終案内日をDBに保存
				acmsDao.beginTransaction();
				acmsDao.updateLastAnnounceChangePasswordDate();
				acmsDao.commit();
			}

			return isToday;
		} catch (Exception e) {
			Logger.e("getUrlPath failed.", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * 引数の文字列を受け取ってDBに保存 & In-memory上にキャッシュする<br>
	 * 引数が空の場合は何もしない。
	 *
	 * @param url サービスURL
	 */
	public void initializeUrlPath(String url) {
		if(StringUtil.isNullOrEmpty(url) == false) {
			// The ACMS row is inserted only once; a later different url changes the cache but not
			// the stored url.
			if(StringUtil.isNullOrEmpty(acmsDao.getUrlPath())) {
				ABVEnvironment env = ABVEnvironment.getInstance();
				AcmsDto a = new AcmsDto(url,env.acmsAddress, env.downloadServerAddress, env.websocketServerHttpUrl, env.websocketServerWsUrl);
				//Initialize DB
				acmsDao.insert(a);
			}
			//Initialize in-memory data
			cache.setUrlPath(url);
		}
	}

	/**
	 * Returns a boolean value converted from the string.
	 *
	 * @param s	"Y" or other
	 * @return	Returns true when the parameter "s" is "Y".
	 * Otherwise, returns false.
	 */
	static public boolean getBooleanValue(String s) {
		// The comparison is exact and case sensitive; "y", "true" or null all give false.
		return True.equals(s);
	}

	/**
	 * 利用規約のテキストを取得する。
	 * @return 利用規約
	 */
	public String getTermsOfServiceText(String path) {
		try {
			AcmsClient acmsClient = AcmsClient.getInstance(ABVEnvironment.getInstance().networkAdapter);
			// Any failure, including network errors, is logged and turned into a null return.
			return acmsClient.getTermsOfServiceText(path).message;
		} catch (Exception e) {
			//通信エラー
			Logger.e(TAG, "" + e);
		}
		return null;
	}

}
