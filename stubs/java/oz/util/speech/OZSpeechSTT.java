// Stand-in for the report engine's OZSpeechSTT (plain stand-in: only the members the present code uses).
package oz.util.speech;

import android.content.Context;
import android.speech.RecognitionListener;

public class OZSpeechSTT {
	public void setRecognitionListener(RecognitionListener a0) { }
	public void startListening(String a0) { }
	public void stopListening() { }
	public OZSpeechSTT(Context a0) { }
}
