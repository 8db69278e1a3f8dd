/*
 * Draws scroll indicators for the manager's page view and, in big-scrollbar mode, lets the user
 * drag them. onDraw maps the page's scroll position and scroll size to bar positions along the
 * bottom and right edges. In big mode it draws image thumbs and stores their rectangles, which
 * onTouch hit-tests to start a drag. A drag turns the thumb's new screen offset back into a scroll
 * position, writes it to the page through the manager, and sends begin, scroll and end
 * notifications. All geometry is read through the manager on every call.
 */
package oz.viewer.ui.main.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

class AScrollManager$ScrollBarDrawingView extends View implements View.OnTouchListener {
    private static final int BIGSCROLLBAR_GAP = 5;
    /**
     * Left or top edge of the grabbed thumb image when the drag began.
     */
    private float mFirstTouchPoint;
    private Drawable mHorizontalDrawable;
    private Rect mHorizontalRect;
    private boolean mHorizontalMove;
    /**
     * Touch coordinate on the drag axis at touch-down. It is not updated during moves, so each
     * move is measured from the start of the drag.
     */
    private float mLastTouchPoint;
    private boolean mVerticalMove;
    private RectF mTempRect;
    private Paint mPaint;
    /**
     * Set on the first move past the threshold, so beginDragging runs once per drag.
     */
    private boolean mIsDragging;
    private Drawable mVerticalDrawable;
    private Rect mVerticalRect;
    final AScrollManager manager;
    
    public AScrollManager$ScrollBarDrawingView(final AScrollManager manager, final Context context) {
        super(context);
        this.manager = manager;
        this.setOnTouchListener(this);
        (this.mPaint = new Paint(1)).setColor(-2013265920);
        this.mTempRect = new RectF();
        this.mHorizontalRect = new Rect();
        this.mHorizontalDrawable = AOverlayUtil.getAssetIcon(this.getContext(), AScrollManager.BIG_SCROLLBAR_PATH[0]);
        this.mVerticalRect = new Rect();
        this.mVerticalDrawable = AOverlayUtil.getAssetIcon(this.getContext(), AScrollManager.BIG_SCROLLBAR_PATH[1]);
    }
    
