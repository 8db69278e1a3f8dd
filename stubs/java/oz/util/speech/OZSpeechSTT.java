// Stand-in for the report engine's OZSpeechSTT (plain stand-in: only the members the present code uses).
package oz.util.speech;

import android.content.Context;
import android.speech.RecognitionListener;

public class OZSpeechSTT {
	public void setRecognitionListener(RecognitionListener listener) { }
	public void startListening(String language) { }
	public void stopListening() { }
	public OZSpeechSTT(Context context) { }
}
