package jp.ralnovio.abook.abv;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpCookie;
import java.util.List;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * The host's part of audio and video playback, which Robolectric leaves out: apply with
 * {@code @Config(shadows = {HostAudio.Effects.class, HostAudio.Decoder.class, HostAudio.Surface.class})}.
 */
public final class HostAudio {
    /**
     * Not instantiable: only the nested shadow classes are used.
     */
    private HostAudio() {
    }

    /** The audio effect framework's visualizer limits: Robolectric's ShadowVisualizer leaves these static natives answering null / 0. */
    @Implements(Visualizer.class)
    public static class Effects extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            // The minimum and maximum capture sizes, in that order, as the framework's range
            // answer gives them.
            return new int[] { 128, 1024 };
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            // 20000 mHz is 20 captures a second.
            return 20000; // mHz
        }
    }

    /**
     * The media decoder: a local file that Java Sound reads (WAV, AIFF, AU) plays for the length written in it, an MP4
     * for the length its movie header gives.
     */
    @Implements(MediaPlayer.class)
    public static class Decoder extends ShadowMediaPlayer {
        @Implementation
        protected void setDataSource(Context context, Uri uri, Map<String, String> headers, List<HttpCookie> cookies) throws IOException {
            // Only local files get media info. A Uri with no scheme is taken as a plain path.
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                try {
                    // The info must be added before super.setDataSource, which looks it up for
                    // this data source. The 0 is the preparation delay.
                    addMediaInfo(DataSource.toDataSource(context, uri), new MediaInfo(length(new File(uri.getPath())), 0));
                } catch (Exception e) {
                    // neither a format Java Sound reads nor an MP4: the host has no decoder for it
                }
            }
            // Reached whether or not the file could be read, so the data source is always set.
            super.setDataSource(context, uri, headers, cookies);
        }

        private static int length(File file) throws Exception {
            try {
                AudioFileFormat f = AudioSystem.getAudioFileFormat(file);
                // Frames over frames a second, in ms. For example, 88200 frames at 44100 Hz is
                // 2000 ms. The 1000L keeps the product in long.
                return (int) (f.getFrameLength() * 1000L / (long) f.getFormat().getFrameRate());
            } catch (UnsupportedAudioFileException e) {
                // Not a format Java Sound reads: the file is tried as an MP4. Any failure there
                // goes up to setDataSource.
                return movieLength(file);
            }
        }

        /** The duration over the time scale of the MP4's movie header ('mvhd' in 'moov'; version 1 has 64-bit times). */
        private static int movieLength(File file) throws IOException {
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                while (true) {
                    // An unsigned 32-bit box size, which counts its own 8-byte header.
                    long size = in.readInt() & 0xffffffffL;
                    String type = new String(in.readNBytes(4), "ISO-8859-1");
                    if ("mvhd".equals(type)) {
                        // The version is the high byte of the version-and-flags word.
                        boolean v1 = in.readInt() >>> 24 == 1;
                        // Version 1 has two 64-bit times (16 bytes), version 0 two 32-bit ones
                        // (8).
                        in.skipNBytes(v1 ? 16 : 8); // creation and modification times
                        long scale = in.readInt() & 0xffffffffL;
                        long duration = v1 ? in.readLong() : in.readInt() & 0xffffffffL;
                        // Time-scale units to ms. For example, a duration of 90000 at scale 600 is
                        // 150000 ms.
                        return (int) (duration * 1000 / scale);
                    } else if (!"moov".equals(type)) {
                        in.skipNBytes(size - 8);
                    }
                }
            }
        }
    }

    /**
     * The video view's surface, which the host never makes: it is there once the view is in a window, as on the
     * device, so that VideoView opens its video on its media player (the decoder above) and plays it. In its place
     * Robolectric's ShadowVideoView only keeps what it is told (it never prepares, its length is 0).
     */
    @Implements(VideoView.class)
    public static class Surface extends ShadowSurfaceView {
        @Implementation
        protected void onAttachedToWindow() {
            // Each callback the VideoView registered is told the surface exists, which is what
            // makes it open its video.
            for (SurfaceHolder.Callback c : getFakeSurfaceHolder().getCallbacks()) {
                c.surfaceCreated(getFakeSurfaceHolder());
            }
        }
    }
}
