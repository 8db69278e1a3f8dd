/*
 * Declares the calls through which the DF UI reads the current component's state and settings and
 * reports value changes, navigation, focus and dismissal back to its implementer. DFHandler drives
 * it through callNextDFMessage and getIsNotDFList.
 */
package oz.viewer.ui.df;

public interface DFInfoConnector {
	int OnCameraPicture(Object camera, int[] wh);
	int OnCameraPreview(Object camera, byte[] preview, int[] ret_wh);

	long getSelectedIndex();
	void callDismissDialog();
	/**
	 * DFHandler calls this when it handles MSG_REQUEST_HANDLE_DF_MSG.
	 */
	boolean callNextDFMessage();
	boolean getAutoNext();
	String getQuestionText();
	String getAskAgainText();
	boolean getUseDescription();
	int getType();
	int getCompID();
	String getTitle();
	int getCaret();
	String getComment();
	long getCount();
	String getUID();
	/**
	 * While this returns true, DFHandler discards every move message.
	 */
	boolean getIsNotDFList();
	byte[] getApplyImageFilter(byte[] preview);

	int getObjectAddress();
	String getFilteringText(String spk, int min_len);
	boolean hasTextFilter();

	void clearList();
	
	String onGetValue();
	void onNextComp();
	void onPrevComp();
	void onValueChanged(String value);
	
	/**
	 * Each getInfo method looks up a value by an integer id, with one method per return type.
	 */
	Object[] getInfoArray(int infoid);
	String getInfoString(int infoid);
	long getInfoLong(int infoid);
	float getInfoFloat(int infoid);
	int getInfoInteger(int infoid);
	double getInfoDouble(int infoid);
	boolean getInfoBoolean(int infoid);
	
	int getSpeaker();
	int getMicrophone();

	int getDisplayArea();

	void setSpeakerOpt(int src);
	void setImagePickerFlashModeOpt(int option);
	void setImagePickerFacingModeOpt(int option);

	String getDescription();
	String getCompName();
	String getLocale();
	boolean canPrevComp();
	boolean canNextComp();

	/*
	 * Eform
	 */
	public String getEformServiceURL();
	public String getEformAuthorizedKey();

	void onFocus();
	void onKillFocus();

	String getJsonString(String key);

	String getParamValue(String serviceType);

	/**
	 * Overloads the String onValueChanged above for long values.
	 */
	public void onValueChanged(long value);

	void testmothod();
}
