/*
 * Connects a text-box edit command to native code. Most accessors are native, while `script`
 * matches a command name against `SCRIPT_STRS`, ignoring case, and runs the matching native
 * action. The one-argument form handles "prev" and "next". The two-argument form returns the
 * window or the click flag, or raises focus events. `mFocusEvent` makes focus and kill-focus
 * alternate, so a repeated command of the same kind is ignored.
 */
package oz.api;

import oz.client.shape.ui.ICEditWnd;

public class OZRTextBoxCmdImpl extends OZRTextBoxCmd {
	private native void endEditPrev();
	private native void endEditNext();
	private native String nativeGetFormID();
	@Override
	public native String getParameter();
	@Override
	public native void setParameter(String v);
	@Override
	public native String getText();
	@Override
	public native void setText(String v);
	@Override
	public native void endEdit();
	private native ICEditWnd getWnd();
	@Override
	public native String getComponentName();
	private native int getCompDocIndex();
	private native boolean isFromClick();

	/**
	 * Returns the index of `v` in `SCRIPT_STRS`, ignoring case, so "Next" gives 1, which is
	 * `SCRIPT_NEXT`. An unknown or null name gives -1, which no switch case matches.
	 */
	private int getScriptValue(String v) {
		for(int i = 0 ; i < SCRIPT_STRS.length ; i++) {
			if(SCRIPT_STRS[i].equalsIgnoreCase(v))
				return i;
		}
		return -1;
	}
	
    public final static int SCRIPT_PREV = 0;
    public final static int SCRIPT_NEXT = 1;
    public final static int SCRIPT_GET_WINDOW = 2;
    public final static int SCRIPT_ONFOCUS = 3;
    public final static int SCRIPT_KILLFOCUS = 4;
    public final static int SCRIPT_ISCLICK = 5;
    
	/**
	 * The order must match the `SCRIPT_*` constants, because the array index is used as the
	 * command code.
	 */
	public static final String[] SCRIPT_STRS = new String[] { "prev", "next","wnd","focus","killfocus","isclick"}; 

    
	private boolean mFocusEvent = false;
	@Override
	public void script(String src) {
		switch(getScriptValue(src)) {
		case SCRIPT_PREV:
			endEditPrev();
			break;
		case SCRIPT_NEXT:
			endEditNext();
			break;
		}
	}
	public Object[] script(String src , Object[] params) {
		switch(getScriptValue(src)) {
		case SCRIPT_GET_WINDOW:
			return new Object[]{getWnd()};
		case SCRIPT_ONFOCUS:
			// Only the first focus after a kill-focus reaches the window. `params[0]` must be
			// present and must be a `Boolean`, because of the cast.
			if(!mFocusEvent) {
				mFocusEvent = true;
				if(getWnd()!=null)
					getWnd().nativeCallFocusEvent(true, (Boolean) params[0]);
			}
			break;
		case SCRIPT_KILLFOCUS:
			if(mFocusEvent) {
				mFocusEvent = false;
				if(getWnd()!=null)
					getWnd().nativeCallFocusEvent(false, (Boolean) params[0]);
			}
			break;
		case SCRIPT_ISCLICK:
			return new Object[]{isFromClick()};
		}
		// Focus commands, and names with no case here, return null.
		return null;
	}
	
	@Override
	public String getComponentFormID() {
		return nativeGetFormID();
	}
	@Override
	public int getDocIndex() {
		return getCompDocIndex();
	}
}
