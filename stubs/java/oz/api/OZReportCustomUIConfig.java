// Stand-in for the report engine's OZReportCustomUIConfig (plain stand-in: only the members the present code uses).
package oz.api;

import android.util.SizeF;

public interface OZReportCustomUIConfig {
	void setCustomUIType(int type);
	void setContentViewSize(SizeF size);
	void setContentViewTransparent(boolean transparent);
}
