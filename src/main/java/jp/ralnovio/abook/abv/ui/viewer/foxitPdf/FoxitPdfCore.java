/*
 * Wraps a single PDF file opened through the Foxit SDK for the viewer. The constructor opens the
 * file and initializes the SDK; loadPDFDoc then loads the document with an optional password.
 * After that the instance can count pages, report page sizes, render rectangular patches of a page
 * into bitmaps and search one page for a keyword. Rendering locks on the context object, so
 * concurrent drawPage calls sharing that context run one at a time. releaseDoc frees the native
 * document, and the instance must not be used afterwards.
 */
package jp.ralnovio.abook.abv.ui.viewer.foxitPdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import com.foxit.sdk.PDFException;
import com.foxit.sdk.common.Library;
import com.foxit.sdk.common.Progressive;
import com.foxit.sdk.common.Renderer;
import com.foxit.sdk.common.fxcrt.Matrix2D;
import com.foxit.sdk.common.fxcrt.RectF;
import com.foxit.sdk.pdf.PDFDoc;
import com.foxit.sdk.pdf.PDFPage;
import com.foxit.sdk.pdf.TextSearch;

import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.abook.abv.bl.common.log.Logger;

public class FoxitPdfCore {
    private static final String TAG = "FoxitPdfCore";

    private Context mContext;
    private PDFDoc mPDFDoc;
    private String mFilePath;
    private boolean mPasswordError = false;

    static {
        // Loads the native SDK library once when the class is initialized, before any SDK call in
        // the constructor can run.
        System.loadLibrary("rdk");
    }

    private static String key = "YOUR_FOXIT_LICENSE_KEY";

    private static String sn = "YOUR_FOXIT_SERIAL_NUMBER";

    /**
     * Static, so every instance shares it, and each new instance overwrites it with its own
     * initialization result.
     */
    private static int initErrCode;

    public FoxitPdfCore(Context context, String filePath) throws PDFException {
        mContext = context;
        mFilePath = filePath;
        mPDFDoc = new PDFDoc(mFilePath);
        initErrCode = com.foxit.sdk.common.Library.initialize(sn, key);
        // 0: success, 7: invalid license
        if (initErrCode != 0) {
            if (initErrCode == 7) {
                Logger.e(TAG, "The license is invalid!");
            } else {
                Logger.e(TAG, "Failed to initialize the library!");
            }
            // Throwing here means no instance exists unless the SDK initialized successfully.
            throw new PDFException(initErrCode);
        }
    }

    public boolean loadPDFDoc(byte[] passwordByteArray) throws PDFException {
        try {
            mPDFDoc.load(passwordByteArray);
            // Returns false only when the SDK reports password type 1 and true for any other type;
            // a failed load is logged and rethrown to the caller.
            return mPDFDoc.getPasswordType() != 1;
        } catch (PDFException e) {
            Logger.e(TAG, "pdfDoc load Failed.", e);
            throw e;
        }
    }


    /**
     * Returns the page at the given index, parsed with the given flags if it was not already
     * parsed. Returns null for a null document, a missing page or a parse that ends in error.
     */
    public PDFPage loadPage(PDFDoc doc,int page, int flag) {

        if (doc == null) {
            Logger.e(TAG, "The document is null!");
            return null;
        }
        PDFPage pdfPage = null;

        try {
            pdfPage = doc.getPage(page);
            if (pdfPage == null) {
                Logger.e(TAG, "Get Page error");
                return null;
            }

            if (!pdfPage.isParsed()) {
                Progressive progressive = pdfPage.startParse(flag, null, false);
                int state = Progressive.e_ToBeContinued;
                // Drives the progressive parse to completion on the calling thread, blocking until
                // the state leaves e_ToBeContinued.
                while (state == Progressive.e_ToBeContinued)
                    state = progressive.resume();
                // Frees the native progressive object before its final state is checked, so it is
                // released on both the success and error paths.
                progressive.delete();

                if (state == Progressive.e_Error) {
                    Logger.e(TAG, "Parse Page error!");
                    return null;
                }
            }
        } catch (PDFException e) {
            Logger.e(TAG, "Load Page error.");
        }
        return pdfPage;
    }

    public void releaseDoc(){
        mPDFDoc.delete();
    }

