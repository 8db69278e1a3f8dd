/*
 * A process-wide singleton that queues speech requests and runs them one at a time through
 * OZSpeechHandler, with mode 1 sent as recognition and mode 3 as speech output. isEnable is an
 * idle flag: onRequestStart clears it, onRequestEnd and stop set it, and runSpeech takes the next
 * queued request only while it is set. Callbacks from the recognition and utterance listeners are
 * wrapped in OZSpeechResultInfo and passed to the listener of currentRequestInfo. Ending a request
 * clears it and starts the next queued one. The target locale, taken from an optional locale
 * listener, sets the language for both engines.
 */
package oz.util.speech;

import android.content.Context;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.speech.tts.UtteranceProgressListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

import oz.viewer.ui.df.DFUtils;

public class OZSpeechManager  implements OZSpeechListener{
    /**
     * Single shared instance, created by the first getInstance call.
     */
    private static OZSpeechManager thisInstance = null;
    private Context mContext;
    OZSpeechHandler ozSpeechHandler;
    /**
     * FIFO of pending OZSpeechRequestInfo; it is a raw type, so entries are cast when polled.
     */
    private Queue requestInfos;
    OZSpeechRequestInfo currentRequestInfo;
    /**
     * True while no request is running.
     */
    private boolean isEnable = true;
    private Locale targetLocale = null;
    private OZLocaleListener mOZLocaleListener;
    public  static final int OZSPEECH_STATUS_NONE = 0;
    public  static final int OZSPEECH_STATUS_STT = 1;
    public  static final int OZSPEECH_STATUS_TTS = 2;

    private RecognitionListener mRecognitionListener;
    private UtteranceProgressListener mUtteranceProgressListener;

    private OZSpeechManager(Context context) {
        this.mContext = context;
        ozSpeechHandler = new OZSpeechHandler(this, this.mContext);
        requestInfos = new LinkedList();
        setRecognitionListener();
        setUtteranceProgressListener();
        ozSpeechHandler.setListener(mRecognitionListener, mUtteranceProgressListener);
    }

    /**
     * Later calls replace the stored context, and the handler's context, with a different non-null
     * one, but only if a context was already stored.
     */
    public static OZSpeechManager getInstance(Context context) {
        if (thisInstance == null) {
            thisInstance = new OZSpeechManager(context);
        } else {
            if (context != null && thisInstance.mContext != null && thisInstance.mContext != context) {
                thisInstance.setContext(context);
            }
        }
        return thisInstance;
    }

    /**
     * Bundles the request, a RESULT_MODE_* code from OZSpeechResultInfo and a message for listener
     * callbacks.
     */
    final OZSpeechResultInfo getResultInfo(OZSpeechRequestInfo info, int resultMode, String msg) {
        OZSpeechResultInfo result = new OZSpeechResultInfo();
        result.ozSpeechRequestInfo = info;
        result.mode = resultMode;
        result.result = msg;
        return result;
    }

    /**
     * Several results are joined, each followed by a space, so ["a", "b"] gives "a b "; a single
     * result is returned as it is.
     */
    private String getTotalSTTResult(ArrayList results) {
        String result = "";
        if (results != null) {
            if (results.size() > 1) {
                for (int i = 0; i < results.size(); i++) {
                    result += (String) results.get(i) + " ";
                }
            } else {
                result = (String) results.get(0);
            }
        }
        return result;
    }

    /**
     * The recognition stop is delayed 300 ms, while the TTS stop is sent at once.
     */
    private void requestStop() {
        ozSpeechHandler.sendEmptyMessageDelayed(OZSpeechHandler.MSG_STT_STOP, 300);
        ozSpeechHandler.sendEmptyMessage(OZSpeechHandler.MSG_TTS_STOP);
    }

    /**
     * Takes at most one request per call. Removing pending start messages first collapses repeated
     * starts into one; a recognition start is delayed 300 ms.
     */
    private void runSpeech() {
        if (requestInfos != null && !requestInfos.isEmpty() && isEnable) {
            currentRequestInfo = (OZSpeechRequestInfo) requestInfos.poll();
            onRequestStart(currentRequestInfo);
            switch (currentRequestInfo.mode) {
                case 1:
                    ozSpeechHandler.removeMessages(OZSpeechHandler.MSG_STT_START);
                    ozSpeechHandler.sendEmptyMessageDelayed(OZSpeechHandler.MSG_STT_START, 300);
                    break;
                case 3:
                    // Ending here goes through onRequestEnd, which clears the current request and
                    // starts the next queued one.
                    if (currentRequestInfo.text.equals("")) {
                        onRequestEnd(getResultInfo(currentRequestInfo, OZSpeechResultInfo.RESULT_MODE_TTS_ERROR, "Invalid Text"));
                        return;
                    }
                    ozSpeechHandler.removeMessages(OZSpeechHandler.MSG_TTS_START);
                    ozSpeechHandler.sendMessage(ozSpeechHandler.obtainMessage(OZSpeechHandler.MSG_TTS_START, currentRequestInfo.text));
                    break;
                default:
                    break;
            }
        }
    }

