package jp.ralnovio.abook.abv.bl.logic;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import jp.ralnovio.abook.abv.bl.acms.client.AcmsClient;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.EnqueteReplyParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.GetEnqueteReplyParameters;
import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.NetworkDisconnectedException;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.EnqueteDao;
import jp.ralnovio.abook.abv.bl.dto.EnqueteDto;

/**
 * アンケートを実施する機能。
 *
 */
public class EnqueteLogic extends AbstractLogic {

	// DB
	/** アンケートのDAO */
	private EnqueteDao dao = AbstractDao.getDao(EnqueteDao.class);

	/**
	 * アンケートを条件で取得するメソッド
	 *
	 * @param contentId コンテンツID
	 * @param pageId ページID
	 * @return すべてのアンケートのリスト。
	 *
	 */
	public List<EnqueteDto> getEnquete(long contentId, long pageId){
		return dao.getEnqueteList(contentId, pageId);
	}

	/**
	 * 回答前アンケートを取得するメソッド
	 * @return 回答前のアンケートリスト。
	 */
	public List<EnqueteDto> getReplyEnquete() {
		return dao.getReplyEnquete();
	}

	/**
	 * アンケートのテーブル列をセーブするヘルパー機能。
	 *
	 * @param enquete	分析したアンケート
	 */
	public void insertEnquete(EnqueteDto enquete){
		dao.insertEnquete(enquete);
	}

	/**
	 * アンケートを更新するメソッド
	 *
	 * @param enquete	新しいアンケート
	 *
	 */
	public boolean updateEnquete(EnqueteDto enquete){
		return dao.updateEnquete(enquete);
	}
	/**
	 * 表示回を数字で判定するメソッド
	 * 
	 * @param contentId	コンテンツID
	 * @param pageId	ページID
	 * @return 一度表示されたかどうか。
	 */
	public boolean getCheckEnqueteId(long contentId, long pageId) {
		return dao.isCheckEnqueteId(contentId, pageId);
	}

	/**
	 * アンケートの表示回数を制限するメソッド
	 *
	 * @param contentId コンテンツID
	 * @param pageId ページID
	 * @return 一度表示されたかどうか。
	 */
	public boolean getLimitEnquete(long contentId, long pageId) {
		List<EnqueteDto> list = dao.getEnqueteList(contentId, pageId);
		// True means at least one matching enquete row exists for the content and page.
		if(list.size() > 0){
			return true;
		}
		return false;
	}

	/**
	 * アンケートを回答するメソッドです。
	 * @param contentId コンテンツID
	 * @param enqueteId アンケートID
	 * @param replydate 回答日時
	 * @param contentData 回答データ
	 * @return 回答したかどうか。
	 * @throws AcmsException
	 * @throws NetworkDisconnectedException
	 */
	public boolean enqueteReply(long contentId, long enqueteId, Date replydate, String contentData) throws AcmsException, NetworkDisconnectedException {
		AcmsClient client = AcmsClient.getInstance(cache.getUrlPath(), networkAdapter);

		String flag = "success";
		// The reply date is converted to a Timestamp for the request; the trailing 3 is passed
		// unchanged to the parameters.
		Timestamp replay = new Timestamp(replydate.getTime());
		GetEnqueteReplyParameters getParameter = new GetEnqueteReplyParameters(cache.getMemberInfo().sid, contentId, enqueteId, replay,3);
		// The reply counts as sent only when the server returns exactly "success"; any other
		// string gives false.
		return client.enqueteReply(new EnqueteReplyParameters(contentData), getParameter).equals(flag);
	}


	/**
	 * 新しいLogicインスタンスが必要になったときにAbstractLogicによって呼び出されるメソッドです。
	 */
	EnqueteLogic() {
	}

}
