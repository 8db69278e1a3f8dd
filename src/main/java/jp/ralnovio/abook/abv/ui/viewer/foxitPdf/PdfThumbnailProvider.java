/*
 * Produces small and large page thumbnails for a PDF, scaled to the screen density, with landscape
 * or portrait dimensions chosen from the first page's shape. Drawing goes through a FoxitPdfCore
 * that is either passed in or opened from the content's extracted folder. Thumbnails can be cached
 * as JPEG files and read back on later calls. While it draws, it pauses a linked PdfImageProvider
 * so that provider's page tasks wait. Without a core it returns a blank placeholder, and for a
 * page beyond the document it returns the no_image resource.
 */
package jp.ralnovio.abook.abv.ui.viewer.foxitPdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.foxit.sdk.PDFException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.ralnovio.abook.abv.bl.acms.client.json.DownloadedContentInfoJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.content.ContentJSON;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.exception.ABVRuntimeException;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.common.util.ContentFileUtil;
import jp.ralnovio.abook.abv.bl.download.ContentFileExtractor;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.ContentLogic;
import jp.ralnovio.abook.abv.cl.util.BitmapUtil;
import jp.ralnovio.abook.abv.launcher.android.R;

public class PdfThumbnailProvider {
    private static final String TAG = "PDFThumbnailProvider";
    /**
     * close releases this core even when the caller supplied it.
     */
    private FoxitPdfCore mFoxitPdfCore;
    private Context mContext;
    /**
     * Set by the path constructor, or filled lazily on the first getThumbnail that reaches the
     * page check.
     */
    private Integer mTotalPage;
    private ContentLogic mContentLogic = AbstractLogic.getLogic(ContentLogic.class);
    /**
     * When true, each drawn thumbnail is written to a file and reused on later calls.
     */
    private boolean outputFile;
    /**
     * Built once and then returned for every page while there is no core.
     */
    private Bitmap mDummyThum;
    /**
     * Null until known, and read from the first page. getThumbnail treats null as portrait.
     */
    private Boolean isLandscape = null;
    private long mContentId;

    private PdfImageProvider pdfImageProvider;

    /**
     * These are unscaled base sizes; configureSize multiplies each one once by the density ratio.
     * The M sizes are scaled but are not read by getThumbnail.
     */
    public int landHeightS = 39;
    public int landWidthS = 52;
    public int portHeightS = 40;
    public int portWidthS = 30;

    public int landHeightM = 51;
    public int landWidthM = 68;
    public int portHeightM = 64;
    public int portWidthM = 48;

    public int landHeightL = 135;
    public int landWidthL = 180;
    public int portHeightL = 180;
    public int portWidthL = 135;

    /**
     * Page count and orientation are worked out lazily from the supplied core.
     */
    public PdfThumbnailProvider(Context context, FoxitPdfCore foxitPdfCore, long contentId, boolean isLDEExtraSmallLargeViewType) {
        mContext = context;
        mFoxitPdfCore = foxitPdfCore;
        outputFile = ABVEnvironment.getInstance().isPdfThumbnailOutput;
        mContentId = contentId;


        configureSize(isLDEExtraSmallLargeViewType);
    }

    /**
     * Finds the extracted content folder, reads the PDF file name from the content JSON, and opens
     * the file, using the stored password when needed. It then reads the page count and the first
     * page's orientation. Every failure surfaces as an ABVRuntimeException.
     */
    public PdfThumbnailProvider(Context context, long contentId, boolean isLDEExtraSmallLargeViewType) throws IOException {
        mContext = context;
        outputFile = ABVEnvironment.getInstance().isPdfThumbnailOutput;
        mContentId = contentId;

        String contentTopPage = null;
        try {
            contentTopPage = ContentFileExtractor.getInstance().getContentCacheDirWithExtract(contentId);
        } catch (Exception e) {
            throw new ABVRuntimeException("getJsonCopyFile failed. contentId=" + contentId, e);
        }

        if (contentTopPage == null) {
            throw new ABVRuntimeException("content not found. contentId=" + contentId);
        }

        ContentJSON contentJson = mContentLogic.getContentInfoJson(contentTopPage, contentId);
        if (contentJson == null) {
            throw new ABVRuntimeException("content json not found. contentId=" + contentId);
        }

        String filepath = contentTopPage + "/" + contentJson.getPdfFileName();
        File f = new File(filepath);
        Logger.v(TAG, "pdf file=%s", filepath);
        if (!f.exists()) {
            throw new ABVRuntimeException("pdf file not found. contentId=" + contentId);
        }

        try {
            mFoxitPdfCore = new FoxitPdfCore(context, filepath);
            if (mFoxitPdfCore.loadPDFDoc(null)) {
                DownloadedContentInfoJSON downloadedContentInfoJSON = ContentFileUtil.getDownloadedContentInfoJSON(contentId);
                if (downloadedContentInfoJSON.pdfPassword == null) {
                    throw new ABVRuntimeException("authenticatePassword failed. contentId=" + contentId);
                }
                mFoxitPdfCore.loadPDFDoc(downloadedContentInfoJSON.pdfPassword.getBytes());
            }

            mTotalPage = mFoxitPdfCore.countPages();

            PointF pageSize = mFoxitPdfCore.getPageSize(0);
            isLandscape = (pageSize.x > pageSize.y);

        } catch (Exception e) {
            throw new ABVRuntimeException("mFoxitPdfCore failed. filepath=" + filepath);
        }

        configureSize(isLDEExtraSmallLargeViewType);
    }

    public void setIsLandscape(Boolean isPdfLandscape) {
        isLandscape = isPdfLandscape;
    }

