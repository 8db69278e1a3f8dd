/*
 * Overlay controller for the comment tools. It builds an AEditableBaseView whose
 * AEditableBottomBar serves as the overlay view, placed bottom-centre in the layout found by
 * findLayout. A Hashtable holds which tool and action buttons are visible. BaseViewConnector
 * carries the bar's queries and commands back to this manager and to the native controller. Pen
 * selection, thickness and colour changes flow either to the base view or to native code,
 * depending on the method.
 */
package oz.viewer.ui.main.overlay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Hashtable;

import oz.resource.OZAndroidResource;
import oz.viewer.ui.edit.AEditableBaseView;
import oz.viewer.ui.edit.AEditableBottomBar;

/**
 * 주석 컨트롤러 클래스
 */
public class ACommentManager extends AutoHideAbleOZOverlayView {

    /**
     * The bottom bar taken from the base view, returned by getView as this overlay's view.
     */
    private AEditableBottomBar mView;
    // values for showing only specified buttons.
    private Hashtable mIsButtonVisible;

    public static final int REQ_OZ_EDITABLEMODE_TAKE_IMAGE = 13004;
    public static final int REQ_OZ_EDITABLEMODE_PICK_IMAGE = 13005;

    private BaseViewConnector mConnector;

    public ACommentManager(OverlayLayout parent) {
        super(parent, 2);
        // When hidden, the bar uses GONE so it takes no layout space.
        setHideVisibility(View.GONE);

        // Keys 0 to 4 (tools) and 101 to 106 (actions) all start as visible; any other key is
        // absent and reads as hidden.
        mIsButtonVisible = new Hashtable();
        for (int i = 0; i <= SELECT_COMP_FILL; i++) {
            mIsButtonVisible.put(i, true);
        }
        for (int i = ERASERALL; i <= OPENBTN; i++) {
            mIsButtonVisible.put(i, true);
        }
        // The connector must exist before the bottom bar, whose constructor receives it.
        // m_baseView is set before getBaseView is used, and mView is read only after setBottomBar.
        mConnector = new BaseViewConnector(this);
        m_baseView = new AEditableBaseView(getContext());
        getBaseView().setBottomBar(new AEditableBottomBar(getContext(), m_baseView, false, mConnector, getOZParent().getMainFrameView()));
        mView = getBaseView().getBottomBar();
        mView.setVisibility(View.GONE);
        requestNeedUpdateView();
    }

    @Override
    public void show() {
        super.show();
    }

	@Override
	protected View getView() {
		return mView;
	}
	
