// Stand-in for the report engine's OZReportCustomUICommand (plain stand-in: only the members the present code uses).
package oz.api;

import android.view.ViewGroup;

public interface OZReportCustomUICommand {
	String getValue();
	void setValue(String value);
	boolean canGoNext();
	boolean canGoPrev();
	ViewGroup getContentView();
	void close();
	void save();
	void save(String value);
	void next();
	void prev();
	void updateContentViewSize(float width, float height);
	String script(String refId);
}
