// Stand-in for the PDF SDK's com.foxit.sdk.common.Progressive: the stand-in finishes parsing and
// rendering in one step, so resume() reports the stored final state.
package com.foxit.sdk.common;

import com.foxit.sdk.PDFException;

public class Progressive {

    public static final int e_Error = 0;
    public static final int e_ToBeContinued = 1;
    public static final int e_Finished = 2;

    private final int state;

    public Progressive(int state) {
        this.state = state;
    }

    public int resume() throws PDFException {
        return state;
    }

    public void delete() {
    }
}
