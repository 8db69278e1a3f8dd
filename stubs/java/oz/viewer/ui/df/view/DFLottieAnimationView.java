// Stand-in for the report engine's DFLottieAnimationView (plain stand-in: only the members the present code uses).
package oz.viewer.ui.df.view;

import android.content.Context;
import android.widget.ImageView;

public class DFLottieAnimationView extends ImageView {
	public void loadLottie(String path) { }
	public void setRepeatCount(int count) { }
	public void setAutoPlay(boolean autoPlay) { }
	public boolean isAnimating() { return false; }
	public void pauseAnimation() { }
	public void playAnimation() { }
	public void setFrame(int frame) { }
	public DFLottieAnimationView(Context context) { super(context); }
}
