/*
 * Hosts a camera preview SurfaceView between two filler views, chooses the preview and picture
 * sizes, and places the preview according to the parent window's camera style and content
 * rectangle. setCamera stores the camera, filters its preview sizes and requests a layout.
 * surfaceCreated attaches the holder. surfaceChanged computes the display orientation, picks the
 * sizes, sets focus and flash, wires the flash and facing buttons on its first call, applies the
 * parameters and may start the preview. onMeasure and onLayout use the chosen preview size and the
 * parent's m_c rectangle to size the surface, and removeAllObject releases the camera and clears
 * this state.
 */
package oz.client.shape.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oz.main.OZStorage;

/**
 * Children are used by index: 0 and 2 are filler layouts that onLayout can paint black as bars,
 * and 1 is the SurfaceView, so the order set in the constructor must be kept.
 */
public class OZImagePickerView extends LinearLayout implements SurfaceHolder.Callback {
    /**
     * Offset of the surface computed by onLayout; in the cropping styles it is how far the scaled
     * preview overhangs the content rectangle on each side.
     */
    public float posLeft;
    public float posTop;
    SurfaceView mSurfaceView;
    SurfaceHolder mHolder;
    /**
     * Preview sizes left after setCamera drops those larger than the screen; getOptimalPreviewSize
     * may reorder this list in place.
     */
    List mSupportedPreviewSizes;
    /**
     * Chosen lazily, at most once, by onMeasure, onLayout or surfaceChanged; only removeAllObject
     * clears it so it is chosen again.
     */
    Camera.Size mPreviewSize;
    Camera.Size mPictureSize;
    Camera mCamera;
    /**
     * Parameters read in surfaceChanged and reused later by the flash button listener and by
     * getOptimalPreviewSizeDefault.
     */
    Camera.Parameters parameters;
    /**
     * Display rotation in degrees (0, 90, 180 or 270) from calcOrientation, passed to
     * setDisplayOrientation and used by tryPreviewSize.
     */
    public int rotationResult = 0;
    /**
     * Set by onLayout in CAMERA_STYLE_ALL: 1 when the preview is fitted to the height, 2 when it
     * is fitted to the width.
     */
    public float flagLayout = 0;
    public int pictureHeight;
    public int pictureWidth;
    /**
     * Picture size divided by preview size per axis, set at the end of surfaceChanged.
     */
    public float pictureRatioW;
    public float pictureRatioH = 1.0f;
    /**
     * Density each picture size is tested against by isSupportPictureSize; surfaceChanged replaces
     * it with parent.m_dpi before choosing a picture size for the non-seal, non-ID styles.
     */
    int dpi = 96;
    /**
     * Target pixel count of 921600, used to break ratio ties and as the minimum area for seal and
     * ID pictures.
     */
    private final int DEFAULT_IMAGE_SIZE = 1280 * 720;
    /**
     * Makes surfaceChanged install the button listeners only on its first call.
     */
    boolean isFirst = true;
    ICImagePickerWnd parent;
    public int previewHeight;
    public int previewWidth;
    public float scaledChildHeight;
    public float scaledChildWidth;

    /** プレビュー解析スレッドの実行中フラグ */
    boolean threadRunning;

    /**
     * Only sets the flag; no thread is created here.
     */
    public void startThread() {
        threadRunning = true;
    }

    public void stopThread() {
        threadRunning = false;
    }

