/*
 * Builds a horizontal strip of small page thumbnails for a PDF viewer and lets the user scrub
 * across it. Touching a thumbnail shows a mid-size preview over it and asks the hosting activity
 * for a large preview; dragging moves both to the page under the finger, and lifting jumps the
 * activity to that page. The constructor sizes the strip, maps each strip slot to a page through
 * indexToPages and adds placeholder images, and createThumbnail then fills them on a chain of
 * background tasks. Bitmaps come from a cached page image file when one exists, else from
 * PdfThumbnailProvider, else from FoxitPdfCore rendering, with the shared PdfImageProvider paused
 * while they load. The host context must be a ContentViewActivity or a GuideViewActivity, since
 * touch and preview code casts to one or the other.
 */
package jp.ralnovio.abook.abv.ui.viewer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.common.util.ContentFileUtil;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.appinfo.AppColor;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorCode;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorMessage;
import jp.ralnovio.abook.abv.ui.home.activity.GuideViewActivity;
import jp.ralnovio.abook.abv.ui.viewer.activity.ContentViewActivity;
import jp.ralnovio.abook.abv.ui.viewer.foxitPdf.AsyncTask;
import jp.ralnovio.abook.abv.ui.viewer.foxitPdf.FoxitPdfCore;
import jp.ralnovio.abook.abv.ui.viewer.foxitPdf.PdfImageProvider;
import jp.ralnovio.abook.abv.ui.viewer.foxitPdf.PdfThumbnailProvider;

public class ThumbnailSeekBarLayout extends LinearLayout {
    private static final String TAG = "ThumbnailSeekBarLayout";

    /**
     * Pixel size of each small thumbnail, taken from the provider's landscape or portrait small
     * size.
     */
    protected int width, height;
    /**
     * maxThumCount is how many small thumbnails fit across the display, never more than
     * maxPageCount.
     */
    private int maxPageCount, maxThumCount;

    private FoxitPdfCore mFoxitPdfCore;
    private PdfThumbnailProvider mPdfThumbnailProvider;
    private PdfImageProvider pdfImageProvider;
    private boolean isLandscapeView;
    private int displayWidth, displayHeight;
    private long contentId;

    private RelativeLayout seekBarLayout, mPageNumberLayout;
    private LinearLayout linearLayout;
    private ImageView midImageView;

    private AsyncTask<Integer, Void, Bitmap> midThumTask;
    private AsyncTask<Integer, Void, Bitmap>[] drawTasks;
    /**
     * Maps each slot of the strip to the page it shows; the first slot is page 0 and the last slot
     * is the last page.
     */
    private int[] indexToPages;
    /**
     * Extra width of a mid thumbnail over a small one; shifting the mid view left by half of it
     * centers the mid view over a small thumbnail.
     */
    private int landWidthDiffMS, portWidthDiffMS;

    /**
     * Pixels along the strip per page, measured by loadInterval; firstCenterX stays -1 until then,
     * which callers test with <= 0.
     */
    private float interval;
    private int firstCenterX = -1;
    private int firstLeftX;
    private int lastCenterX;

    private Bitmap dummyThumWhite, dummyThumTransparent;

    /**
     * Page chosen by the current drag, -1 while no drag has changed it; reset on ACTION_UP.
     */
    private int newPage = -1;

    public static final int NORMAL_HEIGHT = 35;
    public static final int LARGE_HEIGHT = 70;

    private int marginS = 2, marginM = 0, marginL = 10;

    private boolean mSeekingFlag = false;

    /**
     * Set once the last small thumbnail has loaded; nothing here resets it, so later
     * createThumbnail calls return at once.
     */
    private boolean isReady;

