/*
 * Runs a 100 ms loop that posts clock updates to the dialog's thread, showing the time elapsed
 * since run started in HH:mm:ss. Calling end makes the next posted update the last one: it hides
 * the progress bar, resets the display and shows the completion message unless forceStop came
 * first.
 */
package oz.client.shape.ui;

import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

class OZVoiceTimeThread extends Thread {
	final OZVoiceDialog dialog;
	boolean isBreak = false;
	boolean mIsStop;
	long curr;
	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
	Date d;

	OZVoiceTimeThread(OZVoiceDialog _dialog) {
		super();
		dialog = _dialog;
		sdf.setTimeZone(TimeZone.getTimeZone("ECT"));
		d = new Date(0);
	}

	public void end() {
		isBreak = true;
	}
	
	public void forceStop() {
		mIsStop = true;
	}

	@Override
	public void run() {
		curr = System.currentTimeMillis();
		while (true) {
			dialog.post(new Runnable() {
				@Override
				public void run() {
					if (isBreak) 
					{
						dialog.mMessageLayout.setVisibility(mIsStop ? View.INVISIBLE : View.VISIBLE);
						dialog.mProgressLayout.setVisibility(View.INVISIBLE);
						d.setTime(0);
					} 
					else 
					{
						long msec = System.currentTimeMillis() - curr;
						if (dialog.mRecordTimeLimit > 0) {
							// Clamped to one below the bar maximum, so with a 60 s limit the clock
							// stops at 59999 ms while the bar gets the raw value.
							d.setTime(Math.min(dialog.mProgressLayout.getMax() - 1, msec));
							dialog.mProgressLayout.setProgress((int)msec);
						} else {
							d.setTime(msec);
						}
					}
					dialog.timeView.setText(sdf.format(d));
				}
			});

			// The break comes after the post, so one final update always runs after end.
			if (isBreak)
				break;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
