/*
 * Drives speech recognition (STT) and text-to-speech (TTS) for a dialog-based form. It tracks one
 * in-flight speech request, sets the dialog's mic and speaker buttons, and mutes device audio
 * streams while listening. Button handlers ask the manager's handler for STT, TTS or a setting
 * change. requestSTT and requestTTS queue requests on the speech manager singleton. Their listener
 * callbacks move the mic button through its states, send recognized text to the form bot, or start
 * the next STT or an ask-again TTS. mCurrentSpeech and mCurrentSpeechTTS tell the cancel methods
 * what is currently queued.
 */
package oz.viewer.ui.df.ctrl;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import oz.util.speech.OZSpeechListener;
import oz.util.speech.OZSpeechManager;
import oz.util.speech.OZSpeechRequestInfo;
import oz.util.speech.OZSpeechResultInfo;
import oz.viewer.ui.df.DFManager;
import oz.viewer.ui.df.DFUtils;
import oz.viewer.ui.df.view.DFMicBtnView;

public class DFSpeechCtrl {
	/**
	 * These are passed as the direction argument of AudioManager.adjustStreamVolume and equal the
	 * platform's mute and unmute directions.
	 */
	static int ADJUST_MUTE = -100;
	static int ADJUST_UNMUTE = 100;
	DFManager mManager;
	//sound
	boolean mUseSTT, mUseTTS, mUseSTTNow, mUseTTSNow;
	MuteManager mMuteManager;
	MicBtnManager mMicBtnManager;
	/**
	 * Holds the latest queued request, or null. STT's onRequestEnd clears it, but TTS completion
	 * does not.
	 */
	OZSpeechRequestInfo mCurrentSpeech;
	/**
	 * Is true when the latest request was TTS. cancelTTS and cancelSTT use it to decide whether
	 * cancelCurrent applies.
	 */
	private boolean mCurrentSpeechTTS;
	private boolean mCanShowMicBtn;
	/**
	 * When true, a finished TTS does not chain STT and a failed STT does not ask again.
	 */
	boolean mStopNextSpeech;

	public DFSpeechCtrl(DFManager manager) {
		mManager = manager;

		// A connector value of 2 marks the channel unavailable and 0 turns it on at start. For
		// example, microphone 1 gives mUseSTT true and mUseSTTNow false.
		mUseSTT = mManager.getConnector().getMicrophone() != 2;
		mUseTTS = mManager.getConnector().getSpeaker()  != 2;
		mUseSTTNow = mManager.getConnector().getMicrophone() == 0;
		mUseTTSNow = mManager.getConnector().getSpeaker() == 0;

		mCanShowMicBtn = true;
		mStopNextSpeech = false;
		mMicBtnManager = new MicBtnManager(mManager);
		// Must come after mManager is assigned, because the MuteManager constructor reads the
		// outer mManager's context.
		mMuteManager = new MuteManager(mManager.getContext());
	}

	// region Button

	// public listener

	/**
	 * 음성인식 버튼 클릭 이벤트
	 */
	public void onSTTBtnClick(View v) {
		if(!isUseSTT() || !isUseSTTNow())
			return;

		// 음성 상태: 0 대기, 1 음성인식 중, 2 TTS 재생 중
		switch (OZSpeechManager.getInstance(null).getSpeechStatus()) {
			// Idle: a click is ignored while a previous result is still being processed. Otherwise
			// the button shows start and listening is requested.
			case 0 :
				if(mMicBtnManager.getMicBtnState() == DFMicBtnView.MIC_STATE.LISTEN_PROCESSING)
					return;
				mMicBtnManager.setMicBtnState(DFMicBtnView.MIC_STATE.LISTEN_START);
				mManager.getDFHandler().requestSTT();
				break;
			// Listening: stops recognition and submits whatever partial text has arrived so far.
			case 1 : afterCancelSTT(currentPartialResult);
				break;
			// TTS playing: cancels the speech and asks for STT after a delay instead of
			// immediately.
			case 2 : cancelCurrent();
				mMicBtnManager.setMicBtnState(DFMicBtnView.MIC_STATE.LISTEN_START);
				//TTS 멈춤을 요청하면 조금 있다가 음성인식을 실행하게 됩니다.
				mManager.getDFHandler().requestSTTDelay();
				break;
		}
	}

