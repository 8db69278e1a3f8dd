// Stand-in for the report engine's OZReportViewerImpl. It renders nothing: it reads the report file
// the parameters name, shows its name in the stage view with the toolbar's PDF export control, and
// answers the scripts the app sends (save/export, input enable/disable) through the
// OZReportCommandListener callbacks.
package oz.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.pdf.PdfDocument;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class OZReportViewerImpl implements OZReportViewer {

	/** The open report: its file and its bytes. */
	public static class OZDocument {
		public final File file;
		public final byte[] data;
		OZDocument(File file, byte[] data) {
			this.file = file;
			this.data = data;
		}
	}

	private ViewGroup mStage;
	private TextView mView;
	private Button mToolbar;
	private OZReportCommandListener mListener;
	private final Map<String, String> mUserOptions = new HashMap<String, String>();
	private Map<String, String> mParams = new HashMap<String, String>();
	private OZDocument mDocument;
	private boolean mInputEnabled = true;

	public void internalInit(ViewGroup stageView) {
		mStage = stageView;
	}

	public void setListener(OZReportCommandListener listener) {
		mListener = listener;
	}

	public void SetUserOption(String key, String value) {
		mUserOptions.put(key, value);
	}

	/**
	 * Opens the report named by connection.openfile, or by connection.reportname under
	 * repository_agent.local.root_path.
	 */
	public void NewReport(String params, String delimiter) {
		mParams = parse(params, delimiter);
		File file;
		String openFile = mParams.get("connection.openfile");
		if (openFile != null) {
			file = new File(openFile);
		} else {
			String name = mParams.get("connection.reportname");
			String root = mParams.get("repository_agent.local.root_path");
			file = name == null ? null : (root == null ? new File(name) : new File(root, name));
		}
		if (file == null || !file.isFile()) {
			error("open", "report file not found: " + file);
			return;
		}
		try {
			mDocument = new OZDocument(file, readAll(file));
		} catch (IOException e) {
			error("open", e.toString());
			return;
		}
		if (mStage != null) {
			mView = new TextView(mStage.getContext());
			mView.setText(file.getName());
			mStage.addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// the toolbar's export to PDF, with the export.path and export.filename the parameters give
			mToolbar = new Button(mStage.getContext());
			mToolbar.setText("PDF");
			mToolbar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					export("pdf", mParams.get("export.path"), mParams.get("export.filename"));
				}
			});
			mStage.addView(mToolbar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		}
	}

	@Override
	public Object Document() {
		return mDocument;
	}

	public boolean isInputEnabled() {
		return mInputEnabled;
	}

	@Override
	public void Script(String cmd) {
		if ("disable_input_all".equalsIgnoreCase(cmd)) {
			mInputEnabled = false;
		} else if ("enable_input_all".equalsIgnoreCase(cmd)) {
			mInputEnabled = true;
		}
	}

	/**
	 * "save": writes export.path/export.filename.export.format (ozd = the report as read, pdf = the
	 * form as shown) and calls OZExportCommand when viewer.exportcommand is true.
	 * Returns 1, or -1 on failure.
	 */
	@Override
	public int ScriptEx(String cmd, String params, String delimiter) {
		if (!"save".equalsIgnoreCase(cmd) || mDocument == null) {
			return -1;
		}
		Map<String, String> p = parse(params, delimiter);
		String format = p.containsKey("export.format") ? p.get("export.format").toLowerCase() : "ozd";
		return export(format, p.get("export.path"), p.get("export.filename"));
	}

	private int export(String format, String path, String name) {
		if (path == null || name == null) {
			error("export", "export.path or export.filename is missing");
			return -1;
		}
		File dir = new File(path);
		File out = new File(dir, name + "." + format);
		try {
			dir.mkdirs();
			OutputStream os = new FileOutputStream(out);
			try {
				if ("pdf".equals(format)) {
					writePdf(os);
				} else {
					os.write(mDocument.data);
				}
			} finally {
				os.close();
			}
		} catch (IOException e) {
			error("export", e.toString());
			return -1;
		}
		if (mListener != null && "true".equalsIgnoreCase(mParams.get("viewer.exportcommand"))) {
			mListener.OZExportCommand("save", name, format, out.getPath(), "");
		}
		return 1;
	}

	/** One A4 page (in points) with the form view drawn on it. */
	private void writePdf(OutputStream os) throws IOException {
		PdfDocument pdf = new PdfDocument();
		try {
			PdfDocument.Page page = pdf.startPage(new PdfDocument.PageInfo.Builder(595, 842, 1).create());
			if (mView != null) {
				mView.draw(page.getCanvas());
			}
			pdf.finishPage(page);
			pdf.writeTo(os);
		} finally {
			pdf.close();
		}
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// no engine component waits for a result
	}

	@Override
	public void dispose() {
		if (mStage != null && mView != null) {
			mStage.removeView(mView);
			mStage.removeView(mToolbar);
		}
		mView = null;
		mToolbar = null;
		mDocument = null;
		mListener = null;
	}

	private void error(String type, String desc) {
		if (mListener != null) {
			mListener.OZErrorCommand(type, desc, "", "");
		}
	}

	/** "a=1#b=2#" with delimiter "#" (a lone "\n" delimiter means line breaks). */
	private static Map<String, String> parse(String params, String delimiter) {
		Map<String, String> map = new HashMap<String, String>();
		if (params == null) {
			return map;
		}
		String delim = delimiter == null || delimiter.isEmpty() ? "\n" : delimiter;
		for (String entry : params.split(Pattern.quote(delim))) {
			int eq = entry.indexOf('=');
			if (eq > 0) {
				map.put(entry.substring(0, eq).trim(), entry.substring(eq + 1));
			}
		}
		return map;
	}

	private static byte[] readAll(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			while (off < data.length) {
				int n = in.read(data, off, data.length - off);
				if (n < 0) break;
				off += n;
			}
			return data;
		} finally {
			in.close();
		}
	}
}
