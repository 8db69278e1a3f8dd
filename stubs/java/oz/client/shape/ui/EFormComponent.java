// Stand-in for the report engine's EFormComponent (plain stand-in: only the members the present code uses).
package oz.client.shape.ui;

import android.view.View;

public interface EFormComponent {
	void dispose();
	View getComponentView(int width, int height);
	void updateLayout(int width, int height);
	String script(String command);
}
