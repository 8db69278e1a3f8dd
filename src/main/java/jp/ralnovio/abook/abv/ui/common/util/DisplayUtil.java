/*
 * Reads the default display's size in pixels through WindowManager into a Point. getDisplaySize2
 * returns the same numbers as a Size, with width taken from x and height from y.
 */
package jp.ralnovio.abook.abv.ui.common.util;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import jp.ralnovio.abook.abv.ui.common.vo.Size;

/**
 * 画面サイズ取得ユーティリティ
 */
public class DisplayUtil {

    /**
     * アプリが使用できる画面サイズ（ピクセル）を返す
     */
    public static Point getDisplaySize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point;
    }

    public static Size getDisplaySize2(Context context) {
        Point point = getDisplaySize(context);
        return new Size(point.x, point.y);
    }
}
