// Stand-in for the PDF SDK's com.foxit.sdk.common.Renderer. It draws no page content: the bitmap
// keeps the background the caller filled (a plain page of the right size).
package com.foxit.sdk.common;

import android.graphics.Bitmap;

import com.foxit.sdk.PDFException;
import com.foxit.sdk.common.fxcrt.Matrix2D;
import com.foxit.sdk.pdf.PDFPage;

public class Renderer {

    private Bitmap bitmap;

    public Renderer(Bitmap bitmap, boolean rgbOrder) throws PDFException {
        this.bitmap = bitmap;
    }

    public Progressive startRender(PDFPage page, Matrix2D matrix, PauseCallback pause) throws PDFException {
        if (bitmap == null || page == null) {
            return new Progressive(Progressive.e_Error);
        }
        return new Progressive(Progressive.e_Finished);
    }

    public void delete() {
        bitmap = null;
    }
}
