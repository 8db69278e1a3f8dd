/*
 * Shows a full-screen preview of several image files, passed as intent extras FILEPATH1 to
 * FILEPATHn with the count in imageSize, one ViewFlipper page per image plus a strip of thumbnail
 * buttons. The user changes pages by tapping a thumbnail or by swiping horizontally more than 50
 * px. Before each such change, the target index is sent over the meeting connection when it can
 * send. The whole layout sits inside an ActionZoomLayout, which receives touches while zooming or
 * when more than one finger is down. Display-sized bitmaps are decoded when a page is first shown,
 * and a two-slot history decides which page's bitmap is recycled. Viewing is logged against
 * objectLogId on resume and stop.
 */
package jp.ralnovio.abook.abv.ui.viewer.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Toast;
import android.widget.ViewFlipper;

import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.websocket.MeetingManager;
import jp.ralnovio.abook.abv.cl.util.BitmapUtil;
import jp.ralnovio.abook.abv.cl.util.ContentLogUtil;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.activity.ABVContentViewActivity;
import jp.ralnovio.abook.abv.ui.common.util.ABVToastUtil;
import jp.ralnovio.abook.abv.ui.common.util.DisplayUtil;
import jp.ralnovio.abook.abv.ui.home.helper.ActivityHandlingHelper;
import jp.ralnovio.abook.abv.ui.viewer.view.ActionZoomLayout;

import org.json.adf.JSONObject;

public class PreviewActivity extends ABVContentViewActivity {
    private static final String TAG = "PreviewActivity";
    /**
     * Index of the displayed page, 0-based; setFlipperImage updates it.
     */
    private int mPosition;
    private int mMaxImg;
    private String[] mFilePath;
    /**
     * X of the last single-finger ACTION_DOWN, compared against the ACTION_UP position.
     */
    private float mStartX;

    private LinearLayout mLayoutThumbnail;

    /**
     * Thumbnail buttons are laid out at 100x100 px, while their bitmaps are decoded at 50 dp.
     */
    private static final int THUMBNAIL_WIDTH = 100;
    private static final int THUMBNAIL_HEIGHT = 100;

    /**
     * 1-based indexes of up to two recently shown pages, oldest first. 0 marks an empty slot,
     * which is why indexes are stored plus one.
     */
    private int[] mHistoryImageIndex = new int [2];
    /**
     * Display-sized bitmap per page; null until the page is first shown, and null again after
     * removeFlipperImage evicts it.
     */
    private Bitmap[] FripperBitmap;
    /**
     * One container per flipper page; its image view is replaced on every visit and removed on
     * eviction.
     */
    private LinearLayout[] mFlipperLayout;
    private ViewFlipper mViewFlipper;

