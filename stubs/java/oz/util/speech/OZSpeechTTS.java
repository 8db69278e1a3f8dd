// Stand-in for the report engine's OZSpeechTTS (plain stand-in: only the members the present code uses).
package oz.util.speech;

import android.content.Context;
import android.speech.tts.UtteranceProgressListener;
import java.util.Locale;

public class OZSpeechTTS {
	public void setOnUtteranceProgressListener(UtteranceProgressListener listener) { }
	public void speak(String text, Locale locale) { }
	public void stop() { }
	public OZSpeechTTS(Context context) { }
}
