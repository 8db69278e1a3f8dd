/*
 * Sizes and places the tooltip text of the sign pad. It starts from the button layer width, takes
 * away room for the prev/next buttons, a margin and the icon depending on where they sit, and
 * applies that width to the tooltip text view. If there is tooltip text, it picks the inline
 * layout or the layout above according to whether the text wraps at that width.
 */
package oz.client.shape.ui;

import android.view.View;
import android.widget.LinearLayout;

import oz.main.OZStorage;

class ICSignPadWnd$38 implements Runnable {
    ICSignPadWnd$38(ICSignPadWnd signPadWnd){
        this.signPadWnd=signPadWnd;
    }

    final ICSignPadWnd signPadWnd;

    @Override
    public void run() {
        // Both buttons are needed because their background widths are summed below.
        if (signPadWnd.OZSignPadPrevButton == null || signPadWnd.OZSignPadNextButton == null) {
          return;
        }
        // Holds the combined width of the prev and next button backgrounds; it is subtracted only
        // when those buttons are shown.
        int i = signPadWnd.OZSignPadPrevButton.getBackground().getIntrinsicWidth()
          + signPadWnd.OZSignPadNextButton.getBackground().getIntrinsicWidth();

        signPadWnd._tooltipWidth = (int) signPadWnd.m_buttonLayerWidth;

        // 依 prev/next 按鈕與圖章位置調整提示文字寬度
        if (signPadWnd.m_prevNextIconPosition == ICSignPadWnd.SIGNPADPREVNEXTICONPOS_SIGNTOP && signPadWnd.m_SignPadIconPos != ICSignPadWnd.SIGNPADICONPOS_SIGNTOP
          || signPadWnd.m_prevNextIconPosition == ICSignPadWnd.SIGNPADPREVNEXTICONPOS_SIGNTOP_LEFT && signPadWnd.m_SignPadIconPos != ICSignPadWnd.SIGNPADICONPOS_SIGNTOP)
        {
            // Only the 20 dp margin is taken off when the buttons are hidden. For example, with a
            // layer width of 600, buttons of 40 and 40, and 20 dp as 40 px, the result is 600 -
            // (80 + 40) = 480.
            signPadWnd._tooltipWidth = (signPadWnd._tooltipWidth
              - ((signPadWnd.isShowPrevNextBtn() ? i : 0)
              + OZStorage.DpToPx(signPadWnd.getContext(), 20.0F, true)));
        }
        else if (signPadWnd.m_prevNextIconPosition == ICSignPadWnd.SIGNPADPREVNEXTICONPOS_SIGNTOP_LEFT && signPadWnd.m_SignPadIconPos == ICSignPadWnd.SIGNPADICONPOS_SIGNTOP) {
            signPadWnd._tooltipWidth = (signPadWnd._tooltipWidth
              - ((signPadWnd.isShowPrevNextBtn() ? i : 0)
              + OZStorage.DpToPx(signPadWnd.getContext(), 20.0F, true)));
            // With the icon also on top next to top-left buttons, the icon's margin width and
            // another 10 dp are taken off as well.
            signPadWnd._tooltipWidth = (signPadWnd._tooltipWidth - signPadWnd.getIconWidthMargin());
            signPadWnd._tooltipWidth = (signPadWnd._tooltipWidth - OZStorage.DpToPx(signPadWnd.getContext(), 10.0F, true));
        }
        else if (signPadWnd.m_SignPadIconPos == ICSignPadWnd.SIGNPADICONPOS_SIGNTOP) {
            // With only the icon on top, the inline tooltip gets no width at all.
            signPadWnd._tooltipWidth = 0;
        }
        // The width is applied even when there is no tooltip; -1 makes the height match the
        // parent.
        signPadWnd._tooltipTextView.setLayoutParams(new LinearLayout.LayoutParams(signPadWnd._tooltipWidth, -1));
        if (!signPadWnd.hasTooltip())
        {
          return;
        }

        // The text and visibility are set only when a tooltip exists.
        signPadWnd._tooltipTextView.setText(signPadWnd.getTooltip_2());
        signPadWnd.OZTooltipTextLayout.setVisibility(View.VISIBLE);
        // Text that would wrap at the computed width moves to the top layout. The inline layout is
        // made INVISIBLE, not GONE, so it keeps its space.
        if(signPadWnd.isCheckMultiLine(signPadWnd._tooltipTextView,signPadWnd.getTooltip_2(), signPadWnd._tooltipWidth)){
            signPadWnd.OZTooltipTextLayout_Top.setVisibility(View.VISIBLE);
            signPadWnd.OZTooltipTextLayout.setVisibility(View.INVISIBLE);
            // When the icon or the prev/next buttons sit on top, linearLayoutSignTop stays as it
            // is; otherwise it is hidden.
            if (signPadWnd.m_SignPadIconPos == ICSignPadWnd.SIGNPADICONPOS_SIGNTOP ||
              signPadWnd.m_prevNextIconPosition == ICSignPadWnd.SIGNPADPREVNEXTICONPOS_SIGNTOP ||
              signPadWnd.m_prevNextIconPosition == ICSignPadWnd.SIGNPADPREVNEXTICONPOS_SIGNTOP_LEFT )
                return;
            signPadWnd.linearLayoutSignTop.setVisibility(View.GONE);
        }else{
            // Text that fits on one line keeps the inline layout and removes the top one.
            signPadWnd.OZTooltipTextLayout_Top.setVisibility(View.GONE);
        }
    }
}