    /**
     * Log id from the intent, -1 if absent; used to resume and end the object log.
     */
    private int objectLogId;
    private ActionZoomLayout mZoomLayout;
    public  void onCreate(Bundle savedInstanceState) {
        Logger.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The inflated layout is wrapped in the zoom layout so that pinch gestures scale the whole
        // preview.
        mZoomLayout = new ActionZoomLayout(this);
        mZoomLayout.setGravity(Gravity.CENTER);

        LayoutParams mParams= new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        mZoomLayout.addView(getLayoutInflater().inflate(R.layout.ac_preview, null), mParams);

        setContentView(mZoomLayout);

        final Intent intent = getIntent();

        // The reading log is turned off when objectId is not -1 or when log sending is disabled.
        if(objectId != -1 || ABVEnvironment.getInstance().disableLogSend){
            this.readingLogFlg = false;
        }

        // Defaults when absent: log id -1, starting page 0, image count 0.
        objectLogId = intent.getIntExtra("objectLogId",-1);
        mPosition = intent.getIntExtra("Position", 0);
        mMaxImg = intent.getIntExtra("imageSize", 0);

        mViewFlipper = (ViewFlipper)findViewById(R.id.viewFlipperPreview);
        mLayoutThumbnail = (LinearLayout)findViewById(R.id.layoutThumbnail);

        // imageSize sets the length of every per-image array.
        mFlipperLayout = new LinearLayout[mMaxImg];
        mFilePath = new String[mMaxImg];

        // サムネイルボタンとフリッパーのページを画像ごとに作成
        ImageButton[] btnImage = new ImageButton[mMaxImg];
        for(int i = 0; i < mMaxImg; i++){
            btnImage[i] = new ImageButton(this);
            btnImage[i].setScaleType( ImageView.ScaleType.CENTER_INSIDE);
            btnImage[i].setAdjustViewBounds(true);

            // Extras are numbered from 1, so image i comes from FILEPATH(i+1). A missing path
            // shows a toast, finishes with RESULT_OK and skips the rest of onCreate.
            mFilePath[i] = intent.getStringExtra("FILEPATH" + (i+1));
            if(mFilePath[i] == null){
                ABVToastUtil.showMakeText(getApplication(), "Error: No Image File", Toast.LENGTH_SHORT);
                finishActivity();
                return;
            }
            float scale = getResources().getDisplayMetrics().density;
            final int sizeDp = 50;
            // Rounds 50 dp to the nearest pixel: at density 2.0, 100.5 truncates to 100, and at
            // 1.5, 75.5 becomes 75.
            int sizePx = (int) (sizeDp * scale + 0.5f);
            Bitmap srcBitmap = BitmapUtil.getResizedBitmap(mFilePath[i], sizePx, sizePx, Config.RGB_565, false);
            btnImage[i].setImageBitmap(srcBitmap);

            mFlipperLayout[i] = new LinearLayout(this);
            mFlipperLayout[i].setGravity(Gravity.CENTER);
            LayoutParams wrapContent = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            // Pages are added in image order, so a flipper child index equals the image index used
            // by goIndex.
            mViewFlipper.addView(mFlipperLayout[i], wrapContent);

            LayoutParams wrapContentThumbnail = new LayoutParams(THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);
            mLayoutThumbnail.addView(btnImage[i], wrapContentThumbnail);

            // Each thumbnail captures its own image index for the click handler.
            setBtnClick(btnImage[i], i);
        }

        // Page 0 is filled here and recorded as 1 in the history before goIndex shows the starting
        // page.
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        image.setAdjustViewBounds(true);

        FripperBitmap = new Bitmap[mMaxImg];
        FripperBitmap[0] = resizeBitmap(mFilePath[0]);
        image.setImageBitmap(FripperBitmap[0]);

        LayoutParams wrapContent = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mFlipperLayout[0].addView(image, wrapContent);

        mHistoryImageIndex[0] = 1;

        //その場で画像を拡大縮小する
        mViewFlipper.setOnTouchListener( new OnTouchListener(){

            public boolean onTouch(View v, MotionEvent event) {

                //ピンチ処理がある場合ViewFripperの処理を殺す
                if (mZoomLayout.isZooming() == false){
                    // A single-finger touch while not zooming is handled as a swipe and consumed,
                    // and the parent is told not to intercept it so the whole gesture stays here.
                    if (event.getPointerCount() == 1){
                        mViewFlipper.getParent().requestDisallowInterceptTouchEvent(true);
                        // マルチタッチの場合はViewFlipperにTouchを殺される可能性がある、これするとつまりやらなくなる
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                mStartX = event.getX();
                                break;
                            case MotionEvent.ACTION_UP:

                                float endX = event.getX();

                                // A leftward swipe of more than 50 px goes to the next page unless
                                // already on the last; a rightward one goes back unless on the
                                // first. For example, down at 400 and up at 320 moves forward,
                                // while up at 360 (40 px) does nothing.
                                if(mStartX > endX){
                                    if(mPosition < (mMaxImg-1) && (mStartX - endX) > 50 ){
                                        // The remote side is told the target index before the
                                        // local flip.
                                        setRemoteEventPreview(mPosition + 1);

                                        goNext();
                                    }
                                }else if(mStartX < endX){
                                    if( mPosition > 0 && (endX - mStartX) > 50 ){
                                        setRemoteEventPreview(mPosition - 1);

                                        goPrevious();
                                    }
                                }
                                break;

                        }
                        return true;
                    }
                    // Multi-finger touches go to the zoom layout and are not consumed by this
                    // listener.
                    mZoomLayout.onTouchEvent(event);
                    return false;

                }

                else{
                    mZoomLayout.onTouchEvent(event);
                    return false;
                }
            }


        });

