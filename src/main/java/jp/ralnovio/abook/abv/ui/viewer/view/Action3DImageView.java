/*
 * Shows one image from a row-by-column grid of pre-rendered views and steps through it as the
 * finger drags, giving a turnable 3D effect. The constructor builds the path grid from the page
 * object's 3D info and shows the centre image. A long press arms dragging (mEventFlg) and hides
 * the 3D icon. onTouch then turns drag distance into row and column steps, wrapping at the edges.
 * On each change it shows the new image and, when the meeting connection can send, broadcasts the
 * file name. Dragging ends on up, cancel, or a touch outside the view.
 */
package jp.ralnovio.abook.abv.ui.viewer.view;

import android.content.Context;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import jp.ralnovio.abook.abv.bl.acms.client.json.content.PageObjectJSON;
import jp.ralnovio.abook.abv.bl.websocket.MeetingManager;
import jp.ralnovio.abook.abv.cl.util.ContentLogUtil;
import jp.ralnovio.adf.util.FileUtil;

import org.json.adf.JSONObject;

/**
 * 画像をタッチで変更するクラス
 */
public class Action3DImageView extends ImageView implements View.OnTouchListener {
	// オブジェクトID
	private Long mObjectId; 

	// 画像の枚数
	private int maxCol;
	/**
	 * maxCol and maxRow are the grid size from the media info: the horizontal and vertical image
	 * counts.
	 */
	private int maxRow;

	// パス
	private String[][] arrayImagePath;
	/**
	 * Indexed [row][col] with zero-based indices. The current path is set only after the first
	 * drag step, not by the constructor.
	 */
	private String mCurrentImagePath;

	// 操作中フラグ
	private boolean mEventFlg = false;

	// 3D回転ON/OFFアイコン
	private ImageView img3dIcon;

	// インデックス
	private int mIndex;

	// ページ数
	private int mPage;

	// 座標保存
	private int mOffsetX;
	private int mOffsetY;

	// 画像を1枚切り替える移動距離
	private int MOVE_RANGE_X;
	/**
	 * Pixels of drag needed to advance one image on each axis.
	 */
	private int MOVE_RANGE_Y;

	// 現在位置記憶用の変数
	private int mCurrentCol;
	private int mCurrentRow;
	private int mCurrentColBk;
	/**
	 * The last row and column shown, compared after each move so that redraws and broadcasts
	 * happen only on a real change.
	 */
	private int mCurrentRowBk;

	// コンテントID
	private long mContentId;
	
	//操作ログID
	public int readingLogId;

	/**
	 * コンストラクタ
	 * 
	 * @param c
	 */
	public Action3DImageView(Context c) {
		super(c);
	}
	
