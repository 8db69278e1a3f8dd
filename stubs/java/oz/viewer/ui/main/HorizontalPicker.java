// Stand-in for the report engine's HorizontalPicker (a value picker: keeps the value, draws nothing).
package oz.viewer.ui.main;

import android.content.Context;
import android.view.View;

public class HorizontalPicker extends View {
	private int mValue;
	private OnItemSelectedListener mSelectedListener;

	public HorizontalPicker(Context context, int value) {
		super(context);
		mValue = value;
	}

	public void setOnItemClickedListener(HorizontalPicker.OnItemClickedListener listener) { }
	public void setOnItemClickedListener(View.OnClickListener listener) { setOnClickListener(listener); }
	public void setOnItemSelectedListener(HorizontalPicker.OnItemSelectedListener listener) { mSelectedListener = listener; }

	public void setValue(int value) {
		mValue = value;
		if (mSelectedListener != null) mSelectedListener.onItemSelected(value);
	}

	public int downSize() { setValue(mValue - 1); return mValue; }
	public int upSize() { setValue(mValue + 1); return mValue; }
	public int getCurrentValue() { return mValue; }

	/** The two present callers implement different halves of this listener. */
	public interface OnItemSelectedListener {
		default void onItemSelected(int index) { }
		default void onItemSelected(View view, int index, int value, boolean fromUser, boolean end) { }
		default void onDismiss(HorizontalPicker picker) { }
	}

	public interface OnItemClickedListener {
		void onItemClicked(View view, int index, int value, boolean fromUser, boolean end);
	}
}
