// Stand-in for the report engine's DFClearButton (plain stand-in: only the members the present code uses).
package oz.viewer.ui.df.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class DFClearButton extends Button {
	public DFClearButton(Context a0) { super(a0); }
	public static class Builder {
		public DFClearButton.Builder setOnClickListener(View.OnClickListener a0) { return null; }
		public DFClearButton.Builder setSizeDP(int a0) { return null; }
		public DFClearButton.Builder setLayoutGravity(int a0) { return null; }
		public DFClearButton.Builder setLayoutMarginRightDP(int a0) { return null; }
		public DFClearButton.Builder setLayoutMarginTopDP(int a0) { return null; }
		public DFClearButton.Builder setLayoutMarginLeftDP(int a0) { return null; }
		public DFClearButton create() { return null; }
		public Builder(ViewGroup a0) { }
	}
}
