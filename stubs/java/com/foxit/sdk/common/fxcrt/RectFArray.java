// Stand-in for the PDF SDK's com.foxit.sdk.common.fxcrt.RectFArray (the rectangles of one match).
package com.foxit.sdk.common.fxcrt;

import java.util.List;

public class RectFArray {

    private final List<RectF> rects;

    public RectFArray(List<RectF> rects) {
        this.rects = rects;
    }

    public long getSize() { return rects.size(); }

    public RectF getAt(long index) { return rects.get((int) index); }
}
