package oz.viewer.ui.df.ctrl;

import oz.viewer.ui.df.DFManager;
import oz.viewer.ui.df.view.DFInputCompImageBase;

/**
 * Adapter for the image view; camera callbacks go to the info object, filtering and picker options
 * go to the connector.
 */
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
		// The result code and the flags array come from the info object unchanged.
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
		// Filtering is done by the connector, which returns the bytes to use in place of the
		// input.
		return getManager().getConnector().getApplyImageFilter(bytes);
	}

	@Override
	public float getCompRatio()
	{
		float ratio = getInfoF(32);
		return ratio;
	}

	@Override
	public int getFacingMode()
	{
		int value = getInfoI(38);
		return value;
	}

	@Override
	public int getFlashMode()
	{
		int value = getInfoI(37);
		return value;
	}

	@Override
	public int getImagePickMode()
	{
		int value = getInfoI(28);
		return value;
	}

	@Override
	public int getJPGQuality()
	{
		int quality = getInfoI(33);
		return quality;
	}

	@Override
	public boolean isCameraShowToolbar()
	{
		boolean on = getInfoB(34);
		return on;
	}

	@Override
	public boolean isCameraToolbarFacing()
	{
		boolean on = getInfoB(36);
		return on;
	}

	@Override
	public boolean isCameraToolbarFlash()
	{
		boolean on = getInfoB(35);
		return on;
	}

	@Override
	public boolean isPickModeCamera()
	{
		boolean on = getInfoB(29);
		return on;
	}

	@Override
	public boolean isPickModeID()
	{
		boolean on = getInfoB(31);
		return on;
	}

	@Override
	public boolean isPickModeSeal()
	{
		boolean on = getInfoB(30);
		return on;
	}

	@Override
	public void setImagePickerFacingModeOpt(int value)
	{
		// Picker options are written to the connector, not to the info slots that the getters
		// read.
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
		// Stopping speech cancels it through the manager.
		getManager().cancelSpeech();
	}

}
