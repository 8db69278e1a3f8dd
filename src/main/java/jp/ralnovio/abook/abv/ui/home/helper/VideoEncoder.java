/*
 * Copies every track of a video file into a new MP4 beside it, moving it sample by sample from a
 * MediaExtractor to a MediaMuxer without changing the encoding. When the copy finishes, it posts
 * onDone to the main looper and returns the path of the output file. Both media objects are
 * released in finally. If a step throws, onDone is not posted and the IOException or runtime error
 * reaches the caller.
 */
package jp.ralnovio.abook.abv.ui.home.helper;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import jp.ralnovio.abook.abv.bl.common.log.Logger;

/**
 * チャットで送信する動画を送信用の mp4 に書き出す。
 * 映像・音声トラックをそのまま新しい mp4 コンテナに移す（再エンコードはしないので解像度は元のまま）。
 */
public class VideoEncoder {
    private static final String TAG = "VideoEncoder";

    /**
     * 動画ファイルを書き出し、終わったら onDone を実行する。
     * @param file 元の動画ファイル
     * @param onDone 書き出し完了時に実行する処理（戻り値を受け取った後に動くようメインスレッドへ post する）
     * @return 書き出した mp4 のパス
     * @throws IOException 読み込み・書き出しに失敗した場合
     */
    public String changeResolution(File file, Runnable onDone) throws IOException {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Drops the text from the last dot, so "clip.mov" becomes "clip_encoded.mp4". A name with
        // no dot, or one whose only dot comes first such as ".tmp", keeps its full text, giving
        // ".tmp_encoded.mp4".
        File out = new File(file.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + "_encoded.mp4");

        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(file.getAbsolutePath());
            muxer = new MediaMuxer(out.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int trackCount = extractor.getTrackCount();
            // Maps each extractor track index to the index the muxer gave it, and is used when
            // writing each sample.
            int[] trackMap = new int[trackCount];
            // Starts at 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE of any track, so one
            // buffer can hold any sample.
            int bufferSize = 1024 * 1024;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                // All tracks are selected, so readSampleData returns interleaved samples from
                // every track in one loop.
                extractor.selectTrack(i);
                trackMap[i] = muxer.addTrack(format);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
            }
            // MediaMuxer needs every addTrack call to happen before start, which is why this
            // follows the loop.
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                info.size = extractor.readSampleData(buffer, 0);
                // A negative size means every selected track has run out of samples.
                if (info.size < 0) {
                    break;
                }
                info.offset = 0;
                info.presentationTimeUs = extractor.getSampleTime();
                // Only the sync flag is carried over, and it becomes a key frame flag for the
                // muxer.
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(trackMap[extractor.getSampleTrackIndex()], buffer, info);
                extractor.advance();
            }
            // stop finishes the MP4 file. It is skipped when a write throws, and the finally block
            // still releases both objects.
            muxer.stop();
        } finally {
            extractor.release();
            if (muxer != null) {
                muxer.release();
            }
        }
        Logger.d(TAG, "encoded: " + out.getAbsolutePath());
        // Posted rather than run directly, so a caller on the main thread gets the returned path
        // before onDone runs.
        new Handler(Looper.getMainLooper()).post(onDone);
        return out.getAbsolutePath();
    }
}
