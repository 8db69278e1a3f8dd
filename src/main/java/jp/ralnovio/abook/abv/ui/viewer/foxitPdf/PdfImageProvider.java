/*
 * Renders the pages of a PDF through a FoxitPdfCore into image files, one per page, and reads
 * those files back as bitmaps. createImage builds a page order that starts at a center page and
 * moves outward, wraps each page in a task, and starts only the first task. Each task draws its
 * page and then starts the next pending task, so pages are drawn one at a time on the given
 * executor. Thumbnail drawing can hold the chain through setPauseTask, and cancelAll or the static
 * cancel stop it. A static map keyed by content id keeps one running provider per content, so that
 * a new generation can cancel the previous one.
 */
package jp.ralnovio.abook.abv.ui.viewer.foxitPdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.foxit.sdk.PDFException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import jp.ralnovio.abook.abv.bl.acms.client.json.DownloadedContentInfoJSON;
import jp.ralnovio.abook.abv.bl.common.CommonExecutor;
import jp.ralnovio.abook.abv.bl.common.exception.ABVRuntimeException;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.common.util.ContentFileUtil;
import jp.ralnovio.abook.abv.bl.download.ContentFileExtractor;
import jp.ralnovio.abook.abv.cl.util.BitmapUtil;
import jp.ralnovio.abook.abv.ui.common.vo.Size;
import jp.ralnovio.adf.util.FileUtil;

/**
 * FoxitPdfCoreを持ってる想定
 */
public class PdfImageProvider {

    protected static final String TAG = "PdfImageProvider";

    /**
     * Pages still to draw, in drawing order. Entry i matches task i in drawEntireTaskList, and
     * cancelTask relies on that pairing.
     */
    private ArrayList<PageSet> pageSetList = new ArrayList<>();
    /**
     * Set only by the path constructor. When it is non-null, the provider opened the document
     * itself and releases it when its batch ends.
     */
    private String pdfPath;
    private Context context;
    private FoxitPdfCore mFoxitPdfCore;

    /**
     * Tasks of the current batch, guarded by synchronizing on the list itself. Every running task
     * compares itself with the entry at its own index.
     */
    private ArrayList<AsyncTask<Integer, Integer, Integer>> drawEntireTaskList = new ArrayList<>();

    /**
     * Number of outstanding pause requests. Each task waits while this is above zero. It is
     * volatile so that worker threads see changes made by setPauseTask.
     */
    private volatile int pauseTaskCount;

    /**
     * Uses a core supplied by the caller. pdfPath stays null, so the tasks never release this
     * core.
     */
    public PdfImageProvider(FoxitPdfCore foxitPdfCore) {
        Logger.i(TAG, "[PdfImageProvider]");
        this.mFoxitPdfCore = foxitPdfCore;
    }

    /**
     * The document is not opened here. The core is created on the first loadPageSet or
     * createPdfImage call.
     */
    public PdfImageProvider(Context context, String pdfPath) throws FileNotFoundException {
        if (!FileUtil.exists(pdfPath)) {
            throw new FileNotFoundException(pdfPath);
        }
        this.pdfPath = pdfPath;
        this.context = context;
    }

    /**
     * Releases the document and drops the reference, so a later call that needs the core reopens
     * it from pdfPath. A second call does nothing.
     */
    public void destory() {
        if(mFoxitPdfCore != null) {
            mFoxitPdfCore.releaseDoc();
            mFoxitPdfCore = null;
        }
    }