	/**
	 * 음성인식 허용버튼을 클릭했을 때의 이벤트
	 */
	public void OnSTTAllowBtnClick() {
		// Requests the inverse of the current flag; the flag itself only changes in
		// OnUseSTTChanged.
		if(isUseSTT())
			mManager.getDFHandler().requestUseSTTChanged(!isUseSTTNow());
	}

	/**
	 * 음성 출력 허용버튼을 클릭했을 때의 이벤트
	 */
	public void OnTTSAllowBtnClick() {
		if(isUseTTS()) {
			// The value is captured before the request so the speaker option records the new
			// state: currently on gives 1, currently off gives 0.
			boolean isAllow = isUseTTSNow();
			mManager.getDFHandler().requestUseTTSChanged(!isUseTTSNow());
			mManager.getConnector().setSpeakerOpt(!isAllow ? 0 : 1);
		}
	}
	//endregion

	//region STT
	String currentPartialResult;

	/**
	 * 음성인식을 종료하고, 결과값에 따라서 엘리먼트 조회요청 바운스 메세지를 전송함.
	 */
	private void afterCancelSTT(String result) {
		// Listening muted the streams, so they are restored before the result is handled.
		mMuteManager.setMute(false);
		// An empty partial result has nothing to recognize, so the button just completes. A
		// non-empty one is sent to the form bot and the button shows processing.
		if( result.equals("")) {
			cancelCurrent();
			mMicBtnManager.setMicBtnState(DFMicBtnView.MIC_STATE.LISTEN_COMPLETE);
		} else {
			cancelCurrent();
			mMicBtnManager.setMicBtnState(DFMicBtnView.MIC_STATE.LISTEN_PROCESSING);
			mManager.getEFormBotCtrl().eformRequestRecognition(mManager.getConnector().getJsonString(result), mManager.getConnector().getObjectAddress());
		}
	}

	/**
	 * 음성말 자동 넘기기가 최대 몇번인지
	 */
	private final int ASKAGAIN_LIMIT = 3;
	/**
	 * 음성말 자동넘기기가 몇번돌았는지
	 */
	int autoAskAgainStack;

	/**
	 * Resets the ask-again counter used in STT error handling, so the next question gets its full
	 * retries.
	 */
	public void clearAutoAskAgainStack() {
		autoAskAgainStack = 0;
	}
	//endregion STT

	//region util

	/**
	 * 질의응답이 끝인 상태에서 음성을 중단하도록 설정한다.
	 */
	public void setStopNextSpeech(boolean stopNext) {
		mStopNextSpeech = stopNext;
		// Turning the flag on while status is 1 (listening) also cancels the speech and its
		// bubble.
		if(mStopNextSpeech) {
			if(OZSpeechManager.getInstance(null).getSpeechStatus() == 1 )
				mManager.cancelSpeechAndBubble();
		}
	}

	/**
	 * 대화창 외부 상태에 대한 마이크버튼 노출 에 대해 설정한다.
	 */
	public void setCanShowMicBtn(boolean canShow) {
		mCanShowMicBtn = canShow;
	}

	public void OnUseSTTChanged(boolean isAllow) {
		if( mUseSTTNow != isAllow) {
			// ANDed with mUseSTT so an unavailable mic can never be switched on. The call to
			// onSTTBtnClick(null) then starts listening only if STT is now on and the status is
			// idle.
			mUseSTTNow = isAllow & mUseSTT;
			cancelSTT();
			updateMicBtn();
			onSTTBtnClick(null);
		}
	}

	public void OnUseTTSChanged(boolean isAllow) {
		if( mUseTTSNow != isAllow) {
			// ANDed with mUseTTS so an unavailable speaker stays off; any current TTS is cancelled
			// before the button refreshes.
			mUseTTSNow = isAllow & mUseTTS;
			cancelTTS();
			updateTTSBtn();
		}
	}

	public boolean isUseSTT() {
		return mUseSTT;
	}

	public boolean isUseTTS() {
		return mUseTTS;
	}

	public boolean isUseSTTNow() {
		return mUseSTTNow;
	}