    private void setContext(Context context) {
        this.mContext = context;
        ozSpeechHandler.setContext(this.mContext);
    }

    private void setRecognitionListener() {
        mRecognitionListener = new RecognitionListener() {
            // A first error other than 6 triggers one delayed restart. Error 6, or a second error
            // in a row, ends the request with an STT error. The flag is reset only on these error
            // paths.
            boolean isFirst = true;
            @Override
            public void onReadyForSpeech(Bundle params) {
                DFUtils.d("STTT onReadyForSpeech " + params);
                onRequestReadyForSpeech(currentRequestInfo);
            }

            @Override
            public void onBeginningOfSpeech() {
                DFUtils.d("STTT onBeginningOfSpeech ");
            }

            @Override
            public void onRmsChanged(float rmsdB) {

            }

            @Override
            public void onBufferReceived(byte[] buffer) {
                DFUtils.d("STTT onBufferReceived ");
            }

            @Override
            public void onEndOfSpeech() {
                DFUtils.d("STTT onEndOfSpeech ");
            }

            @Override
            public void onError(int error) {
                DFUtils.d("STTT onError  : " + error);
                if (isFirst) {
                    DFUtils.d("STTT onError is First");
                    isFirst = false;
                    if(error != 6){
                        ozSpeechHandler.restartSTT();
                    }else{
                        isFirst = true;
                        onRequestEnd(getResultInfo(currentRequestInfo, OZSpeechResultInfo.RESULT_MODE_STT_ERROR, "OZ STT error ..." + error));
                    }
                } else {
                    DFUtils.d("STTT onError is not first request end");
                    isFirst = true;
                    onRequestEnd(getResultInfo(currentRequestInfo, OZSpeechResultInfo.RESULT_MODE_STT_ERROR, "OZ STT error ..." + error));
                }
            }

            // Only the first entry of the result list is used. Any exception, such as a null list,
            // is swallowed without ending the request.
            @Override
            public void onResults(Bundle results) {
                try {
                    ArrayList sttResult = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                    String[] sttTexts = new String[sttResult.size()];
                    sttResult.toArray(sttTexts);
                    String sttText = sttTexts[0];
                    onRequestEndOfSpeech(currentRequestInfo);
                    onRequestEnd(getResultInfo(currentRequestInfo, OZSpeechResultInfo.RESULT_MODE_STT_SUCCESS, sttText));
                    DFUtils.d("STTT onResults " + sttText);
                }catch (Exception e){}

            }

            @Override
            public void onPartialResults(Bundle partialResults) {
                ArrayList sttResult = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (sttResult == null || sttResult.isEmpty()) {
                    return;
                }
                String[] sttTexts = new String[sttResult.size()];
                sttResult.toArray(sttTexts);
                String sttText = sttTexts[0];
                if(!sttText.equals("")){
                    onRequestPartialResult(getResultInfo(currentRequestInfo, OZSpeechResultInfo.RESULT_MODE_STT_PARTIAL_RESULT, sttText));
                }
                DFUtils.d("STTT onPartialResults " + sttText);
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
                DFUtils.d("STTT onEvent ");
            }
        };

    }

    private void setUtteranceProgressListener() {
        // onStart is reported as ready-for-speech. onDone and onError end the request, with the
        // utterance id passed as the result text.
        mUtteranceProgressListener = new UtteranceProgressListener() {
            @Override
            public void onStart(String s) {
                onRequestReadyForSpeech(currentRequestInfo);
            }

            @Override
            public void onDone(String s) {
                onRequestEnd(getResultInfo(currentRequestInfo, OZSpeechResultInfo.RESULT_MODE_TTS_SUCCESS, s));
            }

            @Override
            public void onError(String s) {
                onRequestEnd(getResultInfo(currentRequestInfo, OZSpeechResultInfo.RESULT_MODE_TTS_ERROR, s));
            }
        };
    }

    /**
     * Notifies cancellation and clears the current request, but does not set isEnable.
     */
    private void stopCurrent() {
        if (currentRequestInfo != null) {
            onRequestCancel(currentRequestInfo);
            currentRequestInfo = null;
        }
    }

