/*
 * Image view that carries a numeric ID and a list of file names for the caller to read back by
 * index.
 */
package jp.ralnovio.abook.abv.ui.viewer.view;

import android.content.Context;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * ファイル名リストとIDを保持するアクション用画像ビュー
 */
public class ActionImageView extends ImageView {
	private long tid;
	
	/**
	 * Replaced as a whole by setFileNames.
	 */
	private List<String> fileNames = new ArrayList<String>();
	
	/**
	 * コンストラクタ
	 * 
	 */
	public ActionImageView(Context c) {
		super(c);
	}

	/**
	 * ファイル名格納
	 */
	public void setFileNames(List<String> fileNames) {
		this.fileNames = fileNames;
	}

	/**
	 * ファイル名取得
	 */
	public String getFileName(int index) {
		// Index bounds are those of the stored list.
		return fileNames.get(index);
	}

	/**
	 * IDセッター
	 * @param id
	 */
	public void setID(long id) {
		tid = id;
	}

	public long getID() {
		return tid;
	}
}
