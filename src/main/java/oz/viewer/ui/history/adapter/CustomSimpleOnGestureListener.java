/*
 * Turns raw touches on history rows into pressed-state feedback and clicks for the owning Adapter.
 * onTouch follows one view per gesture and feeds only that view's events to a GestureDetector. A
 * single-pointer down sets mNotUp and schedules a PressRunnable. A tap forwards the view to
 * Adapter.onClick. Up or cancel, a switch to another view, or a second pointer clears mNotUp,
 * un-presses the view and releases it.
 */
package oz.viewer.ui.history.adapter;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class CustomSimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
    /**
     * Long press is switched off in the constructor, so a held finger still ends as a tap or
     * nothing.
     */
    private GestureDetector mGestureDetector = new GestureDetector(this);
    /**
     * View whose gesture is in progress; null between gestures.
     */
    View mView;
    /**
     * True from a single-pointer down until the gesture ends or is abandoned; taps only count
     * while it is set.
     */
    boolean mNotUp;
    final Adapter owner;

    public CustomSimpleOnGestureListener(Adapter owner) {
        this.owner = owner;
        this.mGestureDetector.setIsLongpressEnabled(false);
    }

    /**
     * Sets the pressed state on the tracked view and on its linked view. A 10001 view also presses
     * the parent of the sibling with id 11010, if that sibling exists. An 11002 view goes two
     * parents up to a footer whose tag is a main view, and presses that view only when both share
     * the same tag object.
     */
    final void setPress(boolean pressed) {
        switch (this.mView.getId()) {
            case 10000:
                this.mView.setPressed(pressed);
                return;
            case 10001:
            case 11002:
                View viewPressed2 = null;
                if (this.mView.getId() != 10001) {
                    View viewFooter = (View) this.mView.getParent().getParent();
                    View viewMainPart = (View) viewFooter.getTag();
                    viewPressed2 = viewMainPart.getTag() == this.mView.getTag() ? viewMainPart : null;
                } else {
                    View viewFooter2 = (View) this.mView.getParent();
                    View viewComment = viewFooter2.findViewById(11010);
                    if (viewComment != null) {
                        viewPressed2 = (View) viewComment.getParent();
                    }
                }
                this.mView.setPressed(pressed);
                if (viewPressed2 != null) {
                    viewPressed2.setPressed(pressed);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent ev) {
        boolean onTouchEvent;
        boolean needDown = false;
        // The first view touched claims the gesture. A touch on a different view, or a second
        // pointer while pressed, abandons it.
        if (this.mView == null) {
            this.mView = view;
        } else if (this.mView != view || (this.mNotUp && ev.getPointerCount() > 1)) {
            needDown = true;
        }
        if (needDown && this.mNotUp && this.mView != null) {
            this.mNotUp = false;
            if (this.mView.isPressed()) {
                setPress(false);
            }
        }
        // Events from any view other than the tracked one are ignored and reported as unhandled.
        if (this.mView == view) {
            boolean handler = this.mGestureDetector.onTouchEvent(ev);
            switch (ev.getAction()) {
                // On up or cancel the press is cleared and the view released, so the next touch
                // can claim a new view.
                case 1:
                case 3:
                    if (this.mNotUp) {
                        this.mNotUp = false;
                        if (this.mView.isPressed()) {
                            setPress(false);
                        }
                    }
                    this.mView = null;
                    onTouchEvent = handler;
                    break;
                default:
                    onTouchEvent = handler;
                    break;
            }
        } else {
            onTouchEvent = false;
        }
        return onTouchEvent;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public boolean onDown(MotionEvent e) {
        // Multi-finger downs start no press, which also keeps onSingleTapUp from firing a click.
        if (e.getPointerCount() != 1) {
            return false;
        }
        this.mNotUp = true;
        View view = this.mView;
        // The press appears 80 ms after the down through PressRunnable, which receives the view
        // captured at this moment.
        this.mView.postDelayed(new PressRunnable(this, view), 80L);
        return true;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public void onShowPress(MotionEvent e) {
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public boolean onSingleTapUp(MotionEvent e) {
        // A tap counts only while mNotUp is still set, that is, with no abandonment since the
        // down.
        if (this.mNotUp) {
            this.owner.onClick(this.mView);
            return true;
        }
        return false;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Scrolls and flings go unconsumed; the detector keeps receiving the events and no press
        // or click happens here.
        return false;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public void onLongPress(MotionEvent e) {
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