        // Shows the starting page from the Position extra; this first change is not sent to the
        // meeting.
        goIndex(mPosition);

        ImageButton btnBack = (ImageButton) findViewById(R.id.imgBtnBack);
        btnBack.setPadding(0, 0, 0, 0);
        btnBack.setAdjustViewBounds(true);
        btnBack.setScaleType(ScaleType.FIT_CENTER);
        btnBack.setBackgroundDrawable(null);
        btnBack.setContentDescription(this.getResources().getString(R.string.cont_desc));

        btnBack.setImageDrawable(this.getResources().getDrawable(android.R.drawable.btn_dialog));

        btnBack.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                finishActivity();
            }
        });
        // Registers this activity with the shared helper as the current object viewer.
        ActivityHandlingHelper.getInstance().setObjectViewActivity(this);
    }

    private void setBtnClick(ImageButton imageButton, final int num){

        imageButton.setOnClickListener( new OnClickListener() {
            public void onClick(View v) {
                // Ignores a tap on the page already shown, or any tap while zooming.
                if (mPosition != num && mZoomLayout.isZooming() == false) {
                    setRemoteEventPreview(num);
                    goIndex(num);
                }
            }


        });
    }

    public int getMaxImg(){
        return mMaxImg;
    }

    /**
     * The direction is chosen by comparing with mPosition before setFlipperImage changes it: going
     * from page 3 to page 1 slides the new page in from the left.
     */
    public void goIndex(int position){
        if(mPosition > position){
            mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.inslide_left));
            mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.outslide_right));
        }else{
            mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.inslide_right));
            mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.outslide_left));
        }
        setFlipperImage(position);

        // ViewFlipper plays the in and out animations set above when the displayed child changes.
        mViewFlipper.setDisplayedChild(position);

    }

    /**
     * Loads the next page's image and advances mPosition before showNext; the swipe handler has
     * already checked that a next page exists.
     */
    private void goNext(){
        mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.inslide_right));
        mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.outslide_left));

        setFlipperImage(mPosition + 1);
        mViewFlipper.showNext();
    }

    private void goPrevious() {
        mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.inslide_left));
        mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.outslide_right));

        setFlipperImage(mPosition - 1) ;
        mViewFlipper.showPrevious();
    }

    /**
     * Builds a fresh ImageView on each visit and reuses the cached bitmap if there is one. It then
     * makes this position current and records position+1 in the history, which may free the oldest
     * page.
     */
    private void setFlipperImage(int position){
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setAdjustViewBounds(true);

        // 未読み込みの画像のみ生成する
        if(FripperBitmap[position] == null){
            FripperBitmap[position] = resizeBitmap(mFilePath[position]);
        }
        image.setImageBitmap(FripperBitmap[position]);

        LayoutParams wrapContent = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        mFlipperLayout[position].removeAllViews();
        mFlipperLayout[position].addView(image, wrapContent);

        mPosition = position;
        removeFlipperImage(position+1);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back finishes with RESULT_OK and returns false; other keys go to the base class.
        if(keyCode == KeyEvent.KEYCODE_BACK){

            finishActivity();
        }
        else {
            return super.onKeyUp(keyCode, event);
        }
        return false;
    }


    /**
     * Always sets RESULT_OK with an empty intent, whether closed by the button, the back key or a
     * missing file.
     */
    protected void finishActivity(){
        Intent result = new Intent();
        setResult(RESULT_OK, result);
        finish();
    }


    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    /**
     * The first pass either finds the index in the history or puts it in the first empty slot,
     * which clears isAdd.
     */
    private void removeFlipperImage(int index){
        int removeimage = -1;
        boolean isAdd = true;

        for(int i = 0; i < mHistoryImageIndex.length; i++){
            if(mHistoryImageIndex[i] == index){
                removeimage = i;
                break;
            }
            else if(mHistoryImageIndex[i] == 0){
                mHistoryImageIndex[i] = index;
                isAdd = false;
                break;
            }
        }

        //1度は保存済みの場合
        if(removeimage > -1){
            // The index is already present: the entries after it shift left, and the index moves
            // to the newest filled slot. For example, [1,2] with index 1 becomes [2,1].
            for(int i = removeimage; i < mHistoryImageIndex.length; i++){
                if(i + 1< mHistoryImageIndex.length){
                    //if next is 0,end
                    if(mHistoryImageIndex[i + 1] == 0){
                        mHistoryImageIndex[i] = index;
                        break;
                    }

                    mHistoryImageIndex[i] = mHistoryImageIndex[i + 1];
                }
                else{
                    mHistoryImageIndex[i] = index;
                }
            }
        }
        //初めての保存で履歴が一杯の場合、最も古い画像を解放する
        else if(isAdd){

            // The index is absent and both slots are full: the oldest page (slot 0, minus one for
            // 0-based) loses its view and bitmap, then the slots shift left and the index is
            // appended. For example, [1,2] with index 3 frees page 0 and becomes [2,3].
            int evicted = mHistoryImageIndex[0] - 1;
            mFlipperLayout[evicted].removeAllViews();
            if (FripperBitmap[evicted] != null) {
                FripperBitmap[evicted].recycle();
                FripperBitmap[evicted] = null;
            }

            for(int i = 0; i < mHistoryImageIndex.length; i++){
                if(i + 1 < mHistoryImageIndex.length){
                    mHistoryImageIndex[i] = mHistoryImageIndex[i + 1];
                }
                else{
                    mHistoryImageIndex[i] = index;
                }
            }
        }
    }

    private void setRemoteEventPreview(final int imageIndex) {
        // Stores the manager in the inherited meetingManager field; a message is sent only when
        // isSendable, with the 0-based target page under imageIndex.
        meetingManager = MeetingManager.getInstance();
        // remote setting
        if (meetingManager.isSendable()) {
            JSONObject data = new JSONObject();
            data.put("imageIndex", imageIndex);

            meetingManager.sendWs("imagePreViewAction", this.getContentId(), this.objectPageNumber, this.getObjectId(), data);

        }
    }


    @Override
    public void onResume(){
        Logger.i(TAG, "onResume");
        super.onResume();
        // Resumes the object log on each resume; onStop ends it.
        ContentLogUtil.getInstance().resumeObjectLog(getContentId(), objectLogId);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the object log on every stop, paired with the resume in onResume.
        ContentLogUtil.getInstance().endObjectLog(getContentId(), objectLogId);
    }

    private Bitmap resizeBitmap(String filePath){
        Point displaySize = DisplayUtil.getDisplaySize(this);
        int newWidth = displaySize.x;
        int newHeight = displaySize.y;
        int resultWidth = newWidth;
        int resultHeight = newHeight;
        BitmapFactory.Options options = BitmapUtil.getBitmapDimensions(filePath);
        int srcBitmapWidth = options.outWidth;
        int srcBitmapHeight = options.outHeight;
        // Fits the image inside the display while keeping its aspect ratio. On a 1080x1920
        // display, a 4000x3000 image gives 1080x810. A 3000x4000 image first gives width 1440,
        // which exceeds 1080, so it becomes 1080x1440.
        if(srcBitmapWidth > srcBitmapHeight) {
            // 画像を横に表示に合わせて拡大縮小する
            resultHeight = (int)((float)newWidth * srcBitmapHeight / srcBitmapWidth);

            if(resultHeight > newHeight) {
                // 画像を縦に表示に合わせて拡大縮小する
                resultHeight = newHeight;
                resultWidth = (int)((float)srcBitmapWidth * newHeight / srcBitmapHeight);
            }
        } else {
            // 画像を縦に表示に合わせて拡大縮小する
            resultWidth = (int)((float)newHeight * srcBitmapWidth / srcBitmapHeight);

            if(resultWidth > newWidth) {
                // 画像を横に表示に合わせて拡大縮小する
                resultWidth = newWidth;
                resultHeight = (int)((float)srcBitmapHeight * newWidth / srcBitmapWidth);
            }
        }

        // RGB_565 stores no alpha and uses half the memory per pixel of ARGB_8888.
        Bitmap resultBitmap = BitmapUtil.getResizedBitmap(filePath, resultWidth, resultHeight, Bitmap.Config.RGB_565, true);
        return resultBitmap;
    }
}
