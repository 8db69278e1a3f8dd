package oz.viewer.ui.main.overlay;

import android.view.View;

/**
 * Handles all bar buttons by view id; fast repeated clicks are filtered by the base class.
 */
class ARefreshManager$RefreshButtonOnClickListener extends DisallowFastContinuousClickListener {
    final ARefreshManager this$0;
    
    public ARefreshManager$RefreshButtonOnClickListener(final ARefreshManager manager) {
        super();
        this$0 = manager;
    }
    
    @Override
    public void onClickEvent(final View view) {
        boolean start = false;
        // The button is made unclickable here; restoring it is left to updateView and the base
        // listener.
        view.setClickable(false);
        switch (view.getId()) {
            // Close hides first so the keyboard is dismissed before close listeners run.
            case 1000: {
                this$0.hide();
                this$0.performOnCloseButtonClick();
                return;
            }
            case 1: {
                this$0.getNativeController().onRefreshStart();
                start = true;
                break;
            }
            case 2: {
                this$0.getNativeController().onRefreshStop();
                break;
            }
            // Refresh only schedules setAllowRefresh(true) 250 ms later and skips setIsStart,
            // leaving the running state unchanged.
            case 3: {
                this$0.getNativeController().flushInputControls();
                this$0.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ARefreshManager$RefreshButtonOnClickListener.this.this$0.setAllowRefresh(true);
                    }
                }, 250L);
                return;
            }
            default: {
                return;
            }
        }
        // Reached only for start and stop; start becomes true only for the start button.
        this$0.setIsStart(start);
        this$0.updateView();
    }
}
