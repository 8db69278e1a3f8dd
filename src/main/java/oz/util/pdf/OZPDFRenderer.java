/*
 * Opens a PDF from a file, path or byte array through OZPDFRenderer_Platform, keeps one page
 * loaded at a time, and draws it into an Android Canvas. openPDF creates the platform object only
 * on Android 5.0 and above, and it keeps the document open only if it reports at least one page.
 * drawPage loads the requested page, closing the previous one, and then fits the page's
 * margin-trimmed area into a target rectangle. The page is rasterized into a cached bitmap that is
 * reused while its size is unchanged. Page state, the cache and the platform calls are shared
 * under mLock, and the geometry of the last draw is kept for getPosX, getPosY, getWidth and
 * getHeight.
 */
package oz.util.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class OZPDFRenderer {

    /**
     * Upper bound on the page-to-bitmap ratio used when rasterizing. Beyond it the cached bitmap
     * is stretched by drawBitmap instead of being rendered larger.
     */
    private static final float RENDER_MAX_SCALE = 2.5f;

    /**
     * Raster of the currently loaded page at the last render ratio. closePage sets it to null so
     * that the next draw renders again.
     */
    private Bitmap mCacheBitmap;
    /**
     * Guards page open and close, mLoadedPageIndex and the cache bitmap. Java monitors are
     * reentrant, so loadPage can call closePage, and drawPage can call drawLoadedPage, while
     * already holding it.
     */
    private Object mLock = new Object();
    private OZPDFRenderer_Platform mPlatform;
    private Paint mPaint;

    /**
     * Destination geometry from the last drawLoadedPage call, in canvas units after scale.
     * closePage and close do not reset it.
     */
    private float _height;
    private float _posx;
    private float _posy;
    private float _width;

    /**
     * Index of the page currently open on the platform, or -1 when none is open; loadPage compares
     * against it to avoid reopening the same page.
     */
    private int mLoadedPageIndex = -1;

    public OZPDFRenderer() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setDither(true);
    }

    /**
     * Returns a new empty .pdf file in the default temp directory, named from the current
     * millisecond time, or null if creation throws IOException.
     */
    private File createTempFile() {
        File resultFile = null;
        try {
            String fileName = String.format("OZTEMP_%d", System.currentTimeMillis());
            resultFile = File.createTempFile(fileName, ".pdf");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resultFile;
    }

    /**
     * The page is closed first, which also drops the cache, and then the document; nothing happens
     * when no document is open.
     */
    public void close() {
        if (isOpen()) {
            closePage();
            synchronized (mLock) {
                mPlatform.Close();
            }
        }
    }

    /**
     * Resetting mLoadedPageIndex to -1 means a later loadPage with the same index opens that page
     * again.
     */
    public void closePage() {
        if (isOpen() && mPlatform.isOpenPage()) {
            synchronized (mLock) {
                mCacheBitmap = null;
                mPlatform.ClosePage();
                mLoadedPageIndex = -1;
            }
        }
    }

    /**
     * A width or height of 0 means the page's own size. The margins, in page units, are cut from
     * each edge to form the source area. That area is fitted into the target with its aspect ratio
     * kept, centred on the axis with spare room, and then everything is multiplied by scale.
     */
    public void drawLoadedPage(Canvas canvas, float posx, float posy, float width, float height, float scale, float marginl, float margint, float marginr, float marginb) {
        if (isOpenPage()) {
            synchronized (mLock) {
                // Checked again inside the lock because another thread may close the page between
                // the first check and acquiring mLock.
                if (isOpenPage()) {
                    float dw = 0;
                    float dh = 0;

                    if (width != 0) {
                        dw = width;
                    } else {
                        dw = getPageWidth();
                    }
                    if (height != 0) {
                        dh = height;
                    } else {
                        dh = getPageHeight();
                    }

                    RectF tr = new RectF(posx,posy,(dw+posx),(dh+posy));
                    // Source area of the page after the margins are removed; each margin is
                    // truncated to an int.
                    Rect r2 = new Rect((int)marginl,(int)margint,(int)(getPageWidth()-marginr) ,(int)(getPageHeight()-marginb));

                    // An empty target, or margins that remove the whole page, skips drawing and
                    // also avoids dividing by a zero width or height below.
                    if (!tr.isEmpty() && !r2.isEmpty()) {
                        float gap = 0.0f;
                        int left = (int) (tr.left * 1f + gap);
                        int top = (int) (tr.top * 1f + gap);
                        float ratio = 0.f;

                        // The smaller of the two fit ratios wins. Example: a 400x300 target and a
                        // 200x200 area give 2 versus 1.5, so ratio is 1.5 and left moves right by
                        // (400 - 300) / 2 = 50.
                        if ((tr.width() / r2.width()) < (tr.height() / r2.height())) {
                            ratio = (tr.width() * 1f) / r2.width();
                            top = (int) (top + ((tr.height() * 1f) - (r2.height() * ratio)) / 2f);
                        } else {
                            ratio = (tr.height() * 1f) / r2.height();
                            left = (int) (left + ((tr.width() * 1f) - (r2.width() * ratio)) / 2f);
                        }

                        // Both axes use the same factor, so the aspect ratio is kept, and scale
                        // zooms the fitted result.
                        float ratio_w = ratio * scale;
                        float ratio_h = ratio * scale;
                        int width_c = (int) (r2.width() * ratio_w);
                        int height_c = (int) (r2.height() * ratio_h);

                        // These are stored even when they are zero, so the getters show that
                        // nothing was drawn.
                        _width =width_c;
                        _height = height_c;

                        if (width_c > 0 && height_c > 0) {
                            // The position, including the centring offset, is multiplied by scale
                            // as well, so the whole layout zooms about the canvas origin.
                            int left2 = (int)(left*scale);
                            int top2 =  (int)(top*scale);

                            _posx = left2;
                            _posy = top2;

                            // With a null canvas only the geometry for the getters is computed and
                            // nothing is rendered.
                            if (canvas != null) {
                                float ratio_max = Math.max(ratio_w, ratio_h);
                                // Example: both ratios at 4 give scale_v = 2.5 / 4 = 0.625, so
                                // both become 2.5.
                                if (ratio_max > RENDER_MAX_SCALE) {
                                    if (ratio_w == 1) {
                                        ratio_w = RENDER_MAX_SCALE;
                                        ratio_h = RENDER_MAX_SCALE;
                                    } else {
                                        float scale_v = RENDER_MAX_SCALE / ratio_max;
                                        ratio_w = (ratio_w * scale_v);
                                        ratio_h = (ratio_h * scale_v);
                                    }
                                }

                                // The whole page is rasterized, not only the area inside the
                                // margins, at the capped ratio; the sizes are truncated to ints.
                                int scaWidth = (int) (getPageWidth() * ratio_w);
                                int scaHeight = (int) (getPageHeight() * ratio_h);

                                // The cache is reused while its dimensions match, so every zoom
                                // above the cap shares one bitmap. It is filled white first so
                                // that areas the page does not paint show white rather than
                                // transparent.
                                if ((mCacheBitmap == null) || (mCacheBitmap.getWidth() != scaWidth) || (mCacheBitmap.getHeight() != scaHeight)) {
                                    mCacheBitmap = Bitmap.createBitmap(scaWidth, scaHeight, Bitmap.Config.ARGB_8888);
                                    Canvas c = new Canvas(mCacheBitmap);
                                    c.drawColor(Color.WHITE);
                                    // A null clip and a null transform make the page fill the
                                    // whole bitmap, which matches scaWidth by scaHeight.
                                    mPlatform.pageRender(mCacheBitmap, null, null);
                                }

                                // The source margins are mapped into bitmap pixels with the capped
                                // ratio. The destination uses the uncapped size, so when the ratio
                                // was capped the bitmap is scaled up using the filtering paint.
                                r2.set((int)(r2.left * ratio_w), (int)(r2.top * ratio_h), (int)(r2.right * ratio_w), (int)(r2.bottom * ratio_h));
                                tr.set((float)left2, (float)top2, (float)(left2+width_c), (float)(top2+height_c));
                                canvas.drawBitmap(mCacheBitmap, r2, tr, mPaint);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The lock is held across load and draw so that another thread cannot switch pages in between.
     */
    public void drawPage(Canvas canvas, int pageIndex, float posx, float posy, float width, float height, float scale , float marginl, float margint, float marginr, float marginb) {
        synchronized (mLock) {
            if (loadPage(pageIndex)) {
                drawLoadedPage(canvas, posx, posy, width, height, scale , marginl, margint, marginr, marginb);
            }
        }
    }

    public float getHeight() {return _height;}

    /**
     * Returns 0 while no document is open; openPDF uses this value to decide success.
     */
    public int getPageCount() {
        int pageCount = 0;
        if (isOpen()) {
            pageCount = mPlatform.getPageCount();
        }
        return pageCount;
    }

    public int getPageHeight() {
        int h = 0;
        if (isOpen() && mPlatform.isOpenPage()) {
            h = mPlatform.getPageHeight();
        }
        return h;
    }

    public int getPageWidth() {
        int w = 0;
        if (isOpen() && mPlatform.isOpenPage()) {
            w = mPlatform.getPageWidth();
        }
        return w;
    }

    public float getPosX() {return _posx;}
    public float getPosY() {return _posy;}

    public float getWidth() {
        return _width;
    }

    public boolean isOpen() {
        boolean isOpen = false;
        if (mPlatform != null) {
            isOpen = mPlatform.isOpen();
        }
        return isOpen;
    }

    public boolean isOpenPage() {
        boolean isOpenPage = false;
        if (mPlatform != null) {
            isOpenPage = mPlatform.isOpenPage();
        }
        return isOpenPage;
    }

    /**
     * The current page is closed and another opened only when the index differs. An index not
     * below the page count leaves no page open, so the method returns false.
     */
    public boolean loadPage(int pageIndex) {
        if (isOpen()) {
            synchronized (mLock) {
                if (mLoadedPageIndex != pageIndex) {
                    closePage();
                    if (pageIndex < getPageCount()) {
                        mPlatform.OpenPage(pageIndex);
                        mLoadedPageIndex = pageIndex;
                    }
                }
            }
            return mPlatform.isOpenPage();
        } else {
            return false;
        }
    }

    /**
     * Any open document is closed first, and mPlatform is reused across opens. Below API 21 only
     * an error is logged and the page count stays 0. A document that reports no pages is closed
     * again and the method returns false.
     */
    public boolean openPDF(File file) {
        if (file.exists() && file.isFile()) {
            if (isOpen()) {
                close();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (mPlatform == null) {
                    mPlatform = new OZPDFRenderer_Platform();
                }
                mPlatform.Open(file);
            } else {
                Log.e("OZViewer", "[UserComponent_PDF] can't create. support Android 5.0 or above. check your Android version.");
            }

            if (getPageCount() > 0) {
                return true;
            } else {
                if (isOpen()) {
                    close();
                }
            }
        }
        return false;
    }

    /**
     * A null or empty path returns false without touching the document that is already open.
     */
    public boolean openPDF(String path) {
        if (path != null && !path.isEmpty()) {
            return openPDF(new File(path));
        } else {
            return false;
        }
    }

    /**
     * The bytes are written to a temp file, the file is opened, and then it is deleted. The
     * renderer keeps its own descriptor from opening the file. Any exception while creating or
     * writing the file is swallowed, and opening is still attempted if a file was created.
     */
    public boolean openPDF(byte[] data) {
        if (data != null) {
            File tempFile = null;
            try {
                tempFile = createTempFile();
                // Backup removal when the JVM exits, in case the delete after opening does not
                // run.
                tempFile.deleteOnExit();

                OutputStream out = new FileOutputStream(tempFile);
                out.write(data);
                out.close();
            } catch (Throwable throwable) {
            }

            if (tempFile != null) {
                boolean result = openPDF(tempFile);
                tempFile.delete();
                return result;
            }
        }
        return false;
    }
}