    public void createImage(long contentId, int centerPage, Size displaySize) {
        // Uses recreate false, so pages that already have a valid image file are skipped, and runs
        // on the shared thread pool.
        createImage(contentId, centerPage, displaySize, false, AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 表示領域のサイズでページ画像を生成
     * 表示しているページから順に生成
     */
    public void createImage(final long contentId, final int centerPage, final Size displaySize, final boolean recreate, Executor executor) {
        Logger.i(TAG, "[createImage] centerPage=" + centerPage + " displaySize=" + displaySize.width + "x" + displaySize.height);

        // Clearing the list detaches the previous batch: its running tasks fail the identity check
        // in next and stop chaining.
        synchronized (drawEntireTaskList) {
            drawEntireTaskList.clear();
        }

        // ページ情報の準備
        // 既に処理を終えたページは含めない
        loadPageSet(contentId, centerPage, recreate);

        Logger.d(TAG, "[createImage] pageSetList.size=" + pageSetList.size());
        // When every page image already exists, no task is started.
        if (pageSetList.isEmpty()) {
            return;
        }

        // 1pageを1taskで処理する
        for (int i = 0; i < pageSetList.size(); i++) {
            final PageSet pageSet = pageSetList.get(i);
            final Size fDisplaySize = displaySize;

            // Each task receives its own list index as its parameter. It runs only after
            // createImage or the preceding task starts it.
            AsyncTask<Integer, Integer, Integer> task = new AsyncTask<Integer, Integer, Integer>(10) {
                @Override
                protected Integer doInBackground(Integer... params) {
                    // すでにファイルが存在する場合はもう一度作成しない
                    if(!recreate && exists(pageSet.imagePath)){
                        // A skipped page still hands control to the next index, so the chain
                        // continues.
                        next(params[0] + 1);
                        return params[0];
                    }

                    Logger.d(TAG, "pauseTaskCount=" + pauseTaskCount);
                    // Waits in one-second steps while a pause is held. An interrupt ends the wait
                    // early.
                    while (pauseTaskCount > 0) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }

                    try {
                        // Each drawn page is preceded by a further one-second delay, so a batch
                        // that draws N pages takes at least N seconds.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {}

                    // The file is written synchronously (async false), so the existence check
                    // below sees the result. The bitmap is then recycled because this task does
                    // not return it.
                    createPdfImage(contentId, fDisplaySize, pageSet.pageNumber, pageSet.imagePath, true, false, true);

                    // One missing output file fails the whole batch: the remaining tasks are
                    // cancelled and a self-opened core is released.
                    if(!FileUtil.exists(pageSet.imagePath)){
                        Logger.e(TAG, "create pdf image failed. Cancel all tasks. path=%s", pageSet.imagePath);
                        cancelAll(true);
                        if (pdfPath != null) destory();
                        return null;
                    }

                    next(params[0] + 1);
                    return params[0];
                }

                // Starts the first still-pending task at or after nextIndex. Tasks that are
                // already running, finished or cancelled are skipped. For example, with three
                // tasks, task 0 calls next(1), confirms that entry 0 is itself, and starts task 1
                // if it is pending.
                protected void next(int nextIndex) {
                    synchronized (drawEntireTaskList) {
                        // A provider that opened the PDF itself (pdfPath) releases it when no page
                        // is left to start: after the last page, or after cancelAll.
                        if (pdfPath != null && nextIndex >= drawEntireTaskList.size()) {
                            destory();
                        }
                        // A task that is no longer at its own index belongs to an earlier batch.
                        if (nextIndex - 1 >= drawEntireTaskList.size() || drawEntireTaskList.get(nextIndex - 1) != this) {
                            return;
                        }
                        while (nextIndex < drawEntireTaskList.size()) {
                            AsyncTask<Integer, Integer, Integer> next = drawEntireTaskList.get(nextIndex);

                            // Locks on the task, as cancelTask and cancelAll do, so that a task
                            // cannot be started and cancelled at the same time.
                            synchronized (next) {
                                if(next.getStatus() != AsyncTask.Status.PENDING){
                                    nextIndex++;
                                    continue;
                                }
                                Logger.v(TAG, "nextIndex=%d", nextIndex);
                                // nextIndex becomes params[0] in the started task.
                                next.executeOnExecutor(executor, nextIndex);
                            }
                            break;
                        }
                    }
                }
            };
            synchronized (drawEntireTaskList) {
                drawEntireTaskList.add(task);
            }
        }

        synchronized (drawEntireTaskList) {
            // Only the first task is started here; every later task is started from next. The list
            // cannot be empty at this point because of the early return.
            drawEntireTaskList.get(0).executeOnExecutor(executor, 0);
        }
    }

    /**
     * Opens the core if needed. A FileNotFoundException is only logged, and any other failure
     * becomes an ABVRuntimeException. A page count of zero also throws.
     */
    private void loadPageSet(long contentId, int centerPage, boolean recreate) {
        pageSetList.clear();

        if (mFoxitPdfCore == null) {
            try {
                this.mFoxitPdfCore = createFoxitPdfCore(contentId);
            } catch (FileNotFoundException fnfe) {
                Logger.e(TAG, "createPdfImage failed. pdf file not found. " + pdfPath, fnfe);
            } catch (Exception e) {
                throw new ABVRuntimeException("mFoxitPdfCore failed. filepath=" + pdfPath);
            }
        }

        long totalPage = 0;
        try {
            totalPage = mFoxitPdfCore.countPages();
        } catch (PDFException e) {
            Logger.e(TAG, "mFoxitPdfCore.countPages failed." + pdfPath, e);
        }
        if (totalPage == 0) {
            throw new ABVRuntimeException("mFoxitPdfCore failed. totalPage is 0. filepath=" + pdfPath);
        }

        // Pages alternate outward from centerPage. For example, with totalPage=5 and centerPage=2,
        // maxMovePage is max(3,2)=3, giving pairs (2,1), (3,0) and (4,-1). Page -1 is skipped, so
        // the order is 2,1,3,0,4.
        int maxMovePage = (int) Math.max(totalPage - centerPage, centerPage);
        for (int i = 0; i < maxMovePage; i++) {
            int[] arr = new int[]{centerPage + i, centerPage - 1 - i};
            for (int page : arr) {
                if (page < 0 || page >= totalPage) {
                    continue;
                }
                String imagePath = ContentFileUtil.getPdfImagePath(contentId, page);
                // Without recreate, pages whose image already passes the exists check are left out
                // of the batch.
                if (recreate || !exists(imagePath)) {
                    pageSetList.add(new PageSet(page, imagePath));
                }
            }
        }
    }

    /**
     * If loading without a password returns true, the document is loaded again with the stored
     * pdfPassword bytes, encoded with the platform default charset. A null stored password throws.
     */
    private FoxitPdfCore createFoxitPdfCore(long contentId) throws Exception {
        FoxitPdfCore fpc = new FoxitPdfCore(this.context, this.pdfPath);
        if (fpc.loadPDFDoc(null)) {
            DownloadedContentInfoJSON downloadedContentInfoJSON = ContentFileUtil.getDownloadedContentInfoJSON(contentId);
            if (downloadedContentInfoJSON.pdfPassword == null) {
                throw new ABVRuntimeException("authenticatePassword failed. contentId=" + contentId);
            }
            fpc.loadPDFDoc(downloadedContentInfoJSON.pdfPassword.getBytes());
        }
        return fpc;
    }

    /**
     * A file counts as present only if it is longer than 1000 bytes.
     */
    private boolean exists(String imagePath) {
        File f = new File(imagePath);
        return f.exists()
                // 1000byte以下のファイルは壊れているものとみなす
                && f.length() > 1000;
    }

    /**
     * @param currentTask キャンセル時に実行中のタスクへの割り込みを許可するか
     */
    public boolean cancelTask(int passingPageNumber, boolean currentTask) {
        Logger.i(TAG, "cancelTask pageNumber=" + passingPageNumber + " currentTask=" + currentTask);
        // Finds the page's index in pageSetList and cancels the task at the same index only if it
        // has not started. Returns false if the task already started, and true if the page is not
        // in the current batch.
        for (int i = 0; i < pageSetList.size(); i++) {
            if (pageSetList.get(i).pageNumber == passingPageNumber && i < drawEntireTaskList.size()) {
                AsyncTask t = drawEntireTaskList.get(i);
                synchronized (t) {
                    if (t.getStatus() == AsyncTask.Status.PENDING)
                        return t.cancel(currentTask);
                    else
                        return false;
                }
            }
        }

        return true;
    }

    public void cancelAll(boolean currentTask) {
        Logger.i(TAG, "cancelAll currentTask=" + currentTask);

        // Cancels every unfinished task. Emptying the list afterwards makes any running task's
        // next call stop the chain.
        synchronized (drawEntireTaskList) {
            for (AsyncTask<Integer, Integer, Integer> t : drawEntireTaskList) {
                synchronized (t) {
                    if (t.getStatus() != AsyncTask.Status.FINISHED)
                        t.cancel(currentTask);
                }
            }

            // Reset so that a new batch does not wait on pauses taken before the cancel.
            pauseTaskCount = 0;
            drawEntireTaskList.clear();
        }
    }

    /**
     * Synchronized so that concurrent increments and decrements are not lost. Each true call needs
     * a matching false call; otherwise tasks keep waiting until cancelAll resets the count.
     */
    public synchronized void setPauseTask(boolean pauseTask) {
        if (Logger.isDebugEnabled()) {
            // Frame 1 is the caller, logged to show who paused or resumed.
            StackTraceElement ste = new Throwable().getStackTrace()[1];
            Logger.d(TAG, "setPauseTask " + ste.getClassName() + "#" + ste.getMethodName() + " " + pauseTask);
        } else {
            Logger.d(TAG, "setPauseTask " + pauseTask);
        }

        if (pauseTask)
            pauseTaskCount++;
        else
            pauseTaskCount--;
    }

    /**
     * Opens the core if needed and renders one page to fit displaySize. The result is null if
     * opening fails, the page size cannot be read, or drawing runs out of memory twice. With
     * output set, the bitmap is also written to imagePath.
     */
    public Bitmap createPdfImage(long contentId, Size displaySize, int pageNo, String imagePath, boolean output, boolean async, boolean recycle) {
        if (mFoxitPdfCore == null) {
            try {
                mFoxitPdfCore = createFoxitPdfCore(contentId);
                mFoxitPdfCore.countPages();
            } catch (FileNotFoundException fnfe) {
                Logger.e(TAG, "createPdfImage failed. pdf file not found. " + pdfPath, fnfe);
                return null;
            } catch (Exception e) {
                Logger.e(TAG, "mFoxitPdfCore failed. filepath=" + pdfPath, e);
                return null;
            }
        }

        // displaySizeに対する倍率
        PointF pageSize = null;
        try {
            pageSize = mFoxitPdfCore.getPageSize(pageNo);
        } catch (PDFException e) {
            Logger.e(TAG, "mFoxitPdfCore getPageSize failed. filepath=" + pdfPath, e);
            return null;
        }
        if (pageSize == null)
            return null;

        Logger.v(TAG, "size.y=%s size.x=%s", pageSize.y, pageSize.x);

        // PDFドキュメントと表示領域の向きが合ってなければ縦横を入れ替える
        Size adjustedDisplaySize = displaySize;
        // Swaps width and height when the display and the page differ in orientation. For example,
        // a 1200x800 display and a 595x842 page give 800x1200.
        if (!(displaySize.width > displaySize.height) != !(pageSize.x > pageSize.y)) {
            adjustedDisplaySize = displaySize.getSwapSize();
        }

        // The smaller scale keeps the whole page inside the display. For example, a 595x842 page
        // in 800x1200 gives a zoom of min(1.425, 1.345)=1.345, which is about 800x1132.
        final float zoom = Math.min(adjustedDisplaySize.height / pageSize.y, adjustedDisplaySize.width / pageSize.x);
        final int width = (int) (pageSize.x * zoom);
        final int height = (int) (pageSize.y * zoom);
        Logger.d(TAG, "[drawPage]: pageNumber=" + pageNo + " width=" + width + " height=" + height + " imagePath=" + imagePath);

        Bitmap bm = null;
        try {
            // On OutOfMemoryError, requests a garbage collection and retries once. A second
            // failure leaves bm null.
            bm = mFoxitPdfCore.drawPage(pageNo, width, height, 0, 0, width, height);
        } catch (OutOfMemoryError e) {
            Logger.e(TAG, "mFoxitPdfCore.drawPage error." + e.toString());
            System.gc();
            try {
                bm = mFoxitPdfCore.drawPage(pageNo, width, height, 0, 0, width, height);
            } catch (OutOfMemoryError ee) {
                Logger.e(TAG, "mFoxitPdfCore.drawPage error." + ee.toString());
            }
        }

        if (bm != null) {
            // Checks for recycling under the bitmap's lock before writing, so a recycled bitmap is
            // not written.
            synchronized (bm) {
                if (!bm.isRecycled() && output) {
                    final Bitmap finalBm = bm;
                    // In async mode the write runs on CommonExecutor, so the caller may get the
                    // bitmap before the file exists.
                    if (async) {
                        CommonExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                BitmapUtil.outputFile(finalBm, imagePath, recycle);
                            }
                        });
                    } else {
                        BitmapUtil.outputFile(finalBm, imagePath, recycle);
                    }
                }
            }
        }

