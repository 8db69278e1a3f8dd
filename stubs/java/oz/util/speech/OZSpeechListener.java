// Stand-in for the report engine's OZSpeechListener (plain stand-in: only the members the present code uses).
package oz.util.speech;

public interface OZSpeechListener {
	void onRequestCancel(OZSpeechRequestInfo requestInfo);
	void onRequestEnd(OZSpeechResultInfo resultInfo);
	void onRequestEndOfSpeech(OZSpeechRequestInfo requestInfo);
	void onRequestPartialResult(OZSpeechResultInfo resultInfo);
	void onRequestReadyForSpeech(OZSpeechRequestInfo requestInfo);
	void onRequestStart(OZSpeechRequestInfo requestInfo);
}
