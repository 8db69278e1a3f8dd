/*
 * Static helpers that show, save, delete and place page memos and keep their icons in step with
 * them. showMemoDialog opens a popup that switches between a read-only mode (delete button and
 * bookmark image shown) and an edit mode (save and cancel shown). New memos are saved through
 * MemoLogic and existing ones through ContentMemoDao. addMemoIcon puts an icon on the page that
 * reopens the dialog on tap, or offers cut, copy and delete on long press. Deletion goes through
 * showDeleteDialog and then setIconStatus, which finds the icon by memo id on the current page and
 * then on sibling pages. The logic and DAO objects are fetched once and shared by every call.
 */
package jp.ralnovio.abook.abv.ui.viewer.view.action;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentMemoDao;
import jp.ralnovio.abook.abv.bl.dto.ContentMemoDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.MemoLogic;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.dialog.ABookAlertDialog;
import jp.ralnovio.abook.abv.ui.common.util.AlertDialogUtil;
import jp.ralnovio.abook.abv.ui.common.util.ClipboardUtil;
import jp.ralnovio.abook.abv.ui.common.util.DisplayUtil;
import jp.ralnovio.abook.abv.ui.common.view.ABVPopupListWindow;
import jp.ralnovio.abook.abv.ui.viewer.view.ActionMemoIcon;
import jp.ralnovio.abook.abv.ui.viewer.view.ZoomRelativeLayout;
import jp.ralnovio.adf.util.DateTimeUtil;

/**
 * アクションメモ画像TAPメニュー
 * 
 */
public class MemoManager {

	private final static String TAG = "MemoManager";
	private static MemoLogic memoLogic = AbstractLogic.getLogic(MemoLogic.class);
	private static ContentMemoDao contentMemoDao = AbstractDao.getDao(ContentMemoDao.class);
	
	/**
	 * Status codes for setIconStatus: remove the icon, disable it, or enable it. Any other value
	 * leaves the icon unchanged but still counts as found.
	 */
	public static final int ICON_DELETE = -1;
	public static final int ICON_DISABLE = 0;
	public static final int ICON_ENABLE = 1;

	
	/**
	 * アクションメモのアイコンサイズ（dp）
	 */
	private static final int ICON_WIDTH = 32, ICON_HEIGHT = 32;
	
	public static void showMemoDialog(final RelativeLayout rootLayout, final ContentMemoDto memoDto) {
		
		final Dialog memoDialog = new Dialog(rootLayout.getContext());
		memoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		memoDialog.setCanceledOnTouchOutside(true);
		LayoutInflater inflater = (LayoutInflater) rootLayout.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.memo_popup, null);
		memoDialog.setContentView(view);
		
		final EditText memoText = (EditText) view.findViewById(R.id.memoText);
		final ImageButton btnDelete = (ImageButton) view.findViewById(R.id.memo_delete);
		final Button btnSave = (Button) view.findViewById(R.id.memo_save);
		final Button btnCancel = (Button) view.findViewById(R.id.memo_cancel);
		final ImageView abookmark = (ImageView) view.findViewById(R.id.abookmark);
		
		// 新規でなければ、編集モードにさせない
		if (memoDto.memoId == null) {
			btnSave.setVisibility(Button.VISIBLE);
			btnCancel.setVisibility(Button.VISIBLE);
			btnDelete.setVisibility(Button.GONE);
			abookmark.setVisibility(Button.GONE);
			
			memoText.setFocusable(true);
			memoText.setFocusableInTouchMode(true);
		}

		btnSave.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Save takes the memo text from the field and stamps updateDate on both paths, but
				// sets insertDate only on insert.
				memoDto.memo = memoText.getText().toString();
				memoDto.updateDate = DateTimeUtil.getCurrentUTCDate();
				
