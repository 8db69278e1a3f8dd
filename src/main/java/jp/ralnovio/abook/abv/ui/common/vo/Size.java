/*
 * Mutable holder of an integer width and height. The PointF constructor truncates fractions by
 * casting, so 10.9 becomes 10, and getSwapSize returns a new swapped instance.
 */
package jp.ralnovio.abook.abv.ui.common.vo;

import android.graphics.PointF;

/**
 * 幅・高さの値クラス
 */
public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Size(PointF point) {
        this((int) point.x, (int) point.y);
    }

    /**
     * 幅と高さを入れ替えたサイズを返す（縦横回転用）
     */
    public Size getSwapSize() {
        return new Size(height, width);
    }
}
