// Stand-in for the report engine's DFClearButton (plain stand-in: only the members the present code uses).
package oz.viewer.ui.df.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class DFClearButton extends Button {
	public DFClearButton(Context context) { super(context); }
	public static class Builder {
		public DFClearButton.Builder setOnClickListener(View.OnClickListener listener) { return null; }
		public DFClearButton.Builder setSizeDP(int sizeDP) { return null; }
		public DFClearButton.Builder setLayoutGravity(int gravity) { return null; }
		public DFClearButton.Builder setLayoutMarginRightDP(int marginDP) { return null; }
		public DFClearButton.Builder setLayoutMarginTopDP(int marginDP) { return null; }
		public DFClearButton.Builder setLayoutMarginLeftDP(int marginDP) { return null; }
		public DFClearButton create() { return null; }
		public Builder(ViewGroup parent) { }
	}
}
