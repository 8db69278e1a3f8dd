/*
 * Gives the voice input view its record time limit and read-only flag, each read from the
 * component info through the typed getters of DFInterfaceBaseIC.
 */
package oz.viewer.ui.df.ctrl;

import oz.viewer.ui.df.DFManager;
import oz.viewer.ui.df.view.DFInputCompVoice;

public class DFInterfaceVoice extends DFInterfaceBaseIC implements
		DFInputCompVoice.DFVoiceInterface
{

	public DFInterfaceVoice(DFManager manager)
	{
		super(manager);
	}

	@Override
	public int getRecordTimeLimit()
	{
		int time = getInfoI(DFCompCtrl.DF_GET_COMP_INFO_VOICE_LIMIT);
		return time;
	}

	@Override
	public boolean isReadOnly()
	{
		boolean readOnly = getInfoB(DFCompCtrl.DF_GET_COMP_INFO_VOICE_READONLY);
		return readOnly;
	}

}
