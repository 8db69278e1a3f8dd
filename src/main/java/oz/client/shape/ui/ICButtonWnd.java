/*
 * Button-style input component that draws its text as tokens and passes clicks to native code. The
 * tokens are cached and rebuilt when the text changes, or when a gravity change flips token
 * reversal. `Open` triggers `onClick`. When a keyboard is open, it is removed first and the click
 * runs 200 ms later. `onClick` does nothing when the component is disabled. Otherwise it may add
 * an `OZButtonView` overlay, calls `nativeOnClick`, then closes the input component.
 */
package oz.client.shape.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;

public class ICButtonWnd extends OZInputComponent {
	protected void setComponentText(String text) {
		m_text = text;
		// Tokens follow the reversal rule of the current gravity.
		m_text_tokens = getTextToken(m_text, isReverseTextToken(getComponentGravity()));
	}
	protected void setComponentButtonType(int buttonType) {
		m_buttonType = buttonType;
	}

	protected void setComponentGravity(int gravity , boolean isEform) {
		// Reversal is compared before and after the change, so tokens are rebuilt only when the
		// direction flips.
		boolean isReverse = isReverseTextToken(getComponentGravity());
		setComponentTextGravity(gravity);
		boolean isReverseNew = isReverseTextToken(getComponentGravity());
		if(isReverse != isReverseNew) {
			m_text_tokens = getTextToken(m_text, isReverseNew);
		}
		setIsEform(isEform);
	}
	
	public native void nativeOnClick();
	String m_text = "";
	private int m_buttonType;
	private String[] m_text_tokens;
	
	public ICButtonWnd(Context context) {
		super(context,51);
		bringToFront();
		realDraw_paint = createPaintGraphicType();
	}
	
	/**
	 * Passed to `drawButton` as the pressed state; nothing in this class sets it.
	 */
	boolean isDown = false;
	
	@Override
	protected void realDraw(Canvas canvas, float left, float top, float width,
			float height, final float logicalYgap, final int color,final Typeface tfs) {
		drawButton(this,canvas, left, top, width, height, logicalYgap, color, tfs, realDraw_paint, isComponentTransparent(), isDown , m_text_tokens, getComponentTextColor() , isTextBold() , getComponentGravity());
	}
	
	@Override
	protected void Open() {
		super.Open();
		if(isOpenKeyboard()) {
			removeKeyboardByDummy();
			// Scroll events are ignored from here while the delayed click waits 200 ms on the
			// view's handler.
			beginIgnoreScrollEvent();
			postDelayed(new Runnable() {
				public void run() {
					onClick();
				}
			}, 200);
		} else {
			onClick();
		}
	}
	
	public void onClick() {
		if(!getComponentEnabled())
			return;
		if(isInputRender()) {
			OZButtonView bv = new OZButtonView(getContext());
			// The overlay covers the component's own bounds.
			bv.setRect(m_left, m_top, m_right, m_bottom);
			addView(bv);
		}
		nativeOnClick();
		// Native handling runs before the component is closed.
		onCloseInputComponent(false);
	}

}
