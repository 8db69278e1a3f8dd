/*
 * Shows a live camera preview inside an editable frame and captures a still photo from it. The
 * constructor opens a camera and works out the rotation. The surface callbacks then bind the
 * preview, choose the preview and picture sizes, apply the parameters and start the preview.
 * onLayout scales the SurfaceView to cover the frame. A shot decodes the JPEG into a rotated
 * bitmap held in m_bitmap and switches m_mode to reshoot; ShootClickListener and
 * ConfirmClickListener read and clear that shared state, and removeAllObject releases the camera
 * and clears the cached sizes.
 */
package oz.viewer.ui.edit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import oz.main.OZStorage;
import oz.util.BeepManager;
import oz.util.OZButton;
import oz.util.camera.DefaultOZCamera;
import oz.util.camera.GingerbreadOZCamera;
import oz.util.camera.OZCamera;

@SuppressLint("NewApi")
public class AEditableCameraView extends AEditableFrameLayout implements SurfaceHolder.Callback
{
    /**
     * Open camera, or null when both open attempts in createCamera failed or after
     * removeAllObject.
     */
    Camera mCamera;

    /**
     * Supported preview sizes as a raw list of Camera.Size, read once in the constructor and
     * cleared by removeAllObject.
     */
    List mSupportedPreviewSizes;

    SurfaceHolder mHolder;

    /**
     * Chosen preview size, picked lazily by getOptimalPreviewSize in onLayout or surfaceChanged,
     * whichever runs first, and kept until removeAllObject.
     */
    Size mPreviewSize;

    /**
     * Clockwise degrees (0, 90, 180 or 270) used both for setDisplayOrientation and to rotate the
     * decoded picture; computed in createCamera and computed again in surfaceChanged.
     */
    public int m_rotationResult = 0;

    /**
     * Parameters read in surfaceChanged; once set, getOptimalPreviewSizeDefault reads picture
     * sizes from this copy instead of asking the camera again.
     */
    Parameters parameters;

    protected BeepManager m_beepManager;

    /**
     * Picture size chosen in surfaceChanged; computeAllSize() needs it to be set first.
     */
    Camera.Size mPictureSize;

    /**
     * Copies of the chosen picture size, set in surfaceChanged.
     */
    public int pictureWidth;

    public int pictureHeight;

    /**
     * Preview size turned to match the frame's orientation, set in onLayout; holds the frame's own
     * size when no preview size is known yet.
     */
    public int previewWidth;

    public int previewHeight;

    public float flagLayout = 0;

    public float posTop;

    public float posLeft;

    /**
     * Picture-to-preview scale per axis, e.g. a 4000x3000 picture over a 1440x1080 preview gives
     * about 2.78 on each axis; pictureRatioH stays 1 until surfaceChanged runs.
     */
    public float pictureRatioW;

    public float pictureRatioH = 1;

    int m_top;

    int m_left;

    int m_right;

    int m_bottom;

    int dpi = 96;

    /**
     * Picture size as it appears after rotation, set by computeAllSize().
     */
    float m_bmpHeight;

    float m_bmpWidth;

    /**
     * Size given to the first child in onLayout, big enough to cover the frame and possibly
     * reaching past it.
     */
    public float scaledChildHeight;

    public float scaledChildWidth;

    int m_height;

    int m_width;

    @SuppressWarnings("deprecation")
    SurfaceView mSurfaceView;

    /**
     * Rotated capture from the last shot; ShootClickListener and ConfirmClickListener recycle it
     * and set it to null.
     */
    Bitmap m_bitmap;

    /**
     * m_mode switches between these two values; ShootClickListener compares against the literal
     * 1001, so the two must stay in step.
     */
    private final int MODE_SHOOT = 1001;

    private final int MODE_RESHOOT = 1002;

    int m_mode = MODE_SHOOT;

