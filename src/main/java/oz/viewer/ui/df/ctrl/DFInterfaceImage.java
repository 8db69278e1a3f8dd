/*
 * Answers the image picker view's queries and passes its actions on. Camera, toolbar and pick-mode
 * settings, JPEG quality and component ratio are read from the component info through typed
 * getters of DFInterfaceBaseIC. Camera frames go to the info object from getInfo, while image
 * filtering and changes to the facing and flash options go to the manager's connector. stopSpeech
 * cancels speech on the manager.
 */
package oz.viewer.ui.df.ctrl;

import oz.viewer.ui.df.DFManager;
import oz.viewer.ui.df.view.DFInputCompImageBase;

public class DFInterfaceImage extends DFInterfaceBaseIC implements
		DFInputCompImageBase.DFImageInterface
{

	public DFInterfaceImage(DFManager manager)
	{
		super(manager);
	}

	@Override
	public int OnCameraPicture(Object o, int[] flags)
	{
		// Both camera callbacks hand the object, the data and the flags array straight to the info
		// object and return its int result unchanged.
		return getInfo().OnCameraPicture(o, flags);
	}

	@Override
	public int OnCameraPreview(Object o, byte[] bytes, int[] flags)
	{
		return getInfo().OnCameraPreview(o, bytes, flags);

	}

	@Override
	public byte[] applyImageFilter(byte[] bytes)
	{
		// The bytes go to the connector and its filtered result is returned as is; this class does
		// no image processing itself.
		return getManager().getConnector().getApplyImageFilter(bytes);
	}

	@Override
	public float getCompRatio()
	{
		float ratio = getInfoF(DFCompCtrl.DF_GET_COMP_INFO_IMAGEPICKER_COMP_RATIO);
		return ratio;
	}

	@Override
	public int getFacingMode()
	{
		int value = getInfoI(DFCompCtrl.DF_GET_COMP_INFO_IMAGEPICKER_FACINGMODE);
		return value;
	}

	@Override
	public int getFlashMode()
	{
		int value = getInfoI(DFCompCtrl.DF_GET_COMP_INFO_IMAGEPICKER_FLASHMODE);
		return value;
	}

	@Override
	public int getImagePickMode()
	{
		int value = getInfoI(DFCompCtrl.DF_GET_COMP_INFO_IMAGEPICKER_PICK_MODE);
		return value;
	}

	@Override
	public int getJPGQuality()
	{
		int quality = getInfoI(DFCompCtrl.DF_GET_COMP_INFO_IMAGEPICKER_JPG_QUALITY);
		return quality;
	}

	@Override
	public boolean isCameraShowToolbar()
	{
		boolean on = getInfoB(DFCompCtrl.DF_GET_COMP_INFO_IMAGEPICKER_SHOW_TOOLBAR);
		return on;
	}

	@Override
	public boolean isCameraToolbarFacing()
	{
		boolean on = getInfoB(DFCompCtrl.DF_GET_COMP_INFO_IMAGEPICKER_TOOLBAR_FACING);
		return on;
	}

	@Override
	public boolean isCameraToolbarFlash()
	{
		boolean on = getInfoB(DFCompCtrl.DF_GET_COMP_INFO_IMAGEPICKER_TOOLBAR_FLASH);
		return on;
	}

	@Override
	public boolean isPickModeCamera()
	{
		boolean on = getInfoB(DFCompCtrl.DF_GET_COMP_INFO_IMAGEPICKER_IS_CAMERA);
		return on;
	}

	@Override
	public boolean isPickModeID()
	{
		boolean on = getInfoB(DFCompCtrl.DF_GET_COMP_INFO_IMAGEPICKER_IS_ID);
		return on;
	}

	@Override
	public boolean isPickModeSeal()
	{
		boolean on = getInfoB(DFCompCtrl.DF_GET_COMP_INFO_IMAGEPICKER_IS_SEAL);
		return on;
	}

	@Override
	public void setImagePickerFacingModeOpt(int value)
	{
		// The option setters write to the connector, not to the component info that the facing and
		// flash getters read.
		getManager().getConnector().setImagePickerFacingModeOpt(value);
	}

	@Override
	public void setImagePickerFlashModeOpt(int value)
	{
		getManager().getConnector().setImagePickerFlashModeOpt(value);
	}

	@Override
	public void stopSpeech()
	{
		getManager().cancelSpeech();
	}

}
