/*
 * Toolbar button that switches into comment mode or back out of it. Entering saves the current
 * hand or guide mode on the screen tool controller, and leaving restores it.
 */
package oz.viewer.ui.main.overlay;

import android.view.View;

/**
 * 주석 버튼 정보 클래스
 */
public class ACommentButtonInfo extends AButtonInfo {

	public static final int COMMENT_BTN_OPEN = 5000;
	public static final int COMMENT_BTN_CLOSE = 5001;

	//버튼 이미지
	private static final String COMMENT_TOOLBAR_ICON[] = {
			"resource/comment05@2x.png",
			"resource/comment04@2x.png"
	};

	public ACommentButtonInfo(AToolbarManager parent, int index, int infoId) {
		super(parent, index, infoId);
	}

	@Override
	protected String getImagesPath() {
		// The index is offset from COMMENT_BTN_OPEN, so 5000 picks the first icon and 5001 the
		// second.
		return COMMENT_TOOLBAR_ICON[ getIndex() - COMMENT_BTN_OPEN ];
	}

	@Override
	protected boolean onClickInternal(View v) {
		switch ( getIndex() ) {
		case COMMENT_BTN_OPEN:
        case COMMENT_BTN_CLOSE:
            //주석 모드 버튼
            int mode = getParent().getOZParent().getScreenToolController().getScreenToolMode();
            // From hand or guide mode, the mode is saved and comment mode is set. From any other
            // mode, the saved mode is restored, becoming guide only if guide was saved and hand
            // otherwise.
            if ( mode == AScreenToolController.MODE_HAND
                || mode == AScreenToolController.MODE_GUIDE)
            {
                //현재 모드를 저장하고 주석 모드로 전환
                getParent().getOZParent().getScreenToolController().backupScreenToolMode(mode);
                getParent().getOZParent().getScreenToolController().setCommentMode();
            }
            else
            {
                //이전모드 받아오기
                int prevMode = getParent().getOZParent().getScreenToolController().restoreScreenToolMode();
                if (prevMode == AScreenToolController.MODE_GUIDE)
                {
                    //가이드 모드로 변환
                    getParent().getOZParent().getScreenToolController().setGuideMode();
                } else {
                    //손도구 모드로 변환
                    getParent().getOZParent().getScreenToolController().setHandMode();
                }
            }
            // Both button ids share the toggle and report the click as handled; other indexes
            // return false.
            return true;
        default:
        	return false;
		}
	}
	
}
