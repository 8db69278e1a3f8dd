/*
 * Carries out speech recognition and text-to-speech work on this Handler's thread in response to
 * message codes sent by OZSpeechManager. Each start message creates a fresh STT or TTS object,
 * attaches the listeners given through setListener and takes the language from the manager. Stop
 * and restart messages act on the most recently created instance and do nothing if there is none.
 */
package oz.util.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.tts.UtteranceProgressListener;

public class OZSpeechHandler extends Handler {
    private Context mContext;
    private OZSpeechManager mManager;
    private OZSpeechSTT ozSpeechSTT;
    private OZSpeechTTS ozSpeechTTS;
    /**
     * Codes used in msg.what. MSG_TTS_START carries the text to speak as a String in msg.obj.
     */
    public static final int MSG_STT_START = 0x00001;
    public static final int MSG_STT_STOP = 0x00002;
    public static final int MSG_TTS_START = 0x00003;
    public static final int MSG_TTS_STOP = 0x00004;
    public static final int MSG_STT_RESTART = 0x00005;
    private RecognitionListener mRecognitionListener;
    private UtteranceProgressListener mUtteranceProgressListener;

    OZSpeechHandler(OZSpeechManager mDFSpeechAPI, Context mContext) {
        this.mManager = mDFSpeechAPI;
        this.mContext = mContext;
    }

    public OZSpeechSTT getOZSpeechSTT() {
        return ozSpeechSTT;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_STT_START:
                // setListener must have been called before this message arrives, or a null
                // listener is attached.
                ozSpeechSTT = new OZSpeechSTT(mContext);
                ozSpeechSTT.setRecognitionListener(mRecognitionListener);
                ozSpeechSTT.startListening(mManager.getSTTLanguage());
                break;
            case MSG_STT_STOP:
               if(ozSpeechSTT != null){
                   ozSpeechSTT.stopListening();
               }
                break;
            case MSG_TTS_START:
                ozSpeechTTS = new OZSpeechTTS(mContext);
                ozSpeechTTS.setOnUtteranceProgressListener(mUtteranceProgressListener);
                ozSpeechTTS.speak((String) msg.obj, mManager.getTTSLanguage());
                break;
            case MSG_TTS_STOP:
                if (ozSpeechTTS != null) {
                    ozSpeechTTS.stop();
                }
                break;
            // Reuses the existing recognizer and its listener instead of creating a new one.
            case MSG_STT_RESTART:
                if(ozSpeechSTT != null){
                    ozSpeechSTT.startListening(mManager.getSTTLanguage());
                }
                break;
        }
    }

    /**
     * Retries recognition after 300 ms; the manager's recognition error handler calls this.
     */
    public void restartSTT() {
        sendEmptyMessageDelayed(MSG_STT_RESTART, 300);
    }

    /**
     * Only STT and TTS objects created after this call get the new context.
     */
    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    public void setListener(RecognitionListener mRecognitionListener, UtteranceProgressListener mUtteranceProgressListener) {
        this.mRecognitionListener = mRecognitionListener;
        this.mUtteranceProgressListener = mUtteranceProgressListener;
    }
}
