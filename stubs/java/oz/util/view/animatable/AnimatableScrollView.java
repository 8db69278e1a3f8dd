// Stand-in for the report engine's AnimatableScrollView (plain stand-in: only the members the present code uses).
package oz.util.view.animatable;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class AnimatableScrollView extends ScrollView {
	public void doMoveNextView(ViewGroup contentBase, int duration, boolean next) { }
	public ViewGroup getContentView() { return null; }
	public void clearOldView() { }
	public void addChildInContentView(ViewGroup child) { }
	public AnimatableScrollView(Context context) { super(context); }
}
