/*
 * Reads a font or other asset in chunks: getFontStream opens the asset path through the shared
 * view context, and readBytes then fills caller buffers until close.
 */
package oz.util;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import oz.main.MainFrameView;

public class FontStream {
	
	private InputStream input;
	public FontStream()
	{
		this.input = null;
	}
	public void close()
	{
		if (input != null)
		{
			try {input.close();} catch(Exception e) {}
		}
	}
	public boolean getFontStream(String path)
	{
		try {
			input = MainFrameView.s_context.getAssets().open(path);
			if (input != null)
				return true;
			else
				return false;
		}catch(Exception e) {
			Log.d("OZViewer", "error getFontStream", e);
		}
		return false;
	}
	/**
	 * Returns -999 when no stream is open or a read fails, which keeps it apart from the -1 that
	 * InputStream.read gives at end of stream.
	 */
	public int readBytes(byte[] outs)
	{
		if (input == null)
			return -999;

		try {
			int readLen = input.read(outs, 0, outs.length);
			return readLen;
		} catch (IOException e) {
			Log.e("OZViewer", "FontStream readByte error : " + e.getLocalizedMessage(), e);
		}
		return -999;
	}
}