    /**
     * The camera is opened before the SurfaceView is added, because the supported preview sizes
     * are read from it right away. If opening failed, mCamera is null and no sizes are read.
     */
    public AEditableCameraView(Context context, final AEditableBaseView baseView)
    {
        super(context, baseView);
        createCamera();

        mSurfaceView = new SurfaceView(context);
        mSurfaceView.bringToFront();
        // The SurfaceView is added as a child so that onLayout can size it through getChildAt(0).
        addView(mSurfaceView);
        if (mCamera != null)
        {
            mSupportedPreviewSizes = mCamera.getParameters().getSupportedPreviewSizes();
            // Filters the list in place, dropping sizes whose aspect ratio matches no supported
            // preview size.
            checkSupportedPictureSizeAtPreviewSize(mSupportedPreviewSizes);
        }

        requestLayout();

        mHolder = mSurfaceView.getHolder();
        // Registering the callback makes surfaceCreated, surfaceChanged and surfaceDestroyed drive
        // binding, configuring and stopping the preview.
        mHolder.addCallback(this);
        // Push buffers are required for camera preview surfaces on releases before API level 11;
        // later releases ignore this setting.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setBackgroundColor(Color.YELLOW);
        isFirst = true;
        addBtnLayout();
    }

    private void addBtnLayout()
    {
    }

    /**
     * Sorts the first list_length entries in place, largest first, by width and then by height,
     * swapping neighbours whenever minSize says the earlier one is smaller; e.g. [640x480,
     * 1920x1080, 640x360] becomes [1920x1080, 640x480, 640x360]. Returns the same list object.
     */
    private List bubble_sort(List sizes, int list_length)
    {
        Size temp;
        for (int i = 0; i < list_length; ++i)
        {
            for (int j = 1; j < list_length - i; ++j)
            {
                if (minSize((Size) (sizes.get(j - 1)), (Size) (sizes.get(j))))
                {
                    temp = (Size) (sizes.get(j - 1));
                    sizes.set(j - 1, sizes.get(j));
                    sizes.set(j, temp);
                }
            }
        }
        return sizes;
    }

    /**
     * Removes from sizes, in place, each size whose width/height ratio differs by 0.05 or more
     * from every supported preview size; e.g. a 4000x3000 picture (1.333) stays when 640x480 is a
     * preview size. Walking from the end keeps the indices of unvisited entries valid after a
     * removal. The list must be modifiable and mCamera open.
     */
    private void checkSupportedPictureSizeAtPreviewSize(final List sizes)
    {
        List<Size> previewSizes = mCamera.getParameters().getSupportedPreviewSizes();
        Size pictureSize = null;
        Size previewSize = null;
        for (int j = sizes.size() - 1; j >= 0; --j)
        {
            pictureSize = (Size) sizes.get(j);
            boolean findRatio = false;
            for (int i = previewSizes.size() - 1; i >= 0; --i)
            {
                previewSize = previewSizes.get(i);
                if (Math.abs(((double) (pictureSize.width)) / ((double) (pictureSize.height)) - ((double) previewSize.width) / ((double) previewSize.height)) < 0.05)
                {
                    findRatio = true;
                    break;
                }
            }
            if (!findRatio)
            {
                sizes.remove(j);
                Log.e("OZViewer", "remove picture size : " + pictureSize.width + ", " + pictureSize.height);
            }
        }
    }

    /**
     * Sets m_bmpWidth and m_bmpHeight to the picture size as it looks after rotation, swapping the
     * two for 90 and 270 degrees; requires mPictureSize, which only surfaceChanged sets.
     */
    final void computeAllSize()
    {

        if (m_rotationResult == 90 || m_rotationResult == 270)
        {
            m_bmpWidth = mPictureSize.height;
            m_bmpHeight = mPictureSize.width;
        }
        else
        {
            m_bmpWidth = mPictureSize.width;
            m_bmpHeight = mPictureSize.height;
        }
    }

    /**
     * Maps 0, 1 and 2 to flash off, on and auto; any other value, or a mode the camera does not
     * list, leaves the flash mode unchanged. Only the passed Parameters change; they still have to
     * be applied with setParameters.
     */
    private void doSetTorch(Camera.Parameters parameters, int newSetting)
    {
        String flashMode;
        switch (newSetting)
        {
        case 0:
            flashMode = findSettableValue(parameters.getSupportedFlashModes(), Camera.Parameters.FLASH_MODE_OFF);
            break;
        case 1:
            flashMode = findSettableValue(parameters.getSupportedFlashModes(), Camera.Parameters.FLASH_MODE_ON);
            break;
        case 2:
            flashMode = findSettableValue(parameters.getSupportedFlashModes(), Camera.Parameters.FLASH_MODE_AUTO);
            break;
        default:
            flashMode = null;
            break;
        }
        if (flashMode != null)
        {
            parameters.setFlashMode(flashMode);
        }
    }

