/*
 * Click listener that moves to the next component and redraws, only when a next button is shown
 * and the tapped view is still clickable.
 */
package oz.client.shape.ui;

import android.view.View;

class ICSignPadWnd$14 implements View.OnClickListener {
    ICSignPadWnd$14(ICSignPadWnd signPadWnd){
        this.signPadWnd=signPadWnd;
    }

    final ICSignPadWnd signPadWnd;

    @Override
    public void onClick(View view) {
        if (signPadWnd.isShowNextBtn() && view.isClickable()) {
            // Cleared first so a repeated tap on the same view cannot start a second move.
            view.setClickable(false);
            signPadWnd.showPrevNextComp(signPadWnd.getNextCompId(), false);
            signPadWnd.postInvalidate();
        }
    }
}
