// Stand-in for the report engine's OZReportViewer (the viewer handle OZReportAPI returns).
package oz.api;

import android.app.Activity;
import android.content.Intent;

public interface OZReportViewer {
	void dispose();
	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
	/** The open document, or null when no report is open. */
	Object Document();
	void Script(String cmd);
	/** Returns -1 when the command fails. */
	int ScriptEx(String cmd, String params, String delimiter);
}
