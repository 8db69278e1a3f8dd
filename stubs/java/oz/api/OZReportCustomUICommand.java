// Stand-in for the report engine's OZReportCustomUICommand (plain stand-in: only the members the present code uses).
package oz.api;

import android.view.ViewGroup;

public interface OZReportCustomUICommand {
	String getValue();
	void setValue(String a0);
	boolean canGoNext();
	boolean canGoPrev();
	ViewGroup getContentView();
	void close();
	void save();
	void save(String a0);
	void next();
	void prev();
	void updateContentViewSize(float a0, float a1);
	String script(String a0);
}
