/*
 * Base class for report viewer callbacks. Every method has an empty or default body, so a subclass
 * overrides only the events it handles. Event details arrive mostly as strings. The exceptions are
 * the text-box command with its document index, the paging check with page indexes, and the
 * progress, post and e-form hooks.
 */
package oz.api;

public abstract class OZReportCommandListener {
	/**
	 * Returns "" unless overridden.
	 */
	public String OZUserEvent(String eventStr , String eventCmd , String eventComp , String eventCompType) {return "";}
	public void OZUserActionCommand(String eventCmd , String eventComp) {}
	public void OZCommand(String eventCmd , String eventComp) {}
	public void OZLinkCommand(String eventCmd , String eventUrl , String eventDesc , String eventLinkWindow  , String param) {}
	public void OZPageChangeCommand(String eventCmd) {}
	public void OZReportChangeCommand(String eventCmd ) {}
	public void OZPageBindCommand(String eventURL , String eventPageIdx) {}
	public void OZExportCommand(String eventCmd , String eventComponentName , String eventType , String eventPath , String eventID) {}
	public void OZExportMemoryStreamCallBack(final String data) {}
	public void OZPrintCommand(String eventCmd , String eventPrintter , String eventPrintType, String eventPrintRange, String eventCopies,String eventIsCollate,String eventPaperSize,String eventPaperSource,String eventResolution,String eventRange) {}
	public void OZKeyboardEventCommand(String eventCmd , String eventKey) {}
	public void OZMailCommand(String eventCmd ) {}
	public void OZExitCommand() {}
	public void OZErrorCommand(String errorType , String errorDesc , String errorServerIP , String errorPort) {}
	public void OZTextBoxCommand(OZRTextBoxCmd eventCmd , int eventDocIndex) {};
	/**
	 * Returns true unless overridden; an override can decide from `curPage` and `toPage`.
	 */
	public boolean OZWillChangeIndex_Paging(int curPage , int toPage) { return true;}
	public void OZProgressCommand(final String event,final String args,final String progressbarName) {};
    public void OZPostCommand(final String event , String paramers) { }
    public void OZEFormInputEventCommand(final String type, final String componentName, final String componentValue, final String userValue){};
    public void OZEFormCustomEvent(final String event) { }
    
    public void OZBankBookPrintCommand(final String paramers) { }
}
