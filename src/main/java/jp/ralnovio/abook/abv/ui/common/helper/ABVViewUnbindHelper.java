/*
 * Walks a view tree depth first and clears the callback of each view's background drawable and of
 * each ImageView's image drawable. After that, those drawables no longer point back at their
 * views. A null view is ignored, including null children.
 */
package jp.ralnovio.abook.abv.ui.common.helper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 画面停止時にViewツリーの画像（背景・ImageView）からViewへの参照を外し、メモリを解放しやすくするヘルパー
 */
public class ABVViewUnbindHelper {

    public static void unbindReferences(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            ((ImageView) view).getDrawable().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                unbindReferences(viewGroup.getChildAt(i));
            }
        }
    }
}
