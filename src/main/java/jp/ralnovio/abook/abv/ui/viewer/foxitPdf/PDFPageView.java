/*
 * Displays one PDF page as a whole-page bitmap and, when the user zooms in, overlays a sharper
 * patch covering just the visible area. setPage loads the whole-page image in the background,
 * either from a cached file or by having PdfImageProvider generate it, then scales it to the
 * target size. Each onDraw calls createPatch, which either redraws the stored patch when the
 * visible area has not changed or starts a FoxitPdfCore render of that area. When the render
 * finishes, the view is invalidated so the next pass draws the result. Both kinds of background
 * work pause the provider's own tasks while they run. releaseResources cancels the tasks and
 * recycles the bitmaps.
 */
package jp.ralnovio.abook.abv.ui.viewer.foxitPdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.common.util.ContentFileUtil;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.vo.Size;
import jp.ralnovio.abook.abv.ui.viewer.view.PageView;

public class PDFPageView extends PageView {

    /**
     * Delay in milliseconds before the busy indicator becomes visible, so loads that finish
     * quickly never show it.
     */
    private static final int PROGRESS_DIALOG_DELAY = 200;

    protected static final String TAG = "PDFPageView";

    private ProgressBar mBusyIndicator;

    private AsyncTask<Void, Void, Bitmap> mDrawEntireTask;

    private AsyncTask<Void, Void, Void> mDrawPatchTask;

    /**
     * The most recently rendered high-resolution patch. It is written by the patch task and read
     * by later onDraw passes.
     */
    private Bitmap mPatchBm;

    /**
     * Visible area the stored patch was rendered for, in the scaled page's pixel coordinates, i.e.
     * the same frame as drawPage's patchX/patchY.
     */
    private Rect mPrevPatchArea = null;

    private final Handler mHandler = new Handler();

    private FoxitPdfCore mFoxitPdfCore = null;
    private PdfImageProvider pdfImageProvider;
    private long contentId;
    private Size mDisplaySize;
    private boolean isOutputFile;

