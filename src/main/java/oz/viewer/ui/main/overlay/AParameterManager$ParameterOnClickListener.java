/*
 * Routes toolbar button clicks by view id: id 1 hides the toolbar and then reports the close, and
 * id 2 hides the keyboard, flushes the native input controls, and posts
 * AParameterManager$ParameterOnClickListener$1 to run 100 ms later. Any other id is ignored.
 */
package oz.viewer.ui.main.overlay;

import android.view.View;

class AParameterManager$ParameterOnClickListener extends DisallowFastContinuousClickListener {

    final AParameterManager manager;

    public AParameterManager$ParameterOnClickListener(AParameterManager aparametermanager) {
        manager = aparametermanager;
    }

    @Override
    public void onClickEvent(View view) {
        int i = view.getId();
        switch (i) {
            case 1:
                manager.hide();
                manager.performOnCloseButtonClick();
                return;

            case 2:
                manager.hideKeyboard();
                manager.getNativeController().flushInputControls();
                manager.postDelayed(new AParameterManager$ParameterOnClickListener$1(this), 100L);
                return;
        }
    }
}
