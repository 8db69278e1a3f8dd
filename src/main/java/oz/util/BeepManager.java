/*
 * Plays a short beep and a vibration as user feedback. The constructor calls updatePrefs, which
 * checks the ringer mode and, when beeping is allowed, builds a MediaPlayer once. To build it,
 * buildMediaPlayer copies the bundled beep asset into the cache directory and prepares a player on
 * that file. The play methods then rewind and restart that one shared player, so later calls reuse
 * it rather than building a new one.
 */
package oz.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import oz.main.OZStorage;

public class BeepManager {

  private static final String TAG = "OZViewer";

  private static final float BEEP_VOLUME = 1.0f;
  private static final long VIBRATE_DURATION = 200L;

  private final Activity activity;
  private MediaPlayer mediaPlayer;
  private boolean playBeep;
  private boolean vibrate;

  public BeepManager(Activity activity) {
    this.activity = activity;
    this.mediaPlayer = null;

    updatePrefs();
  }

  /**
   * Returns a prepared player, or null when preparing the cached file fails; a failed copy is only
   * logged, and the player is still pointed at whatever file is there.
   */
  private static MediaPlayer buildMediaPlayer(Context activity) {
  	FileOutputStream fos = null;
  	InputStream fis = null;
    MediaPlayer mediaPlayer = new MediaPlayer();
    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	String tmpfn = OZStorage.tmpCacheDir + "/OZReport Viewer/res/beep.mp3";
	File f = new File(tmpfn);
    try {

    	fis = activity.getResources().getAssets().open("resource/beep.mp3");
    	// The asset is rewritten only when the cached copy is missing or its length differs from
    	// the asset stream's available() count, so a matching file is reused across runs.
    	if (!f.exists() || f.length() != fis.available())
    	{
    		if (f.exists())
    			f.delete();
    		fos = new FileOutputStream(f);
    		byte[] buffer = new byte[4096];
    		int readCnt = 0;
    		while((readCnt = fis.read(buffer)) != -1)
    			fos.write(buffer, 0, readCnt);
    	}
    }catch(Exception e){
    	Log.e(TAG, "file copy error", e);
    }finally {
    	try {if (fis != null)fis.close();} catch(Exception e) {}
    	try {if (fos != null)fos.close();} catch(Exception e) {}
    }
    // The data source is the cached file path, not the asset stream, so this step depends on the
    // copy above having left a readable file.
    try {
      mediaPlayer.setDataSource(tmpfn);
      mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
      mediaPlayer.prepare();
      return mediaPlayer;
    } catch (IOException ioe) {
      Log.w(TAG, ioe.getMessage());
      return null;
    }
  }

  /**
   * Beeping is allowed only in normal ringer mode; silent and vibrate modes both give false, and
   * the preferences argument is not read.
   */
  private static boolean shouldBeep(SharedPreferences prefs, Context activity) {
    AudioManager audioService = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
      return false;
    }
    return true;
  }

  public void playBeepSoundAndVibrate() {
    if (playBeep && mediaPlayer != null) {
      // Seeking to 0 first makes each call replay the sound from the start, even if an earlier
      // beep is still playing.
      mediaPlayer.seekTo(0);
      mediaPlayer.start();
    }
    if (vibrate) {
      try {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(VIBRATE_DURATION);
      } catch ( Throwable t) {
        // Means this is null probably
      }
    }
  }

  public void playBeepSound() {
    if (playBeep && mediaPlayer != null) {
      mediaPlayer.seekTo(0);
      mediaPlayer.start();
    }
  }

  /**
   * Recomputes playBeep and sets vibrate on every call, but builds the player only while none
   * exists, so repeated calls keep a single player.
   */
  public void updatePrefs() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

    playBeep = shouldBeep(prefs, activity);
    vibrate = true;
    if (playBeep && mediaPlayer == null) {
      // Makes the device volume keys control the music stream, the same stream the player uses.
      activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
      mediaPlayer = buildMediaPlayer(activity);
    }
  }

}