    /**
     * Children are added as filler, surface, filler, and this view registers as the holder's
     * callback so surface events drive camera setup.
     */
    public OZImagePickerView(Context context, ICImagePickerWnd icImagePickerWnd) {
        super(context);
        this.parent = icImagePickerWnd;
        mSurfaceView = new SurfaceView(context);
        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout linearLayout2 = new LinearLayout(context);
        mSurfaceView.bringToFront();
        addView(linearLayout);
        addView(mSurfaceView);
        addView(linearLayout2);
        mHolder = mSurfaceView.getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Sorts the first i entries in place into descending order: minSize is true when the left one
     * is smaller, and then the two are swapped. For example, [640x480, 1280x720] becomes
     * [1280x720, 640x480]. Callers scan from the end to meet the smallest sizes first.
     */
    private List bubble_sort(List list, int i) {
        for (int i2 = 0; i2 < i; i2++) {
            for (int i3 = 1; i3 < i - i2; i3++) {
                if (minSize((Camera.Size) list.get(i3 - 1), (Camera.Size) list.get(i3))) {
                    Object obj = list.get(i3 - 1);
                    list.set(i3 - 1, list.get(i3));
                    list.set(i3, obj);
                }
            }
        }
        return list;
    }

    /**
     * Combines the display rotation with the sensor orientation as setDisplayOrientation expects.
     * The sensor orientation falls back to 90, or to 0 when there is no camera info and
     * isLandscapeTop holds. For a back camera at 90 with display rotation 1 (90 degrees), the
     * result is (90-90+360)%360 = 0. For a front camera at 270 with rotation 0, the result is
     * (270+0)%360 = 270, which is mirrored to (360-270)%360 = 90.
     */
    private void calcOrientation() {
        int displayRotation = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getRotation();
        // Rotation codes 1, 2 and 3 map to 90, 180 and 270 degrees, and any other code maps to 0.
        int i = displayRotation != 1 ? displayRotation != 2 ? displayRotation != 3 ? 0 : 270 : 180 : 90;
        int i2 = 90;
        if (parent.mCameraInfo != null) {
            i2 = parent.mCameraInfo.orientation;
        } else if (isLandscapeTop(getContext()))
            i2 = 0;
        if (parent.mCameraInfo != null && parent.mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotationResult = (i2 + i) % 360;
            rotationResult = (360 - rotationResult) % 360;
        } else
            rotationResult = ((i2 - i) + 360) % 360;
    }

    /**
     * Converts the on-screen rectangle a picture size would fill into a density per axis, dividing
     * each pixel dimension by the parent's m_s size over 72. For example, a 1440-pixel-wide
     * rectangle with m_sWidth 720 gives 1440/10 = 144, which is then compared with dpi.
     */
    private PointF calcSupportPictureSizeToDPI(Camera.Size size) {
        Rect rect = new Rect();
        if (parent.getCameraType() == ICImagePickerWnd.CAMERA_STYLE_CENTER || parent.getCameraType() == ICImagePickerWnd.CAMERA_STYLE_SEAL || parent.getCameraType() == ICImagePickerWnd.CAMERA_STYLE_ID) {
            parent.computeCenterSize();
            Log.e("OZViewer", "calcSupportPictureSize NOT_YET(ICImagePickerWnd.CAMERA_STYLE_CENTER, ICImagePickerWnd.CAMERA_STYLE_SEAL, ICImagePickerWnd.CAMERA_STYLE_ID)");
        } else
            rect.set(parent.computeAllSize(size, mPreviewSize));
        return new PointF(rect.width() / (parent.m_sWidth / 72f), rect.height() / (parent.m_sHeight / 72f));
    }

    /**
     * Removes the picture sizes whose aspect ratio matches none of the preview sizes.
     * If every size is removed, the closest match is added back.
     */
    private void checkSupportedPictureSizeAtPreviewSize(List list, List list2) {
        // With no preview list given, the picture sizes are checked against all of the camera's
        // preview sizes.
        if (list2 == null)
            list2 = mCamera.getParameters().getSupportedPreviewSizes();
        double d2 = 1.0d;
        Camera.Size size = null;
        // Walks backwards so that removing the current entry does not shift the ones still to be
        // visited; the list passed in is changed in place.
        for (int size2 = list.size() - 1; size2 >= 0; size2--) {
            Camera.Size size3 = (Camera.Size) list.get(size2);
            double d4 = (double) size3.width / size3.height;
            int size4 = list2.size() - 1;
            boolean z = false;
            while (true) {
                if (size4 < 0) {
                    break;
                }
                Camera.Size size5 = (Camera.Size) list2.get(size4);
                double abs = Math.abs(d4 - (double) size5.width / size5.height);
                // d2 and size carry across all picture sizes, so they end up holding the single
                // closest ratio match overall, with ties going to the area nearest
                // DEFAULT_IMAGE_SIZE.
                if (abs < d2) {
                    size = size3;
                    d2 = abs;
                } else if (d2 == abs && size != null && Math.abs((size.width * size.height) - DEFAULT_IMAGE_SIZE) > Math.abs((size3.width * size3.height) - DEFAULT_IMAGE_SIZE)) {
                    size = size3;
                }
                // A picture size is kept as soon as one preview ratio lies within 0.05. For
                // example, 4000x3000 (1.333) matches 640x480 exactly, while against 1280x720 alone
                // (1.778) it would be removed.
                if (abs < 0.05d) {
                    z = true;
                    break;
                }
                size4--;
            }
            if (!z) {
                list.remove(size2);
                Log.d("OZViewer", "remove picture size : " + size3.width + ", " + size3.height);
            }
        }
        if (list.size() == 0)
            list.add(size);
    }

    /**
     * Turns a flash constant into the camera's mode string, but only if the parent marks that mode
     * supported and the camera lists it; otherwise the current mode stays. The caller must still
     * pass the parameters to setParameters.
     */
    final void doSetTorch(Camera.Parameters parameters, int i) {
        String findSettableValue;
        switch (i) {
            case ICImagePickerWnd.FLASH_MODE_OFF:
                findSettableValue = parent.supportFlashModeOff ? findSettableValue(parameters.getSupportedFlashModes(), "off") : null;
                break;
            case ICImagePickerWnd.FLASH_MODE_ON:
                findSettableValue = parent.supportFlashModeOn ? findSettableValue(parameters.getSupportedFlashModes(), "on") : null;
                break;
            case ICImagePickerWnd.FLASH_MODE_AUTO:
                findSettableValue = parent.supportFlashModeAuto ? findSettableValue(parameters.getSupportedFlashModes(), "auto") : null;
                break;
            default:
                findSettableValue = null;
                break;
        }
        if (findSettableValue != null)
            parameters.setFlashMode(findSettableValue);
    }

    /**
     * Keeps the sizes whose width over height lies within 0.01 of f. For example, 1440x1080
     * (1.3333) matches f = 1.333, but 1280x720 does not.
     */
    private List findSameRatioSize(List list, float f) {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < list.size(); i++)
            if (Math.abs(f - ((float) ((Camera.Size) list.get(i)).width / ((Camera.Size) list.get(i)).height)) < 0.01f)
                arrayList.add(list.get(i));
        return arrayList;
    }