        return bm;
    }

    /**
     * Prefers the cached file. Otherwise it renders the page, writes the file asynchronously and
     * does not recycle, so the returned bitmap stays usable.
     */
    public Bitmap getPdfImage(Size displaySize, long contentId, int pageNo) throws IOException {
        Logger.d(TAG, "getPdfImage contentId=%s, page=%s", contentId, pageNo);

        Bitmap bm = readFromFile(displaySize, contentId, pageNo);
        if (bm != null) {
            return bm;
        }

        String imagePath = ContentFileUtil.getPdfImagePath(contentId, pageNo);
        return createPdfImage(contentId, displaySize, pageNo, imagePath, true, true, false);
    }

    /**
     * ファイルがあれば画像を返却ない場合はnull
     */
    public static Bitmap readFromFile(Size displaySize, long contentId, int pageNo) {
        String imagePath = ContentFileUtil.getPdfImagePath(contentId, pageNo);
        File f = new File(imagePath);
        if (f.exists()) {
            // 表示サイズに対して小さすぎるファイルは壊れているものとみなして削除する
            if (f.length() > displaySize.width * displaySize.height / 55) {
                return BitmapFactory.decodeFile(imagePath, null);
            } else {
                f.delete();
            }
        }

        return null;
    }

    /*
     * -------------------------
     * static method
     * -------------------------
     */

    private class PageSet {
        /**
         * Page index paired with the path its image is written to.
         */
        private int pageNumber;
        private String imagePath;

        private PageSet(int pageNumber, String imagePath) {
            this.pageNumber = pageNumber;
            this.imagePath = imagePath;
        }
    }

    /**
     * One provider per content id. ConcurrentHashMap allows access from different threads.
     */
    private static Map<Long, PdfImageProvider> pdfImageProviderMap = new ConcurrentHashMap<>();

    public static void putToMap(long contentId, PdfImageProvider pdfImageProvider) {
        pdfImageProviderMap.put(contentId, pdfImageProvider);
    }

    /**
     * Does nothing when no provider is registered for the content. Otherwise it also removes the
     * map entry.
     */
    public static void cancel(long contentId) {
        final PdfImageProvider pip = pdfImageProviderMap.get(contentId);
        if (pip != null) {
            pip.cancelAll(true);
            // Its pages run on the serial executor, so the PDF is released there, after the page
            // being drawn.
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    pip.destory();
                }
            });
            pdfImageProviderMap.remove(contentId);
        }
    }

    public static void removeFromMap(long contentId) {
        pdfImageProviderMap.remove(contentId);
    }

    /**
     * Content id 0 uses the guide PDF path. A null path returns quietly, and the constructor
     * throws FileNotFoundException if the file is missing.
     */
    public static void createPdfImage(Context context, Size displaySize, long contentId) throws IOException {

        String pdfPath = ContentFileExtractor.getInstance().getPdfPath(contentId);
        // contentIdが0の場合はガイドのPDF
        if (contentId == 0L) {
            pdfPath = ContentFileExtractor.getInstance().getGuidePDFFilePath(contentId);
        }

        if (pdfPath == null) {
            return;
        }

        // pdfImage作成
            PdfImageProvider pip = new PdfImageProvider(context, pdfPath);
            Logger.i(TAG, "start create pdf image. contentId=%s", contentId);
            // The previous provider for the content is cancelled before the new one starts and is
            // registered.
            cancel(contentId);
            // With center 0, centerPage-1-i is always negative, so pages run 0,1,2,… in order.
            // They are redrawn even if files exist, one at a time on the serial executor.
            pip.createImage(contentId, 0, displaySize, true, AsyncTask.SERIAL_EXECUTOR);
            putToMap(contentId, pip);

    }
}