	/**
	 * コンストラクタ
	 */
	public Action3DImageView(Context c, int actionWidth, int actionHeight, ImageView ji, int cnt, long contentId, int logId,
			final PageObjectJSON pageObjectJSON, String subPath) {
		super(c);

		// 縦横の画像枚数を取得する
		maxRow = pageObjectJSON.getMediaInfo().getVerticalCount();
		maxCol = pageObjectJSON.getMediaInfo().getHorizonCount();

		// 画像リソースをファイルパスで取得する
		String imgPath = subPath + "/";
		/*
		 * マルチ次元配列の初期化
		 */
		arrayImagePath = new String[maxRow][maxCol];

		// The JSON image lookup is one-based, so grid cell [row][col] maps to getImage(row + 1,
		// col + 1).
		for (int row = 0; row < maxRow; row++) {
			for (int col = 0; col < maxCol; col++) {
				// 画像の相対パスを取得
				arrayImagePath[row][col] = imgPath
						+ pageObjectJSON.getActionInfo().getView3DInfo().getImage(row + 1, col + 1).getFileName();

			}
		}

		// ON/OFFアイコン
		img3dIcon = ji;

		// インデックスをセット
		mIndex = cnt;

		// ページをセット
		mPage = pageObjectJSON.getPageNumber();

		// オブジェクトIDをセット
		mObjectId = pageObjectJSON.getActionInfo().getObjectId();

		// ログIDを取得
		readingLogId = logId;
		mContentId = contentId;

		// 真ん中の座標をセットしておく
		mCurrentRow = (int) ((double) maxRow / 2 + 0.5) - 1;
		// Picks the middle cell, rounding up. With maxCol 5: 5 / 2 + 0.5 = 3.0, so column 2 of
		// 0..4. With maxCol 4: 2.5 truncates to 2, so column 1.
		mCurrentCol = (int) ((double) maxCol / 2 + 0.5) - 1;

		// 現在位置退避用
		mCurrentRowBk = mCurrentRow;
		mCurrentColBk = mCurrentCol;

		// 画像を1枚切り替える移動距離の算出
		MOVE_RANGE_X = (int) (actionWidth / (maxCol * 2.0f + 1.5f));
		// With a width of 600 and 5 columns: 600 / (5 * 2 + 1.5) = 52.17, so a step every 52 px.
		MOVE_RANGE_Y = (int) (actionHeight / (maxRow * 2.0f + 1.5f));
		setImageURI(Uri.parse(arrayImagePath[mCurrentRow][mCurrentCol]));
		setScaleType(ScaleType.CENTER_INSIDE);
		setAdjustViewBounds(true);
		// Dragging is armed only when the parent ZoomRelativeLayout is not zooming. The parent
		// must be that type or the cast fails.
		setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				// 親ビューのスクロールをブロックする
				v.getParent().requestDisallowInterceptTouchEvent(true);

				if (!((ZoomRelativeLayout)v.getParent()).isZooming()) {
					setEvent(true, img3dIcon);

					// ログを出力
					ContentLogUtil.getInstance().insertContentObjectLog(mContentId, readingLogId, pageObjectJSON);

				}

				return true;
			}
		});

		setOnTouchListener(this);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches are handled only while armed and not zooming. Otherwise the parent layout may
		// scroll as usual.
		if (mEventFlg && !((ZoomRelativeLayout)v.getParent()).isZooming()) {
			// 親ビューのスクロールをブロックする
			v.getParent().requestDisallowInterceptTouchEvent(true);
			// Raw screen coordinates are converted to the parent's coordinate space so they can be
			// compared with getTop/getLeft, which are relative to the parent.
			int[] parentLocation = new int[2];
			((View) v.getParent()).getLocationOnScreen(parentLocation);
			int touchX = (int) event.getRawX() - parentLocation[0];
			int touchY = (int) event.getRawY() - parentLocation[1];

			// タッチ位置がビューの範囲外なら操作を終了する
			if (getTop() > touchY || // イメージビューの上範囲外
					getLeft() > touchX || // イメージビューの左範囲外
					getLeft() + getWidth() < touchX || // イメージビューの右範囲外
					getTop() + getHeight() < touchY) { // イメージビューの下範囲外

				// Touching outside the view bounds disarms dragging and shows the icon again.
				setEvent(false, img3dIcon);
				return true;
			}

			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				// タッチ開始座標を保存
				mOffsetX = touchX;
				mOffsetY = touchY;
				break;
			case MotionEvent.ACTION_MOVE:
				// 前回位置との差分
				int offsetX = mOffsetX - touchX;
				int offsetY = mOffsetY - touchY;

				// 2点のタッチX座標がMOVE_RANGE_X以上離れていれば、タッチ結果に加算する（帰るときも考慮）
				if (Math.abs(offsetX) > MOVE_RANGE_X) {
					// Steps past the last column wrap to 0, and steps before 0 wrap to the last
					// column. Rows wrap the same way.
					if (offsetX < 0) {
						if (mCurrentCol < maxCol - 1) {
							mCurrentCol++;

						} else {
							mCurrentCol = 0;
						}

					} else {
						if (mCurrentCol > 0) {
							mCurrentCol--;

						} else {
							mCurrentCol = maxCol - 1;
						}
					}

					// The origin resets after each step, so every image change needs another full
					// MOVE_RANGE. At most one step per axis happens per move event.
					mOffsetX = touchX;
				}

				if (Math.abs(offsetY) > MOVE_RANGE_Y) {
					if (offsetY < 0) {
						if (mCurrentRow < maxRow - 1) {
							mCurrentRow++;

						} else {
							mCurrentRow = 0;
						}

					} else {
						if (mCurrentRow > 0) {
							mCurrentRow--;

						} else {
							mCurrentRow = maxRow - 1;
						}
					}

					mOffsetY = touchY;
				}
				
				// Nothing is sent and the image is not reloaded unless the row or column actually
				// changed.
				if (mCurrentRow != mCurrentRowBk || mCurrentCol != mCurrentColBk) {
					MeetingManager meetingManager = MeetingManager.getInstance();

					if (meetingManager.isSendable()) {
						JSONObject body = new JSONObject();

						body.put("fileName", FileUtil.getFileName(arrayImagePath[mCurrentRow][mCurrentCol]));
						meetingManager.sendWs("3DViewAction", mContentId, mPage, mObjectId, body);
					}

					setCurrentImagePath(arrayImagePath[mCurrentRow][mCurrentCol]);
					mCurrentRowBk = mCurrentRow;
					mCurrentColBk = mCurrentCol;
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setEvent(false, img3dIcon);
				break;
			}
		}
		// Returns false so the view's own touch handling still runs, which is what detects the
		// long press that arms dragging.
		return false;
	}

	private void setEvent(boolean enabled, ImageView view) {
		if (enabled) {
			mEventFlg = true;
			view.setVisibility(View.INVISIBLE);

		} else {
			mEventFlg = false;
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 操作中フラグを取得
	 */
	public boolean getEventFlg() {
		return mEventFlg;
	}

	/**
	 * ページセット
	 */
	public void setPage(int page) {
		mPage = page;
	}

	/**
	 * ページ取得
	 */
	public int getPage() {
		return mPage;
	}

	/**
	 * カレント画像をセット
	 */
	public void setCurrentImagePath(String path) {
		setImageURI(Uri.parse(path));
		mCurrentImagePath = path;
	}

	/**
	 * カレント画像を取得
	 */
	public String getCurrentImageUri() {
		return mCurrentImagePath;
	}

	/**
	 * インデックスをセット
	 */
	public void setIndex(int cnt) {
		mIndex = cnt;
	}

	/**
	 * インデックスを取得
	 */
	public int getIndex() {
		return mIndex;
	}

	/**
	 * オブジェクトIDを取得
	 */
	public long getObjectId() {
		return mObjectId;
	}
}
