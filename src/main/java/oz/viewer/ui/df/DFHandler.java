/*
 * A main-looper Handler that turns requests from any thread into calls on the DFManager's speech
 * controller, component controller and connector. Each request method first removes any queued
 * message with the same code and then posts a new one, so at most one request of each kind waits
 * in the queue. handleMessage drops every message while the manager has no dialog. Otherwise it
 * dispatches on msg.what, reading arg1 and arg2 as 0/1 flags or as a direction and an object
 * address.
 */
package oz.viewer.ui.df;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import oz.viewer.ui.df.ctrl.DFEFormBotCtrl;

public class DFHandler extends Handler {

	/**
	 * For MSG_MOVE, arg1 holds one of the two direction constants below and arg2 holds the object
	 * address passed to the component controller.
	 */
	public static final int	MSG_MOVE 	= 1;
	// Argument
	public static final int	MSG_ARGS_MOVE_PREV 	= 0;
	public static final int	MSG_ARGS_MOVE_NEXT 	= 1;

	public static final int	MSG_USE_TTS 				= 2;
	public static final int	MSG_USE_STT					= 4;

	public static final int	MSG_REQUEST_STT				= 8;
	public static final int	MSG_REQUEST_TTS				= 16;

	public static final int MSG_CREATE_COMP				= 17;

	public static final int MSG_REQUEST_HANDLE_DF_MSG	= 18;
	public static final int MSG_CALL_EFORMBOT_RESULT	= 19;

	private DFManager mManager;

	public DFHandler(DFManager df_manager) {
		// Binding to the main looper makes every controller call in handleMessage run on the UI
		// thread, whichever thread posted the request.
		super(Looper.getMainLooper());
		mManager = df_manager;
	}

	@Override
	public void handleMessage(Message msg) {
		// A message that arrives while no dialog exists is consumed and lost; it is not requeued.
		if(mManager.getDialog() == null)
			return;

		switch (msg.what) {
		case MSG_USE_TTS:
			mManager.getSpeechCtrl().OnUseTTSChanged(msg.arg1 == 1);
			break;
		case MSG_USE_STT:
			mManager.getSpeechCtrl().OnUseSTTChanged(msg.arg1 == 1);
			break;
		case MSG_CREATE_COMP:
			mManager.getCompCtrl().createComp((String)msg.obj, msg.arg1 == 1, msg.arg2 == 1);
			break;
		case MSG_CALL_EFORMBOT_RESULT:
			mManager.callOnResult((DFEFormBotCtrl.FromSTTInfo)msg.obj);
			break;
		case MSG_REQUEST_STT:
			mManager.getSpeechCtrl().requestSTT();
			break;
		case MSG_REQUEST_TTS:
			mManager.getSpeechCtrl().requestTTS((String)msg.obj);
			break;
		case MSG_REQUEST_HANDLE_DF_MSG:
			mManager.getConnector().callNextDFMessage();
			break;
		case MSG_MOVE:
			// Moves are ignored whenever the connector reports getIsNotDFList as true; an arg1
			// matching neither direction is ignored too.
			if( !mManager.getConnector().getIsNotDFList() ) {
				if(msg.arg1 == MSG_ARGS_MOVE_NEXT) {
					mManager.getCompCtrl().OnNextComp(msg.arg2);
				}
				else if(msg.arg1 == MSG_ARGS_MOVE_PREV) {
					mManager.getCompCtrl().OnPrevComp(msg.arg2);
				}
			}
			break;
		}
	}

	public void requestTryHandleDFMessage() {
		// Removing before sending collapses a burst of identical requests into one pending
		// message.
		removeMessages(MSG_REQUEST_HANDLE_DF_MSG);
		sendMessage( obtainMessage(MSG_REQUEST_HANDLE_DF_MSG) );
	}

	public void requestSTT() {
		removeMessages(MSG_REQUEST_STT);
		sendMessage( obtainMessage(MSG_REQUEST_STT) );
	}

	public void requestSTTDelay() {
		removeMessages(MSG_REQUEST_STT);
		// This shares MSG_REQUEST_STT with requestSTT, so a delayed request cancels a pending
		// immediate one and the reverse.
		sendMessageDelayed( obtainMessage(MSG_REQUEST_STT), 300 );
	}

	public void requestTTS(String text) {
		removeMessages(MSG_REQUEST_TTS);
		sendMessage( obtainMessage(MSG_REQUEST_TTS, text) );
	}

	public void requestUseSTTChanged(boolean bUse) {
		removeMessages(MSG_USE_STT);
		sendMessage( obtainMessage(MSG_USE_STT, bUse ? 1 : 0, 0) );
	}

	public void requestUseTTSChanged(boolean bUse) {
		removeMessages(MSG_USE_TTS);
		sendMessage( obtainMessage(MSG_USE_TTS, bUse ? 1 : 0, 0) );
	}

	public void requestCreateComp(String compName, boolean bUseSTT, boolean bUseTTS) {
		removeMessages(MSG_CREATE_COMP);
		// arg1 carries the STT flag and arg2 the TTS flag, which handleMessage passes to
		// createComp in that order.
		sendMessage( obtainMessage(MSG_CREATE_COMP, bUseSTT ? 1 : 0, bUseTTS ? 1 : 0, compName) );
	}

	public void requestMoveNextComp(final int objectAddress) {
		// Next and previous share MSG_MOVE, so any new move replaces a queued move of either
		// direction; a requestMovePrevComp call within 500 ms of requestMoveNextComp(addr, 500)
		// cancels the next move.
		removeMessages(MSG_MOVE);
		sendMessage( obtainMessage(MSG_MOVE, MSG_ARGS_MOVE_NEXT, objectAddress) );
	}

	public void requestMoveNextComp(final int objectAddress, int after) {
		removeMessages(MSG_MOVE);
		sendMessageDelayed( obtainMessage(MSG_MOVE, MSG_ARGS_MOVE_NEXT, objectAddress), after );
	}

	public void requestMovePrevComp(final int objectAddress) {
		removeMessages(MSG_MOVE);
		sendMessage( obtainMessage(MSG_MOVE, MSG_ARGS_MOVE_PREV, objectAddress) );
	}

	public void requestMovePrevComp(final int objectAddress, int after) {
		removeMessages(MSG_MOVE);
		sendMessageDelayed( obtainMessage(MSG_MOVE, MSG_ARGS_MOVE_PREV, objectAddress), after );
	}

	public boolean hasMoveRequest() {
		// Delayed move messages still waiting count here; once a move has been dispatched this
		// returns false.
		return hasMessages(MSG_MOVE);
	}
}