	@Override
	protected void addToOverlayView(OverlayLayout overlay, View v) {
		ViewGroup parentLayout = overlay.
			findLayout(22000);
		// Wrap-content size with bottom and horizontal-centre gravity puts the bar at the bottom
		// middle.
		parentLayout.addView(v, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, 
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	}
	
    // Constants
    public static final int PEN = 0;
    public static final int HPEN = 1;
    public static final int ERASER = 2;
    public static final int SELECT_COMP_STROKE = 3;
    public static final int SELECT_COMP_FILL = 4;

    /**
     * Action button ids sit in their own range, apart from the tool ids 0 to 4.
     */
    public static final int ERASERALL = 101;
    public static final int THICK = 102;
    public static final int COLOR = 103;
    public static final int ADDMEMO = 104;
    public static final int ADDIMAGE = 105;
    public static final int OPENBTN = 106;

    private AEditableBaseView m_baseView;

    public AEditableBaseView getBaseView() {
        return m_baseView;
    }

    /**
     * With bToggle set, PEN already the current mode, and the controller in comment normal or fill
     * mode, any open pen dialog is dismissed and the tool window is shown. In every other case,
     * such as ERASER or a different mode, the pen is applied to native code, the base view and the
     * bar.
     */
    public void selectCommentToolMode(int mode, boolean bToggle) {
        // 현재 주석 도구의 모드와 설정하려하는 모드가 같고 현재 손도구의 형식이 연필 일 경우
        // 주석 도구 설정창을 띄워준다
        boolean bPopupCommentToolWnd = false;
        if (bToggle && (mode == this.getBaseView().getCommentMode())) {

            // Only pen, highlighter and the two selection tools open the settings window; the
            // eraser does not.
            if ((mode == PEN || mode == HPEN || mode == SELECT_COMP_FILL || mode == SELECT_COMP_STROKE)) {
                bPopupCommentToolWnd = true;
            }
        }

        if (bPopupCommentToolWnd
                && (getOZParent().getScreenToolController().isCommentNormalMode() ||
                getOZParent().getScreenToolController().isCommentFillMode())) {
            if ((this.getBaseView().getCommentPenSelectDialog() != null)
                    && this.getBaseView().getCommentPenSelectDialog().isShowing()) {
                this.getBaseView().getCommentPenSelectDialog().dismiss();
            }

            this.getBaseView().showCommentToolWnd();
        } else {
            getNativeController().commentSetSelectedPen(mode);
            getBaseView().setCommentModeChange(mode);
            getBaseView().getBottomBar().setCommentMode();
            getBaseView().getBottomBar().setModeBackground();
        }
    }

    public boolean isButtonVisible(int key) {
        // Integer keys are autoboxed; an absent key gives null, which maps to false.
        Boolean result = (Boolean) mIsButtonVisible.get(key);
        if (result == null)
            return false;
        else
            return result;
    }

    public void setPenThick(int penNum, int thick) {
        if (getBaseView() != null) {
            getBaseView().setPenThick(penNum, thick);
        }
    }

    public void setPenColor(int penNum, int color) {

        if (getBaseView() != null) {
            // 색상값 저장
            int nBlue = Color.blue(color);
            int nGreen = Color.green(color);
            int nRed = Color.red(color);

            getBaseView().setPenColor(penNum, Color.rgb(nBlue, nGreen, nRed));
        }
    }

    public void setButtonVisible(int key, boolean s) {
        // Only changes that alter the value trigger a refresh, so setting an unknown key to false
        // does nothing.
        if (isButtonVisible(key) != s) {
            mIsButtonVisible.put(key, s);
            requestNeedUpdateView();
        }

    }

    public void clearComment() {
        // Clears at once through the native controller, with no prompt.
        getNativeController().commentClear();
    }

    public void clearComment(boolean bConfirm) {
        // The positive button runs the unconfirmed clearComment; the negative button does nothing.
        if (bConfirm) {
            new AlertDialog.Builder(getContext())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(OZAndroidResource.getResource(60014))
                    .setMessage(OZAndroidResource.getResource("comment.clear.msg"))
                    .setPositiveButton(OZAndroidResource.getResource(61090),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    clearComment();
                                }
                            })
                    .setNegativeButton(OZAndroidResource.getResource(61091), null)
                    .show();
        } else {
            clearComment();
        }
    }

    public void openImage(Bitmap bmp) {
        getBaseView().showEditableImageView(bmp);
    }

    public void selectPen(int pen) {
        if (getBaseView() != null) {
            // Only the base view's mode is set, unlike selectCommentToolMode, which also updates
            // native code and the bar.
            getBaseView().setCommentMode(pen);
        }
    }

    public boolean isClearNeedConfirm() {
        return getNativeController().isCommentClearNeedConfirm();
    }

    /**
     * 하단 바의 요청을 주석 컨트롤러로 전달하는 연결 클래스
     */
    public static class BaseViewConnector extends AEditableBottomBar.BaseCommentAble {

    	/**
    	 * The bottom bar calls these overrides; each one either delegates to this manager or goes
    	 * through its native controller.
    	 */
    	final ACommentManager manager;

    	public BaseViewConnector(ACommentManager manager) {

    		this.manager = manager;
    	}

    	@Override
    	public boolean IsEraserConfirm() {
    		// The eraser prompt follows the native controller's confirmation setting.
    		return this.manager.isClearNeedConfirm();
    	}

    	@Override
    	public void CommentConfirmClearForScript(boolean confirm) {
    		manager.clearComment(confirm);
    	}

    	@Override
    	public boolean IsOpenBtnAutoHide() {
    		return manager.isAutoHideEnable();
    	}

    	@Override
    	public boolean IsVisibleSelectCompStroke() {
    		// Each visibility query reads the manager's button table for its matching constant.
    		return manager.isButtonVisible(ACommentManager.SELECT_COMP_STROKE);
    	}

    	@Override
    	public boolean IsVisibleSelectCompFill() {
    		return manager.isButtonVisible(ACommentManager.SELECT_COMP_FILL);
    	}

    	@Override
    	public boolean IsVisiblePen() {
    		return manager.isButtonVisible(ACommentManager.PEN);
    	}

    	@Override
    	public boolean IsVisibleHPen() {
    		return manager.isButtonVisible(ACommentManager.HPEN);
    	}

    	@Override
    	public boolean IsVisibleEraser() {
    		return manager.isButtonVisible(ACommentManager.ERASER);
    	}

    	@Override
    	public boolean IsVisibleEraserAll() {
    		return manager.isButtonVisible(ACommentManager.ERASERALL);
    	}

    	@Override
    	public boolean IsVisibleColor() {
    		return manager.isButtonVisible(ACommentManager.COLOR);
    	}

    	@Override
    	public boolean IsVisibleThick() {
    		return manager.isButtonVisible(ACommentManager.THICK);
    	}

    	@Override
    	public boolean IsVisibleImage() {
    		return manager.isButtonVisible(ACommentManager.ADDIMAGE);
    	}

    	@Override
    	public boolean IsVisibleMemo() {
    		return manager.isButtonVisible(ACommentManager.ADDMEMO);
    	}

    	@Override
    	public void SetCommentShow(boolean comment) {
    		// Shows or hides the whole comment overlay.
    		if (comment) {
    			manager.show();
    		} else {
    			manager.hide();
    		}
    	}

    	@Override
    	public void SetUserInteractionEnabled(boolean enable) {
    		// Skips the manager and passes straight to the native controller, as do the pen,
    		// colour, thickness and remove calls below.
    		manager.getOZParent().getNativeController()
    				.commentSetUserInteractionEnabled(enable);
    	}

    	@Override
    	public void SetIgnoreAutoHide(boolean ignore) {
    		manager.setIgnoreAutoHide(ignore);
    	}

    	@Override
    	public void setColorValue(int pen, int color) {
    		manager.getOZParent().getNativeController()
    				.commentSetColorValue(pen, color);
    	}

    	@Override
    	public void setSelectedPen(int index) {
    		manager.getOZParent().getNativeController()
    				.commentSetSelectedPen(index);
    	}

    	@Override
    	public void setThickValue(int pen, int thick) {
    		manager.getOZParent().getNativeController().commentSetThickValue(pen,
    				thick);
    	}

    	@Override
    	public void RemoveEditObj() {
    		manager.getOZParent().getNativeController().removeEditObj();
    	}

    	@Override
    	public boolean isOnlyDrawWithStylusPen() { 
    		return manager.getOZParent().getNativeController().isOnlyDrawWithStylusPen();
    	}
    }

}
