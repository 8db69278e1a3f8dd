// Stand-in for the report engine's NativeInputStream (plain stand-in: only the members the present code uses).
package oz.util;

import java.io.InputStream;

public class NativeInputStream extends InputStream {
	/**
	 * This stub's read() always returns 0 and never the -1 that InputStream uses for end of
	 * stream, so a loop that reads until -1 never ends here.
	 */
	public int read() { return 0; }
	public NativeInputStream() { }
}
