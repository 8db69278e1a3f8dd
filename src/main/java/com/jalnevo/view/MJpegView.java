/*
 * Shows a live MJPEG preview on a SurfaceView, using one background thread that reads frames from
 * an MJpegInputStream and draws each onto the surface. setSource stops the current thread, closes
 * the previous stream on a separate thread, and starts a new reader through play. stopPlay only
 * flags and interrupts the reader. The reader draws only while the surface callbacks report the
 * surface as created. It reports a read failure once through LiveCameraListener, unless playback
 * was stopped first.
 */
package com.jalnevo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import jp.ralnovio.abook.abv.bl.common.log.Logger;

/**
 * ライブプレビューのMJPEGを表示するビュー。setSourceでストリームを渡すと再生を始める。
 */
public class MJpegView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "MJpegView";

    /** 再生に失敗した（ストリームが途切れた）ときに通知する */
    public interface LiveCameraListener {
        void liveCameraPlayFail();
    }

    private MJpegInputStream mSource;
    private MJpegViewThread mThread;
    private LiveCameraListener mListener;
    /**
     * Set and cleared by the surface callbacks and read by the reader thread; frames that arrive
     * while it is false are still read and then discarded, so the stream keeps advancing.
     */
    private boolean mSurfaceCreated;

    public MJpegView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public MJpegView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setLiveCameraListenerListener(LiveCameraListener listener) {
        mListener = listener;
    }

    /**
     * ストリームを差し替える。nullの場合は再生を止めて前のストリームを閉じる。
     */
    public void setSource(MJpegInputStream source) {
        stopPlay();
        // Passing the same stream again restarts the reader without closing the stream.
        if (mSource != null && mSource != source) {
            // 通信を伴うためUIスレッド以外で閉じる
            final MJpegInputStream oldSource = mSource;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    closeQuietly(oldSource);
                }
            }).start();
        }
        mSource = source;
        if (source != null) {
            play();
        }
    }

    public MJpegInputStream getSource() {
        return mSource;
    }

    public synchronized void play() {
        // Does nothing without a source or while a reader is still alive, so repeated calls start
        // at most one thread.
        if (mSource == null || (mThread != null && mThread.isAlive())) {
            return;
        }
        mThread = new MJpegViewThread(mSource);
        mThread.start();
    }

    public synchronized void stopPlay() {
        // Returns without waiting; the old thread leaves its loop at its next mRunning check, and
        // any IOException it gets afterwards, such as from setSource closing the stream, is not
        // reported.
        if (mThread != null) {
            mThread.mRunning = false;
            mThread.interrupt();
            mThread = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceCreated = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceCreated = false;
    }

    private static void closeQuietly(MJpegInputStream stream) {
        try {
            stream.close();
        } catch (IOException e) {
            Logger.e(TAG, "close error " + e);
        }
    }

    private class MJpegViewThread extends Thread {
        private final MJpegInputStream mStream;
        private volatile boolean mRunning = true;

        MJpegViewThread(MJpegInputStream stream) {
            mStream = stream;
        }

        @Override
        public void run() {
            while (mRunning) {
                Bitmap frame;
                try {
                    frame = mStream.readMJpegFrame();
                } catch (IOException e) {
                    // mRunning is still true only when stopPlay did not cause the failure, so only
                    // real stream errors reach the listener; the callback runs on this reader
                    // thread, not the UI thread.
                    if (mRunning) {
                        Logger.e(TAG, "live view error " + e);
                        mRunning = false;
                        if (mListener != null) {
                            mListener.liveCameraPlayFail();
                        }
                    }
                    return;
                }
                if (frame != null && mSurfaceCreated) {
                    drawFrame(frame);
                }
            }
        }

        private void drawFrame(Bitmap frame) {
            SurfaceHolder holder = getHolder();
            Canvas canvas = holder.lockCanvas();
            // lockCanvas gives null when the surface is not available, and the frame is then
            // skipped.
            if (canvas == null) {
                return;
            }
            try {
                // 縦横比を保って中央に表示する
                float scale = Math.min((float) canvas.getWidth() / frame.getWidth(), (float) canvas.getHeight() / frame.getHeight());
                int width = (int) (frame.getWidth() * scale);
                int height = (int) (frame.getHeight() * scale);
                int left = (canvas.getWidth() - width) / 2;
                int top = (canvas.getHeight() - height) / 2;
                // Clears the whole canvas first, so the bars around a letterboxed frame do not
                // keep old pixels.
                canvas.drawColor(Color.BLACK);
                canvas.drawBitmap(frame, null, new Rect(left, top, left + width, top + height), null);
            } finally {
                // Posting in finally releases the locked canvas even if drawing throws.
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
