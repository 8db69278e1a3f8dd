/*
 * Click listener that moves to the next component (showPrevNextComp with false) and redraws, but
 * only when a next button is shown and the view is still clickable.
 */
package oz.client.shape.ui;

import android.view.View;

// 按鈕(next)
class ICSignPadWnd$12 implements View.OnClickListener {
    ICSignPadWnd$12(ICSignPadWnd signPadWnd){
        this.signPadWnd=signPadWnd;
    }

    final ICSignPadWnd signPadWnd;

    @Override
    public void onClick(View view) {
        if (signPadWnd.isShowNextBtn() && view.isClickable()) {
            // Cleared first so a repeated tap on the same view cannot trigger a second move.
            view.setClickable(false);
            signPadWnd.showPrevNextComp(signPadWnd.getNextCompId(), false);
        }
        signPadWnd.postInvalidate();
    }
}
