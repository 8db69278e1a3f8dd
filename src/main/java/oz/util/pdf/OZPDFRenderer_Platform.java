/*
 * Holds one Android PdfRenderer and at most one open PdfRenderer.Page, which PdfRenderer requires
 * to be closed before another page is opened or the renderer is closed. Failures in Open are
 * printed and leave isOpen false, and every getter returns 0 when no document or page is open.
 */
package oz.util.pdf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;

public class OZPDFRenderer_Platform {

    private PdfRenderer mRenderer;
    private PdfRenderer.Page mLoadedPage;

    /**
     * The page is closed before the renderer because PdfRenderer rejects closing while a page is
     * still open.
     */
    public void Close() {
        if (isOpen()) {
            ClosePage();
            mRenderer.close();
            mRenderer = null;
        }
    }

    public void ClosePage() {
        if (isOpenPage()) {
            mLoadedPage.close();
            mLoadedPage = null;
        }
    }

    /**
     * The descriptor is opened read-only and handed to PdfRenderer, which closes it together with
     * the renderer.
     */
    public void Open(File file) {
        try {
            mRenderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Requires an open renderer, a valid index and no other page open; otherwise PdfRenderer
     * throws.
     */
    public void OpenPage(int pageIndex) {
        mLoadedPage = mRenderer.openPage(pageIndex);
    }

    public int getPageCount() {
        int pageCount = 0;
        if (isOpen()) {
            pageCount = mRenderer.getPageCount();
        }
        return pageCount;
    }

    public int getPageHeight() {
        int h = 0;
        if (isOpenPage()) {
            h = mLoadedPage.getHeight();
        }
        return h;
    }

    public int getPageWidth() {
        int w = 0;
        if (isOpenPage()) {
            w = mLoadedPage.getWidth();
        }
        return w;
    }

    public boolean isOpen() {
        return mRenderer != null;
    }

    public boolean isOpenPage() {
        return mLoadedPage != null;
    }
    /**
     * Display render mode; null clip and transform arguments stretch the page over the whole
     * bitmap.
     */
    public void pageRender(Bitmap bitmap, Rect destinationClip, Matrix transform) {
        if (isOpenPage()) {
            mLoadedPage.render(bitmap, destinationClip, transform, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        }
    }
}
