/*
 * Carries one speech outcome: the originating request, a RESULT_MODE_* code for STT or TTS
 * success, error, partial result or cancel, and the result text.
 */
package oz.util.speech;

public class OZSpeechResultInfo {
    public static final int RESULT_MODE_CANCEL = 0;
    public static final int RESULT_MODE_STT_ERROR = 2;
    public static final int RESULT_MODE_STT_PARTIAL_RESULT = 5;
    public static final int RESULT_MODE_STT_SUCCESS = 1;
    public static final int RESULT_MODE_TTS_ERROR = 4;
    public static final int RESULT_MODE_TTS_SUCCESS = 3;
    public int mode;
    public OZSpeechRequestInfo ozSpeechRequestInfo;
    public String result;
}
