// Stand-in for the report engine's OZSpeechListener (plain stand-in: only the members the present code uses).
package oz.util.speech;

public interface OZSpeechListener {
	void onRequestCancel(OZSpeechRequestInfo a0);
	void onRequestEnd(OZSpeechResultInfo a0);
	void onRequestEndOfSpeech(OZSpeechRequestInfo a0);
	void onRequestPartialResult(OZSpeechResultInfo a0);
	void onRequestReadyForSpeech(OZSpeechRequestInfo a0);
	void onRequestStart(OZSpeechRequestInfo a0);
}
