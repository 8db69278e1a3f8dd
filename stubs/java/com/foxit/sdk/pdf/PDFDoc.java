// Stand-in for the PDF SDK's com.foxit.sdk.pdf.PDFDoc: opens the real PDF file (SimplePdfReader)
// for page count, page sizes and text. Encrypted files cannot be opened by the stand-in.
package com.foxit.sdk.pdf;

import com.foxit.sdk.PDFException;

import java.io.IOException;

public class PDFDoc {

    public static final int e_PwdInvalid = 0;
    public static final int e_PwdNoPassword = 1;

    /** SDK error codes the stand-in reports. */
    static final int e_ErrFile = 1;
    static final int e_ErrFormat = 2;
    static final int e_ErrPassword = 3;
    static final int e_ErrHandle = 4;

    private final String path;
    SimplePdfReader reader;

    public PDFDoc(String path) throws PDFException {
        this.path = path;
    }

    public int load(byte[] password) throws PDFException {
        try {
            reader = new SimplePdfReader(path);
        } catch (IOException e) {
            throw new PDFException(e instanceof java.nio.file.NoSuchFileException ? e_ErrFile : e_ErrFormat);
        }
        if (reader.encrypted) {
            reader = null;
            throw new PDFException(e_ErrPassword);
        }
        return 0;
    }

    public int getPasswordType() throws PDFException {
        checkLoaded();
        return e_PwdNoPassword;
    }

    public int getPageCount() throws PDFException {
        checkLoaded();
        return reader.pages.size();
    }

    public PDFPage getPage(int index) throws PDFException {
        checkLoaded();
        if (index < 0 || index >= reader.pages.size()) {
            throw new PDFException(e_ErrFormat);
        }
        return new PDFPage(reader.pages.get(index));
    }

    public void delete() {
        reader = null;
    }

    private void checkLoaded() throws PDFException {
        if (reader == null) {
            throw new PDFException(e_ErrHandle);
        }
    }
}
