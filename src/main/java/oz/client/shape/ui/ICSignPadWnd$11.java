/*
 * Click listener that moves the pad to its previous component (showPrevNextComp with true) when a
 * prev button is shown and the tapped view is still clickable.
 */
package oz.client.shape.ui;

import android.view.View;

class ICSignPadWnd$11 implements View.OnClickListener {
    ICSignPadWnd$11(ICSignPadWnd signPadWnd){
        this.signPadWnd=signPadWnd;
    }

    final ICSignPadWnd signPadWnd;

    @Override
    public void onClick(View view) {
        if (signPadWnd.isShowPrevBtn() && view.isClickable()) {
            // Making the view unclickable first means a second tap on it is ignored until
            // something makes it clickable again.
            view.setClickable(false);
            signPadWnd.showPrevNextComp(signPadWnd.getPrevCompId(), true);
        }
        // This is outside the guard, so every tap asks for a redraw.
        signPadWnd.postInvalidate();
    }
}