    public ThumbnailSeekBarLayout(Context context, FoxitPdfCore foxitPdfCore, long contentId,
        int maxPageCount, boolean isLandscapeView, int displayWidth, int displayHeight,
        boolean isTablet, RelativeLayout pageNumberLayout) {
        super(context);

        this.maxPageCount = maxPageCount;
        this.mFoxitPdfCore = foxitPdfCore;
        this.isLandscapeView = isLandscapeView;
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
        this.contentId = contentId;
        this.mPageNumberLayout = pageNumberLayout;

        mPdfThumbnailProvider = new PdfThumbnailProvider(context, foxitPdfCore, contentId, isTablet);
        mPdfThumbnailProvider.setIsLandscape(isLandscapeView);
        landWidthDiffMS = mPdfThumbnailProvider.landWidthM - mPdfThumbnailProvider.landWidthS;
        portWidthDiffMS = mPdfThumbnailProvider.portWidthM - mPdfThumbnailProvider.portWidthS;
        // Margins are scaled by the provider's ratio so spacing follows the thumbnail scale.
        marginL = (int) (marginL * mPdfThumbnailProvider.getRatio(isTablet));
        marginS = (int) (marginS * mPdfThumbnailProvider.getRatio(isTablet));

        setBackgroundColor(context.getResources().getColor(AppColor.getSeekView()));

	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    seekBarLayout = (RelativeLayout) inflater.inflate(R.layout.thumb_seekbar, null);
        addView(seekBarLayout);

        linearLayout = (LinearLayout) seekBarLayout.findViewById(R.id.seekbar_liner);

        width = isLandscapeView ? mPdfThumbnailProvider.landWidthS : mPdfThumbnailProvider.portWidthS;
        height = isLandscapeView ? mPdfThumbnailProvider.landHeightS : mPdfThumbnailProvider.portHeightS;

        // Each thumbnail takes its width plus a margin on both sides, and the display loses four
        // margins and 20 pixels more. Example: displayWidth 1080, marginS 2 and width 60 give
        // (1080 - 8 - 20) / 64 = 16 thumbnails.
        maxThumCount = (displayWidth - marginS*4 - 20) / (width + marginS*2);

        // With fewer pages than room there is one slot per page, and calcPageMapping then maps
        // slots straight to pages.
        if(maxThumCount > maxPageCount) maxThumCount = maxPageCount;
        calcPageMapping(maxPageCount, maxThumCount);

        // The white placeholder fills the strip until real thumbnails arrive; the transparent one
        // backs the mid preview while it loads.
        dummyThumWhite = mPdfThumbnailProvider.createDummyThum(width, height, true);
        dummyThumTransparent = mPdfThumbnailProvider.createDummyThum(width, height, false);
        addSmallThumView();
    }

    /**
     * The same provider is handed to the thumbnail provider and is the object paused and resumed
     * around every load below.
     */
    public void setPdfImageProvider(PdfImageProvider pdfImageProvider) {
        this.pdfImageProvider = pdfImageProvider;
        this.mPdfThumbnailProvider.setPdfImageProvider(pdfImageProvider);
    }

    //小サイズThumnailの生成・表示
    public void createThumbnail() {
        // Once every thumbnail has loaded, the strip is not rebuilt.
        if(isReady) return;

        cancelTask();

        // Background page loading stays paused for the whole run; the last task in the chain, or
        // cancelTask, resumes it.
        if(pdfImageProvider != null) pdfImageProvider.setPauseTask(true);

        // There is one task per slot, but they run in sequence: only task 0 is started here, and
        // each task's onPostExecute starts the next.
        drawTasks = new AsyncTask[maxThumCount];
        for(int i=0; i<maxThumCount; i++) {
            drawTasks[i] = new AsyncTask<Integer, Void, Bitmap>(19) {
                private int index;
                @Override
                protected Bitmap doInBackground(Integer... params) {
                    // The slot index arrives as the execute argument and is kept for
                    // onPostExecute.
                    index = params[0];
                    try {
                        // The short sleep and minimum thread priority keep these loads behind
                        // other work.
                        Thread.sleep(10);
                        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                    } catch (InterruptedException e) {}
                    try {
                        return mPdfThumbnailProvider.getThumbnail(indexToPages[index], true);
                    } catch (Exception e) {
                        // On failure the slot gets null, so it shows no image, and the chain still
                        // goes on to the next slot.
                        Logger.e(TAG, "PdfThumbnailProvider", e);
                        ErrorMessage.showErrorMessageToast(getContext(), ErrorCode.E107);
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    // Child views of the strip are in slot order, one ImageView per slot, so the
                    // slot index picks the view to update.
                    Logger.v(TAG, "onPostExecute");

                    ((ImageView) linearLayout.getChildAt(index)).setImageDrawable(null);
                    ((ImageView) linearLayout.getChildAt(index)).setImageBitmap(result);
                    linearLayout.getChildAt(index).invalidate();

                    // Only the last slot's completion marks the strip ready.
                    if(index==maxThumCount-1) isReady = true;

                    int next = index + 1;
                    if(next<drawTasks.length) {
                        drawTasks[next].executeOnExecutor(THREAD_POOL_EXECUTOR, next);
                    } else if(pdfImageProvider != null) {
                        pdfImageProvider.setPauseTask(false);
                    }
                }
            };
        }

        // With zero slots nothing starts and the provider stays paused.
        if(maxThumCount>0) drawTasks[0].executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);

    }

