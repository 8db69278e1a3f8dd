// Stand-in for the PDF SDK's com.foxit.sdk.pdf.PDFPage: one page's size (points) from the file.
package com.foxit.sdk.pdf;

import com.foxit.sdk.PDFException;
import com.foxit.sdk.common.PauseCallback;
import com.foxit.sdk.common.Progressive;
import com.foxit.sdk.common.fxcrt.Matrix2D;

public class PDFPage {

    final SimplePdfReader.PageInfo info;
    private boolean parsed;

    PDFPage(SimplePdfReader.PageInfo info) {
        this.info = info;
    }

    public boolean isParsed() {
        return parsed;
    }

    public Progressive startParse(int flags, PauseCallback pause, boolean reparse) throws PDFException {
        parsed = true;
        return new Progressive(Progressive.e_Finished);
    }

    public float getWidth() {
        return info.width;
    }

    public float getHeight() {
        return info.height;
    }

    public boolean hasTransparency() {
        return false;
    }

    /** Maps page space (origin bottom-left) into the given device rectangle. */
    public Matrix2D getDisplayMatrix(int left, int top, int width, int height, int rotate) throws PDFException {
        float sx = width / info.width;
        float sy = height / info.height;
        return new Matrix2D(sx, 0, 0, -sy, left, top + height);
    }

    public void delete() {
    }
}
