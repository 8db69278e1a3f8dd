/*
 * Picks one IHttpRequestPoster at construction and forwards every call to it. The class is named
 * by the SEMP system property, else by USER_REQUEST, and it is loaded reflectively. When neither
 * property is set, or loading fails, HttpGeneralRequestPoster is used. Header lookups reach the
 * delegate only if it also implements IHttpRequestPosterHeader.
 */
package oz.util;

import android.util.Log;

public class HttpRequestPoster implements IHttpRequestPoster, IHttpRequestPosterHeader {

	IHttpRequestPoster poster = null;
	IHttpRequestPosterHeader headerPoster = null;

	public HttpRequestPoster() {
		// SEMP takes precedence; USER_REQUEST is read only when SEMP is unset or empty.
		String className = System.getProperty("SEMP");
		if (className == null || "".equals(className))
			className = System.getProperty("USER_REQUEST");
		if (className == null || "".equals(className)) {
			poster = new HttpGeneralRequestPoster();
		} else {
			try {
				poster = (IHttpRequestPoster) Class.forName(className).newInstance();
			} catch (Exception e) {
				Log.e("OZViewer", "NOT Found IHttpRequestPoster class :" + className);
				e.printStackTrace();
				poster = new HttpGeneralRequestPoster();
			}
		}
		
		// A custom poster without the header interface leaves headerPoster null, which
		// getResponseHeader turns into a null result.
		if (poster != null)
			if (poster instanceof IHttpRequestPosterHeader)
				headerPoster = (IHttpRequestPosterHeader)poster;
	}
	
	@Override
	public void CloseInput() {
		poster.CloseInput();
	}

	@Override
	public boolean OpenRequest(String url, boolean async) {
		return poster.OpenRequest(url, async);
	}

	@Override
	public int QueryStatusCode() {
		return poster.QueryStatusCode();
	}

	@Override
	public boolean SendRequest(byte[] data, int dwSize) {
		return poster.SendRequest(data, dwSize);
	}

	@Override
	public boolean SendRequestFile(String fileName) {
		return poster.SendRequestFile(fileName);
	}

	@Override
	public boolean SetRequestHeader(String header, String value) {
		return poster.SetRequestHeader(header, value);
	}

	@Override
	public boolean SetRequestMethod(String verb) {
		return poster.SetRequestMethod(verb);
	}

	@Override
	public int getBytes(byte[] buff, int dwSize) {
		return poster.getBytes(buff, dwSize);
	}

	@Override
	public String getResponseHeader(String name) {
		if (headerPoster != null)
			return headerPoster.getResponseHeader(name);
		return null;
	}
}