    private List findSameRatioSize(List list, Camera.Size size) {
        return findSameRatioSize(list, (float) size.width / size.height);
    }

    /**
     * Returns the first candidate, in argument order, that the collection contains, or null when
     * the collection is null or holds none of them.
     */
    private String findSettableValue(Collection collection, String... strArr) {
        String str = null;
        Log.i("OZViewer", "Supported values: " + collection);
        if (collection != null) {
            for (String str2 : strArr) {
                if (collection.contains(str2)) {
                    str = str2;
                    break;
                }
            }
        }
        Log.i("OZViewer", "Settable value: " + str);
        return str;
    }

    /**
     * Wraps the chosen preview size so the picture sizes for seal and ID are checked against that
     * one ratio. It returns null before a size is chosen, which makes the check fall back to every
     * preview size.
     */
    private List getIDSealPreviewSize() {
        if (mPreviewSize != null) {
            List arrayList = new ArrayList();
            arrayList.add(mPreviewSize);
            return arrayList;
        }
        return null;
    }

    /**
     * The seal style takes the size nearest 1280x720. The ID style sorts the list (in place) and
     * returns the smallest-width size whose area reaches 1920*1080, or the largest if none does.
     * The other styles use ratio voting.
     */
    private Camera.Size getOptimalPreviewSize(List list) {
        if (parent.getCameraType() == ICImagePickerWnd.CAMERA_STYLE_SEAL)
            return getOptimalPreviewSizeDefault(list, 1280, 720);
        if (parent.getCameraType() == ICImagePickerWnd.CAMERA_STYLE_ID) {
            list = bubble_sort(list, list.size());
            int i = 1920 * 1080;
            for (int size = list.size() - 1; size >= 0; size--) {
                Camera.Size obj = (Camera.Size) list.get(size);
                if (obj.width * obj.height >= i)
                    return obj;
            }
            return (Camera.Size) list.get(0);
        }
        return getOptimalPreviewSizeDefault(list);
    }

    /**
     * Picks the preview size whose aspect ratio is shared by the most picture sizes,
     * favouring ratios close to the screen's.
     */
    private Camera.Size getOptimalPreviewSizeDefault(List list) {
        // The screen sides are ordered long over short, so 1080x1920 and 1920x1080 both give a
        // ratio of 1.778.
        int i = OZStorage.m_screenWidth;
        int i2 = OZStorage.m_screenHeight;
        if (i2 > i) {
            int i3 = i2;
            i2 = i;
            i = i3;
        }
        float f = i / ((float) i2);
        // Uses the parameters stored by surfaceChanged when they exist, and otherwise asks the
        // parent's camera.
        List supportedPictureSizes = parameters == null ? parent.mCamera.getParameters().getSupportedPictureSizes() : parameters.getSupportedPictureSizes();
        int i4 = 0;
        int best = 0;
        // fArr packs each distinct ratio at index i4, iArr holds its score, and iArr2 holds the
        // list index of the first size with that ratio. The list must not be empty, or iArr2[0]
        // does not exist.
        float[] fArr = new float[list.size()];
        int[] iArr = new int[list.size()];
        int[] iArr2 = new int[list.size()];
        for (int i5 = 0; i5 < list.size(); i5++) {
            boolean z;
            // A duplicate ratio is written at i4 without advancing i4, so the next size overwrites
            // it.
            fArr[i4] = (float) ((Camera.Size) list.get(i5)).width / ((Camera.Size) list.get(i5)).height;
            int i6 = 0;
            while (true) {
                if (i6 >= i4) {
                    z = false;
                    break;
                } else if (Math.abs(fArr[i6] - fArr[i4]) < 0.01f) {
                    z = true;
                    break;
                } else
                    i6++;
            }
            if (!z) {
                float abs = Math.abs(f - fArr[i4]);
                // The score is the number of picture sizes sharing the ratio, times 1.5
                // (truncated) when the ratio is within 0.2 of the screen's. For example, 16:9 with
                // 4 picture sizes on a 1.778 screen scores 6 and beats 4:3 with 5 sizes.
                iArr[i4] = (int) (abs < 0.2f ? findSameRatioSize(supportedPictureSizes, fArr[i4]).size() * 1.5f : findSameRatioSize(supportedPictureSizes, fArr[i4]).size());
                iArr2[i4] = i5;
                // The strict comparison keeps the earlier ratio on ties, and best starts at the
                // first ratio, so that ratio wins when every score is 0.
                if (iArr[i4] > iArr[best])
                    best = i4;
                i4++;
            }
        }
        return (Camera.Size) list.get(iArr2[best]);
    }