    public PDFPageView(Context context, FoxitPdfCore pdfCore, PdfImageProvider pdfImageProvider, Size initSize, int pageNumber, Size displaySize, RelativeLayout parentLayout, long contentId) {
        super(context, initSize, pageNumber, displaySize.width, displaySize.height, parentLayout, false);
        Logger.i(TAG, "[PDFPageView]: page=" + pageNumber);

        mFoxitPdfCore = pdfCore;
        this.pdfImageProvider = pdfImageProvider;
        this.contentId = contentId;
        this.mDisplaySize = displaySize;
        isOutputFile = context.getResources().getBoolean(R.bool.pdf_image_output);

        if (!isHardwareAccelerated()) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Same as the other constructor, except coverFlowFlag is passed to the base view instead of
     * false.
     */
    public PDFPageView(Context context, FoxitPdfCore pdfCore, PdfImageProvider pdfImageProvider, Size initSize, int pageNumber, Size displaySize, RelativeLayout parentLayout, long contentId, boolean coverFlowFlag) {
        super(context, initSize, pageNumber, displaySize.width, displaySize.height, parentLayout, coverFlowFlag);
        Logger.i(TAG, "[PDFPageView]: page=" + pageNumber);

        mFoxitPdfCore = pdfCore;
        this.pdfImageProvider = pdfImageProvider;
        this.contentId = contentId;
        this.mDisplaySize = displaySize;
        isOutputFile = context.getResources().getBoolean(R.bool.pdf_image_output);

        if (!isHardwareAccelerated()) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        createPatch(canvas);
    }

    /**
     * Uses the width and height fields inherited from the base view as the target size.
     */
    public void setPage() {
        setPage(width, height);
    }

    public void setPage(final int targetWidth, final int targetHeight) {
        Logger.d(TAG, "[setPage]:" + mPageNumber + " : " + targetWidth + "x" + targetHeight);

        // If an image is already set, the page is not rendered again. releaseResources clears the
        // drawable, which allows a later call to rebuild it.
        Drawable image = getDrawable();
        if (image != null) {
            return;
        }

        // Cancels any earlier whole-page load so that only the latest request sets the image.
        if (mDrawEntireTask != null) {
            mDrawEntireTask.cancel(true);
            mDrawEntireTask = null;
        }

        mDrawEntireTask = new AsyncTask<Void, Void, Bitmap>(10) {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }

                // Tries the cached image for this content, page and display size first, before
                // asking the provider to generate one.
                Bitmap bmp = PdfImageProvider.readFromFile(mDisplaySize, contentId, mPageNumber);
                if (bmp != null) {
                    return bmp;
                }

                if (!pdfImageProvider.cancelTask(mPageNumber, false)) {
                    Logger.e(TAG, "pdfImageProvider.cancelTask failed. pageNumber=" + mPageNumber);
                    //タスクをキャンセルできなかった場合でも画像生成されているかもしれないので
                    //もう1回ジャケ写を読み込んでみる。
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    bmp = PdfImageProvider.readFromFile(mDisplaySize, contentId, mPageNumber);
                    if (bmp != null) {
                        return bmp;
                    }
                }

                Logger.d(TAG, "[drawPage]: pageNumber=" + mPageNumber
                        + " sizeX=" + 0
                        + " sizeY=" + 0
                        + " patchX=" + targetWidth
                        + " patchY=" + targetHeight
                        + " patchWidth=" + targetWidth
                        + " patchHeight=" + targetHeight);
                // Pauses the provider's other tasks while this page is generated on demand, and
                // resumes them once the bitmap returns.
                pdfImageProvider.setPauseTask(true);
                String pdfImageFilePath = ContentFileUtil.getPdfImagePath(contentId, mPageNumber);
                bmp = pdfImageProvider.createPdfImage(contentId, mDisplaySize, mPageNumber, pdfImageFilePath, isOutputFile, false, false);
                pdfImageProvider.setPauseTask(false);

                return bmp;
            }

            @Override
            protected void onPreExecute() {
                // The indicator is created only once per load. It is added hidden and shown after
                // PROGRESS_DIALOG_DELAY only if it still exists by then.
                setImageDrawable(null);
                if (mBusyIndicator == null) {
                    mBusyIndicator = new ProgressBar(getContext());
                    mBusyIndicator.setIndeterminate(true);
                    mBusyIndicator.setBackgroundResource(R.drawable.busy);
                    RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    rp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT); // centerInParent

                    pageLayout.addView(mBusyIndicator, rp);
                    mBusyIndicator.setVisibility(INVISIBLE);
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            // The null check is needed because onPostExecute or releaseResources
                            // may already have removed the indicator before the delay ends.
                            if (mBusyIndicator != null)
                                mBusyIndicator.setVisibility(VISIBLE);
                        }
                    }, PROGRESS_DIALOG_DELAY);
                }
            }

            @Override
            protected void onPostExecute(Bitmap bm) {
                try {
                    pageLayout.removeView(mBusyIndicator);
                    mBusyIndicator = null;

                    // createScaledBitmap can return the source itself when the sizes already
                    // match, for example 1080x1920 scaled to 1080x1920. The source is recycled
                    // only when a distinct copy was made, so the displayed bitmap is never
                    // recycled.
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bm, targetWidth, targetHeight, true);
                    if (!scaledBitmap.equals(bm)) {
                        bm.recycle();
                    }
                    setImageBitmap(scaledBitmap);

                    Logger.v(TAG, "[mEntire.invalidate]: page=%d, width=%d, height=%d", mPageNumber, targetWidth, targetHeight);
                    invalidate();
                    // The layout's second child, when present, is made visible once the page image
                    // is in place.
                    if (pageLayout.getChildAt(1) != null) {
                        pageLayout.getChildAt(1).setVisibility(VISIBLE);
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "onPostExecute error. page=" + mPageNumber, e);
                }
            }
        };

        // Runs on the thread pool so that loads for several pages can proceed in parallel.
        mDrawEntireTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    public void createPatch(final Canvas canvas) {

        // only when no touch operation is in progress
        if (this.touchMode != 0)
            return;

        // Patches are drawn only when zoomed beyond the fit scale, which is width-based in
        // landscape and height-based otherwise. For example, with displayHeight 1920 and
        // initSize.height 960, the fit scale is 2. A scale of 2 returns here, while 3 continues on
        // to render a patch.
        final float scale = getMatrixValue(imgMatrix)[Matrix.MSCALE_X];
        if (isLandscape) {
            if (scale <= displayWidth / initSize.width)
                return;
        } else {

            if (scale <= displayHeight / initSize.height)
                return;
        }

        final float left = getMatrixValue(imgMatrix)[Matrix.MTRANS_X];
        final float top = getMatrixValue(imgMatrix)[Matrix.MTRANS_Y];
        // Full page size at the current zoom; this becomes drawPage's sizeX and sizeY.
        final Point sizeXY = new Point((int) (initSize.width * scale), (int) (initSize.height * scale));

        // patch is the scaled page in view coordinates, and intersect shrinks bounds to its
        // visible part. For example, with translation (-500,-800), a 3000x4500 page and a
        // 1080x1920 view, bounds stays (0,0,1080,1920). After the offset it becomes
        // (500,800,1580,2720) in page pixels.
        final Rect patch = new Rect((int) left, (int) top, (int) left + sizeXY.x, (int) top + sizeXY.y);
        final Rect bounds = new Rect(0, 0, getWidth(), getHeight());
        // Returns when the page is entirely off screen, so there is nothing to render.
        if (!bounds.intersect(patch)) {

            return;
        }

        // Copies the visible area in view coordinates before bounds is shifted into page
        // coordinates; the copy is the destination rectangle when the patch is drawn.
        final Rect bm = new Rect(bounds);
        bounds.offset(-patch.left, -patch.top);

        // Reuses the stored patch when it was rendered for exactly this area. postInvalidate
        // schedules another pass, so while the view stays zoomed and still, each pass redraws the
        // patch and requests the next one.
        if (mPrevPatchArea != null && mPrevPatchArea.equals(bounds) && mPatchBm != null) {
            Rect src = new Rect(0, 0, mPatchBm.getWidth(), mPatchBm.getHeight());
            canvas.drawBitmap(mPatchBm, src, bm, null);

            postInvalidate();
            return;
        }

        // Cancels any earlier patch render, because its area no longer matches the current view.
        if (mDrawPatchTask != null) {

            mDrawPatchTask.cancel(true);
            mDrawPatchTask = null;
        }

        mDrawPatchTask = new AsyncTask<Void, Void, Void>(10) {
            @Override
            protected Void doInBackground(Void... params) {
                Logger.d(TAG, "[drawPatch]: pageNumber=" + mPageNumber
                        + " sizeX=" + sizeXY.x
                        + " sizeY=" + sizeXY.y
                        + " patchX=" + bounds.left
                        + " patchY=" + bounds.top
                        + " patchWidth=" + bounds.width()
                        + " patchHeight=" + bounds.height());
                try {
                    if (pdfImageProvider != null) {
                        // Pauses provider work during the render. The finally block resumes it
                        // even when the render runs out of memory.
                        pdfImageProvider.setPauseTask(true);
                    }
                    // Assigned on the background thread; it is null when drawPage fails to load or
                    // render the page.
                    mPatchBm = mFoxitPdfCore.drawPage(mPageNumber, sizeXY.x, sizeXY.y, bounds.left, bounds.top, bounds.width(), bounds.height());
                } catch (OutOfMemoryError oom) {
                    Logger.e(TAG, "mDrawPatchTask.doInBackground() " + oom.toString());
                    return null;
                } finally {
                    if (pdfImageProvider != null ) {
                        pdfImageProvider.setPauseTask(false);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (mPatchBm != null){

                    // The canvas of the onDraw pass that started this task is no longer the view's,
                    // so postInvalidate asks for a new pass, which finds the stored area and draws
                    // the patch.
                    postInvalidate();
                    mPrevPatchArea = new Rect(bounds);
                }
            }
        };

        Logger.v(TAG, "[createPatch]: page: " + mPageNumber);
        mDrawPatchTask.execute();
    }

    /**
     * Cancels both tasks, removes the indicator and recycles the displayed image and the patch.
     * Afterwards getDrawable is null, so the next setPage loads the page again.
     */
    public void releaseResources() {
        Logger.d(TAG, "[releaseResources]: page: " + mPageNumber);

        if (mDrawEntireTask != null) {
            mDrawEntireTask.cancel(true);
            mDrawEntireTask = null;
        }

        if (mDrawPatchTask != null) {
            mDrawPatchTask.cancel(true);
            mDrawPatchTask = null;
        }

        if (mBusyIndicator != null) {
            pageLayout.removeView(mBusyIndicator);
            mBusyIndicator = null;
        }

        // Release rendered image
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        if (drawable != null) {
            // Detaches the drawable's callback so it no longer refers back to this view.
            drawable.setCallback(null);
        }
        setImageDrawable(null);

        if (mPatchBm != null) {
            mPatchBm.recycle();
            mPatchBm = null;
        }
    }

    /**
     * Tells the framework the view covers its whole area, so nothing behind it needs to be drawn.
     */
    @Override
    public boolean isOpaque() {
        return true;
    }
}