    /**
     * Returns the picture sizes whose width/height ratio is within 0.01 of ratio, e.g. for 1.333
     * both 4000x3000 and 640x480.
     */
    private List findSameRatioSize(List pictureList, float ratio)
    {
        List result = new ArrayList();

        for (int i = 0; i < pictureList.size(); i++)
        {
            if (Math.abs(ratio - ((float) ((Size) pictureList.get(i)).width / ((Size) pictureList.get(i)).height)) < 0.01f)
            {
                result.add(pictureList.get(i));
            }
        }
        return result;
    }

    /**
     * Returns the first desired value, in the order given, that the camera lists as supported, or
     * null when none is listed or the supported list is null.
     */
    private String findSettableValue(Collection<String> supportedValues, String... desiredValues)
    {
        Log.i("OZViewer", "Supported values: " + supportedValues);
        String result = null;
        if (supportedValues != null)
        {
            for (String desiredValue : desiredValues)
            {
                if (supportedValues.contains(desiredValue))
                {
                    result = desiredValue;
                    break;
                }
            }
        }
        Log.i("OZViewer", "Settable value: " + result);
        return result;
    }

    private Size getOptimalPreviewSize(final List supportedPreviewSizes)
    {
        return getOptimalPreviewSizeDefault(supportedPreviewSizes);
    }

    /**
     * Picks, among preview sizes with distinct aspect ratios, the one whose ratio the most picture
     * sizes share. Each distinct ratio scores the count of picture sizes within 0.01 of it,
     * multiplied by 1.5 and truncated when it is within 0.2 of the screen ratio. Example on a
     * 1920x1080 screen: 1920x1080 with 3 matching picture sizes scores 4, while 640x480 with 5
     * scores 5 and wins.
     */
    private Size getOptimalPreviewSizeDefault(final List supportedPreviewSizes)
    {
        Size optimalSize = null;
        int width = OZStorage.m_screenWidth;
        int height = OZStorage.m_screenHeight;

        // Swaps the two sides so width is the longer one, which puts ratioSurface in landscape
        // form, at least 1.
        if (height > width)
        {
            height = width;
            width = OZStorage.m_screenHeight;
        }
        float ratioSurface = (float) width / height;
        // Uses the cached parameters when surfaceChanged has already read them, otherwise asks the
        // camera, so mCamera must be open here.
        List<Size> pictureList = (parameters == null ? mCamera.getParameters() : parameters).getSupportedPictureSizes();

        boolean findUniqRatio = false;
        int[] candidatePictureRatioNumberArr = new int[supportedPreviewSizes.size()];
        float[] candidatePictureRatio = new float[supportedPreviewSizes.size()];
        int[] candidatePictureSizeIndex = new int[supportedPreviewSizes.size()];
        int numberOfCandidate = 0;
        int maxRatioNumberIndex = 0;
        for (int i = 0; i < supportedPreviewSizes.size(); i++)
        {
            candidatePictureRatio[numberOfCandidate] = (float) ((Size) supportedPreviewSizes.get(i)).width
                                                               / ((Size) supportedPreviewSizes.get(i)).height;
            // uniq check
            findUniqRatio = false;
            // A ratio within 0.01 of an earlier candidate is skipped without advancing
            // numberOfCandidate, so the next size overwrites this slot.
            for (int q = 0; q < numberOfCandidate; q++)
            {
                if (Math.abs(candidatePictureRatio[q] - candidatePictureRatio[numberOfCandidate]) < 0.01f)
                {
                    findUniqRatio = true;
                    break;
                }
            }
            if (findUniqRatio)
                continue;

            boolean similarScreenFlag = false;
            if (Math.abs(ratioSurface - candidatePictureRatio[numberOfCandidate]) < 0.2f)
            {
                similarScreenFlag = true;
            }

            candidatePictureRatioNumberArr[numberOfCandidate] = similarScreenFlag ? (int) (1.5f * findSameRatioSize(pictureList,
                    candidatePictureRatio[numberOfCandidate]).size()) : findSameRatioSize(pictureList,
                    candidatePictureRatio[numberOfCandidate]).size();

            candidatePictureSizeIndex[numberOfCandidate] = i;
            // The strict comparison keeps the earlier candidate on a tie, with slot 0 as the
            // starting best.
            if (candidatePictureRatioNumberArr[numberOfCandidate] > candidatePictureRatioNumberArr[maxRatioNumberIndex])
            {
                maxRatioNumberIndex = numberOfCandidate;
            }
            numberOfCandidate++;
        }
        optimalSize = (Size) supportedPreviewSizes.get(candidatePictureSizeIndex[maxRatioNumberIndex]);

        return optimalSize;
    }

