// Stand-in for the report engine's NativeControllerStub (plain stand-in: only the members the present code uses).
package oz.main;

import oz.viewer.ui.main.overlay.ATableView$ThumbnailView;

import android.graphics.Bitmap;
import oz.viewer.ui.main.ACommentView;
import oz.viewer.ui.main.overlay.ATableView;

public class NativeControllerStub {
	public boolean isOnlyDrawWithStylusPen() { return false; }
	public void commentSetUserInteractionEnabled(boolean enabled) { }
	public void commentSetColorValue(int pen, int color) { }
	public void commentSetSelectedPen(int pen) { }
	public void commentSetThickValue(int pen, int thickness) { }
	public void removeEditObj() { }
	public boolean drawThumbnail(Bitmap bitmap, int position, float scale) { return false; }
	public int commentGetSelectedPen() { return 0; }
	public boolean memoIsMemoType() { return false; }
	public String getResourceInputMode() { return null; }
	public String getResourceEditMode() { return null; }
	public String getResourceGuideMode() { return null; }
	public void setCommentMode(boolean handMode) { }
	public ACommentView getCommentView() { return null; }
	public void setCommentSubModeMemo() { }
	public void setCommentSubModeFill() { }
	public void setCommentSubModeNormal() { }
	public boolean isFillTypePen() { return false; }
	public void OnScreenToolChanged(int mode) { }
	public void commentClear() { }
	public boolean isCommentClearNeedConfirm() { return false; }
	public void memoOnDialogOkCancel(boolean ok) { }
	public void memoSetLabelText(String text) { }
	public void memoOnDelete() { }
	public void memoOnCreateDialog() { }
	public void flushInputControls() { }
	public void parameterToolbarClose() { }
	public void onRefreshStart() { }
	public void onRefreshStop() { }
	public void onThumbnailItemSelected(int index) { }
	public void onTreeItemSelected(int index) { }
	public void searchText(String word, int options) { }
	public ATableView$ThumbnailView getThumbnailView(int index) { return null; }
	public void thumbnailOnCloseBtnClick(int docIndex) { }
	public void memoOnOkFont(int fontStyle, int fontStyleEx, int fontSize, String fontColor) { }
	public void memoOnOkFill(boolean transparent, String fillColor, int alpha) { }
	public boolean isDocSizeZero() { return false; }
	public NativeControllerStub() { }
}
