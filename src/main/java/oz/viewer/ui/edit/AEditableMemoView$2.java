/*
 * Commits the label dialog. It closes the dialog and builds a fresh AMemoInfo from the view's
 * current fill, font, caption, alignment and transparency fields. It then either updates the
 * selected canvas memo in place or removes tracker views and adds a new memo view. Both paths end
 * by setting mode 10002, switching the bottom bar to hand mode and marking the base view dirty.
 */
package oz.viewer.ui.edit;

import android.view.View;
import android.view.ViewGroup;

class AEditableMemoView$2 implements View.OnClickListener {
   final AEditableMemoView memoView;

   AEditableMemoView$2(AEditableMemoView memoView) {
      this.memoView = memoView;
   }

   public void onClick(View view) {
      this.memoView.mDialogLabel.dismiss();
      this.memoView.m_memoInfo = new AMemoInfo();
      this.memoView.m_memoInfo.setFillAhpha(this.memoView.m_alpha);
      this.memoView.m_memoInfo.setFillColor(this.memoView.m_fillColorStringValue);
      this.memoView.m_memoInfo.setFontColor(this.memoView.m_fontColorStringValue);
      this.memoView.m_memoInfo.setFontSize(this.memoView.m_fontSize);
      // Runs before m_fontStyle is copied, so any change it makes to that field is included in the
      // memo info.
      this.memoView.setFontSytles();
      this.memoView.m_memoInfo.setFontStyle(this.memoView.m_fontStyle);
      this.memoView.m_memoInfo.setLabelCaption(this.memoView.m_labelEditText.getText().toString());
      this.memoView.setMemoParagraph(this.memoView.m_vAlign);
      this.memoView.m_memoInfo.setParagraphVerticalAlign(this.memoView.m_vAlign);
      this.memoView.setMemoParagraph(this.memoView.m_hAlign);
      this.memoView.m_memoInfo.setParagraphHorizontalAlign(this.memoView.m_hAlign);
      this.memoView.m_memoInfo.setTransparent(this.memoView.m_transparent);
      // Edits in place only when the selected object is a canvas memo and this dialog was opened
      // from its settings; every other case creates a new memo.
      if(AEditableBaseView.m_selectedObject != null && AEditableBaseView.m_selectedObject instanceof ACanvasMemoView && this.memoView.m_isCreatedFromSetting) {
         ACanvasMemoView selectedMemo = (ACanvasMemoView)AEditableBaseView.m_selectedObject;
         // The controller gets the font size multiplied by the canvas width; for example, size 12
         // with m_canvasW 2.0 gives 24.
         selectedMemo.getMemoController().setScaledFontSize(this.memoView.m_memoInfo.getFontSize() * this.memoView.getBaseView().m_canvasW);
         selectedMemo.getMemoController().setProperties(selectedMemo.getRect(), this.memoView.m_memoInfo);
         selectedMemo.setMemoInfo(this.memoView.m_memoInfo);
         selectedMemo.invalidate();
      } else {
         ViewGroup middleLayout = this.memoView.m_baseView.m_imageEditor_middle_Layout;

         for(int i = 0; i < middleLayout.getChildCount(); ++i) {
            if(middleLayout.getChildAt(i) instanceof ACanvasTrackerView) {
               middleLayout.removeViewAt(i);
            }
         }

         this.memoView.addEditableMemoView();
      }

      this.memoView.getBaseView().setMode(10002);
      this.memoView.getBaseView().getBottomBar().setHandMode();
      this.memoView.getBaseView().getBottomBar().setModeBackground();
      this.memoView.isClickedEditBtn = true;
      this.memoView.getBaseView().setDirty();
   }
}