    public void setPdfImageProvider(PdfImageProvider pip) {
        this.pdfImageProvider = pip;
    }

    /**
     * Must run only once per instance, because each call multiplies the fields again. Each
     * constructor calls it exactly once.
     */
    private void configureSize(boolean isLDEExtraSmallLargeViewType) {

        float densityScale = getRatio(isLDEExtraSmallLargeViewType);
        landHeightS = (int) (landHeightS * densityScale);
        landWidthS = (int) (landWidthS * densityScale);
        portHeightS = (int) (portHeightS * densityScale);
        portWidthS = (int) (portWidthS * densityScale);

        landHeightM = (int) (landHeightM * densityScale);
        landWidthM = (int) (landWidthM * densityScale);
        portHeightM = (int) (portHeightM * densityScale);
        portWidthM = (int) (portWidthM * densityScale);

        landHeightL = (int) (landHeightL * densityScale);
        landWidthL = (int) (landWidthL * densityScale);
        portHeightL = (int) (portHeightL * densityScale);
        portWidthL = (int) (portWidthL * densityScale);
    }

    /**
     * Scales relative to a source value of 70. For example, at display density 2.0 the normal case
     * gives 70*2/70=2.0, turning portWidthL 135 into 270, while the LDE case gives 1.0 and keeps
     * 135.
     */
    public float getRatio(boolean isLDEExtraSmallLargeViewType) {
        int sourceDensity = 70;

        int baseDensity;
        if (isLDEExtraSmallLargeViewType) {

            //LDEでExtraSmallLargeViewTypeの場合
            baseDensity = 35;
        } else {
            baseDensity = 70;
        }

        float scale = (baseDensity * mContext.getResources().getDisplayMetrics().density) / sourceDensity;
        return scale;
    }

    public Bitmap getThumbnail(int pageNumber, boolean isSmallSize) throws IOException {
        Logger.v(TAG, "getThumbnail page=%d", pageNumber);

        int width;
        int height;

        // A failure here is only logged, and isLandscape stays null, so portrait sizes are used.
        if (isLandscape == null && mFoxitPdfCore != null) {
            try {
                PointF pageSize = mFoxitPdfCore.getPageSize(0);
                isLandscape = pageSize.x > pageSize.y;
            } catch (PDFException e) {
                Logger.e(TAG, "FoxitPdfCore.getPageSize failed. ", e);
            }
        }
        boolean landscape = Boolean.TRUE.equals(isLandscape);

        if (isSmallSize) {
            width = landscape ? landWidthS : portWidthS;
            height = landscape ? landHeightS : portHeightS;
        } else {
            width = landscape ? landWidthL : portWidthL;
            height = landscape ? landHeightL : portHeightL;
        }

        if (mFoxitPdfCore == null) {
            // The placeholder takes the size of the first call and is returned unchanged for later
            // calls of either size.
            if (mDummyThum == null) {
                mDummyThum = createDummyThum(width, height, true);
            }
            return mDummyThum;
        }


        if (mTotalPage == null) {
            try {
                mTotalPage = mFoxitPdfCore.countPages();
            } catch (PDFException e) {
                Logger.e(TAG, "FoxitPdfCore.countPages failed. ", e);
            }
        }
        // A page index at or beyond the page count gets the no_image drawable, resized to the
        // thumbnail size in RGB_565.
        if (mTotalPage < (pageNumber + 1)) {
            return BitmapUtil.getResizedBitmapResource(mContext.getResources(), R.drawable.no_image, width, height, Bitmap.Config.RGB_565, false);
        }

        String thumPath = null;
        if (outputFile) {
            // The cache file is keyed by content, page and size ("s" or "l"). An existing file is
            // returned without drawing.
            thumPath = ContentFileUtil.getPdfThumbnailPath(mContentId, pageNumber, isSmallSize ? "s" : "l");
            Logger.v(TAG, "ThumPath=%s", thumPath);

            File f = new File(thumPath);
            if (f.exists()) {
                return BitmapFactory.decodeFile(thumPath, null);
            }
        }

        Bitmap thum;
        try {
            if (pdfImageProvider != null) {
                // The pause is held only while drawing. The finally block releases it even if
                // drawPage throws; otherwise the provider's tasks would keep waiting.
                pdfImageProvider.setPauseTask(true);
            }
            thum = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            thum = mFoxitPdfCore.drawPage(pageNumber, width, height, 0, 0, width, height);
        } finally {
            if (pdfImageProvider != null) {
                pdfImageProvider.setPauseTask(false);
            }
        }

        // サムネイルをファイルに出力
        if (outputFile) {
            // Written as a JPEG at quality 100. A failure while closing the stream is ignored.
            FileOutputStream stream = null;
            try {
                if (thumPath != null) {
                    stream = new FileOutputStream(thumPath);
                }
                thum.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {}
                }
            }
        }
        return thum;
    }

    /**
     * With isSmallSize the bitmap is filled white. Otherwise the paint's alpha is 0, so the new
     * bitmap stays fully transparent.
     */
    public Bitmap createDummyThum(int width, int height, boolean isSmallSize) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        if (isSmallSize) {
            paint.setColor(Color.WHITE);
        } else {
            paint.setAlpha(0);
        }
        RectF rect = new RectF(0, 0, width, height);

        canvas.drawRect(rect, paint);
        return bmp;
    }

    /**
     * Releases the document but keeps the reference.
     */
    public void close() {
        if (mFoxitPdfCore != null) {
            mFoxitPdfCore.releaseDoc();
        }
    }
}
