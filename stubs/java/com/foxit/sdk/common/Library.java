// Stand-in for the PDF SDK's com.foxit.sdk.common.Library: the licence check. It cannot verify
// any serial number or key, so initialize always refuses (7 = invalid licence) unless a test has
// called setLicensedForTest(true) itself.
package com.foxit.sdk.common;

public class Library {

    public static final int e_ErrSuccess = 0;
    public static final int e_ErrInvalidLicense = 7;

    private static volatile boolean licensedForTest = false;

    public static int initialize(String sn, String key) {
        return licensedForTest ? e_ErrSuccess : e_ErrInvalidLicense;
    }

    /** Only for tests: a test's own call marks the stand-in licensed (or not) for its run. */
    public static void setLicensedForTest(boolean licensed) {
        licensedForTest = licensed;
    }
}
