/*
 * Adds value reporting for input components. A change from a still-current interface is turned
 * into a string, stored on the connector, and followed by a request for the handler to try to
 * process df messages.
 */
package oz.viewer.ui.df.ctrl;

import oz.viewer.ui.df.DFManager;

public class DFInterfaceBaseIC extends DFInterfaceBase
{
	public DFInterfaceBaseIC(DFManager manager)
	{
		super(manager);
	}

	public void OnValueChanged(Object value)
	{
		if(isValidInterface()){
			// null becomes an empty string.
			OnValueChangedComp((value == null)?"":value.toString());
		}
	}

	public void OnValueChangedComp(String valueStr)
	{
		getInfo().onValueChanged(valueStr);
		callOnValueChangedAfter();
	}

	public void callOnValueChangedAfter(){
		getManager().getDFHandler().requestTryHandleDFMessage();
	}

	public String getTocString(){
		return getInfoS(DFCompCtrl.DF_GET_COMP_INFO_TOC_STRING);
	}

	public Object getValue(){
		return getManager().getConnector().onGetValue().toString();
	}

	public boolean isAllowEmpty(){
		return getInfoB(DFCompCtrl.DF_GET_COMP_INFO_ALLOW_EMPTY);
	}
}
