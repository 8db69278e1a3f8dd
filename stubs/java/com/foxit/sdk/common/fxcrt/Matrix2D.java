// Stand-in for the PDF SDK's com.foxit.sdk.common.fxcrt.Matrix2D (page space to device space).
package com.foxit.sdk.common.fxcrt;

public class Matrix2D {

    public float a, b, c, d, e, f;

    public Matrix2D(float a, float b, float c, float d, float e, float f) {
        this.a = a; this.b = b; this.c = c; this.d = d; this.e = e; this.f = f;
    }
}
