/*
 * Toolbar button that toggles the screen tool controller between hand mode and guide mode.
 */
package oz.viewer.ui.main.overlay;

import android.view.View;

/**
 * 가이드 모드 버튼 관련 정보 클래스
 */
public class AGuideModeButtonInfo extends AButtonInfo {

    public static final int GUIDE_BTN_OPEN = 6000;
    public static final int GUIDE_BTN_CLOSE = 6001;

    private static final String GUIDE_TOOLBAR_ICON[] = {
        ("resource/bt64@2x.png"),
        ("resource/bt76@2x.png")
    };

    public AGuideModeButtonInfo(AToolbarManager parent, int index, int infoId) {
        super(parent, index, infoId);
    }

    @Override
    protected String getImagesPath() {
        // The index is offset from GUIDE_BTN_OPEN, so 6000 picks the first icon and 6001 the
        // second.
        return GUIDE_TOOLBAR_ICON[getIndex() - GUIDE_BTN_OPEN];
    }

    @Override
    protected boolean onClickInternal(View v) {
        switch (getIndex()) {
            case GUIDE_BTN_OPEN:
            case GUIDE_BTN_CLOSE:

                //가이드 모드 버튼 클릭
                int mode = getParent().getOZParent().getScreenToolController().getScreenToolMode();
                // Hand mode switches to guide mode; any other mode, including comment mode,
                // switches to hand mode.
                if (mode == AScreenToolController.MODE_HAND)
                    getParent().getOZParent().getScreenToolController()
                            .setGuideMode();
                else
                    getParent().getOZParent().getScreenToolController()
                            .setHandMode();

                // Both ids share the toggle and report the click as handled.
                return true;
            default:
                return false;
        }
    }
}
