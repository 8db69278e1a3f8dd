/*
 * Holds per-login session data in one process-wide instance: the member, the server's service
 * options, the default category and group IDs, the offset from UTC and a fetch date. Service
 * options are kept in a concurrent map keyed by ID. They are loaded from the database by
 * refreshServiceOptions or added directly, and the inner ServiceOption reads that map to answer
 * feature on/off checks. removeCache clears the session parts on logout, while the URL path, the
 * UTC offset and the adummy key stay set.
 */
package jp.ralnovio.abook.abv.bl.data;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.ServiceOptionDao;
import jp.ralnovio.abook.abv.bl.dto.MemberInfoDto;
import jp.ralnovio.abook.abv.bl.dto.ServiceOptionDto;
import jp.ralnovio.adf.util.StringUtil;

/**
 * ログイン中のセッション情報をメモリ上に保持する。
 */
public class ABVDataCache {
	/**
	 * Created eagerly at class load, so getInstance never returns null and needs no locking.
	 */
	private static ABVDataCache instance = new ABVDataCache();

	/** サービスオプションの値（"Y"でオン） */
	public final ServiceOption serviceOption = new ServiceOption();

	private MemberInfoDto memberInfo;
	private String urlPath;
	/**
	 * A concurrent map, so lookups from other threads need no locking. A later option with the
	 * same ID replaces the earlier one.
	 */
	private ConcurrentHashMap<Integer, ServiceOptionDto> serviceOptions = new ConcurrentHashMap<Integer, ServiceOptionDto>();
	private int defaultCategoryId;
	private int defaultGroupId;
	private int diffMinFromUTC;
	private String tempApertureMasterDataFetchDate;
	private String adummyKey;

	private ABVDataCache() {
	}

	public static ABVDataCache getInstance() {
		return instance;
	}

	public MemberInfoDto getMemberInfo() {
		return memberInfo;
	}

	public void refreshMemberInfo(MemberInfoDto memberInfo) {
		this.memberInfo = memberInfo;
	}

	/**
	 * ログアウト時にセッション情報（メンバー情報、サービスオプション、既定のカテゴリ・グループ）を消去する。
	 * URLパスは契約情報のため残す。
	 */
	public void removeCache() {
		memberInfo = null;
		serviceOptions.clear();
		defaultCategoryId = 0;
		defaultGroupId = 0;
		tempApertureMasterDataFetchDate = null;
	}

	public String getUrlPath() {
		return urlPath;
	}

	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}

	public ServiceOptionDto getServiceOption(int serviceOptionId) {
		return serviceOptions.get(serviceOptionId);
	}

	public void addServiceOption(ServiceOptionDto dto) {
		serviceOptions.put(dto.serviceOptionId, dto);
	}

	public void addServiceOptions(List<ServiceOptionDto> list) {
		for (ServiceOptionDto dto : list) {
			addServiceOption(dto);
		}
	}

	/**
	 * サービスオプションをDBから読み直す。
	 */
	public void refreshServiceOptions() {
		// Clearing first drops options that were removed from the database. Between the clear and
		// the re-add, readers briefly see no options, and every check reports off.
		serviceOptions.clear();
		addServiceOptions(AbstractDao.getDao(ServiceOptionDao.class).getServiceOptions());
	}

	public int getDefaultCategoryId() {
		return defaultCategoryId;
	}

	public void refreshDefaultCategoryId(int defaultCategoryId) {
		this.defaultCategoryId = defaultCategoryId;
	}

	public int getDefaultGroupId() {
		return defaultGroupId;
	}

	public void refreshDefaultGroupId(int defaultGroupId) {
		this.defaultGroupId = defaultGroupId;
	}

	/**
	 * サーバのタイムゾーン（"Asia/Tokyo"、"+09:00"など）からUTCとの差（分）を求めて保持する。
	 */
	public void setDiffMinFromUTC(String timeZone) {
		if (StringUtil.isNullOrEmpty(timeZone)) {
			diffMinFromUTC = 0;
			return;
		}
		// An offset such as "+09:00" is not a time zone ID by itself, so a GMT prefix turns it
		// into "GMT+09:00". Names such as "Asia/Tokyo" pass through unchanged.
		String id = timeZone.startsWith("+") || timeZone.startsWith("-") ? "GMT" + timeZone : timeZone;
		// getOffset returns milliseconds at the current instant, daylight saving included, and the
		// division truncates to whole minutes. For example, "+09:00" gives 32,400,000 ms, which is
		// 540 minutes. An unrecognised ID falls back to GMT and gives 0.
		diffMinFromUTC = TimeZone.getTimeZone(id).getOffset(System.currentTimeMillis()) / (60 * 1000);
	}

	public int getDiffMinFromUTC() {
		return diffMinFromUTC;
	}

	public String getTempApertureMasterDataFetchDate() {
		return tempApertureMasterDataFetchDate;
	}

	public void setTempApertureMasterDataFetchDate(String tempApertureMasterDataFetchDate) {
		this.tempApertureMasterDataFetchDate = tempApertureMasterDataFetchDate;
	}

	/**
	 * ACMSのURLに付けるadummyキー。nullのときは付けない。
	 */
	public String getAdummyKey() {
		return adummyKey;
	}

	/**
	 * サービスオプションの値。IDはサーバのサービスオプションIDと対応する。
	 */
	public class ServiceOption {
		public static final int NoAuthDelete = 14;
		public static final int UndelivarableDelete = 15;
		public static final int AddUserPasswordSalt = 60;
		public static final int CatalogEdition = 61;
		public static final int Enquete = 62;
		public static final int Exam = 63;
		public static final int Quiz = 64;
		public static final int TransmitExamAtOffline = 65;
		public static final int UnableIOReport = 66;
		public static final int Chat = 67;

		private boolean isOn(int serviceOptionId) {
			ServiceOptionDto dto = getServiceOption(serviceOptionId);
			// Only the exact string "Y" counts as on. A missing option, a null value or "y" reads
			// as off.
			return dto != null && "Y".equals(dto.val);
		}

		/** 権限のないコンテンツを削除する */
		public boolean isNoAuthDelete() {
			return isOn(NoAuthDelete);
		}

		/** 配信終了のコンテンツを削除する */
		public boolean isUndelivarableDelete() {
			return isOn(UndelivarableDelete);
		}

		/** パスワードにソルトを付けてハッシュする */
		public boolean isAddUserPasswordSalt() {
			return isOn(AddUserPasswordSalt);
		}

		public boolean isCatalogEdition() {
			return isOn(CatalogEdition);
		}

		public boolean isEnquete() {
			return isOn(Enquete);
		}

		public boolean isExam() {
			return isOn(Exam);
		}

		public boolean isQuiz() {
			return isOn(Quiz);
		}

		/** オフライン時にテストの回答を送信する */
		public boolean isTransmitExamAtOffline() {
			return isOn(TransmitExamAtOffline);
		}

		/** 報告の入出力不可 */
		public boolean isUnableIOReport() {
			return isOn(UnableIOReport);
		}

		public boolean isChat() {
			return isOn(Chat);
		}
	}
}
