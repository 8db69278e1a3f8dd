/*
 * Serves log archives from the app cache directory to other apps through openFile, opened
 * read-only. Files are served only while a static expiry time lies in the future and the last URI
 * segment matches the two archive names passed to StringUtil.contains. A canonical-path check
 * keeps the resolved file inside the cache directory. The remaining provider methods return null
 * or 0 and do nothing.
 */
package jp.ralnovio.abook.abv.launcher.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.adf.util.StringUtil;

public class LogFileProvider extends ContentProvider {
    private static final String TAG = "LogFileProvider";
    // トークンの有効期限
    public static Date expired;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }


    @Override
    public ParcelFileDescriptor openFile(Uri uri, String  mode) throws FileNotFoundException {

        // Checked first, so an expired token refuses even a request for an allowed file name.
        if (expired == null || expired.before(new Date())) {
            // 有効期限切れ
            Logger.d(TAG, "expired.");
            return null;
        }

        if (getContext() != null && StringUtil.contains(uri.getLastPathSegment(),new String[]{"ExportLog.zip","UncaughtErrReport.zip"})) {

            // Joins the cache directory path and the raw last segment with a slash. That segment
            // comes from the caller, which is why the containment check follows.
            final File f = new File(getContext().getCacheDir().getAbsolutePath() + "/" + uri.getLastPathSegment());
            // Canonical paths resolve ".." segments and symbolic links, so a name that leads
            // outside the cache directory is refused with null.
            if (!isInDirectory(getContext().getCacheDir(), f)) {
                Logger.w(TAG, "invalid path. url: " + uri);
                return null;
            }
            Logger.i(TAG, "url: " + uri + " exists=" + f.exists());
            // When the file does not exist, ParcelFileDescriptor.open throws FileNotFoundException
            // to the caller instead of returning null.
            return ParcelFileDescriptor.open(f,  ParcelFileDescriptor.MODE_READ_ONLY);
        }

        return null;
    }

    private static boolean isInDirectory(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // Appending the separator stops a sibling directory such as "cache2" from matching a
            // directory named "cache" by prefix alone.
            String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
