// Stand-in for the report engine's OZSpeechRequestInfo (plain stand-in: only the members the present code uses).
package oz.util.speech;

public class OZSpeechRequestInfo {
	public int mode;
	public String text;
	public OZSpeechListener listener;
	public static OZSpeechRequestInfo obtainTTSRequest(String a0, OZSpeechListener a1) { return null; }
	public static OZSpeechRequestInfo obtainSTTRequest(OZSpeechListener a0) { return null; }
	public OZSpeechRequestInfo() { }
}
