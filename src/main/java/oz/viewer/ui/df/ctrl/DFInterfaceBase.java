/*
 * Gives a component view access to the manager: confirm handling, the connector's typed settings,
 * the locale and speech control. Every getter goes through the manager on each call, so it
 * reflects the manager's current connector and controller. An ID taken from the clock at
 * construction lets the component controller tell the current interface from replaced ones.
 */
package oz.viewer.ui.df.ctrl;

import android.app.Dialog;

import oz.viewer.ui.df.DFInfoConnector;
import oz.viewer.ui.df.DFManager;

public class DFInterfaceBase
{
	private DFManager mManager;

	private long mID;

	public DFInterfaceBase(DFManager manager)
	{
		mManager = manager;
		// Millisecond clock value used as this interface's identity in validInterface.
		mID = System.currentTimeMillis();
	}

	public void OnConfirm()
	{
		// Moves forward through the same path as the next button when the connector allows it, and
		// otherwise dismisses the dialog.
		if(getCompCtrl().canNextComp(0)){
			getCompCtrl().OnMoveNextBtnClick();
		}else{
			getManager().callDismissDialog();
		}
	}

	public DFCompCtrl getCompCtrl(){
		return getManager().getCompCtrl();
	}

	public Dialog getDialog(){
		return getManager().getDialog();
	}

	public long getID()
	{
		return mID;
	}

	public DFInfoConnector getInfo(){
		return getManager().getConnector();
	}

	public Object[] getInfoArray(int infoID)
	{
		return getInfo().getInfoArray(infoID);
	}

	public boolean getInfoB(int infoID)
	{
		return getInfo().getInfoBoolean(infoID);
	}

	public double getInfoD(int infoID)
	{
		return getInfo().getInfoDouble(infoID);
	}

	public float getInfoF(int infoID)
	{
		return getInfo().getInfoFloat(infoID);
	}

	public int getInfoI(int infoID){
		return getInfo().getInfoInteger(infoID);
	}

	public long getInfoL(int infoID)
	{
		return getInfo().getInfoLong(infoID);
	}

	public String getInfoS(int infoID){
		return getInfo().getInfoString(infoID);
	}

	public String getLocale(){
		return getManager().getLocale();
	}

	public DFManager getManager(){
		return mManager;
	}

	public boolean isNotDFList(){
		return getManager().isNotDFList();
	}

	public boolean isValidInterface()
	{
		return getCompCtrl().validInterface(this);
	}

	public void setStopNextSpeech(boolean isStop)
	{
		getManager().getSpeechCtrl().setStopNextSpeech(isStop);
	}
}
