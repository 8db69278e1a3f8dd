/*
 * Exposes the application's custom permission name as a string constant for code.
 */
package jp.ralnovio.abookplus;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.ralnovio.saas.exframe.permission.C2D_MESSAGE";
    }
}
