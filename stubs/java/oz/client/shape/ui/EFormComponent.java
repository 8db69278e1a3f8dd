// Stand-in for the report engine's EFormComponent (plain stand-in: only the members the present code uses).
package oz.client.shape.ui;

import android.view.View;

public interface EFormComponent {
	void dispose();
	View getComponentView(int a0, int a1);
	void updateLayout(int a0, int a1);
	String script(String a0);
}
