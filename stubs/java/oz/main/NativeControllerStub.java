// Stand-in for the report engine's NativeControllerStub (plain stand-in: only the members the present code uses).
package oz.main;

import oz.viewer.ui.main.overlay.ATableView$ThumbnailView;

import android.graphics.Bitmap;
import oz.viewer.ui.main.ACommentView;
import oz.viewer.ui.main.overlay.ATableView;

public class NativeControllerStub {
	public boolean isOnlyDrawWithStylusPen() { return false; }
	public void commentSetUserInteractionEnabled(boolean a0) { }
	public void commentSetColorValue(int a0, int a1) { }
	public void commentSetSelectedPen(int a0) { }
	public void commentSetThickValue(int a0, int a1) { }
	public void removeEditObj() { }
	public boolean drawThumbnail(Bitmap a0, int a1, float a2) { return false; }
	public int commentGetSelectedPen() { return 0; }
	public boolean memoIsMemoType() { return false; }
	public String getResourceInputMode() { return null; }
	public String getResourceEditMode() { return null; }
	public String getResourceGuideMode() { return null; }
	public void setCommentMode(boolean a0) { }
	public ACommentView getCommentView() { return null; }
	public void setCommentSubModeMemo() { }
	public void setCommentSubModeFill() { }
	public void setCommentSubModeNormal() { }
	public boolean isFillTypePen() { return false; }
	public void OnScreenToolChanged(int a0) { }
	public void commentClear() { }
	public boolean isCommentClearNeedConfirm() { return false; }
	public void memoOnDialogOkCancel(boolean a0) { }
	public void memoSetLabelText(String a0) { }
	public void memoOnDelete() { }
	public void memoOnCreateDialog() { }
	public void flushInputControls() { }
	public void parameterToolbarClose() { }
	public void onRefreshStart() { }
	public void onRefreshStop() { }
	public void onThumbnailItemSelected(int a0) { }
	public void onTreeItemSelected(int a0) { }
	public void searchText(String a0, int a1) { }
	public ATableView$ThumbnailView getThumbnailView(int a0) { return null; }
	public void thumbnailOnCloseBtnClick(int a0) { }
	public void memoOnOkFont(int a0, int a1, int a2, String a3) { }
	public void memoOnOkFill(boolean a0, String a1, int a2) { }
	public boolean isDocSizeZero() { return false; }
	public NativeControllerStub() { }
}
