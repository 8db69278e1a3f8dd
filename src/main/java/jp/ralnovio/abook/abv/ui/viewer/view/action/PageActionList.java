/*
 * Holds the actions placed on one page, along with the page number fixed at construction. The
 * actions are grouped into four public lists that callers fill and read directly, and both video
 * lists hold VideoMountAction. clear empties all four lists and keeps the page number.
 */
package jp.ralnovio.abook.abv.ui.viewer.view.action;

import java.util.ArrayList;

import jp.ralnovio.abook.abv.ui.viewer.view.Action3DImageView;

/**
 * 各ページのアクションのリストクラス
 * 
 */
public class PageActionList {
	
	/**
	 * ページ情報
	 */
	private int mPageNumber;
	
	/**
	 * ビデオマウントアクションのリスト
	 */
	public ArrayList<VideoMountAction> arrayVideoMount = new ArrayList<VideoMountAction>();
	
	/**
	 * ビデオ切替アクションのリスト
	 */
	public ArrayList<VideoMountAction> arrayVideoChange = new ArrayList<VideoMountAction>();
	
	/**
	 * 3D画像アクションのリスト
	 */
	public ArrayList<Action3DImageView> array3DImage = new ArrayList<Action3DImageView>();
	
	/**
	 * 画像切替アクションのリスト
	 */
	public ArrayList<ImageChangeAction> arrayChangeImageTap = new ArrayList<ImageChangeAction>();
	
	
	// ページ番号を設定
	public PageActionList(int pageNumber) {
		mPageNumber = pageNumber;
	}
	
	// ページを取得
	public int getPageNumber() {
		return mPageNumber;
	}
	
	// 各アクションリストを削除
	public void clear() {
		arrayVideoMount.clear();
		arrayVideoChange.clear();
		array3DImage.clear();
		arrayChangeImageTap.clear();
	}
}
