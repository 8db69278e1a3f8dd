/*
 * Routes clicks on the confirm button to the owning input view's callOnConfirm, which reports the
 * value and then confirms.
 */
package oz.viewer.ui.df.view;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final DFInputCompView owner;

    ConfirmClickListener(DFInputCompView dFInputCompView) {
        owner = dFInputCompView;
    }

    @Override
    public void onClick(View view) {
        owner.callOnConfirm();
    }
}
