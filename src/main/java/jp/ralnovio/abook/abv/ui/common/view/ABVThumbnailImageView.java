/*
 * Darkens an ImageView while a finger is on it. Each constructor installs a touch listener that
 * applies a lighting filter on down and move events and removes it on up or any other action. The
 * listener returns false, so clicks and the view's other touch handling still run.
 */
package jp.ralnovio.abook.abv.ui.common.view;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ABVThumbnailImageView extends ImageView {

    public ABVThumbnailImageView(Context context) {
        super(context);
        setImage();
    }

    public ABVThumbnailImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImage();
    }

    public ABVThumbnailImageView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        setImage();
    }

    private void setImage() {
        OnTouchListener tl = new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                ImageView view = (ImageView) v;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The multiply color scales each RGB channel to 0xcc/0xff, about 80
                        // percent, so a channel value of 255 becomes 204.
                        view.setColorFilter(new LightingColorFilter(0xffcccccc, 1));
                        break;

                    case MotionEvent.ACTION_MOVE:
                        view.setColorFilter(new LightingColorFilter(0xffcccccc, 1));
                        break;

                    case MotionEvent.ACTION_UP:
                        view.setColorFilter(null);
                        break;

                    default:
                        // Other actions, including ACTION_CANCEL, also clear the filter, so the
                        // image does not stay dark when a gesture is cancelled.
                        view.setColorFilter(null);
                        break;
                }

                // Returning false leaves the event unconsumed, so the view's own click and press
                // handling still runs.
                return false;

            }
        };

        this.setOnTouchListener(tl);
    }
}
