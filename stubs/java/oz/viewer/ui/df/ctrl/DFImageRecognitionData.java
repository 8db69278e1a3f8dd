// Stand-in for the report engine's DFImageRecognitionData (plain stand-in: only the members the present code uses).
package oz.viewer.ui.df.ctrl;

import android.graphics.Bitmap;

public class DFImageRecognitionData {
	public int mRectWidth;
	public int mRectHeight;
	public int mRectLeft;
	public int mRectTop;
	public int mBitmapWidth;
	public int mBitmapHeight;
	public int mRotation;
	public int mCameraType;
	public int mIsFocused;
	public int mIsOnceFocused;
	public int mIsForceShutter;
	public int mIsPreview;
	public byte[] mData;
	public Bitmap mBitmap;
	public DFImageRecognitionData() { }
}
