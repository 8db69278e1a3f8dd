// Stand-in for the report engine's OZSpeechRequestInfo (plain stand-in: only the members the present code uses).
package oz.util.speech;

public class OZSpeechRequestInfo {
	public int mode;
	public String text;
	public OZSpeechListener listener;
	public static OZSpeechRequestInfo obtainTTSRequest(String speechText, OZSpeechListener speechListener) { return null; }
	public static OZSpeechRequestInfo obtainSTTRequest(OZSpeechListener speechListener) { return null; }
	public OZSpeechRequestInfo() { }
}
