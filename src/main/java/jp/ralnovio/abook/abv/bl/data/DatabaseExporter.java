/*
 * Copies a file byte for byte to a destination path, and can take its source from the database
 * held by DBConnector. export resolves that database's file path, rejects an empty one, then hands
 * off to fileExport. fileExport creates the destination's parent directory, streams the bytes in 1
 * KB blocks, flushes and logs the outcome.
 */
package jp.ralnovio.abook.abv.bl.data;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.adf.util.FileUtil;
import jp.ralnovio.adf.util.StringUtil;

/**
 * Android 本体の SQLite DB を Export する。
 * <p/>
 * 利用注意：
 * 　マルチスレッド対策は対象スコープ外
 */
public class DatabaseExporter {
    private static final String TAG = "DatabaseExporter";

    /**
     * Package-private constructor; both methods are static, so callers use them without an
     * instance.
     */
    DatabaseExporter() {
    }

    /**
     * 引数指定のパスから Android Device 内部にある SQLite DB ファイルを Export する。
     *
     * @param sourcePath      コピー元ファイルのパス
     * @param outputPath      DB ファイル出力先のパス
     */
    public static final void fileExport(String sourcePath, String outputPath) throws IOException {
        InputStream input = null;
        OutputStream output = null;
        // Only the destination is checked here: a null or blank outputPath fails with an unchecked
        // exception before any stream is opened.
        if (StringUtil.isNullOrWhiteSpace(outputPath)) throw new RuntimeException("Exporting unsuccesful. Arguments now allowed white space.");

        try {
            input = new FileInputStream(sourcePath);
            // The parent directory is created first so FileOutputStream can open a path under a
            // folder that does not exist yet.
            FileUtil.createNewDirectory(FileUtil.getParentPath(outputPath));
            output = new FileOutputStream(outputPath);
            byte[] buffer = new byte[1024];
            int length = 0;
            // read returns -1 at end of stream, which ends the loop; a 2500-byte file is written
            // as blocks of 1024, 1024 and 452 bytes.
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
            output.flush();
            Logger.i(TAG, "Exporting succesful.");
        } catch (IOException e) {
            Logger.e(TAG, "Exporting unseccesful.", e);
            // The failure is logged and then rethrown unchanged, so callers still receive the
            // IOException.
            throw e;
        } finally {
            // Close failures are ignored so they cannot replace the result or the exception from
            // the try block.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static final void export(String outputPath) throws IOException {
        String path = DBConnector.getInstance().getDatabase().getPath();
        Logger.i(TAG,String.format("Exporting a SQLite database from [%s] to [%s].", path, outputPath));
        // The path is logged before this check, so an empty path still shows up in the log.
        if(StringUtil.isNullOrWhiteSpace(path)) throw new RuntimeException("A database is no exist.");
        fileExport(path, outputPath);
    }
}
