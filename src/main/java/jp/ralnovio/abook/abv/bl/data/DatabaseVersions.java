/*
 * Integer schema version numbers for database releases, ascending from 1 to 42 in declaration
 * order.
 */
package jp.ralnovio.abook.abv.bl.data;

public class DatabaseVersions {
    public static final int Ver1_0_0 = 1;
    public static final int Ver1_1_0 = 11;
    public static final int Ver1_2_0 = 21;
    public static final int Ver1_2_3 = 22;
    public static final int Ver1_2_360 = 23;
    public static final int Ver1_2_362 = 24;

    public static final int Ver1_3_000 = 30;

    public static final int Ver1_4_0 = 42;
}