    /**
     * First pass: among sizes within 0.1 of the target ratio, take the height closest to i2. Only
     * if none qualifies is the ratio ignored in a second pass. For a 1280x720 target, 1280x720
     * beats 1920x1080 (a height gap of 0 against 360).
     */
    private Camera.Size getOptimalPreviewSizeDefault(List list, int i, int i2) {
        double d = (double) i / i2;
        double d2 = Double.MAX_VALUE;
        double d3 = Double.MAX_VALUE;
        Camera.Size size = null;
        if (list == null)
            return null;
        Iterator it = list.iterator();

        while (it.hasNext()) {
            Camera.Size size2 = (Camera.Size) it.next();
            if (Math.abs((double) size2.width / size2.height - d) <= 0.1d && Math.abs(((double) size2.height) - ((double) i2)) < d3) {
                d3 = Math.abs(((double) size2.height) - ((double) i2));
                size = size2;
            }
        }
        if (size == null) {
            Iterator it2 = list.iterator();
            while (it2.hasNext()) {
                Camera.Size size4 = (Camera.Size) it2.next();
                if (Math.abs(((double) size4.height) - ((double) i2)) < d2) {
                    d2 = Math.abs(((double) size4.height) - ((double) i2));
                    size = size4;
                }
            }
        }
        return size;
    }

    /**
     * Prefers sizes with the preview's ratio. Scanning from the end of the descending list returns
     * the smallest size that reaches dpi on both axes. With no size of that ratio, it takes any
     * size that reaches dpi, or returns null so the caller falls back to the largest.
     */
    private Camera.Size getSupportPictureSize(List list, Camera.Size size) {
        List findSameRatioSize = findSameRatioSize(list, size);
        if (findSameRatioSize.size() == 0) {
            for (int size2 = list.size() - 1; size2 >= 0; size2--) {
                if (isSupportPictureSize((Camera.Size) list.get(size2)))
                    return (Camera.Size) list.get(size2);
            }
            return null;
        }
        Camera.Size size3 = null;
        for (int size4 = findSameRatioSize.size() - 1; size4 >= 0; size4--) {
            if (isSupportPictureSize((Camera.Size) findSameRatioSize.get(size4))) {
                size3 = (Camera.Size) findSameRatioSize.get(size4);
                break;
            }
        }
        if (size3 != null)
            return size3;
        // none reaches the target dpi: take the size closest to it
        float f3 = Float.MAX_VALUE;
        int i2 = -1;
        for (int i3 = 0; i3 < findSameRatioSize.size(); i3++) {
            PointF calcSupportPictureSizeToDPI = calcSupportPictureSizeToDPI((Camera.Size) findSameRatioSize.get(i3));
            float f4 = calcSupportPictureSizeToDPI.x - dpi;
            float f5 = calcSupportPictureSizeToDPI.y - dpi;
            // Squared distance to (dpi, dpi). For example, 90 and 100 against 96 gives 36 + 16 =
            // 52.
            float f6 = (f4 * f4) + (f5 * f5);
            if (f6 < f3) {
                i2 = i3;
                f3 = f6;
            }
        }
        return (Camera.Size) findSameRatioSize.get(i2);
    }

    /**
     * Both axes must reach dpi.
     */
    private boolean isSupportPictureSize(Camera.Size size) {
        PointF calcSupportPictureSizeToDPI = calcSupportPictureSizeToDPI(size);
        return calcSupportPictureSizeToDPI.x >= dpi && calcSupportPictureSizeToDPI.y >= dpi;
    }

    /**
     * Orders by width, then by height; bubble_sort swaps whenever this returns true.
     */
    private boolean minSize(Camera.Size size, Camera.Size size2) {
        return size.width < size2.width || (size.width == size2.width && size.height < size2.height);
    }

