/*
 * Wraps one action object of a page item and gives typed reads of its keys. The action type codes
 * below say which group of getters applies, but no getter checks the type. Getters that read root
 * directly fail with a JSONException when the key is absent. Getters that go through JsonUtil can
 * pass an explicit fallback, such as 1 for the jump page. Two nested read-only wrappers step into
 * the "3dview" object to reach the image entry for each cell.
 */
package jp.ralnovio.abook.abv.bl.acms.client.json.content;

import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.abook.abv.bl.common.util.JsonUtil;
import jp.ralnovio.adf.util.StringUtil;

import org.json.adf.JSONArray;
import org.json.adf.JSONException;
import org.json.adf.JSONObject;

public class ActionInfoJSON extends AbstractJSON{
	/**
	 * 動画アクション
	 */
	public final static int VIDEO_ACTION = 1;
	
	/**
	 * 音楽アクション
	 */
	public final static int MUSIC_ACTION = 2;
	
	/**
	 * リンクURLアクション
	 */
	public final static int LINKURL_ACTION = 3;
	
	/**
	 * プレビューアクション
	 */
	public final static int PREVIEW_ACTION = 4;
	
	/**
	 * 移動アクション
	 */
	public final static int JUMPPAGE_ACTION = 5;
	
	/**
	 * Eメールアクション
	 */
	public final static int EMAIL_ACTION = 6;
	
	/**
	 * トリガーアクション
	 */
	public final static int TRIGGER_ACTION = 7;
	
	/**
	 * ふきだし画像アクション
	 */
	public final static int BALLOON_ACTION = 8;
	
	/**
	 * 3Dviewアクション
	 */
	public final static int VIEW3D_ACTION = 9;
	
	/**
	 * コンテンツリンクアクション
	 */
	public final static int CONTENTLINK_ACTION = 10;
	
	/**
	 * メモアクション
	 */
	public final static int MEMO_ACTION = 99;
	
	/**
	 * HTMLアクション
	 */
	public final static int HTML_ACTION = 11;
				
	/**
	 * アンケートアクション
	 */
	public final static int ENQUETE_ACTION = 12;
			
	/**
	 * テストアクション
	 */
	public final static int EXAM_ACTION = 14;
			
	/**
	 * クイズアクション
	 */
	public final static int QUIZ_ACTION = 15;
				
	/**
	 * コンストラクタ
	 * @param root 独自JSON
	 */
	public ActionInfoJSON(JSONObject root) {
		super(root);
	}
	
	/**
	 * actionTypeを取得
	 * @return
	 */
	public int getActionType() {
		return root.getInt("actionType");
	}
	
	/**
	 * アクションタイプ：動画用
	 * ファイル名を取得
	 * @return
	 */
	public String getVideoFileName() {
		return root.getString("video");
	}
	
	/**
	 * アクションタイプ：動画用
	 * 動画表示タイプ取得
	 * @return
	 */
	public int getEmbedType() {
		return JsonUtil.getInt(root,"embed");
	}
	
	/**
	 * アクションタイプ：音楽用
	 * ファイル名を取得
	 * @return
	 */
	public String getMusicFileName() {
		return root.getString("music");
	}
	
	/**
	 * アクションタイプ：音楽用
	 * 再生タイプを取得
	 * @return
	 */
	public int getPlayType() {
		return JsonUtil.getInt(root,"playType");
	}
	
	/**
	 * アクションタイプ：URLリンク用
	 * リンクURLアドレスを取得
	 * @return
	 */
	public String getLinkUrl() {
		return JsonUtil.getString(root,"linkUrl");
	}
	
	/**
	 * アクションタイプ：URLリンク用
	 * ブラウザ種類を取得
	 * @return
	 */
	public String getBrowserType() {
		return JsonUtil.getString(root,"browserType");
	}
	
	/**
	 * アクションタイプ：プレビュー用
	 * ファイル名リストを取得
	 * @return
	 */
	public List<String> getPreviewImages() {
		
		List<String> images = new ArrayList<String>();
		try {
			// A missing or non-array "preview" ends in the catch below, so the list is then empty.
			// A JSONException partway through the loop keeps the names already added.
			JSONArray array = root.getJSONArray("preview");
			for (int i = 0; i < array.length(); i++) {
				images.add(array.getString(i));
			}
		}catch(JSONException e) {
			// 空
		}
		
		return images;
	}
	
	/**
	 * アクションタイプ：ページ移動用
	 * ページNo取得
	 * @return
	 */
	public int getJumpPage() {
		// The third argument 1 is the fallback passed to JsonUtil, and the page number is returned
		// as stored, with no shift to a zero-based index.
		return JsonUtil.getInt(root,"jumpPage",1);
	}
	
	/**
	 * アクションタイプ：Eメール用
	 * メールアドレス取得
	 * @return
	 */
	public String getEmailAddress() {
		return JsonUtil.getString(root,"emailAddress");
	}
	