    /**
     * True when size1 is smaller, comparing width first and height only on equal widths; equal
     * sizes give false, so bubble_sort leaves them in place.
     */
    private boolean minSize(Size size1, Size size2)
    {
        if (size1.width < size2.width)
            return true;
        else if (size1.width == size2.width)
        {
            if (size1.height < size2.height)
                return true;
        }
        return false;
    }

    /**
     * Queues takePicture on this view's message queue so it runs on the UI thread after the
     * current work; the result arrives in mPictureListener.
     */
    final void postCameraPicture()
    {
        this.post(new Runnable()
        {
            @Override
            public void run()
            {
                mCamera.takePicture(null, null, null, mPictureListener);

            }
        });
    }

    /**
     * Decodes the JPEG, rotates it by m_rotationResult, stores it in m_bitmap and switches to
     * reshoot mode. If decoding fails at both sample sizes, bitmap stays null and m_mode stays at
     * shoot.
     */
    public Camera.PictureCallback mPictureListener = new Camera.PictureCallback()
                                                   {
                                                       @Override
                                                       public void onPictureTaken(byte[] data, Camera camera)
                                                       {

                                                           try
                                                           {
                                                               Bitmap bitmap = null;

                                                               try
                                                               {
                                                                   BitmapFactory.Options options = new BitmapFactory.Options();
                                                                   options.inMutable = true;
                                                                   // Decodes at half the width and height, e.g. a
                                                                   // 4000x3000 JPEG gives 2000x1500; inMutable asks for
                                                                   // a bitmap that can be changed.
                                                                   options.inSampleSize = 2;

                                                                   try
                                                                   {
                                                                       bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
                                                                               options);
                                                                   }
                                                                   catch (Throwable e)
                                                                   {
                                                                       // try down scaling
                                                                       options.inSampleSize = 4;
                                                                       // Any Throwable from the first decode,
                                                                       // OutOfMemoryError included, leads to one retry at a
                                                                       // quarter of each side; a failure there is
                                                                       // swallowed.
                                                                       try
                                                                       {
                                                                           bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
                                                                                   options);
                                                                       }
                                                                       catch (Throwable e3)
                                                                       {

                                                                       }
                                                                   }
                                                                   if (bitmap != null)
                                                                   {
                                                                       Matrix matrix = new Matrix();
                                                                       // Rotating by the same angle as the preview makes
                                                                       // the still match what was shown on screen;
                                                                       // filter=true smooths the rotated result.
                                                                       matrix.postRotate(m_rotationResult);
                                                                       Bitmap finalBmp = Bitmap.createBitmap(bitmap, 0, 0,
                                                                               bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                                                       // Sizes come from mPictureSize, not from the decoded
                                                                       // bitmap, so they hold the full picture size rather
                                                                       // than the sampled one.
                                                                       computeAllSize();
                                                                       m_bitmap = finalBmp;
                                                                       if (m_bitmap != null)
                                                                       {
                                                                           // The beep plays 50 ms later on the UI thread and is
                                                                           // skipped when no BeepManager exists.
                                                                           postDelayed(new Runnable()
                                                                           {
                                                                               @Override
                                                                               public void run()
                                                                               {
                                                                                   if (m_beepManager != null)
                                                                                   {
                                                                                       m_beepManager.playBeepSound();
                                                                                   }
                                                                               }
                                                                           }, 50);

                                                                       }
                                                                       // From now on ShootClickListener discards this
                                                                       // bitmap and restarts the preview instead of
                                                                       // shooting.
                                                                       m_mode = MODE_RESHOOT;
                                                                   }

                                                               }
                                                               catch (Throwable ex)
                                                               {

                                                                   Log.e("OZViewer", "Error while applying Matrix to bitmap", ex);
                                                               }
                                                               finally
                                                               {

                                                               }

                                                           }
                                                           catch (Throwable e)
                                                           {
                                                               Log.e("OZViewer", "Error while applying Matrix to bitmap", e);
                                                           }
                                                           finally
                                                           {
                                                           }

                                                       }
                                                   };

    /**
     * Stops the preview but keeps the camera open; does nothing without a camera.
     */
    final void stopPreview()
    {
        if (mCamera != null)
        {
            mCamera.stopPreview();
        }
    }

    /**
     * Returns the centred area of the picture that has the preview's aspect ratio, in picture
     * pixels after rotation. scale is the smaller axis ratio, so the scaled preview fits inside
     * the picture. Example without rotation, picture 4000x3000 and preview 1920x1080: scale is
     * 4000/1920 = 2.083, the scaled preview is 4000x2250, and the rect is (0, 375, 4000, 2625).
     */
    protected Rect computeAllSize(Size pictureSize, Size previewSize)
    {
        float left = 0;
        float right = 0;
        float top = 0;
        float bottom = 0;
        float bmpWidth = pictureSize.width;
        float bmpHeight = pictureSize.height;
        float childWidth = previewSize.width;
        float childHeight = previewSize.height;
        if (m_rotationResult == 90 || m_rotationResult == 270)
        {
            bmpWidth = pictureSize.height;
            bmpHeight = pictureSize.width;
            childWidth = previewSize.height;
            childHeight = previewSize.width;
        }
        float scale = Math.min(bmpWidth / childWidth, bmpHeight / childHeight);
        float destWidth = Math.min(500f, 300f);
        left = (bmpWidth - childWidth * scale) / 2;
        right = bmpWidth - left;
        top = (bmpHeight - childHeight * scale) / 2;
        bottom = bmpHeight - top;
        // Negative offsets are clamped to 0 and the far edge is pulled in by the same amount.
        if (left < 0)
        {
            right += left;
            left = 0;
        }
        if (top < 0)
        {
            bottom += top;
            top = 0;
        }
        int intLeft = (int) left;
        int intTop = (int) top;
        int intRight = (int) right;
        int intBottom = (int) bottom;
        int intBmpWidth = (int) bmpWidth;
        int intBmpHeight = (int) bmpHeight;
        // Width and height are capped so the rect never reaches past the bitmap after truncation
        // to int.
        int rectWidth = intRight > intBmpWidth ? intBmpWidth - intLeft : intRight - intLeft;
        int rectHeight = intBottom > intBmpHeight ? intBmpHeight - intTop : intBottom - intTop;
        return new Rect(intLeft, intTop, rectWidth + intLeft, rectHeight + intTop);
    }

    /**
     * <pre>
     * 전면:1, 후면:0
     * </pre>
     */
    int m_facingMode;

    /**
     * Opens a camera through an OZCamera chosen by API level (DefaultOZCamera below 9,
     * GingerbreadOZCamera otherwise), stores its CameraInfo and computes m_rotationResult from the
     * sensor orientation and the display rotation. Front cameras use (orientation + rotation) mod
     * 360 and then mirror it; back cameras use (orientation - rotation + 360) mod 360, e.g.
     * orientation 90 with the display at 90 gives 0. Without CameraInfo the sensor counts as 90
     * degrees, or 0 when isLandscapeTop is true.
     */
    public void createCamera()
    {
        Camera.CameraInfo cameraInfo = null;
        try
        {

            OZCamera oz = null;
            if (android.os.Build.VERSION.SDK_INT < 9)
            {
                oz = new DefaultOZCamera();
            }
            else
            {
                oz = new GingerbreadOZCamera();
            }
            mCamera = oz.open(m_facingMode == 0);
            cameraInfo = oz.getCameraInfo();
            mCameraInfo = cameraInfo;
            int ninetyDegree = 90;
            int rotation = 0;
            // Converts the Surface.ROTATION_* constant to degrees; getContext() must be an
            // Activity, or the cast throws and the retry path below runs.
            switch (((Activity) getContext()).getWindowManager().getDefaultDisplay().getRotation())
            {
            case Surface.ROTATION_0:
                rotation = 0;
                break;
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
            }
            int degrees = 0;
            if (cameraInfo != null)
            {
                degrees = cameraInfo.orientation;
            }
            else
            {
                if (!isLandscapeTop(getContext()))
                    degrees = ninetyDegree;
            }

            if (cameraInfo != null && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            {
                m_rotationResult = (degrees + rotation) % 360;
                // mirror
                m_rotationResult = (360 - m_rotationResult) % 360;
            }
            else
            {
                // back-facing
                m_rotationResult = (degrees - rotation + 360) % 360;
            }
            // BeepManager is created only on this success path; after a failure it stays null and
            // the picture callback skips the beep.
            m_beepManager = new BeepManager((Activity) getContext());

        }
        catch (Throwable e)
        {
            // A failure above leads to one retry 100 ms later with Camera.open(), which opens the
            // first back-facing camera. mCameraInfo is cleared, so surfaceChanged falls back to
            // its default rotation; if the retry also fails, mCamera is null.
            Log.d("OZViewer", "Camera open retry.");
            try
            {
                Thread.sleep(100);
                mCamera = Camera.open();
            }
            catch (Throwable e2)
            {
                Log.d("OZViewer", "Camera open error:" + e.getLocalizedMessage(), e);
                mCamera = null;
            }
            finally
            {
                mCameraInfo = null;
            }
        }

    }

    /**
     * Info for the camera opened through OZCamera; null after the retry path, which makes the
     * rotation fall back to defaults.
     */
    Camera.CameraInfo mCameraInfo;

    /**
     * Decides whether rotation uses 0 instead of 90 degrees as the sensor orientation when no
     * CameraInfo is available. An entry for Build.DEVICE or Build.MODEL in
     * OZStorage.DEVICE_CAMERA_POSITION_PRIORITY, matched ignoring case, decides first; otherwise
     * the listed device prefixes give false, and other devices give true only for large or xlarge
     * screens.
     */
    public boolean isLandscapeTop(Context context)
    {
        if (OZStorage.DEVICE_CAMERA_POSITION_PRIORITY != null
                && OZStorage.DEVICE_CAMERA_POSITION_PRIORITY.size() > 0)
        {
            for (String d : (Set<String>) OZStorage.DEVICE_CAMERA_POSITION_PRIORITY.keySet())
            {
                if (Build.DEVICE.equalsIgnoreCase(d) || Build.MODEL.equalsIgnoreCase(d))
                {
                    // The mapped value must be an Integer, or the cast throws.
                    return (OZStorage.CAMERA_POSITION_LANDSCAPE_TOP == ((Integer) OZStorage.DEVICE_CAMERA_POSITION_PRIORITY.get(d)).intValue()) ? true : false;
                }
            }
        }

        final boolean isXLargeScreen = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        final boolean isLargeScreen = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;

        // Prefixes are matched against the upper-cased device and model names; the last prefix is
        // tested against DEVICE here and against MODEL in the next branch, with the same result.
        if (Build.DEVICE.toUpperCase().startsWith("SHW-M180") || Build.MODEL.toUpperCase().startsWith("SHW-M180")
                || Build.DEVICE.toUpperCase().startsWith("SHW-M500") || Build.MODEL.toUpperCase().startsWith("SHW-M500")
                || Build.DEVICE.toUpperCase().startsWith("NEXUS 7") || Build.MODEL.toUpperCase().startsWith("NEXUS 7")
                || Build.DEVICE.toUpperCase().startsWith("NEXUS 9") || Build.MODEL.toUpperCase().startsWith("NEXUS 9")
                || Build.DEVICE.toUpperCase().startsWith("SM-T330") || Build.MODEL.toUpperCase().startsWith("SM-T330")
                || Build.DEVICE.toUpperCase().startsWith("SM-T330K") || Build.MODEL.toUpperCase().startsWith("SM-T330K")
                || Build.DEVICE.toUpperCase().startsWith("SM-T330L") || Build.MODEL.toUpperCase().startsWith("SM-T330L")
                || Build.DEVICE.toUpperCase().startsWith("SM-T550") || Build.MODEL.toUpperCase().startsWith("SM-T550")
                || Build.DEVICE.toUpperCase().startsWith("SM-P550") || Build.MODEL.toUpperCase().startsWith("SM-P550")
                || Build.DEVICE.toUpperCase().startsWith("SM-P555") || Build.MODEL.toUpperCase().startsWith("SM-P555")
                || Build.DEVICE.toUpperCase().startsWith("SM-T700") || Build.MODEL.toUpperCase().startsWith("SM-T700")
                || Build.DEVICE.toUpperCase().startsWith("SM-T705"))
        {
            return false;
        }
        else if (Build.MODEL.toUpperCase().startsWith("SM-T705"))
        {
            return false;
        }
        return isXLargeScreen || isLargeScreen;
    }

    /**
     * Scales the first child to cover the whole frame at the preview's aspect ratio, anchored at
     * the top-left so any overflow falls past the right or bottom edge. Example: a 1080x1600 frame
     * with a 1920x1080 preview turned to 1080x1920 gives 1920*1080 > 1080*1600, so the child is
     * 1080 wide and 1920 high, 320 pixels below the frame. Runs only when the bounds changed.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        m_left = left;
        m_top = top;
        m_right = right;
        m_bottom = bottom;
        if (changed && getChildCount() > 0)
        {
            final View child= getChildAt(0);
            float width = (float) (right - left);
            float height = (float) (bottom - top);
            previewWidth = (int) width;
            previewHeight = (int) height;

            // Picks the preview size here when layout comes before surfaceChanged, so both use the
            // same size.
            if ((mSupportedPreviewSizes != null) && (mPreviewSize == null))
            {
                mPreviewSize = getOptimalPreviewSize(mSupportedPreviewSizes);
            }
            if (mPreviewSize != null)
            {
                // In a portrait frame the preview size is swapped so both ratios are compared in
                // the same orientation.
                if (previewWidth < previewHeight)
                {
                    previewWidth = mPreviewSize.height;
                    previewHeight = mPreviewSize.width;
                }
                else
                {
                    previewWidth = mPreviewSize.width;
                    previewHeight = mPreviewSize.height;
                }

            }
            
            // Compares aspect ratios by cross-multiplying: true when the preview is relatively
            // taller than the frame, so the width is matched and the height overflows.
            if (previewHeight * width > previewWidth * height)
            {
                scaledChildWidth = width;
                scaledChildHeight = previewHeight * width / previewWidth;
            }
            else
            {
                scaledChildWidth = previewWidth * height / previewHeight;
                scaledChildHeight = height;
            }
            
            child.layout(0, 0, (int) scaledChildWidth, (int) scaledChildHeight);
            setMeasuredDimension((int) scaledChildWidth, (int) scaledChildHeight);
        }
    }

    boolean isFirst;

    /**
     * Detaches the SurfaceView, clears the cached sizes so a later layout picks them again, and
     * releases the camera; mCamera is null afterwards.
     */
    public void removeAllObject()
    {
        if (mSurfaceView != null)
            removeView(mSurfaceView);
        mSurfaceView = null;
        mHolder = null;
        mPreviewSize = null;
        mSupportedPreviewSizes = null;

        if (mCamera != null)
        {
            mCamera.release();
        }
        mCamera = null;
    }


    /**
     * Attaches a ShootClickListener that shoots, or after a shot discards the picture and restarts
     * the preview.
     */
    public void setShooBtnOnClickListener(OZButton shootBtn)
    {
        shootBtn.setOnClickListener(new ShootClickListener(this));
    }

    /**
     * Attaches a ConfirmClickListener that passes m_bitmap to the base view and hides
     * dialogToHide.
     */
    public void setConfirmBtnOnClickListener(OZButton confirmBtn, final Dialog dialogToHide)
    {
        confirmBtn.setOnClickListener(new ConfirmClickListener(this, dialogToHide));

    }

    /**
     * Runs once the surface has its size and again on each change. It computes m_rotationResult as
     * createCamera does, sets the display orientation, selects the preview and picture sizes,
     * applies focus and flash, and starts the preview. Does nothing without a camera.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
    {
        if (mCamera != null)
        {
            parameters = mCamera.getParameters();

            int rotation = 0;

            switch (((Activity) getContext()).getWindowManager().getDefaultDisplay().getRotation())
            {
            case Surface.ROTATION_0:
                rotation = 0;
                break;
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
            }
            // Default sensor orientation when no CameraInfo is available.
            int degrees = 90;

            if (mCameraInfo != null)
            {
                degrees = mCameraInfo.orientation;
            }
            else
            {
                if (isLandscapeTop(getContext()))
                {
                    degrees = 0;
                }
            }
            if (mCameraInfo != null && mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            {
                m_rotationResult = (degrees + rotation) % 360;
                // mirror
                m_rotationResult = (360 - m_rotationResult) % 360;
            }
            else
            {
                // back-facing
                m_rotationResult = (degrees - rotation + 360) % 360;
            }
            mCamera.setDisplayOrientation(m_rotationResult);

            // Picks a size only when onLayout has not already done so; this needs
            // mSupportedPreviewSizes, which the constructor reads.
            if (mPreviewSize == null)
            {
                // bestDefaultPreviewSize
                mPreviewSize = getOptimalPreviewSize(mSupportedPreviewSizes);

            }
            Size bestPictureSize = null;
            List<Size> sizes = mCamera.getParameters().getSupportedPictureSizes();
            // Keeps only the picture sizes whose aspect ratio some preview size shares, then sorts
            // them largest first.
            checkSupportedPictureSizeAtPreviewSize(sizes);
            sizes = bubble_sort(sizes, sizes.size());
            boolean findSizeOverVGA = false;
            // Scanning from the smallest upwards finds the smallest size of at least 640*1440 =
            // 921600 pixels, e.g. 1280x960 (1228800) rather than 4000x3000; with no such size the
            // largest, at index 0, is used.
            for (int i = sizes.size() - 1; i >= 0; --i)
            {
                if (sizes.get(i).width * sizes.get(i).height >= (640 * 1440))
                {
                    findSizeOverVGA = true;
                    bestPictureSize = sizes.get(i);
                    break;
                }
            }

            if (!findSizeOverVGA)
            {
                bestPictureSize = sizes.get(0);
            }

            mPictureSize = bestPictureSize;

            parameters.setPictureSize(mPictureSize.width, mPictureSize.height);
            parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
            // Auto focus is set only when the camera lists it; otherwise the focus mode stays as
            // read.
            String focusMode = findSettableValue(parameters.getSupportedFocusModes(), Camera.Parameters.FOCUS_MODE_AUTO);
            if (focusMode != null)
            {
                parameters.setFocusMode(focusMode);
            }

            // flash auto
            doSetTorch(parameters, 2);

            Log.d("OZViewer", "selectPreviewSize(" + mPreviewSize.width + "," + mPreviewSize.height + ") selectPictureSize("
                              + bestPictureSize.width + "," + bestPictureSize.height + ")");

            // Requests layout so the frame is laid out again with the chosen preview size.
            requestLayout();
            pictureWidth = bestPictureSize.width;
            pictureHeight = bestPictureSize.height;
            pictureRatioW = (float) bestPictureSize.width / mPreviewSize.width;
            pictureRatioH = (float) bestPictureSize.height / mPreviewSize.height;

            // set parameters
            mCamera.setParameters(parameters);

            // The preview starts only after the parameters above are applied.
            startCameraPreview();
        }
    }

    /**
     * Starts the preview when a camera is open and otherwise does nothing.
     */
    public void startCameraPreview()
    {
        if (mCamera == null)
        {
            return;
        }
        if (mCamera != null)
        {
            startPreview(mCamera);
        }
    }

    /**
     * Calls startPreview and, on any Throwable, tries exactly once more; a second failure is only
     * logged.
     */
    protected void startPreview(Camera camera)
    {

        try
        {
            camera.startPreview();

        }
        catch (Throwable e)
        {
            Log.d("OZViewer", "Camera is start preview error. one more retry :" + e.getLocalizedMessage());
            try
            {
                camera.startPreview();
            }
            catch (Throwable e2)
            {
                Log.e("OZViewer", "Camera is start preview error : :" + e.getLocalizedMessage());
            }
            finally
            {

            }

        }
    }

    /**
     * Binds the camera to the new surface; an IOException is only logged.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        try
        {
            if (mCamera != null)
            {
                mCamera.setPreviewDisplay(holder);
                
            }
        }
        catch (IOException exception)
        {
            Log.e("OZViewer", "IOException caused by setPreviewDisplay()", exception);
        }

    }

    /**
     * Stops the preview when the surface goes away; the camera stays open until removeAllObject.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        if (mCamera != null)
        {
            mCamera.stopPreview();
        }
    }

}