    public void cancelTask() {
        // No chain has been built, so there is nothing to cancel.
        if(drawTasks==null) return;

        boolean cancelled = false;
        for(AsyncTask<Integer, Void, Bitmap> task: drawTasks) {
            // The provider is resumed only if at least one cancel call reports success; a chain
            // that has finished already resumed it in its last onPostExecute.
            if(task.cancel(true)) cancelled = true;
        }

        if(pdfImageProvider != null && cancelled) {
            pdfImageProvider.setPauseTask(false);
        }

        // Dropping the array lets the next createThumbnail build a fresh chain.
        drawTasks = null;
    }

    //タッチイベント
    private void addSmallThumView() {
	    // One LayoutParams object is shared by every thumbnail.
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    params.setMargins(marginS, marginS, marginS, marginS);
	    params.gravity = Gravity.CENTER_VERTICAL;
        for(int i=0; i<maxThumCount; i++) {
            ImageView imageView = new ImageView(getContext());
            // Captured so each listener knows the page of its own slot.
            final int page = indexToPages[i];

            imageView.setLayoutParams(params);
            imageView.setImageBitmap(dummyThumWhite);

            imageView.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Raw coordinates are screen-based, so a drag that leaves the touched view
                    // still yields a usable x.
                    float x = event.getRawX(), y = event.getRawY();
                    Logger.d(TAG, "[onTouch]:page:" + page + " action=" + actionName(event.getAction())
                            + ", count=" + event.getPointerCount() + " x=" + x + " y=" + y);

                    switch (event.getAction()&MotionEvent.ACTION_MASK){
                        case MotionEvent.ACTION_DOWN: {
                            //Midサイズ表示
                            int centerScaled = v.getLeft() + ((View) v.getParent()).getLeft();
                            // Left edge of the touched thumbnail within the strip's parent,
                            // shifted by half the width difference so the wider mid view centers
                            // over it.
                            showMidThum(page, (isLandscapeView ? centerScaled - landWidthDiffMS/2 : centerScaled - portWidthDiffMS/2));

                            //Largeサイズ表示
                            if(getContext() instanceof ContentViewActivity) {
                                // Center of the touched thumbnail; subtracting half the large view
                                // size centers the large preview on it.
                                centerScaled = v.getLeft() + ((View) v.getParent()).getLeft() + v.getWidth() / 2;
                                int centerLarge = centerScaled - ((ContentViewActivity) getContext()).getLThumViewSize() / 2;
                                showLargeThum(page, centerLarge);
                            } else {
                                centerScaled = v.getLeft() + ((View) v.getParent()).getLeft() + v.getWidth() / 2;
                                int centerLarge = centerScaled - ((GuideViewActivity)getContext()).getLThumViewSize() / 2;
                                showLargeThum(page, centerLarge);
                            }
                        }
                            break;
                        case MotionEvent.ACTION_MOVE: {
                            // Marks a drag in progress, reported by isSeeking until the finger
                            // lifts.
                            mSeekingFlag = true;
                            // The interval is measured on the first move, when the strip has been
                            // laid out.
                            if(firstCenterX<=0) loadInterval();

                            if(newPage == -1) {
                                newPage = page;
                            }
                            // Position along the strip where the center of newPage falls.
                            int pageX = (int)(firstCenterX + newPage*interval);
                            Logger.d(TAG, "newPage=" + newPage + " x=" + x + " y=" + y
                                    + " firstX=" + firstCenterX + " lastX=" + lastCenterX
                                    + " interval=" + interval + " pageX=" + pageX);

                            int movedPage;
                            // The page changes only when the finger is more than one interval from
                            // the current page's position. Example: firstCenterX 40, interval 10
                            // and newPage 5 give pageX 90; x 70 yields (70 - 40 + 10) / 10 = 4, x
                            // 115 yields (115 - 40) / 10 = 7, and x from 80 to 100 keeps page 5.
                            if(x<(pageX-interval) && newPage>0) {
                                movedPage = (int)((x - firstCenterX + interval) / interval);
                            } else if (x>(pageX+interval) && newPage<maxPageCount-1) {
                                movedPage = (int)((x - firstCenterX) / interval);
                            } else {
                                break;
                            }
                            // Results outside 0 to maxPageCount - 1 are dropped and newPage keeps
                            // its value.
                            if(movedPage<0 || movedPage>=maxPageCount) break;
                            newPage = movedPage;

                            // After a change both previews are centered on the finger rather than
                            // on a thumbnail.
                            showMidThum(newPage, (int)(x - (isLandscapeView ? mPdfThumbnailProvider.landWidthM : mPdfThumbnailProvider.portWidthM)/2));
                            if(getContext() instanceof ContentViewActivity) {
                                showLargeThum(newPage, (int)(x - ((ContentViewActivity)getContext()).getLThumViewSize()/2));
                            } else {
                                showLargeThum(newPage, (int)(x - ((GuideViewActivity)getContext()).getLThumViewSize()/2));
                            }
                        }
                            break;
                        case MotionEvent.ACTION_UP:
                            mSeekingFlag = false;
                            // A tap without a page change leaves newPage at -1, so the touched
                            // slot's page is used.
                            if(getContext() instanceof ContentViewActivity) {
                                ((ContentViewActivity)getContext()).jumpToPage(newPage>=0 && newPage<maxPageCount
                                        ? newPage : page);
                                ((ContentViewActivity) getContext()).setToolbarVisable(false);
                                ((ContentViewActivity) getContext()).removeLargeThumView();
                            } else {
                                ((GuideViewActivity)getContext()).jumpToPage(newPage>=0 && newPage<maxPageCount
                                        ? newPage : page);
                                ((GuideViewActivity)getContext()).setToolbarVisable(false);
                                ((GuideViewActivity) getContext()).removeLargeThumView();
                            }
                            // Clearing the preview and resetting newPage prepares for the next
                            // gesture.
                            clearImageView();
                            newPage = -1;
                            break;
                    }
                    // Returning true for every event keeps the following MOVE and UP events coming
                    // to this view.
                    return true;
                }
                // Gives readable action names for the debug log; any other action prints as its
                // number.
                private String actionName(int action) {
                    switch (action&MotionEvent.ACTION_MASK){
                        case MotionEvent.ACTION_DOWN:
                            return "ACTION_DOWN";
                        case MotionEvent.ACTION_MOVE:
                            return "ACTION_MOVE";
                        case MotionEvent.ACTION_UP:
                            return "ACTION_UP";
                    }
                    return ""+action;
                }
            });
            linearLayout.addView(imageView);
        }
    }

    //Largeサイズ表示
    private void showLargeThum(int page, int centerPt) {
        // Without a PDF core no large preview is shown.
        if(mFoxitPdfCore==null) return;
        int lWidth = isLandscapeView ? mPdfThumbnailProvider.landWidthL : mPdfThumbnailProvider.portWidthL;
        int lHeight = isLandscapeView ? mPdfThumbnailProvider.landHeightL : mPdfThumbnailProvider.portHeightL;

        Bitmap pageImage;
        try {
            // The shared provider is paused while loading, and the finally block resumes it even
            // if loading throws.
            if(pdfImageProvider != null) pdfImageProvider.setPauseTask(true);

            // The cache file or thumbnail provider is tried first without forced rendering; only
            // if that yields nothing is the page drawn at large size.
            pageImage = readFromFile(page, false);
            if(pageImage==null) {
                Bitmap.createBitmap(lWidth, lHeight, Bitmap.Config.ARGB_8888);
                pageImage = mFoxitPdfCore.drawPage(page, lWidth, lHeight, 0, 0, lWidth, lHeight);
            }
        } finally {
            if (pdfImageProvider != null) pdfImageProvider.setPauseTask(false);
        }
        Drawable largeThum = new BitmapDrawable(this.getResources(), pageImage);

        int largeThumViewSize;
        if (getContext() instanceof ContentViewActivity) {
            largeThumViewSize = ((ContentViewActivity) getContext()).getLThumViewSize();
        } else {
            largeThumViewSize = ((GuideViewActivity) getContext()).getLThumViewSize();
        }
        // These starting values are replaced in both branches below.
        int bgWidth = this.mPdfThumbnailProvider.landHeightL;
        int bgHeight = this.mPdfThumbnailProvider.landWidthL;
        int left, top, spnnerPt;
        // Landscape pages sit marginL from the left and are centered vertically within
        // largeThumViewSize; portrait pages are centered horizontally and sit marginL from the
        // top.
        if (isLandscapeView){
            bgWidth = this.mPdfThumbnailProvider.landWidthL;
            bgHeight = this.mPdfThumbnailProvider.landHeightL;
            left = marginL;
            top = (largeThumViewSize-bgHeight)/2;
        } else {
            bgWidth = this.mPdfThumbnailProvider.portWidthL;
            bgHeight = this.mPdfThumbnailProvider.portHeightL;
            left = (largeThumViewSize-bgWidth)/2;
            top = marginL;
        }
        largeThum.setBounds(left, top, left + bgWidth, top + bgHeight);

	    // spnnerPt starts at the middle of the large view; when centerPt is clamped to keep the
	    // view on screen, the clamped amount moves spnnerPt so it still marks the finger. Example:
	    // displayWidth 1080, size 300 and centerPt 900 give centerPt 780 and spnnerPt 150 + 120 =
	    // 270; centerPt -50 gives 0 and 100.
	    spnnerPt = largeThumViewSize / 2;
        if(centerPt>displayWidth-largeThumViewSize) {
            spnnerPt += centerPt - (displayWidth - largeThumViewSize);
            centerPt = displayWidth - largeThumViewSize;
        } else if(centerPt<0) {
            spnnerPt += centerPt;
            centerPt = 0;
        }
        // bgWidth is reused as an extra vertical offset, 20 in portrait and 0 in landscape, and is
        // also passed to the activity.
        bgWidth = 0;
        if(!isLandscapeView) {
	        bgWidth = 20;
        }
        // Places the large view above the strip with a further gap of 10 pixels.
        int y = displayHeight - linearLayout.getHeight() - largeThumViewSize - 10 - bgWidth;

        // Any earlier large view is removed before the new one is created.
        if(getContext() instanceof ContentViewActivity) {
            ((ContentViewActivity)getContext()).removeLargeThumView();
	        ((ContentViewActivity)getContext()).createLargeThumView(
	                page, centerPt, y, spnnerPt, bgWidth, largeThum);
        } else {
            ((GuideViewActivity)getContext()).removeLargeThumView();
            ((GuideViewActivity)getContext()).createLargeThumView(page, centerPt, y, spnnerPt, bgWidth, largeThum);
        }
    }

    private void changePageNumberDisp(int page) {
        // Shows the page one-based over the total, so page 0 of 12 reads "1 / 12".
        TextView textView = (TextView) mPageNumberLayout.findViewById(R.id.txt_page_number);
        textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_edittext));
        textView.setText((page + 1) + " / " + maxPageCount);
    }

    /**
     * Returns null when nothing could be loaded, which callers answer by rendering the page
     * themselves.
     */
    private Bitmap readFromFile(int page, boolean isToRenderIfNotExists) {
        String imagePath = ContentFileUtil.getPdfImagePath(contentId, page);
        Bitmap bitmap = null;
        File file = new File(imagePath);
	    final long length = file.length();
        // A missing file, or one of 1000 bytes or less, counts as no cache; the thumbnail provider
        // is then asked, with the call passing true made only as a fallback when
        // isToRenderIfNotExists is set.
        if (!file.exists() || length<=1000) {
	        try {
		        bitmap = mPdfThumbnailProvider.getThumbnail(page, false);
		        if (bitmap == null && isToRenderIfNotExists) {
			        bitmap = mPdfThumbnailProvider.getThumbnail(page, true);
		        }
	        } catch (IOException e) {
		        Logger.e(TAG, "getThumbnail error", e);
	        }
        } else {
            Logger.v(TAG, "Found pdf image cache. path= " + imagePath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outWidth = width;
            options.outHeight = height;
            try {
                // Running out of memory while decoding is logged and yields null.
                bitmap = BitmapFactory.decodeFile(imagePath, options);
            } catch (OutOfMemoryError e) {
                Logger.e(TAG, "readFromFile decodeFile error.", e);
            }
        }
        return bitmap;
    }

    //Midサイズ表示
    private void showMidThum(final int page, int startLeft) {
        // Mid preview size for the current orientation.
        final int midWidth = isLandscapeView ? mPdfThumbnailProvider.landWidthM : mPdfThumbnailProvider.portWidthM;
        final int midHeight = isLandscapeView ? mPdfThumbnailProvider.landHeightM : mPdfThumbnailProvider.portHeightM;

        // The mid view is created once and reused; later calls first clear its old image.
        if (midImageView == null) {
            midImageView = new ImageView(getContext());
            seekBarLayout.addView(midImageView);

        } else {
            clearImageView();
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(midWidth, midHeight);
        // Only the left margin positions it, measured within seekBarLayout.
        layoutParams.setMargins(startLeft, marginM, marginM, marginM);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        midImageView.setLayoutParams(layoutParams);

        // The page number label changes at once, before the image loads.
        changePageNumberDisp(page);

        // Without a PDF core the white placeholder stays; otherwise a transparent one shows until
        // the task finishes.
        if (mFoxitPdfCore==null) {
            midImageView.setImageBitmap(dummyThumWhite);
            return;
        } else {
            midImageView.setImageBitmap(dummyThumTransparent);
        }
        // Cancelling the previous request lets a fast drag replace a page still loading with the
        // newly chosen one.
        if (midThumTask!= null) {
            midThumTask.cancel(true);
        }

        midThumTask = new AsyncTask<Integer, Void, Bitmap>(0) {
            @Override
            protected Bitmap doInBackground(Integer... voids) {
                try {
                    if (pdfImageProvider != null){
                        pdfImageProvider.setPauseTask(true);
                    }

                    // Unlike the large preview, this read may force thumbnail rendering, and
                    // drawPage at mid size is the last resort.
                    Bitmap pageImage = readFromFile(page, true);

                    if (pageImage == null) {
                        pageImage = mFoxitPdfCore.drawPage(page, midWidth, midHeight, 0, 0, midWidth, midHeight);
                    }

                    return pageImage;
                }  finally {
                    if (pdfImageProvider != null){
                        pdfImageProvider.setPauseTask(false);
                    }
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                midImageView.setImageBitmap(bitmap);
                midImageView.invalidate();
            }
        };


        midThumTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
    }

    //Midサイズ表示
    public void showMidThum(final int page) {
        // Until loadInterval has run the strip may not be laid out and child positions read as
        // zero, so measuring waits 100 ms on the calling thread's looper.
        if(firstCenterX<=0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadInterval();
                    showMidThum(page, indexToPages);
                }
            }, 100);
        } else {
            showMidThum(page, indexToPages);
        }
    }

    /**
     * The array parameter shadows the field of the same name; the caller passes that field.
     */
    private void showMidThum(final int page, final int[] indexToPages) {
        int index = -1;
        for(int i=0; i<indexToPages.length; i++) {
            if(indexToPages[i]==page) {
                index = i;
                break;
            }
        }
        // A page without a slot of its own is placed by interpolation. Example: strip left 0,
        // firstCenterX 32, interval 9.7, page 50 and mid width 80 give 32 + 485 - 40 = 477.
        if(index==-1) {
            showMidThum(page, (int)(
                    linearLayout.getLeft() + firstCenterX + (page * interval)
                            - (isLandscapeView ? mPdfThumbnailProvider.landWidthM : mPdfThumbnailProvider.portWidthM) /2));
        } else {
            ImageView imageView = (ImageView) linearLayout.getChildAt(index);
            // A page with its own slot is aligned over that thumbnail, as on ACTION_DOWN.
            showMidThum(page, linearLayout.getLeft() + imageView.getLeft() - (isLandscapeView ? landWidthDiffMS : portWidthDiffMS)/2);
        }
    }

    //indexとページのマッピング
    private void calcPageMapping(int maxPageCount, int maxThumCount) {
        int lastPageCount = maxPageCount - 1;
        int lastThumCount = maxThumCount - 1;
        indexToPages = new int[maxThumCount];
        indexToPages[0] = 0;
        // With a single slot this overwrites slot 0, so the only thumbnail shows the last page.
        indexToPages[lastThumCount] = lastPageCount;
        // When slots are fewer than pages the inner slots spread across the pages; integer
        // division happens before Math.round, so results are floored. Example: 100 pages and 16
        // slots give slot 1 = 99 * 1 / 15 = 6 and slot 7 = 693 / 15 = 46. Otherwise slot i shows
        // page i.
        for(int i=1; i<lastThumCount; i++) {
            if (maxThumCount < maxPageCount) {
                indexToPages[i] = Math.round(lastPageCount * i / lastThumCount);
            } else {
                indexToPages[i] = i;
            }
        }
    }

    //ページ間隔の計算
    private void loadInterval() {
        // The first and last thumbnails hold pages 0 and maxPageCount - 1, so the distance between
        // their centers divided by the page gaps gives pixels per page. Example: centers at 32 and
        // 1002 with 101 pages give 970 / 100 = 9.7.
        ImageView first = (ImageView) linearLayout.getChildAt(0);
        ImageView last = (ImageView) linearLayout.getChildAt(linearLayout.getChildCount() - 1);
        firstLeftX = first.getLeft();
        firstCenterX = firstLeftX + first.getWidth()/2;
        lastCenterX = last.getLeft() + last.getWidth()/2;
        interval = ((float)(lastCenterX - firstCenterX)) / (maxPageCount - 1);
    }

    /**
     * Empties the mid preview but keeps its view, so showMidThum can reuse it.
     */
    public void clearImageView() {
        if(midImageView != null) {
            midImageView.setImageDrawable(null);
        }
    }

    /**
     * Stops the strip chain and the mid task, then drops the images held by the mid view and every
     * small thumbnail.
     */
    public void destroy() {
        cancelTask();

        if(midThumTask != null) {
            midThumTask.cancel(true);
            midThumTask = null;
        }

        if(midImageView != null) {
            midImageView.setImageDrawable(null);
        }

        // Release small thumbnail images.
        for(int i=0; i<linearLayout.getChildCount(); i++) {
            ((ImageView) linearLayout.getChildAt(i)).setImageDrawable(null);
        }
    }

    /**
     * True from the first drag movement until the finger lifts.
     */
    public boolean isSeeking() {
        return mSeekingFlag;
    }

}
