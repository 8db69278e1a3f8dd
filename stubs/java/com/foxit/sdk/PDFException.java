// Stand-in for the PDF SDK's com.foxit.sdk.PDFException (the SDK is not served): a checked
// exception carrying the SDK error code.
package com.foxit.sdk;

public class PDFException extends Exception {

    private final int errCode;

    public PDFException(int errCode) {
        super("PDF error code " + errCode);
        this.errCode = errCode;
    }

    public int getLastError() {
        return errCode;
    }
}