    /**
     * Only for the center, seal and ID styles on API 14 or later. The setter is found by
     * reflection, and any failure is printed and ignored. It runs before setParameters in
     * surfaceChanged, so the hint is applied along with the other settings.
     */
    private void setRecordingHint() {
        if (Build.VERSION.SDK_INT >= 14 && (parent.getCameraType() == ICImagePickerWnd.CAMERA_STYLE_CENTER || parent.getCameraType() == ICImagePickerWnd.CAMERA_STYLE_SEAL || parent.getCameraType() == ICImagePickerWnd.CAMERA_STYLE_ID)) {
            if (parameters != null) {
                try {
                    Method method = parameters.getClass().getMethod("setRecordingHint", boolean.class);
                    method.invoke(parameters, true);
                    System.out.println("Camera parameter : setRecordingHint(true);");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uses the preview size when one is chosen, and otherwise the w and h passed in. At 90 or 270
     * degrees the two are swapped to match the rotated display. For example, 1280x720 turned 90
     * degrees gives previewWidth 720 and previewHeight 1280; at 0 or 180 it stays 1280x720.
     */
    private void tryPreviewSize(int w, int h) {
        boolean z = false;
        int prevHeight = w;
        int prevWidth = h;
        if (rotationResult == 90 || rotationResult == 270)
            z = true;
        if (mPreviewSize != null) {
            prevHeight = mPreviewSize.width;
            prevWidth = mPreviewSize.height;
        }
        if (z) {
            previewWidth = prevWidth;
            previewHeight = prevHeight;
            return;
        }
        previewWidth = prevHeight;
        previewHeight = prevWidth;
    }

    /**
     * A per-device entry in DEVICE_CAMERA_POSITION_PRIORITY, matched by device or model name,
     * decides first. The listed models always return false. Otherwise the answer is true for large
     * or xlarge screens, from the screenLayout size mask values 3 and 4.
     */
    public boolean isLandscapeTop(Context context) {
        if (OZStorage.DEVICE_CAMERA_POSITION_PRIORITY != null && OZStorage.DEVICE_CAMERA_POSITION_PRIORITY.size() > 0) {
            for (String model : (Set<String>) OZStorage.DEVICE_CAMERA_POSITION_PRIORITY.keySet()) {
                if (Build.DEVICE.equalsIgnoreCase(model) || Build.MODEL.equalsIgnoreCase(model))
                    return OZStorage.CAMERA_POSITION_LANDSCAPE_TOP == ((Integer) OZStorage.DEVICE_CAMERA_POSITION_PRIORITY.get(model)).intValue();
            }
        }
        if (OZStorage.isDeviceIncludedInModels(new String[]{"SHW-M180", "SHW-M500", "NEXUS 7", "NEXUS 9", "SM-T330", "SM-T550", "SM-P550", "SM-P555", "SM-T700", "SM-T705"}))
            return false;

        int i = 1;
        boolean z = (context.getResources().getConfiguration().screenLayout & 15) == 4;
        if ((context.getResources().getConfiguration().screenLayout & 15) != 3)
            i = 0;
        if (z)
            return true;
        return i != 0;
    }

    /**
     * Changes the surface visibility at once on the UI thread, and otherwise posts the change to
     * it.
     */
    public void layoutResizeWithID(boolean show) {
        Runnable runnable = new LayoutResizeWithIdRunnable(this, show);
        if (OZStorage.isUIThread())
            runnable.run();
        else
            post(runnable);
    }

    @Override
    protected void onLayout(boolean z, int i, int i2, int i3, int i4) {
        // Works only when the bounds changed and the children exist, because it addresses children
        // 0 to 2 by index.
        if (z && getChildCount() > 0) {
            View surfaceView = getChildAt(1);
            float f5 = i3 - i;
            float f6 = i4 - i2;
            calcOrientation();
            if (parent.getCameraType() == ICImagePickerWnd.CAMERA_STYLE_ALL) {
                int i5 = (int) f5;
                int i6 = (int) f6;
                tryPreviewSize(i5, i6);
                // Cross-multiplied aspect test that is true when the view is wider than the
                // preview. For example, a 1920x1080 view with a 1440x1080 preview gives 1080*1920
                // > 1440*1080, so the preview is fitted to the height at 1440x1080.
                if (previewHeight * f5 > previewWidth * f6) {
                    scaledChildWidth = (previewWidth * f6) / previewHeight;
                    scaledChildHeight = f6;
                    posLeft = 0.0f;
                    posTop = 0.0f;
                    // When the fitted preview would run past the view starting at m_cLeft, its
                    // right edge is aligned to m_cRight if it is narrower than m_cRight, and
                    // otherwise it stays at 0.
                    if (parent.m_cLeft + scaledChildWidth > f5) {
                        if (scaledChildWidth < parent.m_cRight)
                            posLeft = parent.m_cRight - scaledChildWidth;
                        surfaceView.layout((int) posLeft, (int) posTop, (int) (scaledChildWidth + posLeft), i6);
                    } else {
                        // When the content rectangle is wider than the preview, the preview is
                        // centred in it and the filler children fill the gaps on either side as
                        // black bars.
                        if (parent.m_cRight - parent.m_cLeft > scaledChildWidth) {
                            posLeft = parent.m_cLeft + ((parent.m_cRight - parent.m_cLeft) - scaledChildWidth) / 2.0f;
                            getChildAt(0).layout((int) parent.m_cLeft, (int) parent.m_cTop, (int) posLeft, (int) parent.m_cBottom);
                            getChildAt(0).setBackgroundColor(Color.BLACK);
                            getChildAt(2).layout((int) (posLeft + scaledChildWidth), (int) parent.m_cTop, (int) parent.m_cRight, (int) parent.m_cBottom);
                            getChildAt(2).setBackgroundColor(Color.BLACK);
                        } else {
                            posLeft = parent.m_cLeft;
                        }
                        surfaceView.layout((int) posLeft, (int) posTop, (int) (scaledChildWidth + posLeft), i6);
                        flagLayout = 1.0f;
                    }
                } else {
                    scaledChildWidth = f5;
                    scaledChildHeight = (previewHeight * f5) / previewWidth;
                    posLeft = 0.0f;
                    posTop = 0.0f;
                    // The same placement as the width case, applied vertically: the bottom is
                    // aligned to m_cBottom on overflow, and otherwise the preview is centred with
                    // black bars above and below.
                    if (parent.m_cTop + scaledChildHeight > f6) {
                        if (scaledChildHeight < parent.m_cBottom)
                            posTop = (int) (parent.m_cBottom - scaledChildHeight);
                        surfaceView.layout((int) posLeft, (int) posTop, i5, (int) (scaledChildHeight + posTop));
                    } else {
                        if (parent.m_cBottom - parent.m_cTop > scaledChildHeight) {
                            posTop = parent.m_cTop + ((parent.m_cBottom - parent.m_cTop) - scaledChildHeight) / 2.0f;
                            getChildAt(0).layout((int) parent.m_cLeft, (int) parent.m_cTop, (int) parent.m_cRight, (int) posTop);
                            getChildAt(0).setBackgroundColor(Color.BLACK);
                            getChildAt(2).layout((int) parent.m_cLeft, (int) (posTop + scaledChildHeight), (int) parent.m_cRight, (int) parent.m_cBottom);
                            getChildAt(2).setBackgroundColor(Color.BLACK);
                        } else
                            posTop = parent.m_cTop;
                        surfaceView.layout((int) posLeft, (int) posTop, i5, (int) (scaledChildHeight + posTop));
                        flagLayout = 2.0f;
                    }
                }
            } else {
                if (mSupportedPreviewSizes != null && mPreviewSize == null)
                    mPreviewSize = getOptimalPreviewSize(mSupportedPreviewSizes);
                float f4 = parent.m_cRight - parent.m_cLeft;
                float f3 = parent.m_cBottom - parent.m_cTop;
                tryPreviewSize((int) f4, (int) f3);
                // The cropping styles scale the preview to cover the content rectangle. For
                // example, a 1000x500 rectangle with a 1280x720 preview gives 720*1000 > 1280*500,
                // so the width is 1000, the height is 562.5, and posTop = 31.25 is the overhang on
                // each side.
                if (previewHeight * f4 > previewWidth * f3) {
                    scaledChildWidth = f4;
                    scaledChildHeight = (previewHeight * f4) / previewWidth;
                } else {
                    scaledChildHeight = f3;
                    scaledChildWidth = (previewWidth * f3) / previewHeight;
                }
                posLeft = (scaledChildWidth - f4) / 2.0f;
                posTop = (scaledChildHeight - f3) / 2.0f;
                if (parent.getCameraType() == ICImagePickerWnd.CAMERA_STYLE_SEAL) {
                    // The seal style gives the surface a 1x1 pixel box at the rectangle's corner,
                    // so it stays attached without showing.
                    surfaceView.layout((int) parent.m_cLeft, (int) parent.m_cTop, ((int) parent.m_cLeft) + 1, ((int) parent.m_cTop) + 1);
                } else if (parent.getCameraType() == ICImagePickerWnd.CAMERA_STYLE_ID) {
                    // The ID style shifts the surface up and left by the overhang, which centres
                    // the cropped preview on the content rectangle.
                    int i7 = (int) (parent.m_cLeft - posLeft);
                    int i8 = (int) (parent.m_cTop - posTop);
                    surfaceView.layout(i7, i8, (int) (i7 + scaledChildWidth), (int) (i8 + scaledChildHeight));
                } else
                    surfaceView.layout(0, 0, (int) scaledChildWidth, (int) scaledChildHeight);
                setMeasuredDimension((int) scaledChildWidth, (int) scaledChildHeight);
            }
        }
    }

    @Override
    protected void onMeasure(int i, int i2) {
        // The ALL style takes the parent's m_w by m_h and picks the preview size here, so that
        // onLayout's tryPreviewSize can use it.
        if (parent.getCameraType() == ICImagePickerWnd.CAMERA_STYLE_ALL) {
            setMeasuredDimension(parent.m_w, parent.m_h);
            if (mSupportedPreviewSizes != null && mPreviewSize == null)
                mPreviewSize = getOptimalPreviewSize(mSupportedPreviewSizes);
        } else
            super.onMeasure(i, i2);
    }

    /**
     * Releases the camera and clears the surface and sizes; afterwards the layoutResizeWithID
     * runnable does nothing, and the next camera gets a new preview size.
     */
    public void removeAllObject() {
        if (mSurfaceView != null)
            removeView(mSurfaceView);
        mSurfaceView = null;
        mHolder = null;
        mPreviewSize = null;
        mSupportedPreviewSizes = null;
        if (mCamera != null)
            mCamera.release();
        mCamera = null;
    }

    /**
     * Drops any preview size larger than the screen's longer side in both dimensions. With a
     * 1920x1080 screen, 2560x1440 is dropped, while 1920x1080 and 2048x1080 are kept. It then asks
     * for a layout so the measure and layout passes pick a size.
     */
    public void setCamera(Camera camera) {
        mCamera = camera;
        if (mCamera != null) {
            mSupportedPreviewSizes = mCamera.getParameters().getSupportedPreviewSizes();
            Point windowSize = OZStorage.getScreenSize(getContext());
            int windowSizeWod = Math.max(windowSize.x, windowSize.y);
            ArrayList arrayList = new ArrayList();
            for (int i = 0; i < mSupportedPreviewSizes.size(); i++) {
                Camera.Size size = (Camera.Size) mSupportedPreviewSizes.get(i);
                if (windowSizeWod < size.width && windowSizeWod < size.height)
                    Log.i("OZViewer", String.format("remove preview size(%d, %d)", size.width, size.height));
                else
                    arrayList.add(size);
            }
            mSupportedPreviewSizes = arrayList;
            checkSupportedPictureSizeAtPreviewSize(mSupportedPreviewSizes, null);
            requestLayout();
        }
    }

    /**
     * Order matters: the parameters are read first, the orientation is set before the preview, the
     * sizes are chosen and written, focus and flash are applied, and only then does setParameters
     * apply them all at once.
     */
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {
        if (mCamera != null) {
            parameters = mCamera.getParameters();
            calcOrientation();
            mCamera.setDisplayOrientation(rotationResult);
            if (mPreviewSize == null)
                mPreviewSize = getOptimalPreviewSize(mSupportedPreviewSizes);
            // z is true for the styles other than seal and ID, which check picture sizes against
            // all preview ratios and choose them by density.
            boolean z = parent.getCameraType() != ICImagePickerWnd.CAMERA_STYLE_SEAL && parent.getCameraType() != ICImagePickerWnd.CAMERA_STYLE_ID;
            List supportedPictureSizes = mCamera.getParameters().getSupportedPictureSizes();
            checkSupportedPictureSizeAtPreviewSize(supportedPictureSizes, z ? null : getIDSealPreviewSize());
            if (supportedPictureSizes.size() == 0)
                supportedPictureSizes = mCamera.getParameters().getSupportedPictureSizes();
            // After sorting, the largest size is first, so the scans from the end meet the
            // smallest sizes first.
            if (supportedPictureSizes.size() > 1)
                supportedPictureSizes = bubble_sort(supportedPictureSizes, supportedPictureSizes.size());
            Camera.Size size = null;
            // Seal and ID take the smallest size with at least 1280*720 pixels, or the largest
            // size when none is that big.
            if (!z) {
                for (int size2 = supportedPictureSizes.size() - 1; size2 >= 0; size2--) {
                    if (((Camera.Size) supportedPictureSizes.get(size2)).width * ((Camera.Size) supportedPictureSizes.get(size2)).height >= DEFAULT_IMAGE_SIZE) {
                        size = (Camera.Size) supportedPictureSizes.get(size2);
                        break;
                    }
                }
                if (size == null)
                    size = (Camera.Size) supportedPictureSizes.get(0);
            } else {
                dpi = parent.m_dpi;
                size = getSupportPictureSize(supportedPictureSizes, mPreviewSize);
                if (size == null)
                    size = (Camera.Size) supportedPictureSizes.get(0);
            }
            mPictureSize = size;
            parameters.setPictureSize(mPictureSize.width, mPictureSize.height);
            parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
            String findSettableValue = findSettableValue(parameters.getSupportedFocusModes(), "auto");
            if (findSettableValue != null)
                parameters.setFocusMode(findSettableValue);
            // The listeners below read mCamera and parameters when clicked, so they use the values
            // from the latest surfaceChanged even though they are installed only once.
            if (isFirst) {

                parent.setOZButtonOnClickListener(parent.OZImagePickerFlashButton, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When no flash mode is supported, a click changes nothing.
                        if (!(parent.supportFlashModeAuto || parent.supportFlashModeOff ||
                                parent.supportFlashModeOn))
                            return;

                        // cycle off -> auto -> on -> off
                        int[] flashArr = {0, 2, 1};
                        // If m_flashMode holds none of these values, it stays as it is.
                        for (int i = 0; i < flashArr.length; ++i) {
                            if (flashArr[i] == parent.m_flashMode) {
                                if (i == (flashArr.length - 1))
                                    parent.m_flashMode = flashArr[0];
                                else
                                    parent.m_flashMode = flashArr[i + 1];
                                break;
                            }
                        }

                        parent.nativeSetImagePickerFlashMode(parent.m_flashMode);
                        parent.getOZButtonFromResouce(parent.OZImagePickerFlashButton, null, parent.getFlashBGDefalutPath(), null, false);
                        // Applies the new mode to the stored parameters and pushes them to the
                        // camera at once.
                        doSetTorch(parameters, parent.m_flashMode);
                        mCamera.setParameters(parameters);
                    }
                });
                parent.setOZButtonOnClickListener(parent.OZImagePickerFacingButton, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Switching needs more than one camera, is blocked for seal and ID, and is
                        // skipped unless the parent reports the camera as open; clearing that flag
                        // first blocks repeated clicks while the switch runs.
                        if (parent.getSupportedNumberOfCameras() > 1) {

                            if (parent.getCameraType() == ICImagePickerWnd.CAMERA_STYLE_SEAL ||
                                    parent.getCameraType() == ICImagePickerWnd.CAMERA_STYLE_ID)
                                return;

                            if (!parent.m_isCameraOpened)
                                return;

                            parent.m_isCameraOpened = false;
                            // Calls the parent's autofocus callback directly, as if focusing had
                            // succeeded, before the camera is torn down.
                            parent.myAutoFocusCallback.onAutoFocus(true, mCamera);
                            // Toggles the facing mode between 0 and 1: any value of 1 or more
                            // becomes 0, and 0 becomes 1.
                            parent.m_facingMode = (parent.m_facingMode >= 1) ? 0 : (parent.m_facingMode + 1);
                            parent.nativeSetImagePickerFacingMode(parent.m_facingMode);
                            if (mCamera != null) {
                                // The current camera and surface are released before the parent
                                // closes its window and switchCamera runs.
                                removeAllObject();
                                parent.closeWindowForSwitchCamera();
                            }
                            parent.switchCamera();
                            parent.supportedFlsahmode();
                            parent.getOZButtonFromResouce(parent.OZImagePickerFlashButton, null, parent.getFlashBGDefalutPath(), null, false);

                        }
                    }
                });
                isFirst = false;
            }
            parent.getOZButtonFromResouce(parent.OZImagePickerFacingButton, null, parent.getFacingBGDefaultPath(), null, false);
            // Flash is reapplied on every surface change, so the mode stays set after the
            // parameters are read again.
            doSetTorch(parameters, parent.m_flashMode);

            Log.d("OZViewer", "selectPreviewSize(" + mPreviewSize.width + "," + mPreviewSize.height + ") selectPictureSize(" + mPictureSize.width + "," + mPictureSize.height + ")");
            requestLayout();
            pictureWidth = mPictureSize.width;
            pictureHeight = mPictureSize.height;
            // For example, a 4000x3000 picture with a 1440x1080 preview gives 2.78 on both axes.
            pictureRatioW = mPictureSize.width / (float) mPreviewSize.width;
            pictureRatioH = mPictureSize.height / (float) mPreviewSize.height;
            setRecordingHint();
            mCamera.setParameters(parameters);

            // If OZButton1 is a shoot button, the preview starts only when its description is
            // "shutter". Otherwise the preview starts unless OZButton2 is a shoot button with
            // another description.
            if (parent.OZButton1 != null && parent.OZButton1.getAction() == ICImagePickerWnd.OZBTN_ID_SHOOT ? "shutter".equals(parent.OZButton1.getContentDescription()) : parent.OZButton2 == null || parent.OZButton2.getAction() != ICImagePickerWnd.OZBTN_ID_SHOOT || "shutter".equals(parent.OZButton2.getContentDescription()))
                parent.startCameraPreview();
        }
    }

    /**
     * Attaches the camera to the new surface; a failure is logged and the callback returns
     * normally.
     */
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            if (mCamera != null)
                mCamera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            Log.e("OZViewer", "IOException caused by setPreviewDisplay()", e);
        }
    }

    /**
     * Preview is stopped through the parent only while a camera is held.
     */
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (mCamera != null)
            parent.stopPreview();
    }
}
