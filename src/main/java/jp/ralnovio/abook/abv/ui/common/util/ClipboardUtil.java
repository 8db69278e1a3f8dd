/*
 * Replaces the system clipboard's primary clip with the given string as a single item, labelled
 * text_data and typed as a URI list.
 */
package jp.ralnovio.abook.abv.ui.common.util;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtil {

	public static final void setText(Context context, String data) {
		ClipData.Item item = new ClipData.Item(data);
		String[] mimeType = new String[1];
		mimeType[0] = ClipDescription.MIMETYPE_TEXT_URILIST;
		ClipData cd = new ClipData(new ClipDescription("text_data", mimeType), item);
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(cd);
	}
}