	public boolean isUseTTSNow() {
		return mUseTTSNow;
	}

	public MicBtnManager getMicBtnManager() {
		return mMicBtnManager;
	}

	/**
	 * 질의응답 종료 후 다음 음성 요청을 멈출지 반환함.
	 */
	public boolean getStopNextSpeech() {
		return mStopNextSpeech;
	}
	//endregion

	//region control Method
	/**
	 * 음성인식ㅇ TTS 에 대한 처리를 모두 삭제하고 변수들을 초기화함.
	 */
	public void cancelAll() {
		// Acts only when a request is tracked. It drops pending delayed mic and mute work,
		// unmutes, disposes the speech manager singleton and forgets the request.
		if(mCurrentSpeech != null) {
			mMicBtnManager.clearMessage();
			mMuteManager.clearMessage();
			mMuteManager.setMute(false);
			OZSpeechManager.getInstance(null).dispose();
			mCurrentSpeech = null;
		}
	}

	/**
	 * 모든 현재 재생중인 음성작업 중단.
	 */
	public void cancelCurrent() {
		// Leaves mCurrentSpeech set. Only cancelAll and STT completion clear it.
		if(mCurrentSpeech != null)
			mManager.cancelSpeech(mCurrentSpeech);
	}

	/**
	 * TTS 모두 삭제.
	 */
	public void cancelTTS() {
		if(mCurrentSpeechTTS)
			cancelCurrent();
	}

	/**
	 * STT 모두 삭제.
	 */
	public void cancelSTT() {
		if(!mCurrentSpeechTTS)
			cancelCurrent();
	}
	//endregion

	public void updateMicBtn() {
		// Does nothing without a dialog. View 5121 is the mic button and 5122 its companion; both
		// are shown only when canShowMicBtn allows.
		Dialog dialog = mManager.getDialog();
		if(dialog != null) {
			// 5121: 마이크 버튼
			View talk = dialog.findViewById(5121);
			View mute = dialog.findViewById(5122);
			if (mUseSTT) {
				talk.setVisibility(canShowMicBtn() ? View.VISIBLE : View.GONE);
				mute.setVisibility(canShowMicBtn() ? View.VISIBLE : View.GONE);
			} else {
				talk.setVisibility(View.GONE);
				mute.setVisibility(View.GONE);
			}
		}
	}

	public boolean canShowMicBtn() {
		// All three must hold: the mic is available, switched on, and not hidden by the dialog's
		// outer state.
		return isUseSTT() && isUseSTTNow() && mCanShowMicBtn;
	}

	/**
	 * 스피커 버튼을 업데이트 한다.
	 */
	public void updateTTSBtn() {
		Dialog dialog = mManager.getDialog();
		if(dialog != null) {
			// View 8448 is the speaker button. When TTS is available, its selection mirrors the on
			// state; otherwise it is hidden.
			Button speaker = (Button) dialog.findViewById(8448);
			if(mUseTTS) {
				speaker.setSelected(mUseTTSNow);
			} else
				speaker.setVisibility(View.GONE);
		}
	}

	//region TTS
	public class MicBtnManager {
		private Handler mHandler;
		/**
		 * Keeps only the most recently posted runnable, so clearMessage can remove only that one.
		 */
		private Runnable mRunnable;
		private DFManager mManager;

		public MicBtnManager(DFManager manager) {
			mManager = manager;
			// The Handler binds to the looper of the thread that builds this object, so the
			// delayed state changes run there.
			mHandler = new Handler();
		}

		public DFMicBtnView.MIC_STATE getMicBtnState() {
			// Requires the dialog to be showing, unlike the setters, which skip when it is null.
			return ((DFMicBtnView) mManager.getDialog().findViewById(5121)).getState();
		}

		public void setMicBtnState(final DFMicBtnView.MIC_STATE state) {
			Dialog dialog = mManager.getDialog();
			if(dialog != null) {
				DFMicBtnView micBtn = (DFMicBtnView) dialog.findViewById(5121);
				micBtn.setState(state);
			}
		}

