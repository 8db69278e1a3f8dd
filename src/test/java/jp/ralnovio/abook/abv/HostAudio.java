package jp.ralnovio.abook.abv;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * The host's part of audio playback, which Robolectric leaves out: apply with
 * {@code @Config(shadows = {HostAudio.Effects.class, HostAudio.Decoder.class})}.
 */
public final class HostAudio {
    private HostAudio() {
    }

    /** The audio effect framework's visualizer limits: Robolectric's ShadowVisualizer leaves these static natives answering null / 0. */
    @Implements(Visualizer.class)
    public static class Effects extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            return new int[] { 128, 1024 };
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            return 20000; // mHz
        }
    }

    /** The media decoder: a local file that Java Sound reads (WAV, AIFF, AU) plays for the length written in it. */
    @Implements(MediaPlayer.class)
    public static class Decoder extends ShadowMediaPlayer {
        @Implementation
        protected void setDataSource(Context context, Uri uri) throws IOException {
            if ("file".equals(uri.getScheme())) {
                try {
                    AudioFileFormat f = AudioSystem.getAudioFileFormat(new File(uri.getPath()));
                    int ms = (int) (f.getFrameLength() * 1000L / (long) f.getFormat().getFrameRate());
                    addMediaInfo(DataSource.toDataSource(context, uri), new MediaInfo(ms, 0));
                } catch (Exception e) {
                    // not a format Java Sound reads: the host has no decoder for it
                }
            }
            super.setDataSource(context, uri);
        }
    }
}