				if (memoDto.memoId == null) {
					memoDto.insertDate = DateTimeUtil.getCurrentUTCDate();
					memoLogic.insertContentMemo(memoDto);
					// アイコンの追加
					addMemoIcon(rootLayout, memoDto);
				} else {
					contentMemoDao.updateMemo(memoDto);
				}
				// After saving, the dialog drops back to read-only mode instead of closing.
				memoText.setFocusable(false);
				memoText.setFocusableInTouchMode(false);
				btnSave.setVisibility(Button.GONE);
				btnCancel.setVisibility(Button.GONE);
				btnDelete.setVisibility(Button.VISIBLE);
				abookmark.setVisibility(Button.VISIBLE);
				
			
			}
		});
		
		btnDelete.setOnClickListener(new OnClickListener() {	
			public void onClick(View v) {
				// The memo dialog closes while the confirmation asks; the memo is deleted only if
				// that is confirmed.
				showDeleteDialog(rootLayout, memoDto);
				memoDialog.dismiss();
				
			}
		});
		
		memoText.setText(memoDto.memo);
		
		final EditText editText = memoText;
		
		memoText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only a read-only field reacts here: the first tap turns on editing and swaps the
				// buttons, and later taps while editing fall through.
				if (memoText.isFocusable()) {
					return;
				}
				Logger.d(TAG, "EditText onClick");
				
				memoText.setFocusable(true);
				memoText.setFocusableInTouchMode(true);
				memoText.requestFocus();
				btnSave.setVisibility(Button.VISIBLE);
				btnCancel.setVisibility(Button.VISIBLE);
				btnDelete.setVisibility(Button.GONE);
				abookmark.setVisibility(Button.GONE);
			}
		});
		
		
		memoText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				boolean isToggle = false;
				
				// Returning false leaves the editor action to the default handling.
				return isToggle;
			}
		});
		
		btnCancel.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				memoText.setFocusable(false);
				memoText.setFocusableInTouchMode(false);
				
				// Cancelling a new memo discards it by closing the dialog. For a saved memo it
				// only returns to read-only mode, and any text typed so far stays in the field.
				if (memoDto.memoId == null) {
					memoDialog.dismiss();
					return;
				}
				btnSave.setVisibility(Button.GONE);
				btnCancel.setVisibility(Button.GONE);
				btnDelete.setVisibility(Button.VISIBLE);
				abookmark.setVisibility(Button.VISIBLE);
				
			}
		});
		
		
		memoText.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean arg1) {
				Logger.d(TAG, "memoText.onFocusChange:%s", arg1);
				toggleKeyboard(arg1, editText, rootLayout.getContext());
				// While the field has focus, touching outside no longer closes the dialog, so a
				// stray tap cannot drop unsaved text. Losing focus restores that behaviour and
				// hides the keyboard.
				memoDialog.setCanceledOnTouchOutside(!arg1);
			}
		});
		
		
 
		memoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			public void onDismiss(DialogInterface dialog) {
				Logger.d(TAG, "setOnDismissListener");
	
			}
		});
		
		memoDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			public void onShow(DialogInterface dialog) {
				if (memoDto.memoId == null) {
					// Only new memos open the keyboard on show, matching the edit mode chosen
					// above.
					toggleKeyboard(true, editText, rootLayout.getContext());
				}
			}
		});
		

		
		memoDialog.show();
	}
	
	/**
	 * 保存したメモをメモアイコン画像として表示
	 */
	public static boolean addMemoIcon(final RelativeLayout rootLayout, final ContentMemoDto dto) {
		final ActionMemoIcon imgIcon = new ActionMemoIcon(rootLayout.getContext());
		// The icon carries the memo id so that setIconStatus can find it later.
		imgIcon.memoId = dto.memoId;
		
		// 削除済みメモの場合、無効にする
		if (dto.delFlg == true) {
			imgIcon.setEnabled(false);
		}
		
		// Icon size is 32 dp converted to pixels by screen density. At density 2.0 that gives 64
		// by 64 pixels, placed at the memo's viewX and viewY offsets.
		float scale = rootLayout.getContext().getResources().getDisplayMetrics().density;
		
		// パラメータを設定
		RelativeLayout.LayoutParams LLP = new RelativeLayout.LayoutParams((int) (ICON_WIDTH * scale), (int) (ICON_HEIGHT * scale));
		LLP.setMargins(dto.viewX, dto.viewY, 0, 0);
		rootLayout.addView(imgIcon, LLP);
		
		imgIcon.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Reopens the dialog with the same dto object, so edits saved there are seen by
				// later taps on this icon.
				showMemoDialog(rootLayout, dto);
			}
		});
		
		// ロングタップ処理
		imgIcon.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				final Context context = rootLayout.getContext();
	    		// rootLayout must be a ZoomRelativeLayout here, or the cast throws on long press.
	    		ZoomRelativeLayout del = (ZoomRelativeLayout) rootLayout;
	    		final ABVPopupListWindow pw = del.createSimplePopupWindow();
	    		pw.setWidth(200);
	    		pw.setRepresentNames(new String[]{
	    				context.getResources().getString(R.string.cut),
	    				context.getResources().getString(R.string.copy),
	    				context.getResources().getString(R.string.delete)
	    				});
	    		
	    		pw.getListView().setOnItemClickListener(new OnItemClickListener() {
	    			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    				boolean result = false;
	    				Logger.d(TAG, "ActionMemoImageView:dto:%s, %s, id=%s", dto.axisX, dto.axisY, dto.contentId);
	    				
	    				// Positions follow the names set above: 0 is cut, 1 is copy and 2 is
	    				// delete.
	    				if (position == 2) {
	    					// 削除
	    					showDeleteDialog(rootLayout, dto);
	    				} else {
	    					// Cut and copy first clear any earlier copied memo through the DAO,
	    					// then mark this one. Cut also disables the icon, and both put the
	    					// memo text on the clipboard.
	    					contentMemoDao.clearCopiedMemo();
	    					if (position == 1) {
	    						// コピー
	    						result = memoLogic.setContentMemoToCopy(dto, false);
	    						Logger.d(TAG, "memo copy = " + result);
	    					} else {
	    						// 切り取り
	    						result = memoLogic.setContentMemoToCopy(dto, true);
	    						imgIcon.setEnabled(false);
	    						Logger.d(TAG, "memo cut = " + result);
	    					}
	    					ClipboardUtil.setText(context, dto.memo);
	    				}
	    				pw.dismiss();
	    			}
	    		});
	    		
	    		int lx, ly;
	    		int[] loc = new int[2];
	    		v.getLocationInWindow(loc);
	    		Logger.w("getLocationInWindow=" +  loc[0] + ", " + loc[1]);
	    		lx = loc[0];
	    		ly = loc[1];
	    		Point ptDisplay = DisplayUtil.getDisplaySize(context);
	    		// The popup is 200 pixels wide. Near the right or bottom edge it is shifted left
	    		// by 200 or up by 250. For example, an icon at x=950 on a display 1080 wide opens
	    		// at x=750.
	    		if (lx > ptDisplay.x - 200) {
	    			lx = lx - 200;
	    		}
	    		if (ly > ptDisplay.y - 250) {
	    			ly = ly - 250;
	    		}
	    		
	    		// If no shift was needed, the popup drops down under the icon; otherwise it opens
	    		// at the shifted window position.
	    		if (loc[0] == lx && loc[1] == ly) {
	    			pw.showAsDropDown(v);
	    		} else {
	    			pw.showAtLocation(rootLayout, Gravity.NO_GRAVITY, lx, ly);
	    		}
				// Returning true consumes the long press, so the click listener does not also open
				// the dialog.
				return true;
			}
		});
				
		return true;
	}
	
	/**
	 * キーボード
	 * @param isShow
	 * @param v
	 */
	private static void toggleKeyboard(boolean isShow, View v, Context context) {
		//キーボード表示を制御するためのオブジェクト
		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		
		if (isShow) {
			Logger.d(TAG, "toggleKeyboard show");
			// SHOW_FORCED keeps the keyboard up until it is hidden explicitly; hiding uses the
			// field's window token.
			inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
		} else {
			boolean result = inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			Logger.d(TAG, "toggleKeyboard hide:%s, VIew=%s", result, v);
		}
	}
	
	public static void showDeleteDialog(final RelativeLayout rootLayout, final ContentMemoDto mMemoDto) {
		ABookAlertDialog dialog = AlertDialogUtil.deleteContentAlertDialog(rootLayout.getContext(), R.string.delete_message);
		dialog.setTitle(R.string.memo);
		dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The stored memo is deleted before its icon is removed. Cancel does nothing
				// beyond closing the dialog.
				contentMemoDao.deleteMemo(mMemoDto);
				setIconStatus(rootLayout, mMemoDto.memoId, ICON_DELETE);
				
			}
		});
		dialog.show();
	}
	
	/**
	 * MemoのIDで該当するアイコンの状態を操作
	 * @param status
	 */
	public static void setIconStatus(RelativeLayout rootLayout, String memoId, int status) {
		// まず自分から検索
		if (setIconStatusOnMine(rootLayout, memoId, status)) {
			return;
		}
		
		// 他のページから検索
		Object parent = rootLayout.getParent().getParent(); 
		if (parent instanceof RelativeLayout == false) {
			return;
		}
		
		RelativeLayout layout = (RelativeLayout) parent;
		
		for (int j=0; j<layout.getChildCount(); j++) {
			RelativeLayout tmp = (RelativeLayout) layout.getChildAt(j);
			for (int i=0; i<tmp.getChildCount(); i++) {
				View v = tmp.getChildAt(i);
				if (v instanceof ZoomRelativeLayout) {
					ZoomRelativeLayout group = (ZoomRelativeLayout) v;
					if (setIconStatusOnMine(group, memoId, status)) {
						return;
					}
				}
			}
		}
	}
	
	private static boolean setIconStatusOnMine(RelativeLayout group, String memoId, int status) {
		for (int i=0; i<group.getChildCount(); i++) {
			View v = group.getChildAt(i);

			// Each ActionMemoIcon in the group must have a non-null memoId, because equals is
			// called on it. Only the first match is changed, and the search then stops.
			if (v instanceof ActionMemoIcon
				 && ((ActionMemoIcon)v).memoId.equals(memoId)) {
				if (status == ICON_DELETE) {
					group.removeView(v);
				} else if (status == ICON_DISABLE) {
					v.setEnabled(false);
				} else if (status == ICON_ENABLE) {
					v.setEnabled(true);
				}
				Logger.d(TAG, "setIconStatusOnMine=%s, status=%s", memoId, status);
				return true;
			}
		}
		return false;
	}
	
}