		public void setMicBtnStart() {
			Dialog dialog = mManager.getDialog();
			if(dialog != null) {
				DFMicBtnView micBtn = (DFMicBtnView) dialog.findViewById(5121);
				// Only a STOP state is moved to LISTEN_START; any other state is left as it is.
				if(micBtn.getState() == DFMicBtnView.MIC_STATE.STOP)
					micBtn.setState(DFMicBtnView.MIC_STATE.LISTEN_START);
			}
		}

		public void setMicBtnStateWait(final DFMicBtnView.MIC_STATE state) {
			mRunnable = new Runnable() {
				@Override
				public void run() {
					setMicBtnState(state);
				}
			};
			// Each call replaces mRunnable, and the state is applied 600 ms later.
			mHandler.postDelayed(mRunnable, 600);
		}

		/**
		 * 마이크 버튼 관렬 딜레이작업 메세지를 모두 삭제한다.
		 */
		public void clearMessage() {
			if( mHandler != null && mRunnable != null)
				mHandler.removeCallbacks(mRunnable);
		}
	}

	class MuteManager {
		MuteManager(Context context) {
			mContext = context;
			audioManager = (AudioManager) mManager.getContext().getSystemService(mManager.getContext().AUDIO_SERVICE);
			mHandler = new Handler();
			// Built once, so the postDelayed in setMute and removeCallbacks in clearMessage refer
			// to the same object.
			mRunnable = new Runnable() {
				@Override
				public void run() {
					audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, ADJUST_MUTE, 0);
					audioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, ADJUST_MUTE, 0);
					audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, ADJUST_MUTE, 0);
					audioManager.adjustStreamVolume(AudioManager.STREAM_RING, ADJUST_MUTE, 0);
					audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, ADJUST_MUTE, 0);
				}
			};
		}

		private Handler mHandler;
		private Runnable mRunnable;
		private Context mContext;
		AudioManager audioManager;

		public void setMute(boolean isMute) {
			// Unmuting applies at once to all five streams, while muting is posted 300 ms later.
			// clearMessage can still cancel a mute that has not run yet.
			if(!isMute) {
				audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, ADJUST_UNMUTE, 0);
				audioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, ADJUST_UNMUTE, 0);
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, ADJUST_UNMUTE, 0);
				audioManager.adjustStreamVolume(AudioManager.STREAM_RING, ADJUST_UNMUTE, 0);
				audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, ADJUST_UNMUTE, 0);
			} else
				if(mHandler != null)
					mHandler.postDelayed(mRunnable, 300);
		}

		/**
		 * 음소거 로직에 대한 딜레이작업을 모두 삭제한다.
		 */
		public void clearMessage() {
			if( mHandler != null && mRunnable != null)
				mHandler.removeCallbacks(mRunnable);
		}
	}

	/**
	 * TTS를 요청한다.
	 */
	public void requestTTS(String txt) {
		// Set before the request is built so cancelTTS targets it.
		mCurrentSpeechTTS = true;

		mCurrentSpeech = OZSpeechRequestInfo.obtainTTSRequest(txt, new OZSpeechListener() {
			@Override
			public void onRequestStart(OZSpeechRequestInfo mCurrentSpeech) {
			}

			@Override
			public void onRequestCancel(OZSpeechRequestInfo mCurrentSpeech) {
			}

			@Override
			public void onRequestReadyForSpeech(OZSpeechRequestInfo mCurrentSpeech) {
				mMicBtnManager.setMicBtnStateWait(DFMicBtnView.MIC_STATE.TTS);
			}

			@Override
			public void onRequestPartialResult(OZSpeechResultInfo result) {

			}

			@Override
			public void onRequestEndOfSpeech(OZSpeechRequestInfo mCurrentSpeech) {

			}

			@Override
			public void onRequestEnd(OZSpeechResultInfo result) {
				DFUtils.d("TTS end " + result.result);
				// Finishes the button when STT is off, stopping is set or auto progress is off.
				// Otherwise STT is chained only before the last item: with count 5, indices 0 to 3
				// request STT and index 4 leaves the button unchanged.
				if(!mUseSTT || !mUseSTTNow || mStopNextSpeech || !mManager.isUseAutoProgressNow())
					mMicBtnManager.setMicBtnState(DFMicBtnView.MIC_STATE.LISTEN_COMPLETE);
				else if(mManager.getConnector().getSelectedIndex() < mManager.getConnector().getCount() - 1)
					mManager.getDFHandler().requestSTT();
			}
		});

		OZSpeechManager.getInstance(null).addRequest(mCurrentSpeech);
	}
	//endregion

	//region STT
	public void requestSTT() {
		// Reset so a cancel before any partial arrives submits nothing.
		currentPartialResult = "";
		mCurrentSpeechTTS = false;
		mCurrentSpeech = OZSpeechRequestInfo.obtainSTTRequest(new OZSpeechListener() {
			@Override
			public void onRequestStart(final OZSpeechRequestInfo mCurrentSpeech) {
				DFUtils.d("request STT start");
				mMicBtnManager.setMicBtnStart();
			}

			@Override
			public void onRequestCancel(final OZSpeechRequestInfo mCurrentSpeech) {
				mMuteManager.setMute(false);
				mMicBtnManager.setMicBtnState(DFMicBtnView.MIC_STATE.LISTEN_COMPLETE);
				DFUtils.d("request STT cancel");
			}

			@Override
			public void onRequestReadyForSpeech(final OZSpeechRequestInfo mCurrentSpeech) {
				// The streams are muted 300 ms after the recognizer is ready, and the button shows
				// active listening.
				mMuteManager.setMute(true);
				mMicBtnManager.setMicBtnState(DFMicBtnView.MIC_STATE.LISTEN_ACTIVE);
			}

			@Override
			public void onRequestPartialResult(OZSpeechResultInfo presult) {
				// 5: 중간 인식 결과
				if(presult.mode == 5) {
					// Only mode 5 (interim result) is kept, so a click during listening can submit
					// it, and it is shown in the bubble.
					currentPartialResult = presult.result;
					mManager.bubbleUpdate(presult.result, true, 1, false);
				}
			}

			@Override
			public void onRequestEndOfSpeech(OZSpeechRequestInfo mCurrentSpeech) {
				mMuteManager.setMute(false);
				mMicBtnManager.setMicBtnState(DFMicBtnView.MIC_STATE.LISTEN_PROCESSING);
			}

			@Override
			public void onRequestEnd(final OZSpeechResultInfo result) {
				mMuteManager.setMute(false);
				// Cleared first so cancelAll finds nothing left to dispose once recognition has
				// ended.
				mCurrentSpeech = null;
				// 결과 모드: 0 취소, 1 성공, 2 오류
				switch (result.mode) {
					// Success sends the final text to the form bot and returns, leaving the button
					// in PROCESSING.
					case OZSpeechResultInfo.RESULT_MODE_STT_SUCCESS :
						mMicBtnManager.setMicBtnState(DFMicBtnView.MIC_STATE.LISTEN_PROCESSING);

						mManager.getEFormBotCtrl().eformRequestRecognition(mManager.getConnector().getJsonString(result.result), mManager.getConnector().getObjectAddress());
						DFUtils.d("request STT end / " + result.result);
						return;
					case OZSpeechResultInfo.RESULT_MODE_STT_ERROR :
						mMicBtnManager.setMicBtnState(DFMicBtnView.MIC_STATE.LISTEN_ERROR);
						DFUtils.d("request STT error / " + result.result);

						//음성 인식이 실패했을 경우, 음성 출력이 켜져 있으면 제한 횟수까지 다시 한번 말하라고 TTS
						if (mUseTTS && mUseTTSNow && !mStopNextSpeech && ++autoAskAgainStack < ASKAGAIN_LIMIT) {
							mManager.getDFHandler().requestTTS(mManager.getConnector().getAskAgainText());
							return;
						}
						break;
					case OZSpeechResultInfo.RESULT_MODE_CANCEL :
						DFUtils.d("request STT end-cancel / " + result.result);
						break;
					// Any other mode returns without touching the button.
					default:
						return;
				}
				// Reached by an error with no retry and by a cancel.
				mMicBtnManager.setMicBtnState(DFMicBtnView.MIC_STATE.LISTEN_COMPLETE);
			}
		});

		OZSpeechManager.getInstance(null).addRequest(mCurrentSpeech);
	}
	//endregion
}
