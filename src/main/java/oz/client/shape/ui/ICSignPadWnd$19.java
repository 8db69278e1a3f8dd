/*
 * Click listener that moves to the previous component and redraws, only when a prev button is
 * shown and the tapped view is still clickable.
 */
package oz.client.shape.ui;

import android.view.View;

class ICSignPadWnd$19 implements View.OnClickListener {
    ICSignPadWnd$19(ICSignPadWnd signPadWnd){
        this.signPadWnd=signPadWnd;
    }

    final ICSignPadWnd signPadWnd;

    @Override
    public void onClick(View view) {
        if (signPadWnd.isShowPrevBtn() && view.isClickable()) {
            // Cleared first so a repeated tap cannot trigger a second move.
            view.setClickable(false);
            signPadWnd.showPrevNextComp(signPadWnd.getPrevCompId(), true);
            signPadWnd.postInvalidate();
        }
    }
}
