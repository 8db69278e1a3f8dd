/*
 * Wraps MediaPlayer so that each media file is opened through a FileInputStream descriptor. The
 * file's mode is widened just before playback and narrowed again on release. setDataSource chmods
 * the path, records it in mSrc and replaces the open stream. release() undoes both.
 */
package jp.ralnovio.abook.abv.ui.viewer.view;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.adf.util.RuntimeUtil;
import jp.ralnovio.adf.util.StringUtil;

public class ABVMediaPlayer extends MediaPlayer {

    private static final String TAG = "ABVMediaPlayer";

    private String mSrc;
    /**
     * The stream behind the current data source. It is kept open while the player uses its
     * descriptor and closed on the next setDataSource or on release.
     */
    FileInputStream fis = null;

    public ABVMediaPlayer() {
    }
    
    /**
     * Looping is set at construction, before any data source exists.
     */
    public ABVMediaPlayer(boolean loop) {
    	setLooping(loop);
    }

    @Override
    public void setDataSource(String path) throws IOException,
            IllegalArgumentException, IllegalStateException {
        // setDataSourceの前にファイルを読み取り可能にする
        changeReadable(path);
        // A new descriptor is opened for each path, and the previous one is closed first.
        super.setDataSource(getFileDataSource(path));
    }

    /**
     * Closes the previous stream before opening the new one, so at most one descriptor is held per
     * player.
     */
    private FileDescriptor getFileDataSource(String path) throws IOException {
        if (fis != null) {
            fis.close();
        }
        fis = new FileInputStream(path);
        return fis.getFD();
    }

    /**
     * The player is released first, then the file mode is narrowed and the stream closed. Close
     * errors are ignored.
     */
    @Override
    public void release() {
        super.release();
        changeUnReadable(mSrc);
        try {
            if (fis != null) {
                fis.close();
            }

        } catch (IOException e) {
        }

    }

    /**
     * Any previously opened path is restored first. mSrc is updated only if the chmod command
     * succeeds.
     */
    private void changeReadable(String src) {
        if (!StringUtil.isNullOrEmpty(mSrc)) {
            changeUnReadable(mSrc);
        }

        try {
            RuntimeUtil.exec("chmod 754 " + src);
            mSrc = src;
        } catch (IOException e) {
            Logger.e(TAG, "chmod error. " + src, e);
        }

    }

    /**
     * Acts on the path held in mSrc whatever the argument is, setting mode 750, which takes away
     * access for others.
     */
    private void changeUnReadable(String src) {
        try {
            RuntimeUtil.exec("chmod 750 " + mSrc);
        } catch (IOException e) {
            Logger.e(TAG, "chmod error. " + mSrc, e);
        }

    }

    @Override
    public void start() throws IllegalStateException {
        super.start();
    }
}
