package oz.viewer.ui.edit;

import android.view.View;
import android.view.ViewGroup;

class AEditableMemoView$2 implements View.OnClickListener {
   final AEditableMemoView this$0;

   AEditableMemoView$2(AEditableMemoView memoView) {
      this.this$0 = memoView;
   }

   /**
    * Builds a fresh AMemoInfo from the dialog state, then either updates the selected memo or adds
    * a new one.
    */
   public void onClick(View view) {
      this.this$0.mDialogLabel.dismiss();
      this.this$0.m_memoInfo = new AMemoInfo();
      this.this$0.m_memoInfo.setFillAhpha(this.this$0.m_alpha);
      this.this$0.m_memoInfo.setFillColor(this.this$0.m_fillColorStringValue);
      this.this$0.m_memoInfo.setFontColor(this.this$0.m_fontColorStringValue);
      this.this$0.m_memoInfo.setFontSize(this.this$0.m_fontSize);
      // setFontSytles must run before m_fontStyle is read on the next line.
      this.this$0.setFontSytles();
      this.this$0.m_memoInfo.setFontStyle(this.this$0.m_fontStyle);
      this.this$0.m_memoInfo.setLabelCaption(this.this$0.m_labelEditText.getText().toString());
      this.this$0.setMemoParagraph(this.this$0.m_vAlign);
      this.this$0.m_memoInfo.setParagraphVerticalAlign(this.this$0.m_vAlign);
      this.this$0.setMemoParagraph(this.this$0.m_hAlign);
      this.this$0.m_memoInfo.setParagraphHorizontalAlign(this.this$0.m_hAlign);
      this.this$0.m_memoInfo.setTransparent(this.this$0.m_transparent);
      // A memo is updated in place only when the dialog was opened from settings on a selected
      // canvas memo.
      if(AEditableBaseView.m_selectedObject != null && AEditableBaseView.m_selectedObject instanceof ACanvasMemoView && this.this$0.m_isCreatedFromSetting) {
         ACanvasMemoView selectedMemo = (ACanvasMemoView)AEditableBaseView.m_selectedObject;
         // The stored font size is relative, so it is scaled by the canvas width. For example,
         // 0.02 × 1000 = 20.
         selectedMemo.getMemoController().setScaledFontSize(this.this$0.m_memoInfo.getFontSize() * this.this$0.getBaseView().m_canvasW);
         selectedMemo.getMemoController().setProperties(selectedMemo.getRect(), this.this$0.m_memoInfo);
         selectedMemo.setMemoInfo(this.this$0.m_memoInfo);
         selectedMemo.invalidate();
      } else {
         ViewGroup middleLayout = this.this$0.m_baseView.m_imageEditor_middle_Layout;

         // Removing a child shifts later children down by one, so a tracker view directly after a
         // removed one is skipped.
         for(int i = 0; i < middleLayout.getChildCount(); ++i) {
            if(middleLayout.getChildAt(i) instanceof ACanvasTrackerView) {
               middleLayout.removeViewAt(i);
            }
         }

         this.this$0.addEditableMemoView();
      }

      // After applying the memo, the editor returns to hand mode and marks the document dirty.
      this.this$0.getBaseView().setMode(10002);
      this.this$0.getBaseView().getBottomBar().setHandMode();
      this.this$0.getBaseView().getBottomBar().setModeBackground();
      this.this$0.isClickedEditBtn = true;
      this.this$0.getBaseView().setDirty();
   }
}
