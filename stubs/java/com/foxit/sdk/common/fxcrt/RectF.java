// Stand-in for the PDF SDK's com.foxit.sdk.common.fxcrt.RectF: a rectangle in PDF user space
// (origin bottom-left, y grows upward, so top > bottom).
package com.foxit.sdk.common.fxcrt;

public class RectF {

    private final float left, bottom, right, top;

    public RectF(float left, float bottom, float right, float top) {
        this.left = left; this.bottom = bottom; this.right = right; this.top = top;
    }

    public float width() { return right - left; }

    public float height() { return top - bottom; }

    public float getLeft() { return left; }

    public float getTop() { return top; }

    @Override
    public String toString() {
        return "RectF(" + left + ", " + bottom + ", " + right + ", " + top + ")";
    }
}
