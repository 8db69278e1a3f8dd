/*
 * Embeds a video player or an animated GIF in a page component and keeps it lined up with where
 * the page draws that component. Video runs on an Android MediaPlayer whose view tree is built by
 * getVideoView and placed through AbsoluteLayout params. realDraw moves that view over the
 * component on each draw and tells the page view which clip rectangle to use. Resizing, relayout
 * and full-screen switches are posted to a VideoPlayerHandler on the main looper. Script and click
 * requests go through mController, a media or GIF variant. initVideoPlayer must build the player
 * before playback; onPrepared then attaches the surface and starts, while native methods mirror
 * the play state.
 */
package oz.client.shape.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.IOException;

import oz.client.shape.ui.controller.VideoWndController;
import oz.client.shape.ui.controller.VideoWndControllerGIF;
import oz.client.shape.ui.controller.VideoWndControllerMedia;
import oz.main.OZPageView;
import oz.main.OZStorage;
import oz.util.NativeInputStream;
import oz.util.gif.GifImageView;
import oz.util.gif.GifImageView.OnFrameChangeListener;
import oz.util.video.ResizeSurfaceView;
import oz.util.video.VideoControllerView;
import oz.util.video.VideoControllerView.MediaPlayerControlListener;

public class ICVideoPlayerWnd extends OZInputComponent implements OnBufferingUpdateListener, OnCompletionListener, OnErrorListener, OnPreparedListener, OnVideoSizeChangedListener,
                                                                  SurfaceHolder.Callback, OnFrameChangeListener, MediaPlayerControlListener{
	/************************************************************************
	 * 변수 영역
	 */
	private String m_text = "";

	//텍스트 토큰
	private String [] m_text_tokens ;
    /**
     * Source last given to setSource; initVideoPlayer copies it into mPlaySource, and
     * closeInputComponentDialog compares the two before saving a resume position.
     */
    private String mSource = null;

    //MediaPlayer useful var
    private boolean mIsFullScreen = false;
    /**
     * Read by initControllerVisible when a player is built, and by onCompletion in full screen to
     * decide whether the controller must be forced visible.
     */
    private boolean mIsControllerVisible = false;
    /**
     * Chooses the realDraw branch: drawing the GIF view into the page canvas, or positioning the
     * video player view. Only setGIFImage sets it, and isFindable returns its negation.
     */
    private boolean mIsGIF = false;
    /**
     * Source actually handed to the MediaPlayer by the latest initVideoPlayer; removeVideoPlayer
     * sets it back to null.
     */
    private String mPlaySource = null;
    /**
     * Position in milliseconds that onPrepared seeks to when it is above zero;
     * closeInputComponentDialog writes it.
     */
    private int mLastPosition = 0;
    /**
     * Latest value from onBufferingUpdate; initVideoPlayer resets it to zero for each new player.
     */
    private int mVideoBufferPercent = 0;
    /**
     * Exists from initVideoPlayer until exit, which resets, releases and nulls it, so the null
     * checks in the getters treat a torn-down player as absent.
     */
    MediaPlayer mVideoPlayer = null;
    /**
     * Set by onError; while it is true, closeInputComponentDialog saves no position.
     */
    private boolean mIsError = false;
    /**
     * True from a prepareAsync that did not throw until onPrepared or onError. While true,
     * duration and position read as 0 and the surface is not attached to the player.
     */
    private boolean mIsPrepare = false;
    /**
     * Set by onCompletion and cleared by start and stop; while set, closing saves position 0
     * instead of the current one.
     */
    private boolean mIsComplete = false;

    //Resize
    private Rect mVideoArea;
    /**
     * Last on-screen player rectangle given to the page view as this component's clip; the page
     * view receives this object itself, so it is a field.
     */
    private Rect mSavedArea;
    /**
     * Scratch rectangle reset to (0, 0, width, height) of this view before each visibility test.
     * updateVideoPlayerArea reads whatever the last such test left in it.
     */
    private Rect mSelfArea;

    //controller
    ResizeSurfaceView mVideoView;
    /**
     * Intrinsic video size from onVideoSizeChanged, handed to ResizeSurfaceView.adjustSize by
     * MESSAGE_UPDATE_SIZE.
     */
    int mVideoWidth;
    int mVideoHeight;

    /**
     * Frame that holds the surface and spinner. Full-screen mode moves it from the player view to
     * the window root, and isFullScreen tests where its parent is.
     */
    View mContentView;
    /**
     * Rebuilt by each initVideoPlayer inside the inner frame; it is also the touch listener of
     * mContentView.
     */
    private VideoControllerView mMediaController;
    /**
     * Progress spinner, shown from initVideoPlayer until onPrepared or onError hides it.
     */
    private View mLoadingView;
    /**
     * Main-looper handler for deferred layout work. initVideoPlayer replaces it and
     * removeVideoPlayer nulls it; the GIF layout paths create one lazily when it is missing.
     */
    private VideoPlayerHandler mVideoHandler;
    /**
     * Root view returned by getVideoView and added as a child with AbsoluteLayout params; changing
     * those params is how the player is moved and sized.
     */
    private View mVideoPlayerView;
    /**
     * Receives click, start, pause, stop, close, full-screen and controller-visibility requests;
     * it is the media variant until setGIFImage first creates a GIF view and swaps in the GIF
     * variant.
     */
    private VideoWndController mController;

    //GIF
    private static boolean USE_GIFVIEW_DRAW_ANDROID = false;
    /**
     * GIF child view. realDraw paints it straight into the page canvas; it leaves GONE only when
     * USE_GIFVIEW_DRAW_ANDROID lets updateGIFViewLayout switch it to INVISIBLE.
     */
    private GifImageView mGIFView;
    /**
     * The object passed to addView, so updateGIFViewLayout moves the GIF view by changing its
     * fields in place.
     */
    private AbsoluteLayout.LayoutParams mGIFViewLayoutParams;

    //save status
    private boolean mCallCloseFromOnClick;

    // status
    private static final int IS_NOT_GIF = 0x0;
    private static final int STATUS_CALL_CLOSE_FROM_SCRIPT = 0x08000000;

    /**
     * System UI visibility flags saved by setFullScreenMode on API 16 and later, and restored by
     * setWindowMode.
     */
    private int mBackupUI;
    /**
     * Whether the action bar was showing before full screen; setWindowMode shows it again only
     * when this is true.
     */
    private boolean mBackupActionbar;

    /**
     * Called from the constructor; the three rectangles are allocated once here and reused by
     * every draw and layout pass.
     */
    private void init(){
        realDraw_paint = createPaintGraphicType();
        mVideoArea = new Rect();
        mSavedArea = new Rect();
        mSelfArea = new Rect();
        mIsGIF = false;
        // Media controller by default; setGIFImage replaces it with the GIF controller when it
        // creates the GIF view.
        mController = new VideoWndControllerMedia(this);
    }

    /**********************************************************************
     * 생성 관련
     */
    public ICVideoPlayerWnd(Context context){
    	super(context, 0x58);
        init();
    }

    /**
     * reset comes before release, and nulling the field afterwards turns later getDuration,
     * isPlaying and similar calls into their no-player results. removeVideoPlayer calls this while
     * holding the handler lock.
     */
    @Override
    public void exit(){
        if(mVideoPlayer != null){
            mVideoPlayer.reset();
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
    }

    /**
     * Shared by the MediaPlayer error callback and by a failed setDataSource or prepareAsync in
     * initVideoPlayer. It expects the spinner and controller that initVideoPlayer builds to exist.
     */
    private void onError(){
        nativeSetIsPlaying(false);
        setMediaPrepare(false);
        mIsError = true;
        mLoadingView.setVisibility(View.GONE);
        getMediaPlayerController().setEnabled(false);
    }

    /**
     * In GIF mode it only draws the GIF. Otherwise it draws the button face, or just records the
     * bounds while input rendering, then places the player view over the component.
     */
    @Override
    public void realDraw(Canvas g, float left, float top, float right, float bottom, float line, int shape_bg, Typeface font){
        if(mIsGIF){
            GifImageView gifView = getGIFView();
            if(gifView != null) {
                // Layout and draw run under the GIF view's monitor, so the bounds set by
                // updateGIFViewLayout(false) are the ones painted.
                synchronized (gifView) {
                    // false means bounds only: no visibility change is made from the draw path.
                    updateGIFViewLayout(false);
                    if (gifView.getAlpha() > 0) {
                        g.save();
                        // The GIF view is laid out at (0, 0, w, h), so translating to the
                        // component's corner places it, and the clip keeps its drawing inside the
                        // component.
                        g.clipRect(left, top, right, bottom);
                        g.translate(left, top);
                        gifView.draw(g);
                        g.restore();
                    }
                }
            }
        }else {
            if (!isInputRender())
                drawButton(this, g, left, top, right, bottom, line, shape_bg, font, realDraw_paint, isComponentTransparent(), false, m_text_tokens, getComponentTextColor(), isTextBold(), getComponentGravity());
            else
                setComponentBounds(left, top, right, bottom, line);
            // In full screen no embedded area is computed, so visible stays false and
            // updateVideoPlayerArea(null) drops any clip the page view holds for this component.
            boolean visible = false;
            if (getMediaPlayerView() != null && !isFullScreen()) {
                // Component bounds are cut to int; calcVideoPlayerArea copies this rectangle into
                // the player's layout params.
                mVideoArea.set((int) m_left, (int) m_top, (int) m_right, (int) m_bottom);
                visible = calcVideoPlayerArea(getMediaPlayerView(), mVideoArea);
            }
            updateVideoPlayerArea(visible ? mVideoArea : null);
        }
    }

	@Override
	public boolean isFindable(){
		return !mIsGIF;
	}

    /**
     * Tokens are rebuilt only when the gravity change flips the reversed-token state; a change
     * that leaves it true or false keeps the existing tokens.
     */
    protected void setComponentGravity(int gravity, boolean isEform) {
        boolean beforeReverse = isReverseTextToken(getComponentGravity());
        setComponentTextGravity(gravity);
        boolean afterReverse = isReverseTextToken(getComponentGravity());
        if(beforeReverse != afterReverse){
            m_text_tokens = getTextToken(m_text,afterReverse);
        }
        setIsEform(isEform);
    }

    /**
     * Each new text rebuilds the tokens with the reversal implied by the current gravity.
     */
    protected void setComponentText(String txt) {
        m_text = txt;
        m_text_tokens = getTextToken(m_text,isReverseTextToken(getComponentGravity()));
    }

    /**
     * windows을 보여준다
     */
    @Override
    protected void Open(){
        super.Open();
        // With a soft keyboard open, the first tap only dismisses it, and scroll events are
        // ignored for 200 ms; without a keyboard the tap goes to onClick and the controller.
        if(isOpenKeyboard()){
            removeKeyboardByDummy();
            beginIgnoreScrollEvent();

            postDelayed( new Runnable() {
                @Override
                public void run() {
                    endIgnoreScrollEvent();
                }
            }, 200);
        }else{
            onClick();
        }
    }


    public boolean isControllerVisible() {
        return mIsControllerVisible;
    }

    public void setIsControllerVisible(boolean mIsControllerVisible) {
        this.mIsControllerVisible = mIsControllerVisible;
    }


    // **********************************************************************************************
    //  GIF View
    // **********************************************************************************************

    private void setLastPosition(int mLastPosition) {
        this.mLastPosition = mLastPosition;
    }

    private void setSource(final String url){
        mSource = url;
    }

    /**
     * Reads the whole stream into a byte array sized by available() and hands it to the GIF view.
     * It returns the frame count, which is 0 or less when nothing decodes. A null stream, an empty
     * stream or an IOException all leave an empty array, so setBytes always gets a non-null
     * buffer.
     */
    private int setGIFImage(NativeInputStream is){
        int count = 0;

        mIsGIF = true;

        // The first call creates the GIF controller and view, registers for frame changes and adds
        // the view hidden with zero-size params; later calls reuse the view and clear its
        // drawable.
        if(getGIFView() == null){
            mController = new VideoWndControllerGIF(this);
            setGIFView(new GifImageView(getContext()));

            getGIFView().setOnFrameChangeListener(this);
            getGIFView().setVisibility(View.GONE);

            mGIFViewLayoutParams = new AbsoluteLayout.LayoutParams(0, 0, 0, 0);
            addView(getGIFView(), mGIFViewLayoutParams);
        }else{
            getGIFView().setImageDrawable(null);
        }

        byte[] buffer = null;
        if (null != is) {
            try {
                int readLen = is.available();
                if (readLen > 0) {
                    buffer = new byte[readLen];
                    is.read(buffer);
                }
            }catch (IOException e){
                e.printStackTrace();
            }
        }

        if (null == buffer) {
            buffer = new byte[] {};
        }
        getGIFView().setBytes(buffer);
        // The controller starts only after the bytes are set.
        mController.Start();

        if(USE_GIFVIEW_DRAW_ANDROID){
            requestUpdateGIFViewLayout();
        }

        // Without a decoder the count stays 0.
        if(getGIFView().getDecoder() != null)
            count = getGIFView().getFrameCount();

        // A GIF with no frames gets a black background, so the component shows a black box.
        if(count <= 0) {
            getGIFView().setBackgroundColor(Color.BLACK);
        }

        return count;
    }

    public GifImageView getGIFView() {
        return mGIFView;
    }

    public void setGIFView(GifImageView mGIFView) {
        this.mGIFView = mGIFView;
    }

    /**
     * Runs only when USE_GIFVIEW_DRAW_ANDROID is set. Removing the pending message before sending
     * merges several bound changes made in one pass into a single layout.
     */
    private void requestUpdateGIFViewLayout(){
        if(ICVideoPlayerWnd.USE_GIFVIEW_DRAW_ANDROID){
            if(getGIFView() != null){
                if(getVideoHandler() == null)
                    mVideoHandler = new VideoPlayerHandler(this);

                getVideoHandler().removeMessages(VideoPlayerHandler.MESSAGE_REQUEST_GIF_LAYOUT);
                getVideoHandler().sendEmptyMessage(VideoPlayerHandler.MESSAGE_REQUEST_GIF_LAYOUT);
            }
        }
    }

    /**
     * Entry point for the handler messages, which allow visibility changes; realDraw calls the
     * private overload with false instead.
     */
    final void updateGIFViewLayout(){
        updateGIFViewLayout(true);
    }

    /**
     * Intersects the component rectangle with this view. If they overlap, it copies the component
     * rectangle into the GIF layout params and returns true. An empty component rectangle counts
     * as not visible.
     */
    private boolean updateGIFViewLayout(boolean p_doVisibilityChanging) {
        if (getGIFView() != null) {
            if (getVideoHandler() == null)
                mVideoHandler = new VideoPlayerHandler(this);

            RectF compRectArea = getCompRect();
            boolean visible = false;
            mSelfArea.set(0, 0, getWidth(), getHeight());

            int gifViewVisibility = getGIFView().getVisibility();

            if (!compRectArea.isEmpty()) {
                // Rect.intersect overwrites mSelfArea with the overlap; only the boolean result is
                // used here.
                if (mSelfArea.intersect((int) compRectArea.left, (int) compRectArea.top, (int) compRectArea.right, (int) compRectArea.bottom))
                    visible = true;
            }

            if (visible) {
                mGIFViewLayoutParams.x = (int) (compRectArea.left);
                mGIFViewLayoutParams.y = (int) (compRectArea.top);
                mGIFViewLayoutParams.width = (int) (compRectArea.width());
                mGIFViewLayoutParams.height = (int) (compRectArea.height());
            }

            // With the flag on and visibility changes allowed: GONE becomes INVISIBLE when the GIF
            // comes into view, INVISIBLE becomes GONE when it leaves, and a GIF that stays visible
            // is only relaid out. Otherwise a visible GIF is laid out directly at its own size.
            if(ICVideoPlayerWnd.USE_GIFVIEW_DRAW_ANDROID && p_doVisibilityChanging){
                if(visible && gifViewVisibility == View.GONE){
                    getGIFView().setVisibility(View.INVISIBLE);
                }else if( !visible && gifViewVisibility == View.INVISIBLE){
                    getGIFView().setVisibility(View.GONE);
                }else if(visible){
                    getGIFView().requestLayout();
                }
            }else if(visible){
                // 레이아웃을 잡을 때 실제 컴포넌트 영역을 기준으로 잡아야하는 문제
                getGIFView().layout(0,0,(int)compRectArea.width(),(int)compRectArea.height());
            }

            return visible;
        }

        return false;
    }

    // **********************************************************************************************
    //  Media controller
    // **********************************************************************************************

    private void updateVideoPlayerArea(final Rect currentGraphic) {
        // Keeps the page view's clip for this component in step with the player rectangle. A new
        // or changed rectangle is copied to mSavedArea and published only if it overlaps
        // mSelfArea, otherwise null is published. A null rectangle clears an existing clip. An
        // unchanged clip, or null with no clip, leaves the page view untouched.
        if (getPageView() != null) {
            boolean bInvalidate = true;
            boolean bIntersects = false;
            Rect componentRect = getPageView().getCompClip(this);

            if ((componentRect == null && currentGraphic != null) ||
                (componentRect != null && currentGraphic != null && !componentRect.equals(currentGraphic))) {

                mSavedArea.set(currentGraphic);

                // mSelfArea still holds the (0, 0, width, height) that calcVideoPlayerArea set in
                // the same draw.
                if (mSelfArea != null && !mSelfArea.isEmpty() && !mSavedArea.isEmpty()) {
                    if (Rect.intersects(mSelfArea, mSavedArea))
                        bIntersects = true;
                }
            } else if (componentRect != null &&  currentGraphic == null) {
                getPageView().setCompClip(this, null);
                bInvalidate = true;
            } else {
                bInvalidate = false;
            }

            if (bInvalidate)
                getPageView().setCompClip(this, bIntersects ? mSavedArea: null);
        }
    }

    /**
     * Moves the player view's layout params to newArea when it overlaps this view. Otherwise it
     * parks the view at (-10000, -10000) with zero size, once. newArea must be non-null, and the
     * return value only says whether it is non-empty. Example: params at 0x0 and newArea (10, 20,
     * 330, 260) become width 320, height 240, x 10, y 20, and a resize and relayout are scheduled.
     */
    private boolean calcVideoPlayerArea(final View view, final Rect newArea) {
        boolean bChangeArea = false;

        if (getMediaPlayerView() != null) {
            mSelfArea.set(0, 0, getWidth(), getHeight());
            if (newArea != null && mSelfArea != null && !mSelfArea.isEmpty() && !newArea.isEmpty() && Rect.intersects(mSelfArea, newArea)) {
                // The size update is queued before the params change, but it runs 100 ms later and
                // so sees the new size.
                if (view.getLayoutParams().width != newArea.width() || view.getLayoutParams().height != newArea.height()) {
                    bChangeArea = true;
                    updateVideoSize();
                    view.getLayoutParams().width = newArea.width();
                    view.getLayoutParams().height = newArea.height();
                }

                if (((AbsoluteLayout.LayoutParams)view.getLayoutParams()).x != newArea.left ||
                        ((AbsoluteLayout.LayoutParams)view.getLayoutParams()).y != newArea.top) {
                    bChangeArea = true;
                    ((AbsoluteLayout.LayoutParams)view.getLayoutParams()).x = newArea.left;
                    ((AbsoluteLayout.LayoutParams)view.getLayoutParams()).y = newArea.top;
                }
            } else if (getMediaPlayerView().getLayoutParams().width != 0 &&
                       ((AbsoluteLayout.LayoutParams)view.getLayoutParams()).x != -10000) {
                    // move the player out of sight
                    bChangeArea = true;
                    getMediaPlayerView().getLayoutParams().width = 0;
                    getMediaPlayerView().getLayoutParams().height = 0;
                    ((AbsoluteLayout.LayoutParams)view.getLayoutParams()).x = -10000;
                    ((AbsoluteLayout.LayoutParams)view.getLayoutParams()).y = -10000;
                }
        }
        // A parked player also gets its surface shrunk to zero. The layout request carries the
        // view as obj, and its handler case falls through to the GIF layout update. The handler
        // must exist, as initVideoPlayer ensures.
        if (bChangeArea) {
            if (getMediaPlayerView().getLayoutParams().width == 0)
                getVideoHandler().sendEmptyMessage(VideoPlayerHandler.MESSAGE_UPDATE_SIZE_ZERO);
            getVideoHandler().sendMessage(getVideoHandler().obtainMessage(VideoPlayerHandler.MESSAGE_REQUEST_LAYOUT, view));
        }
        return !newArea.isEmpty();
    }

    public View getMediaPlayerView(){
        return mVideoPlayerView;
    }

    public void setMediaPlayerView(View view){
        mVideoPlayerView = view;
    }

    public VideoPlayerHandler getVideoHandler(){
        return mVideoHandler;
    }

    /**
     * Builds a black RelativeLayout holding a full-size FrameLayout. Inside it is a centred,
     * wrap-height frame with a 250 dp tall ResizeSurfaceView and a 40 dp progress bar, both
     * centred. The fixed ids are how initVideoPlayer finds these views again with findViewById.
     */
    private static View getVideoView(Context context){
        RelativeLayout rl = new RelativeLayout(context);
        rl.setId(585729);
        rl.setBackgroundColor(Color.BLACK);

        FrameLayout frameLayout =  new FrameLayout(context);
        frameLayout.setId(585730);

        rl.addView(frameLayout, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT
                , RelativeLayout.LayoutParams.MATCH_PARENT));

        FrameLayout innerFrameLayout =  new FrameLayout(context);
        innerFrameLayout.setId(585731);
        frameLayout.addView(innerFrameLayout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT
                , FrameLayout.LayoutParams.WRAP_CONTENT
                , Gravity.CENTER));

        ResizeSurfaceView surfaceView = new ResizeSurfaceView(context);
        surfaceView.setId(585732);
        innerFrameLayout.addView(surfaceView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT
                , OZStorage.DpToPx(context,250,true)
                , Gravity.CENTER));

        ProgressBar prog = new ProgressBar(context,null, android.R.attr.progressBarStyleLargeInverse);
        prog.setId(585733);
        innerFrameLayout.addView(prog, new FrameLayout.LayoutParams(OZStorage.DpToPx(context,40,true), OZStorage.DpToPx(context,40,true), Gravity.CENTER));

        return rl;
    }

    public VideoControllerView getMediaPlayerController(){
        return mMediaController;
    }



    /**
     * Returns 0 with no player and while a prepare is pending, since the player has no duration
     * yet.
     */
    @Override
    public int getDuration() {
        if(mVideoPlayer != null && !isMediaPrepare())
            return mVideoPlayer.getDuration();
        else
            return 0;
    }

    @Override
    public int getCurrentPosition() {
        if(mVideoPlayer != null && !isMediaPrepare())
            return mVideoPlayer.getCurrentPosition();
        else
            return 0;
    }

    /**
     * Takes milliseconds and passes them straight to the player when one exists.
     */
    @Override
    public void seekTo(int i) {
        if(mVideoPlayer != null){
            mVideoPlayer.seekTo(i);
        }
    }

    @Override
    public boolean isPlaying() {
        if (mVideoPlayer != null)
            return mVideoPlayer.isPlaying();
        return false;
    }

    @Override
    public int getBufferPercentage() {
        if(mVideoPlayer != null)
            return mVideoBufferPercent;
        return 0;
    }

    /**
     * Worked out from the view tree, not from mIsFullScreen: true whenever mContentView's parent
     * is anything other than the player view, including no parent while it is being moved.
     */
    @Override
    public boolean isFullScreen() {
        return (getMediaPlayerView() != null 
        		&& mContentView != null 
        		&& getMediaPlayerView() != mContentView.getParent());
    }

    /**
     * Debounces resizing: each call cancels the pending resize and posts a new one 100 ms later,
     * so a burst of calls gives one adjustSize. Without a handler it does nothing.
     */
    final void updateVideoSize(){
        if(getVideoHandler() != null){
            getVideoHandler().removeMessages(VideoPlayerHandler.MESSAGE_UPDATE_SIZE);
            getVideoHandler().sendEmptyMessageDelayed(VideoPlayerHandler.MESSAGE_UPDATE_SIZE, 100);
        }
    }

    @Override
    public void setComponentBounds(float left, float top, float right, float bottom, float depth) {
        super.setComponentBounds(left, top, right, bottom, depth);
        // With view-based GIF drawing, every bounds change also asks for a GIF relayout.
        if(ICVideoPlayerWnd.USE_GIFVIEW_DRAW_ANDROID){
            requestUpdateGIFViewLayout();
        }
    }

    public boolean isComponentControllerVisible(){
        return isControllerVisible();
    }

    public void setIsGif(){
        nativeSetIsGif();
    }

    private void setControllerVisible(boolean visible){
       mController.setControllerVisible(visible);
    }

    private void setSurfaceColorChange(boolean bTransparent){
        setSurfaceColorChange(bTransparent, true);
    }

    /**
     * Turns the surface background transparent for playback and black otherwise, either at once or
     * 200 ms later through View.postDelayed. It captures mVideoView at call time, and the null
     * check covers a player that was never built.
     */
    final void setSurfaceColorChange(final boolean bTransparent, boolean delay){
        final ResizeSurfaceView view = mVideoView;
        Runnable changeRun = new Runnable() {
            @Override
            public void run() {
                if(view != null)
                    view.setBackgroundColor(bTransparent?Color.TRANSPARENT: Color.BLACK);
            }
        };
        if(delay) {
            postDelayed(changeRun, 200);
        }else{
            changeRun.run();
        }
    }

    private void setFullScreen(final boolean enable){
        mController.setFullScreen(enable);
    }

    /**
     * Moves the content view from the player view to the window's root view at full size and tells
     * the page view. The status bar is hidden with FLAG_FULLSCREEN below API 16; from API 16 the
     * current UI flags and action-bar state are saved, then immersive flags are set and the action
     * bar hidden. setWindowMode undoes this using those backups.
     */
    final void setFullScreenMode(){
        View root = mContentView;
        if(mContentView != null){
            View rootView = mContentView.getRootView();
            ViewGroup parent = (ViewGroup) mContentView.getParent();

            if(parent != null)
                parent.removeView(mContentView);

            // The surface's z-order is switched while the content view is detached, before it is
            // added to the root.
            mVideoView.setZOrderMediaOverlay(true);

            if(Build.VERSION.SDK_INT < 16)
                ((Activity)getContext()).getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
            else {
                View actView = ((Activity)getContext()).getWindow().getDecorView();
                mBackupUI = actView.getSystemUiVisibility();
                actView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                // When the activity has no action bar, the backup is false, so setWindowMode shows
                // none.
                ActionBar actionBar = ((Activity)getContext()).getActionBar();
                if(actionBar != null) {
                    mBackupActionbar = actionBar.isShowing();
                    actionBar.hide();
                }else
                    mBackupActionbar = false;
            }
            ((ViewGroup)rootView).addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            getPageView().setFullScreenComp(this, true);
        }
    }

    /**
     * Reverse of setFullScreenMode. It expects a built player, since mContentView and the player
     * view are used without checks.
     */
    final void setWindowMode(){
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if(parent != null)
            parent.removeView(mContentView);

        mVideoView.setZOrderMediaOverlay(false);

        // Below API 16 only the flag is cleared; from API 16 the UI flags saved on entry are
        // restored.
        if(Build.VERSION.SDK_INT < 16)
            ((Activity)getContext()).getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else {
            ((Activity)getContext()).getWindow().getDecorView().setSystemUiVisibility(mBackupUI);

            ActionBar actionBar = ((Activity)getContext()).getActionBar();
            if(actionBar != null && mBackupActionbar){
                actionBar.show();
            }

        }
        ((ViewGroup)getMediaPlayerView()).addView(mContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getPageView().setFullScreenComp(this, false);
    }

    /**
     * A configuration change such as rotation changes the parent's size, so the surface is resized
     * again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateVideoSize();
    }

    /**
     * Tears down any previous player, builds the view tree, MediaPlayer and controller, then
     * starts an asynchronous prepare. It returns true only when prepareAsync was issued. A null
     * source, or any failure, returns false, and a failure first goes through onError.
     */
    public boolean initVideoPlayer(){
        removeVideoPlayer();

        // The handler is created first because later steps, such as setFullScreenMode and the
        // layout code run by realDraw, post to it.
        mVideoHandler = new VideoPlayerHandler(this);

        setMediaPlayerView(getVideoView(getContext()));

        // Added at zero size; the next realDraw moves it over the component through
        // calcVideoPlayerArea.
        addView(getMediaPlayerView(), new AbsoluteLayout.LayoutParams(0,0,0,0));

        mVideoView = (ResizeSurfaceView) getMediaPlayerView().findViewById(585732);
        setSurfaceColorChange(false, false);
        mContentView = getMediaPlayerView().findViewById(585730);
        mContentView.setBackgroundColor(Color.BLACK);
        mLoadingView = getMediaPlayerView().findViewById(585733);
        mLoadingView.setVisibility(View.VISIBLE);

        // surfaceCreated records the holder so it can be attached once the prepare has finished.
        mVideoView.getHolder().addCallback(this);

        mVideoPlayer = new MediaPlayer();
        mVideoPlayer.setOnVideoSizeChangedListener(this);
        mVideoPlayer.setOnPreparedListener(this);
        mVideoPlayer.setOnCompletionListener(this);
        mVideoPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mVideoPlayer.setOnErrorListener(this);

        // The context must be an Activity; the controller is built into the inner frame and bound
        // to this object for playback control.
        mMediaController = new VideoControllerView.Builder((Activity)getContext(), this).withVideoSurfaceView(mVideoView).build((FrameLayout) getMediaPlayerView().findViewById(585731));
        initControllerVisible();
        mContentView.setOnTouchListener(getMediaPlayerController());

        mVideoBufferPercent = 0;
        mPlaySource = mSource;
        setMediaPrepare(false);
        mIsError = false;
        // The native side can ask for the player to start in full screen.
        if(nativeIsFullScreen())
            setFullScreenMode();

        if(mPlaySource != null) {
            try {
                String realSource = mPlaySource.toLowerCase();
                if(realSource.startsWith("res://")) {
                    AssetFileDescriptor fileDescriptor = getContext().getAssets().openFd(mPlaySource.substring(6));
                    mVideoPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                }
                else{
                    if(realSource.startsWith("file://"))
                        mVideoPlayer.setDataSource(mPlaySource.substring(7));
                    else
                        mVideoPlayer.setDataSource(mPlaySource);
                }
                mVideoPlayer.prepareAsync();
                // The pending flag is set only after prepareAsync returned without throwing.
                setMediaPrepare(true);
                return true;
            }catch (Exception e){
                onError();
                e.printStackTrace();
            };
        }

        return false;
    }

    /**
     * If the component wants the controller, it is made visible; otherwise a controller that is
     * showing is toggled off first and then set to GONE.
     */
    public void initControllerVisible(){
        if(getMediaPlayerController() != null){
            if(isComponentControllerVisible()) {
                getMediaPlayerController().setVisibility(View.VISIBLE);
            }else {
                if(getMediaPlayerController().isShowing()){
                    getMediaPlayerController().requestToggleController();
                }
                getMediaPlayerController().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tears down the player only when its view is attached. The handler is stopped so queued
     * messages are dropped, and pending resize and toggle messages are removed. The rest runs
     * under the lock that handleMessage holds, so no message runs halfway through the teardown.
     * Calling it with no player built skips that block and only clears the fields and the page
     * state.
     */
    private void removeVideoPlayer(){
        if(getMediaPlayerView()!= null && getMediaPlayerView().getParent() != null){
            getVideoHandler().stop();
            getVideoHandler().removeMessages(VideoPlayerHandler.MESSAGE_UPDATE_SIZE);
            getVideoHandler().removeMessages(VideoPlayerHandler.MESSAGE_TOGGLE_FULLSCREEN);

            synchronized (mVideoHandler.mLock) {

                if (mContentView.getParent() != null)
                    ((ViewGroup) mContentView.getParent()).removeView(mContentView);

                exit();
                mVideoHandler = null;

                ((ViewGroup) getMediaPlayerView().getParent()).removeView(getMediaPlayerView());
            }
        }

        setMediaPlayerView(null);
        mVideoView = null;
        mContentView = null;
        mLoadingView = null;

        mMediaController = null;
        mPlaySource = null;

        // Clearing the holder keeps the next onPrepared from attaching a surface from the old view
        // tree.
        mLastHolder = null;

        // A null area removes any clip the page view holds for this component, and full-screen
        // registration is cleared as well.
        if(getPageView() != null){
            updateVideoPlayerArea(null);
            getPageView().setFullScreenComp(this, false);
        }
    }

    // **********************************************************************************************
    //      MediaPlayer Listener & Surface Holder Callback
    // **********************************************************************************************
    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
        mVideoBufferPercent = i;
    }

    /**
     * Marks the end of playback: native play state off, black surface, completed flag, and the
     * controller's play/pause button switched. In full screen the controller is forced visible,
     * both natively and locally, and shown before the native finish callback.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        nativeSetIsPlaying(false);
        setSurfaceColorChange(false);
        mIsComplete = true;
        getMediaPlayerController().togglePausePlay();

        if(isFullScreen()) {
            if(!isComponentControllerVisible()) {
                nativeSetControllerVisible(true);
                setControllerVisible(true);
            }

            if(!getMediaPlayerController().isShowing())
                getMediaPlayerController().requestToggleController();
        }

        nativeOnFinish();
    }

    /**
     * Returning true tells MediaPlayer the error is handled, so onCompletion is not called as
     * well.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.e("OZViewer", String.format("VideoPlayer: MediaPlayer OnError(what=%d, extra=%d)" ,what, extra));
        onError();
        return true;
    }

    /**
     * Clears the pending flag before attaching the holder saved by surfaceCreated. If the surface
     * is not ready yet, the holder is null, and surfaceCreated attaches it later because the flag
     * is already false. Then the spinner is hidden, the controller starts playback and a saved
     * position is restored.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        setMediaPrepare(false);
        mVideoPlayer.setDisplay(mLastHolder);

        mLoadingView.setVisibility(View.GONE);
        startFromScript();
        if(mLastPosition>0)
            seekTo(mLastPosition);
    }

    /**
     * The size is read back from the player instead of from the callback arguments, and a
     * debounced resize is scheduled.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int hight) {
        mVideoWidth = mediaPlayer.getVideoWidth();
        mVideoHeight = mediaPlayer.getVideoHeight();
        updateVideoSize();
    }

    /**
     * Links the surface callbacks and onPrepared: whichever of surfaceCreated and onPrepared comes
     * second attaches the display to the player.
     */
    private SurfaceHolder mLastHolder;
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            if (mVideoPlayer != null) {
                mLastHolder = surfaceHolder;
                // While a prepare is pending the display is only recorded; onPrepared attaches it.
                if (!isMediaPrepare())
                    mVideoPlayer.setDisplay(mLastHolder);
            }
        }catch (Exception e){};
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        mLastHolder = null;
        // Once prepared, the player's display is set to null as the surface goes away.
        if(!isMediaPrepare()) {
            mVideoPlayer.setDisplay(mLastHolder);
        }
    }

    public void setIsFullScreen(boolean mIsFullScreen) {
        this.mIsFullScreen = mIsFullScreen;
    }

    @Override
    public boolean isPrepare() {
        return isMediaPrepare();
    }

    @Override
    public boolean isComplete() {
        return mIsComplete;
    }

    /**
     * Clicks go to the active controller variant.
     */
    public void onClick(){
        mController.OnClick();
    }

    /**
     * Allows only one pending toggle, posted 50 ms later; a duplicate request is logged and
     * dropped. Without a handler it does nothing.
     */
    @Override
    public void toggleFullScreen(){
        if(getVideoHandler() != null){
            if(!getVideoHandler().hasMessages(VideoPlayerHandler.MESSAGE_TOGGLE_FULLSCREEN)){
                getVideoHandler().sendEmptyMessageDelayed(VideoPlayerHandler.MESSAGE_TOGGLE_FULLSCREEN, 50);
            }else{
                Log.e("OZViewer", String.format("VideoPlayer: setFullScreen ignored because this method is already called"));
            }
        }
    }

    @Override
    public void OnFrameChange() {
        OZPageView pageview = getPageView();
        if(pageview != null){
            pageview.invalidate();
        }
    }

    // **********************************************************************************************
    // **********************************************************************************************
    // **********************************************************************************************

    @Override
    protected void closeInputComponentDialog(){
        // Saves a resume position only when the player is prepared and no error occurred. It is
        // the current position if playback is not complete and the source is unchanged, otherwise
        // 0. Example: closed at 42000 ms of the same source saves 42000; closed after completion
        // saves 0. It then tears down the player and closes.
        setCallCloseFromOnClick(true);
        int lastPosition = 0;

        if(!isMediaPrepare() && !mIsError){
            if(!isComplete() && mPlaySource != null && mPlaySource.equals(mSource)){
                lastPosition =  getCurrentPosition();
            }
            setLastPosition(lastPosition);
            nativeSetLastPosition(lastPosition);
        }

        // Unregisters from the page view only if this component is still the one recorded as
        // playing.
        if(getPageView().getVideoPlayingComponent() == this){
            getPageView().setVideoPlayingComponent(null);
        }

        // Teardown happens before the native play flag is cleared and before the close itself.
        removeVideoPlayer();

        nativeSetIsPlaying(false);

        // Flushing input controls closes without delay; otherwise the close is delayed by 50.
        if(IsFlushInputControls()){
            _closeDelay = 0;
        }
        else{
            _closeDelay = 50;
        }
        setStatus(IS_NOT_GIF);
        onCloseInputComponent(true);
    }

    public boolean isCallCloseFromOnClick() {
        return mCallCloseFromOnClick;
    }

    public void setCallCloseFromOnClick(boolean callCloseFromOnClick) {
        this.mCallCloseFromOnClick = callCloseFromOnClick;
    }

    /**
     * True while an asynchronous prepare is pending.
     */
    public boolean isMediaPrepare() {
        return mIsPrepare;
    }

    public void setMediaPrepare(boolean mIsPrepare) {
        this.mIsPrepare = mIsPrepare;
    }

    // **********************************************************************************************
    //      Native Functions
    // **********************************************************************************************

    public native void nativeOnPlay();
    public native void nativeOnPause();
    public native void nativeOnStop();
    public native void nativeOnFinish();
    public native void nativeOnClick();
    /**
     * start, pause, stop, onCompletion, onError and closeInputComponentDialog keep this native
     * play flag in step with the player.
     */
    public native void nativeSetIsPlaying(boolean isPlaying);
    public native void nativeSetLastPosition(int position);
    public native boolean nativeIsFullScreen();
    private native boolean nativeIsPlaying();
    private native boolean nativeSetControllerVisible(boolean bIsVisible);
    private native void nativeSetIsGif();

    // =======================
    //        Event Handler
    // =======================

    public void requestClose(){
        // Same path as a user close, including saving the resume position.
        closeInputComponentDialog();
    }

    public boolean isNativePlaying(){
        return nativeIsPlaying();
    }

    /**
     * Runs only when not already playing. It sets the native flag, makes the surface transparent
     * after 200 ms, starts the player, clears the completed flag and notifies native code.
     */
    @Override
    public void start() {
        if(!isPlaying()){
            nativeSetIsPlaying(true);
            setSurfaceColorChange(true);
            mVideoPlayer.start();
            mIsComplete = false;
            nativeOnPlay();
        }
    }

    /**
     * Script start requests go through the controller, which chooses between video and GIF
     * handling.
     */
    private void startFromScript(){
        mController.Start();
    }

    @Override
    public void pause() {
        // Does nothing unless playing; the native flag is cleared before the player pauses and the
        // native pause callback fires.
        if (isPlaying()) {
            nativeSetIsPlaying(false);
            mVideoPlayer.pause();
            nativeOnPause();
        }
    }

    private void pauseFromScript(){
        mController.Pause();
    }

    /**
     * Rewinds to 0 and clears the completed flag in both branches. Only a playing player is also
     * paused and reported through nativeOnStop.
     */
    public void stop(){
        if(mVideoPlayer != null && isPlaying()){
            nativeSetIsPlaying(false);
            mVideoPlayer.seekTo(0);
            mVideoPlayer.pause();
            mIsComplete = false;
            nativeOnStop();
        }else if(mVideoPlayer!= null){
            mVideoPlayer.seekTo(0);
            mIsComplete = false;
        }
    }

    private void stopFromScript(){
        mController.Stop();
    }

    /**
     * Only acts in GIF mode with a GIF view, and hands the close to the controller.
     */
    private void gifClose() {
        if (mIsGIF && getGIFView() != null) {
            if(mController != null)
                mController.Close();
        }
    }

    /**
     * Main-looper handler that does the deferred view work for one window. Every message runs
     * under mLock, the monitor removeVideoPlayer takes during teardown. stop() sets mStop so any
     * messages still queued afterwards are ignored.
     */
    public static class VideoPlayerHandler extends Handler{
        public static final int MESSAGE_UPDATE_SIZE = 1;
        public static final int MESSAGE_UPDATE_SIZE_ZERO = 4;
        public static final int MESSAGE_TOGGLE_FULLSCREEN = 2;
        /**
         * Posted 200 ms after a toggle with arg1 1 if video was playing and arg2 1 if full screen
         * was entered; only arg1 is read.
         */
        public static final int MESSAGE_UPDATE_FULLSCREEN = 3;
        public static final int MESSAGE_REQUEST_LAYOUT = 5;
        public static final int MESSAGE_REQUEST_GIF_LAYOUT = 1001;
        final ICVideoPlayerWnd wnd;
        private boolean mStop = false;
        /**
         * Shared with removeVideoPlayer, which takes it to keep message handling and teardown from
         * overlapping.
         */
        Object mLock = new Object();

        public VideoPlayerHandler(final ICVideoPlayerWnd wnd){
            // Bound to the main looper, so messages run on the UI thread whatever thread posts
            // them.
            super(Looper.getMainLooper());
            this.wnd = wnd;
        }

        @Override
        public void handleMessage(Message msg) {
            // Checked before taking the lock, so a stopped handler drops messages without waiting.
            if(mStop)
                return;

            synchronized (mLock) {
                switch (msg.what) {
                    case MESSAGE_UPDATE_SIZE: {
                        View contentView = wnd.mContentView;
                        ResizeSurfaceView videoView = wnd.mVideoView;

                        if (contentView != null && videoView != null) {
                            int parentWidth = 0;
                            int parentHeight = 0;
                            int videoWidth = 0;
                            int videoHeight = 0;

                            // In full screen, the available space is the window root that now
                            // holds the content view; in window mode it is the content view's own
                            // size. Both use the same intrinsic video size.
                            if (wnd.isFullScreen()) {
                                parentWidth = ((View) contentView.getParent()).getWidth();
                                parentHeight = ((View) contentView.getParent()).getHeight();
                                videoWidth = wnd.mVideoWidth;
                                videoHeight = wnd.mVideoHeight;
                            } else {
                                parentWidth = contentView.getWidth();
                                parentHeight = contentView.getHeight();
                                videoWidth = wnd.mVideoWidth;
                                videoHeight = wnd.mVideoHeight;
                            }

                            videoView.adjustSize(parentWidth, parentHeight, videoWidth, videoHeight);
                            wnd.repaint();
                        }
                    }
                    break;
                    case MESSAGE_TOGGLE_FULLSCREEN: {
                        final MediaPlayer player = wnd.mVideoPlayer;

                        // A toggle that arrives while the previous toggle's follow-up is still
                        // queued is retried 220 ms later, after that 200 ms follow-up has run.
                        if (hasMessages(MESSAGE_UPDATE_FULLSCREEN)) {
                            sendEmptyMessageDelayed(MESSAGE_TOGGLE_FULLSCREEN, 220);
                            return;
                        }

                        if (player != null) {
                            final boolean bIsPlaying = player.isPlaying();
                            // Target state: the opposite of the current mode.
                            final boolean bFullScreen = !wnd.isFullScreen();

                            // Playback is paused while the view is moved and resumed by
                            // MESSAGE_UPDATE_FULLSCREEN through arg1.
                            if (bIsPlaying)
                                player.pause();

                            // The surface turns black at once so no stale frame shows during the
                            // move.
                            wnd.setSurfaceColorChange(false, false);

                            if (bFullScreen)
                                wnd.setFullScreenMode();
                            else
                                wnd.setWindowMode();

                            wnd.getMediaPlayerController().toggleFullScreen();

                            sendMessageDelayed((obtainMessage(MESSAGE_UPDATE_FULLSCREEN, (bIsPlaying ? 1 : 0), (bFullScreen ? 1 : 0))), 200);
                        }
                    }
                    break;
                    case MESSAGE_REQUEST_LAYOUT: {
                        if( msg.obj != null &&  msg.obj instanceof View)
                            ((View)msg.obj).requestLayout();
                    }
                    // falls through: the GIF layout is refreshed as well
                    case MESSAGE_REQUEST_GIF_LAYOUT: {
                        // Also runs for MESSAGE_REQUEST_LAYOUT; updateGIFViewLayout returns at
                        // once when there is no GIF view.
                        wnd.updateGIFViewLayout();
                    }
                    break;
                    case MESSAGE_UPDATE_FULLSCREEN: {
                        MediaPlayer player = wnd.mVideoPlayer;
                        if (player != null) {
                            // The new parent size is known only after the move, so a resize is
                            // scheduled here.
                            wnd.updateVideoSize();

                            // Playback resumes, with a transparent surface, only if it was playing
                            // before the toggle.
                            if (msg.arg1 == 1) {
                                player.start();
                                wnd.setSurfaceColorChange(true, false);
                            }
                            wnd.repaint();
                            wnd.getMediaPlayerController().requestUpdateProgress();
                        }
                    }
                    break;
                    case MESSAGE_UPDATE_SIZE_ZERO: {
                        // Matches the player view parked at zero size by calcVideoPlayerArea.
                        wnd.mVideoView.adjustSize(0, 0, 0, 0);
                    }
                    break;
                }
            }
        }

        public void stop(){
            // One-way: a stopped handler is never restarted; initVideoPlayer creates a new one.
            mStop = true;
        }
    }
}
