/*
 * Sends each click from the refresh overlay's buttons to its manager, choosing the action by view
 * id. Close hides the overlay and reports the close click. Start and stop call the native
 * controller and record whether refresh is running. Refresh flushes input controls, then sets
 * refresh allowed again after 250 ms. Each clicked view is made unclickable before it is
 * dispatched.
 */
package oz.viewer.ui.main.overlay;

import android.view.View;

class ARefreshManager$RefreshButtonOnClickListener extends DisallowFastContinuousClickListener {
    final ARefreshManager manager;
    
    public ARefreshManager$RefreshButtonOnClickListener(final ARefreshManager manager) {
        super();
        this.manager = manager;
    }
    
    @Override
    public void onClickEvent(final View view) {
        boolean start = false;
        view.setClickable(false);
        switch (view.getId()) {
            case 1000: {
                manager.hide();
                manager.performOnCloseButtonClick();
                return;
            }
            case 1: {
                manager.getNativeController().onRefreshStart();
                start = true;
                break;
            }
            case 2: {
                manager.getNativeController().onRefreshStop();
                break;
            }
            case 3: {
                manager.getNativeController().flushInputControls();
                manager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ARefreshManager$RefreshButtonOnClickListener.this.manager.setAllowRefresh(true);
                    }
                }, 250L);
                return;
            }
            default: {
                return;
            }
        }
        // Only start (id 1) and stop (id 2) reach this point. Start passes true and stop passes
        // false. setIsStart requests an update only when the flag changes, so updateView is also
        // called here directly to recompute the button states.
        manager.setIsStart(start);
        manager.updateView();
    }
}
