// Stand-in for the report engine's OZRTextBoxCmd (the text box command handed to OZReportCommandListener.OZTextBoxCommand).
package oz.api;

public abstract class OZRTextBoxCmd {
	public static final int SCRIPT_TBETOOLTIP_MOVENEXTEDIT = 1;	// "next" in OZRTextBoxCmdImpl.SCRIPT_STRS
	public static final int SCRIPT_TBETOOLTIP_MOVEPREVIOUSEDIT = 0;	// "prev"

	public abstract String getParameter();
	public abstract void setParameter(String v);
	public abstract String getText();
	public abstract void setText(String v);
	public abstract void endEdit();
	public abstract String getComponentName();
	public abstract void script(String src);
	public abstract Object[] script(String src, Object[] params);
	public abstract String getComponentFormID();
	public abstract int getDocIndex();
}