    /**
     * When the queue is empty and nothing is running, the request is queued and started. While
     * busy, any queued request, or a running one with isEnable set, drops the new request.
     * Otherwise a mode 1 request stops the running STT or TTS request and takes its place, and any
     * other mode is dropped.
     */
    public void addRequest(OZSpeechRequestInfo value) {
        if (!requestInfos.isEmpty() || getSpeechStatus() != OZSPEECH_STATUS_NONE) {
            if (!requestInfos.isEmpty() || isEnable) {
                DFUtils.d("33 ######### addRequest logic error #############");
                return;
            }
            if ((getSpeechStatus() == OZSPEECH_STATUS_STT && value.mode == 1) ||
                    (getSpeechStatus() == OZSPEECH_STATUS_TTS && value.mode == 1)) {
                stop(currentRequestInfo);
            } else {
                return;
            }
        }
        requestInfos.offer(value);
        runSpeech();
    }

    /**
     * The queue is cleared and the manager marked idle before the stop messages go out and the
     * current request's listener gets a cancel.
     */
    public void dispose() {
        requestInfos.clear();
        isEnable = true;
        requestStop();
        stopCurrent();
    }

    /**
     * Returned in Locale.toString form, for example "ko_KR" for Locale.KOREA.
     */
    public String getSTTLanguage() {
        Locale locale = targetLocale != null ? targetLocale : Locale.getDefault();
        return locale.toString();
    }

    /**
     * Returns -1 for a current request whose mode is neither 1 nor 3.
     */
    public int getSpeechStatus() {
        if (currentRequestInfo == null) {
            return OZSPEECH_STATUS_NONE;
        } else if ( currentRequestInfo != null && currentRequestInfo.mode == 1 ) {
            return OZSPEECH_STATUS_STT;
        } else if ( currentRequestInfo != null && currentRequestInfo.mode == 3 ) {
            return OZSPEECH_STATUS_TTS;
        } else {
            return -1;
        }
    }

    public Locale getTTSLanguage() {
        if (targetLocale != null) {
            return targetLocale;
        }
        return Locale.getDefault();
    }

    @Override
    public void onRequestCancel(OZSpeechRequestInfo info) {
        currentRequestInfo = null;
        if(info.listener != null){
            info.listener.onRequestCancel(info);
        }
    }

    /**
     * The next queued request is started, and its listener may get onRequestStart, before this
     * request's listener receives onRequestEnd.
     */
    @Override
    public void onRequestEnd(OZSpeechResultInfo info) {
        currentRequestInfo = null;
        isEnable = true;
        runSpeech();
        if(info.ozSpeechRequestInfo != null && info.ozSpeechRequestInfo.listener != null){
            info.ozSpeechRequestInfo.listener.onRequestEnd(info);
        }
    }

    @Override
    public void onRequestEndOfSpeech(OZSpeechRequestInfo info) {
        if(info != null && info.listener != null){
            info.listener.onRequestEndOfSpeech(info);
        }
    }

    @Override
    public void onRequestPartialResult(OZSpeechResultInfo value) {
        if(value.ozSpeechRequestInfo != null && value.ozSpeechRequestInfo.listener != null){
            value.ozSpeechRequestInfo.listener.onRequestPartialResult(value);
        }
    }

    @Override
    public void onRequestReadyForSpeech(OZSpeechRequestInfo info) {
        if(info != null && info.listener != null){
            info.listener.onRequestReadyForSpeech(info);
        }
    }

    @Override
    public void onRequestStart(OZSpeechRequestInfo info) {
        isEnable = false;
        if(info.listener != null){
            info.listener.onRequestStart(info);
        }
    }

    public void setDFLocaleListener(OZLocaleListener listener) {
        this.mOZLocaleListener = listener;
        setTargetLocale();
    }

    /**
     * Matches by substring with only all-lowercase or all-uppercase codes, for example "ko_KR" to
     * Locale.KOREA and "en_US" to Locale.US. "kr" is tested first, so a string containing both
     * maps to Korea; anything else gets the default locale.
     */
    public void setTargetLocale() {
        Locale target;
        if (mOZLocaleListener != null) {
            String locale = mOZLocaleListener.getLocale();
            if (locale.contains("kr") || locale.contains("KR")) {
                target = Locale.KOREA;
            } else if (locale.contains("us") || locale.contains("US")) {
                target = Locale.US;
            } else {
                target = Locale.getDefault();
            }
        } else {
            target = Locale.getDefault();
        }
        targetLocale = target;
    }

    /**
     * A running request is stopped and its listener gets a cancel. A queued one is only removed,
     * with no callback, and an unknown request is ignored.
     */
    public void stop(OZSpeechRequestInfo value) {
        if (value != null) {
            if (value == currentRequestInfo) {
                isEnable = true;
                requestStop();
                stopCurrent();
            } else {
                Iterator it = requestInfos.iterator();
                while (it.hasNext()) {
                    OZSpeechRequestInfo info = (OZSpeechRequestInfo) it.next();
                    if (info == value) {
                        requestInfos.remove(info);
                        return;
                    }
                }
            }
        }
    }

}
