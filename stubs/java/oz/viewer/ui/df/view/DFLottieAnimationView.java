// Stand-in for the report engine's DFLottieAnimationView (plain stand-in: only the members the present code uses).
package oz.viewer.ui.df.view;

import android.content.Context;
import android.widget.ImageView;

public class DFLottieAnimationView extends ImageView {
	public void loadLottie(String a0) { }
	public void setRepeatCount(int a0) { }
	public void setAutoPlay(boolean a0) { }
	public boolean isAnimating() { return false; }
	public void pauseAnimation() { }
	public void playAnimation() { }
	public void setFrame(int a0) { }
	public DFLottieAnimationView(Context a0) { super(a0); }
}
