/*
 * Runnable run on the picker window that sets the inline tooltip text view's width and chooses
 * whether the tooltip shows in the inline row or the top row. It starts from the button layer
 * width and subtracts button widths and margins, depending on where the prev/next icons and the
 * picker icon are placed. It stores the result in the shared _tooltipWidth field and applies it to
 * the text view. A multiline check at that width then picks which tooltip layouts are visible.
 */
package oz.client.shape.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import oz.main.OZStorage;
import oz.util.OZButton;

class ICImagePickerWnd$37 implements Runnable {
  final ICImagePickerWnd wnd;

  ICImagePickerWnd$37(final ICImagePickerWnd picker) {
    wnd = picker;
  }

  @Override
  public void run() {
    int margin = wnd.getIconPrevNextWidthMargin();
    // Starts from the full button layer width, truncated to int. Each branch below only subtracts
    // from it or sets it to zero; if no branch matches, the tooltip keeps this full width.
    wnd._tooltipWidth = (int) wnd.m_buttonLayerWidth;
    // && binds tighter than ||, so this matches prev/next at camera-top or camera-top-left
    // whenever the picker icon is not at camera-top. It reserves 20 dp, plus the prev/next margin
    // when those buttons are shown.
    if ((wnd.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_CAMERATOP) && (wnd.m_ImagePickerIconPos != ICImagePickerWnd.IMAGEPICKERICONPOS_CAMERATOP)
        || (wnd.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_CAMERATOP_LEFT)
        && (wnd.m_ImagePickerIconPos != ICImagePickerWnd.IMAGEPICKERICONPOS_CAMERATOP)) {
      wnd._tooltipWidth -= (wnd.isShowPrevNextBtn() ? margin : 0)
          + OZStorage.DpToPx(wnd.getContext(), 20, true);
    } else if ((wnd.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_CAMERATOP_LEFT)
        && (wnd.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_CAMERATOP)) {
      // The buttons are paired with their actions by index, so buttons[i] is the button whose
      // action is actions[i].
      OZButton[] buttons = { wnd.OZButton1, wnd.OZButton2,
          wnd.OZButton3, wnd.OZButton4 };

      int[] actions = { wnd.OZButton1.getAction(),
          wnd.OZButton2.getAction(), wnd.OZButton3.getAction(),
          wnd.OZButton4.getAction() };

      // a save button (3) is only counted when neither save nor choose is shown
      for (int i = 0; i < actions.length; i++) {
        // Actions not listed leave the width unchanged. Close and shoot always subtract their
        // background's intrinsic width; choose subtracts it only when m_isShowChooseButton is
        // false.
        switch (actions[i]) {
        case ICImagePickerWnd.OZBTN_ID_CLOSE:
        case ICImagePickerWnd.OZBTN_ID_SHOOT:
          wnd._tooltipWidth -= buttons[i].getBackground()
              .getIntrinsicWidth();
          break;
        case ICImagePickerWnd.OZBTN_ID_CHOOSE:
          if (wnd.m_isShowChooseButton) {
            break;
          }
          wnd._tooltipWidth -= buttons[i].getBackground()
              .getIntrinsicWidth();
          break;
        case ICImagePickerWnd.OZBTN_ID_SAVE:
          if (wnd.m_isShowSaveButton) {
            break;
          }
          if (wnd.m_isShowChooseButton) {
            break;
          }
          wnd._tooltipWidth -= buttons[i].getBackground()
              .getIntrinsicWidth();
        }
      }

      // Extra gap in dp: 10 as a base, or 20 when choose is shown, plus 10 for save and 20 for
      // prev/next. For example, choose shown, save hidden and prev/next shown gives 20 + 0 + 20 =
      // 40 dp, plus the prev/next margin in pixels.
      int m = wnd.m_isShowChooseButton ? 20 : 10;
      m += (wnd.m_isShowSaveButton ? 10 : 0);
      m += (wnd.isShowPrevNextBtn() ? 20 : 0);

      wnd._tooltipWidth -= (wnd.isShowPrevNextBtn() ? margin : 0)
          + OZStorage.DpToPx(wnd.getContext(), m, true);
    } else if (wnd.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_CAMERATOP) {
      // Reached when the picker icon is at camera-top and prev/next is not at camera-top-left,
      // including prev/next at camera-top; the tooltip then gets zero width.
      wnd._tooltipWidth = 0;
    }

    // Height wraps the text. Width is the value computed above, which can be 0.
    wnd._tooltipTextView.setLayoutParams(new LinearLayout.LayoutParams(
        wnd._tooltipWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

    if (wnd.hasTooltip()) {
      wnd._tooltipTextView.setText(wnd.getTooltip_2());
      wnd.OZTooltipTextLayout.setVisibility(View.VISIBLE); // reserve space
                                                           // with tooltip for
                                                           // check multiline
      if (wnd.isCheckMultiLine(wnd._tooltipTextView, wnd.getTooltip_2(),
          wnd._tooltipWidth)) {
        // When the text needs more than one line at that width, the top row takes over. The inline
        // row becomes INVISIBLE, which, unlike GONE, keeps its space in the layout.
        wnd.OZTooltipTextLayout_Top.setVisibility(View.VISIBLE);
        wnd.OZTooltipTextLayout.setVisibility(View.INVISIBLE); // do not
                                                               // appear

        if (wnd.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_CAMERATOP
            || wnd.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_CAMERATOP
            || wnd.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_CAMERATOP_LEFT)
          return;

        // The sign-top row is removed only for placements other than the camera-top ones, which
        // return above and keep it.
        wnd.linearLayoutSignTop.setVisibility(View.GONE);
      } else {
        // A single-line tooltip stays in the inline row, so the top row is hidden and takes no
        // space.
        wnd.OZTooltipTextLayout_Top.setVisibility(View.GONE);
      }
    }
  }
}
