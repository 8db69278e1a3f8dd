/*
 * Forwards every HTTP operation to one delegate chosen at construction. A class named by the
 * USER_HTTP_CLIENT system property is loaded reflectively. When that property is unset or empty,
 * or the class cannot be created, HttpGeneralClient is used instead.
 */
package oz.util;

import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;

public class HttpClient implements IHttpClient {

	IHttpClient client = null;

	public HttpClient() {
		// The named class must have a public no-argument constructor and implement IHttpClient;
		// otherwise the catch below falls back to the default client.
		String className = System.getProperty("USER_HTTP_CLIENT");
		if (className == null || "".equals(className)) {
			client = new HttpGeneralClient();
		} else {
			try {
				client = (IHttpClient) Class.forName(className).newInstance();
			} catch (Exception e) {
				Log.e("OZViewer", "NOT Found IHttpClient class :" + className);
				e.printStackTrace();
				client = new HttpGeneralClient();
			}
		}
	}

	@Override
	public boolean DoGet(String fullUrl) {
		return client.DoGet(fullUrl);
	}

	@Override
	public boolean DoPost(String fullUrl, String postData) {
		return client.DoPost(fullUrl, postData);
	}

	@Override
	public boolean Download(String url) {
		// Encode non-ASCII characters in the URL
		try {
			// Percent-encodes non-ASCII characters, for example a space-free path with Korean text
			// becomes %XX escapes; if parsing fails the original URL is passed on unchanged.
			url = new URI(url).toASCIIString();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return client.Download(url);
	}

	@Override
	public String GetResponseBodyAsString() {
		return client.GetResponseBodyAsString();
	}

	@Override
	public void close()
	{
		client.close();
	}
	@Override
	public int readBytes(byte[] output)
	{
		return client.readBytes(output);
	}
}
