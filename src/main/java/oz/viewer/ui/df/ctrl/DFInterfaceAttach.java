/*
 * Supplies the attachment view's camera, gallery and PDF button labels from resource strings, plus
 * its completion text. That text is the configured text-after-input value when it is non-empty and
 * a default resource string otherwise, read through the base class from the manager's current
 * connector.
 */
package oz.viewer.ui.df.ctrl;

import oz.resource.OZAndroidResource;
import oz.viewer.ui.df.DFManager;
import oz.viewer.ui.df.view.DFInputCompAttach;

public class DFInterfaceAttach extends DFInterfaceBaseIC implements DFInputCompAttach.DFAttachInterface
{
	public DFInterfaceAttach(DFManager manager)
	{
		super(manager);
	}

	@Override
	public String getBtnCameraResource() {
		return OZAndroidResource.getResource("camera.shutter");
	}

	@Override
	public String getBtnGalleryResource() {
		return OZAndroidResource.getResource("camera.gallery");
	}

	@Override
	public String getBtnPDFResource() {
		return OZAndroidResource.getResource("file.menu.label") + " (PDF)";
	}

	@Override
	public String getTextAfterInput()
	{
		String rV = getInfoS(DFCompCtrl.DF_GET_COMP_INFO_ATTACHMENT_TEXT_AFTER_INPUT);
		return (rV.isEmpty())?OZAndroidResource.getResource("dialogflow.attachmentbutton.complete"):rV;
	}
}