    public int countPages() throws PDFException {

        return mPDFDoc.getPageCount();
    }

    /**
     * Returns the page width in x and the height in y, in the page's own units, without parsing
     * the page.
     */
    public PointF getPageSize(int pageNumber) throws PDFException {
        Logger.d("getPageSize : "+pageNumber);
        PDFPage pdfPage = mPDFDoc.getPage(pageNumber);
        return new PointF(pdfPage.getWidth(), pdfPage.getHeight());
    }

    /**
     * Renders part of a page scaled to sizeX by sizeY pixels into a new patchWidth by patchHeight
     * bitmap, starting at patchX, patchY. For example, sizeX=2000, sizeY=3000, patchX=500,
     * patchY=800 and a 1080x1920 patch gives the region x 500..1580, y 800..2720 of the page
     * scaled to 2000x3000. Returns null if the page cannot be loaded or rendering ends in error.
     */
    public Bitmap drawPage(int pageNumber,
                           int sizeX, int sizeY,
                           int patchX, int patchY,
                           int patchWidth, int patchHeight) {
        Logger.d(TAG, "drawPage start.");
        synchronized (mContext){
            Bitmap bmp = Bitmap.createBitmap(patchWidth, patchHeight, Bitmap.Config.ARGB_8888);

            PDFPage pdfPage  = null;

            pdfPage = loadPage(mPDFDoc, pageNumber, 0);
            if (pdfPage == null) {
                Logger.e(TAG, "Failed to load the page No.%d!", pageNumber);
                return null;
            }

            try {
                // Pages with transparency start from fully clear pixels; other pages start from an
                // opaque white background.
                if (pdfPage.hasTransparency())
                    bmp.eraseColor(0x00000000);
                else
                    bmp.eraseColor(0xFFFFFFFF);

                // rotation 0
                Matrix2D matrix = pdfPage.getDisplayMatrix(-patchX, -patchY, sizeX, sizeY, 0);
                Renderer renderer = new Renderer(bmp, true);
                Progressive progressive = renderer.startRender(pdfPage, matrix, null);
                int state = Progressive.e_ToBeContinued;
                while (state == Progressive.e_ToBeContinued) {
                    state = progressive.resume();
                }

                progressive.delete();

                if (state == Progressive.e_Error) {
                    Logger.e(TAG, "Failed to render the page No.%d failed!", pageNumber);
                    return null;
                }

                renderer.delete();

                pdfPage.delete();
            } catch (PDFException e) {
                Logger.e(TAG, "Failed to render the page No.%d! %s", pageNumber, e.getMessage());
            }
            Logger.d(TAG, "drawPage end.");
            // If a PDFException occurs, the bitmap is still returned, holding only its background
            // fill.
            return bmp;
        }
    }

    /**
     * Restricts the search to one page and keeps only the first rectangle of each match. The loop
     * stops at the first match found on another page. Returns null instead of an empty list when
     * nothing is found.
     */
    public List<RectF> searchPage(int pageNumber, String keyword) {
        List<RectF> resultRectFList = new ArrayList<RectF>();
        TextSearch textSearch = null;
        try {
            textSearch = new TextSearch(mPDFDoc, null);
            mPDFDoc.getPage(pageNumber);
            if (textSearch == null) {
                Logger.e(TAG, "create text search error");
                return resultRectFList.size() > 0 ? resultRectFList : null;
            }

            boolean setPattern = textSearch.setPattern(keyword);
            if (!setPattern) {
                Logger.e(TAG, "set keywords error");
                textSearch.delete();
                return resultRectFList.size() > 0 ? resultRectFList : null;
            }
            textSearch.setStartPage(pageNumber);
            textSearch.setEndPage(pageNumber);


            while (textSearch.findNext()) {
                int tmpPageNumber = textSearch.getMatchPageIndex();
                if (tmpPageNumber == pageNumber) {
                    resultRectFList.add(textSearch.getMatchRects().getAt(0));
                } else {
                    break;
                }
            }
        } catch (PDFException e) {
            Logger.e(TAG, "PDF searchText failed.", e);
        } finally {
            if (textSearch != null) {
                textSearch.delete();
            }
        }
        return resultRectFList.size() > 0 ? resultRectFList : null;
    }

}
