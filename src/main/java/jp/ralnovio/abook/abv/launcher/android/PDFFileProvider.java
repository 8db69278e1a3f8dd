/*
 * Serves cached content files read-only to other apps. The last two URI path segments give a
 * numeric content id and a file name. The file path is the content's cache directory from
 * ABVEnvironment plus that file name. It is opened only while a static expiry time is in the
 * future and only if the canonical path stays inside that directory. The other provider methods
 * return null or 0 and do nothing.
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
import java.util.List;

import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.log.Logger;

public class PDFFileProvider extends ContentProvider {
    private static final String TAG = "PDFFileProvider";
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

        if (expired == null || expired.before(new Date())) {
            // 有効期限切れ
            Logger.d(TAG, "expired.");
            return null;
        }

        // パスの末尾2要素: コンテンツID / ファイル名
        List<String> paths = uri.getPathSegments();
        // For a path ending in ".../123/doc.pdf", contentId is 123 and fileName is "doc.pdf". A
        // non-numeric segment throws NumberFormatException, and fewer than two segments throws
        // IndexOutOfBoundsException. Neither exception is caught here.
        final long contentId = Long.parseLong(paths.get(paths.size() - 2));
        final String fileName = paths.get(paths.size() - 1);
        String dirPath = ABVEnvironment.getInstance().getContentCacheDirectoryPath(contentId);
        String path = dirPath + "/" + fileName;
        Logger.i(TAG, path);
        final File f = new File(path);
        // Canonical paths resolve ".." and symbolic links, so a file name that leads outside the
        // content's directory is refused with null.
        if (!isInDirectory(new File(dirPath), f)) {
            Logger.w(TAG, "invalid path. url: " + uri);
            return null;
        }
        Logger.i(TAG, "url: " + uri + " exists=" + f.exists());
        // A file that does not exist makes open throw FileNotFoundException to the caller.
        return ParcelFileDescriptor.open(f,  ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private static boolean isInDirectory(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // Appending the separator keeps a sibling directory whose name merely starts with the
            // same text from passing the prefix test.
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
