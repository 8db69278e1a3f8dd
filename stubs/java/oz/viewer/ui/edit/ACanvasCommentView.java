// Stand-in for the report engine's ACanvasCommentView (plain stand-in: only the members the present code uses).
package oz.viewer.ui.edit;

import android.content.Context;
import android.graphics.Path;
import android.view.View;
import java.util.ArrayList;
import org.json.JSONObject;

public class ACanvasCommentView extends View {
	public ArrayList m_commentPathLists;
	public ACanvasCommentView(Context context) { super(context); }
	public static class OZCommentPath extends Path {
		public JSONObject serialize() { return null; }
		public OZCommentPath() { }
	}
}