    protected void onDraw(final Canvas canvas) {
        if (manager.getPageView() == null) {
            return;
        }
        final int screenWidth = manager.getScreenWidth();
        final int screenHeight = manager.getScreenHeight();
        final float currentX = manager.getCurrentX();
        final float currentY = manager.getCurrentY();
        final float maxX = manager.getMaxX();
        final float maxY = manager.getMaxY();
        // Example: with screen 1000, scroll size 4000 and position 1500, the bar starts at 375 and
        // is 250 long, the screen's share of the content.
        final float horizontalPos = currentX * screenWidth / maxX;
        final float verticalPos = currentY * screenHeight / maxY;
        final float horizontalLength = screenWidth * screenWidth / maxX;
        final float verticalLength = screenHeight * screenHeight / maxY;
        // A bar appears only when the content is larger than the screen on that axis.
        final boolean showHorizontal = maxX > 0.0f && (int)maxX > screenWidth;
        final boolean showVertical = maxY > 0.0f && (int)maxY > screenHeight;
        if (showHorizontal) {
            if (manager.isBigScrollBarMode() && this.mHorizontalDrawable != null) {
                // The image slides from 0 to screenWidth minus its width as the scroll fraction
                // goes from 0 to 1. Example: with a 100px image, position 1500 of 3000 scrollable
                // gives a fraction of 0.5 and a left edge of 375 + 150 × 0.5 = 450.
                final float drawableLeft = horizontalPos + (horizontalLength - this.mHorizontalDrawable.getIntrinsicWidth()) * (currentX / (maxX - screenWidth));
                this.mHorizontalRect.set((int)drawableLeft, screenHeight - this.mHorizontalDrawable.getIntrinsicHeight() - BIGSCROLLBAR_GAP, this.mHorizontalDrawable.getIntrinsicWidth() + (int)drawableLeft, screenHeight - BIGSCROLLBAR_GAP);
                this.mHorizontalDrawable.setBounds(this.mHorizontalRect);
                this.mHorizontalDrawable.draw(canvas);
            }
            else {
                float barRight;
                // Very short bars are drawn at least 10px long so they stay visible.
                if (horizontalLength < 10.0f) {
                    barRight = horizontalPos + 10.0f;
                }
                else {
                    barRight = horizontalPos + horizontalLength;
                }
                // A 7px strip sitting 2px above the bottom edge, with corners of 2px radius.
                this.mTempRect.set(horizontalPos, (float)(screenHeight - 9), barRight, (float)(screenHeight - 2));
                canvas.drawRoundRect(this.mTempRect, 2.0f, 2.0f, this.mPaint);
            }
        }
        if (showVertical) {
            if (manager.isBigScrollBarMode() && this.mVerticalDrawable != null) {
                final float drawableTop = verticalPos + (verticalLength - this.mVerticalDrawable.getIntrinsicWidth() - BIGSCROLLBAR_GAP) * (currentY / (maxY - screenHeight));
                this.mVerticalRect.set(screenWidth - this.mVerticalDrawable.getIntrinsicWidth() - BIGSCROLLBAR_GAP, (int)drawableTop, screenWidth - BIGSCROLLBAR_GAP, (int)drawableTop + this.mVerticalDrawable.getIntrinsicHeight());
                this.mVerticalDrawable.setBounds(this.mVerticalRect);
                this.mVerticalDrawable.draw(canvas);
            }
            else {
                float barBottom;
                if (verticalLength < 10.0f) {
                    barBottom = verticalPos + 10.0f;
                }
                else {
                    barBottom = verticalPos + verticalLength;
                }
                this.mTempRect.set((float)(screenWidth - 9), verticalPos, (float)(screenWidth - 2), barBottom);
                canvas.drawRoundRect(this.mTempRect, 2.0f, 2.0f, this.mPaint);
            }
        }
    }
    
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        // Returning false lets touches through when there is no page or the thumbs are not
        // draggable.
        if (manager.getPageView() == null || !manager.isBigScrollBarMode()) {
            return false;
        }
        final float x = motionEvent.getX();
        final float y = motionEvent.getY();
        // Masking with 0xFF drops the pointer index. Actions 0, 2, 1 and 3 are DOWN, MOVE, UP and
        // CANCEL.
        switch (motionEvent.getAction() & 0xFF) {
            case 0: {
                // The rectangles hold the last drawn thumb bounds and start empty, so a touch
                // before the first big-mode draw hits neither of them.
                if (this.mHorizontalRect.contains((int)x, (int)y)) {
                    this.mHorizontalMove = true;
                    this.mFirstTouchPoint = (float)this.mHorizontalRect.left;
                    this.mLastTouchPoint = x;
                    return true;
                }
                if (this.mVerticalRect.contains((int)x, (int)y)) {
                    this.mVerticalMove = true;
                    this.mFirstTouchPoint = (float)this.mVerticalRect.top;
                    this.mLastTouchPoint = y;
                    return true;
                }
                return false;
            }
            case 2: {
                if (!this.mHorizontalMove && !this.mVerticalMove) {
                    return false;
                }
                float touchPoint;
                if (this.mHorizontalMove) {
                    touchPoint = x;
                }
                else if (this.mVerticalMove) {
                    touchPoint = y;
                }
                else {
                    touchPoint = 0.0f;
                }
                // Moves within 2dp of the touch-down point are ignored.
                if (Math.abs(this.mLastTouchPoint - touchPoint) > AOverlayUtil.DpToPx(2)) {
                    if (!this.mIsDragging) {
                        manager.beginDragging();
                        this.mIsDragging = true;
                    }
                    float position;
                    boolean inRange = false;
                    if (this.mHorizontalMove) {
                        // The thumb's new left edge divided by its travel range gives the scroll
                        // fraction, which is the inverse of the mapping in onDraw. Example: screen
                        // 1000, a 100px thumb at 450 dragged 90px gives 540 / 900 = 0.6, and 0.6 ×
                        // 3000 = 1800.
                        final float ratio = (this.mFirstTouchPoint + touchPoint - this.mLastTouchPoint) / (manager.getScreenWidth() - this.mHorizontalRect.width());
                        position = ratio * (manager.getMaxX() - manager.getScreenWidth());
                        // Positions outside 0..max are not applied. onScroll and the redraws below
                        // still run.
                        if (position >= 0.0f && position <= manager.getMaxX()) {
                            inRange = true;
                        }
                    }
                    else if (this.mVerticalMove) {
                        final float ratio = (this.mFirstTouchPoint + touchPoint - this.mLastTouchPoint) / (manager.getScreenHeight() - this.mVerticalRect.height());
                        position = ratio * (manager.getMaxY() - manager.getScreenHeight());
                        if (position >= 0.0f && position <= manager.getMaxY()) {
                            inRange = true;
                        }
                    }
                    else {
                        position = 0.0f;
                    }
                    if (inRange) {
                        if (this.mHorizontalMove) {
                            manager.setCurrentX(position);
                        }
                        else if (this.mVerticalMove) {
                            manager.setCurrentY(position);
                        }
                    }
                    manager.onScroll();
                    manager.TargetViewInvalidate();
                    this.invalidate();
                }
                break;
            }
            case 1:
            case 3: {
                // Up or cancel is handled only for a touch that started on a thumb. Clearing the
                // flags makes the next touch-down start fresh.
                if (!this.mHorizontalMove && !this.mVerticalMove) {
                    return false;
                }
                manager.onEndScroll();
                this.mHorizontalMove = false;
                this.mVerticalMove = false;
                this.mIsDragging = false;
                break;
            }
            default: {
                return false;
            }
        }
        // Redraws the thumbs and consumes every handled event.
        this.invalidate();
        return true;
    }
}
