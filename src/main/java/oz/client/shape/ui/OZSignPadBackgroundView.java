/*
 * Draws a round-capped rectangular border in the sign pad's border colour and, when the animation
 * effect is on, makes it blink by fading the view. The parent ICSignPadWnd supplies the colour and
 * mode on every draw. onDraw picks either a dim static border or a full-strength blinking one and
 * passes that choice to setAnimations, which attaches one shared fade animation and removes it
 * again when blinking stops.
 */
package oz.client.shape.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

public class OZSignPadBackgroundView extends View {
    /**
     * The stroke is 4 px wide; half of it is the inset that keeps the stroke inside the drawn
     * rectangle.
     */
    public static final int LINESIZE = 4;
    public static final int LINESIZE_HALF = (LINESIZE >> 1);
    private ICSignPadWnd mParent;
    private Paint mPaint;
    private RectF mRectF;
    private boolean mIsAnimationEffect;
    private AnimationSet mAnimation;

    public OZSignPadBackgroundView(Context context, ICSignPadWnd parent) {
        super(context);
        mParent = parent;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRectF = new RectF();
    }

    /**
     * Built once and reused. The alpha goes from 1 to 0 over 1000 ms, then reverses, forever, so
     * the border pulses on a two-second cycle.
     */
    private void initAnimation() {
        if (mAnimation == null) {
            Animation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(1000);
            animation.setRepeatMode(Animation.REVERSE); // 흐려지는/선명해지는 현상 반복
            animation.setRepeatCount(Animation.INFINITE); // 반복 횟수 0이면 한번 실행, infinite면
            // 무한반복
            mAnimation = new AnimationSet(true);
            mAnimation.addAnimation(animation);
        }
    }

    public ICSignPadWnd getICParent() {
        return mParent;
    }

    public boolean isAnimationEffect() {
        return mIsAnimationEffect;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Without a parent, nothing is drawn.
        if (getICParent() != null) {
            mPaint.setColor(getICParent().getSignPadBorderColor());
            mPaint.setStrokeWidth(LINESIZE);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeJoin(Paint.Join.ROUND);

            if (isAnimationEffect()) {
                boolean isAnimation = false;
                // The alpha is set after setColor because setColor replaces the alpha. The border
                // is dimmed to 50 only when the parent is hidden and in keep-ratio or scrollable
                // mode. When the effect is off, the alpha stays whatever the border colour
                // carries.
                if (!getICParent().isShowThis()
                        && (getICParent().isSignModePadLikeKeepRatio() || getICParent()
                        .isSignModePadLikeScrollable())) {
                    mPaint.setAlpha(50);
                } else {
                    mPaint.setAlpha(255);
                    isAnimation = true;
                }
                setAnimations(isAnimation);
            }

            // A stroke is centred on its path, so insetting by 2 keeps the whole 4 px stroke
            // within these bounds.
            mRectF.set(getLeft(), getTop(), getRight(), getBottom());
            mRectF.inset(LINESIZE_HALF, LINESIZE_HALF);
            canvas.drawRect(mRectF, mPaint);
        }
    }

    /**
     * 패드 라인애니매이션 효과
     *
     * @param flag
     */
    public void setAnimationEffect(boolean flag) {
        mIsAnimationEffect = flag;
    }

    /**
     * 패드 라인애니매이션 효과 추가/제거
     *
     * @param isAnimationFlag:true 애니매이션,false 애니매이션 종료
     */
    public void setAnimations(boolean isAnimationFlag) {
        if (isAnimationFlag) {
            initAnimation();
            Animation a = this.getAnimation();
            // onDraw calls this on every redraw, so the comparison keeps a running blink from
            // being restarted each time the view draws.
            if (a != mAnimation) {
                setAnimation(mAnimation);
                startAnimation(mAnimation);
            }
        } else {
            // The running fade is cancelled and reset before it is detached, so the view stops
            // pulsing.
            Animation animation = getAnimation();
            if (animation != null) {
                animation.cancel();
                animation.reset();
            }
            setAnimation(null);
        }
    }
}