	/**
	 * アクションタイプ：Eメール用
	 * メール件名
	 * @return
	 */
	public String getEmailSubject() {
		return JsonUtil.getString(root,"emailSubject");
	}
	
	/**
	 * アクションタイプ：トリガー用
	 * ターゲットID取得
	 * @return
	 */
	public long getTargetId() {
		return root.getLong("target");
	}
	
	/**
	 * アクションタイプ：トリガー用
	 * index取得
	 * @return
	 */
	public int getTargetIndex() {
		return root.getInt("index");
	}
	
	/**
	 * アクションタイプ：ふきだし画像用
	 * ふきだし画像HTML取得
	 * @return
	 */	
	public String getContentHTML() {
		return JsonUtil.getString(root,"content");
	}
	
	/**
	 * 3Dviewインフォ取得
	 * @return
	 */
	public View3D getView3DInfo() {
		// Unlike getPreviewImages, nothing is caught here, so an absent "3dview" object raises the
		// exception to the caller.
		return new View3D(root.getJSONObject("3dview"));
	}
	
	/**
	 * ID取得
	 * @return
	 */
	public long getContentId(){
		return root.getLong("contentId");
	}
	
	/**
	 * getPageNo
	 * @return
	 */
	public long getPageNo(){
		// The fallback passed here is 1, matching getJumpPage.
		return JsonUtil.getLong(root, "pageNo", 1);
	}
	/**
	 * 書き込み回数
	 * @return
	 */
	public int getReplyLimit(){
		return JsonUtil.getInt(root, "replyLimit");
	}
	
	/**
	 * 返信フラグ
	 * @return
	 */
	public int getSaveAs(){
		return JsonUtil.getInt(root, "saveAs");
	}
		
	/**
	 * フルスクリーンフラグ
	 * @return
	 */
	public int getFullScreen(){
		return JsonUtil.getInt(root, "fullScreen");
	}
	
	/**
	 * enqueteId
	 * @return
	 */
	public long getEnqueteId(){
		return root.getLong("enqueteId");
	}
	
	/**
	 * objectId
	 * @return
	 */
	public long getObjectId(){
		// The fallback is 0, while getEnqueteId reads root directly and has no fallback.
		return JsonUtil.getLong(root, "objectId", 0);
	}
	
	/**
	 * enquete
	 * @return
	 */
	public String getEnquete(){
		String retval = root.getString("enquete");
		// A missing key already fails in getString above, so this check adds the empty-string
		// case. The replace turns e.g. "survey.zip" into "survey", and it removes every ".zip" in
		// the string, not only a trailing one.
		if(retval.equals("")){
			throw new JSONException("invalid enquete");
		}
		retval = retval.replace(".zip", "");	//フォルダ名取得の際、'.zip'を除去
		return retval;
	}
		
	/**
	 * questionNo
	 * @return
	 */
	public String getQuestionNo(){
		// The fallback is the string "0", not a number.
		return JsonUtil.getString(root, "questionNo", "0");
	}
		
	/**
	 * showResult
	 * @return
	 */
	public int getShowResult(){
		return root.getInt("showResult");
	}
	
	/**
	 * sendResult
	 * @return
	 */
	public int getSendResult(){
		return root.getInt("sendResult");
	}
			
	/**
	 * html
	 * @return
	 */
	public String getHtml(){
		String retval = root.getString("html");
		// Same handling as getEnquete, but the emptiness test goes through
		// StringUtil.isNullOrEmpty.
		if(StringUtil.isNullOrEmpty(retval)){
			throw new JSONException("invalid html");
		}
		retval = retval.replace(".zip", "");	//フォルダ名取得の際、'.zip'を除去
		return retval;
	}
	
	public Long[]getResourceIds(){
		// The result has one boxed entry per element of "resourceIds", in array order.
		JSONArray array = JsonUtil.getJSONArray(root, "resourceIds");
		Long[] ids = new Long[array.length()];
		for (int i = 0; i < array.length(); i++) {
			ids[i] = array.getLong(i);
		}
		return ids;
	}
	
	public static class View3DImages{
		
		private JSONObject view3DImagesJson;
		
		/**
		 * Private, so only View3D.getImage creates these.
		 */
		private View3DImages(JSONObject root){
			this.view3DImagesJson = root;
		}
		/**
		 * async時の保存ファイル名
		 * @return
		 */
		public String getFileName(){
			return view3DImagesJson.getString("fileName");
		}
	}
	
	public static class View3D{
		
		private JSONObject view3DJson;
		
		/**
		 * Private, so only getView3DInfo creates these.
		 */
		private View3D(JSONObject root){
			this.view3DJson = root;
		}
		
		public View3DImages getImage(int row,int column){
			// Row and column are zero-padded to two digits and joined by a hyphen. For example,
			// row 3 and column 12 give the key "03-12", and numbers of 100 or more keep all their
			// digits.
			String key = String.format("%1$02d",row)+"-"+String.format("%1$02d",column);	//2桁対応
			return new View3DImages(view3DJson.getJSONObject(key));
		}
	}

}
