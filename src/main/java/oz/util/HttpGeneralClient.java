/*
 * Runs simple GET and POST requests and a streaming download over HttpURLConnection. DoGet and
 * DoPost read the whole response into returnMsg, which GetResponseBodyAsString returns afterwards.
 * Download keeps its connection and body stream in fields, so readBytes can pull the body in
 * chunks until close disconnects it.
 */
package oz.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpGeneralClient implements IHttpClient {

	private static final int DEF_TIMEOUT = 5000;

	private HttpURLConnection conn = null;
	private InputStream input;
	private String returnMsg = "";

	public HttpGeneralClient() {
		conn = null;
		input = null;
		returnMsg = "";
	}

	/**
	 * Reads OZ_HTTP_REQUEST_TIMEOUT in milliseconds; a missing, unparsable or negative value falls
	 * back to the default. For example, "-1" gives 5000, while "0" gives 0, which
	 * HttpURLConnection treats as no timeout.
	 */
	private int getConnectionTimeout(int defaultTimeout) {
		String timeoutString = System.getProperty("OZ_HTTP_REQUEST_TIMEOUT");
		int timeout = -1;
		try {
			if (timeoutString != null)
				timeout = Integer.parseInt(timeoutString);
		} catch (Throwable t) {
		}
		return timeout >= 0 ? timeout : defaultTimeout;
	}
	/**
	 * Returns true only for status 200; any other code puts an error text with the code and the
	 * error body into returnMsg and returns false.
	 */
	private boolean getResponseData(HttpURLConnection conn) throws IOException {

		boolean ret = false;
		int responseCode = conn.getResponseCode();
		
		if (responseCode == HttpURLConnection.HTTP_OK) {
			ret = true;
			returnMsg = readBuffer(conn.getInputStream()).toString();
		} else {
			returnMsg = "Http Connection Error! ResponseCode : " + responseCode + "\n" + readBuffer(conn.getErrorStream()).toString();
		}

		return ret;
	}

	/**
	 * Line terminators are dropped while joining, so a body of "a\nb" comes back as "ab".
	 */
	private StringBuffer readBuffer(InputStream is) throws IOException {

		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		StringBuffer returnMsg = new StringBuffer();

		String line;
		while ((line = in.readLine()) != null) {
			returnMsg.append(line);
		}
		
		in.close();

		return returnMsg;
	}

	@Override
	public boolean DoGet(String fullUrl) {
		boolean ret = false;

		// A local connection is used here, so close() never disconnects a GET or POST; only the
		// Download connection is stored in the field.
		HttpURLConnection conn = null;
		try {
			int timeout = getConnectionTimeout(DEF_TIMEOUT);
			URL url = new URL(fullUrl);

			conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod("GET");

			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);

			ret = getResponseData(conn);

		} catch (Throwable e) {
			// Any failure, including a bad URL or a timeout, leaves the exception message in
			// returnMsg and returns false.
			returnMsg = e.getLocalizedMessage();
		}

		return ret;
	}

	@Override
	public boolean DoPost(String fullUrl, String postData) {
		boolean ret = false;

		HttpURLConnection conn = null;
		try {
			int timeout = getConnectionTimeout(DEF_TIMEOUT);
			URL url = new URL(fullUrl);

			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");

			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);

			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			// The body is written with the platform default charset and must already be
			// form-encoded by the caller.
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(postData);
			wr.flush();
			wr.close();

			ret = getResponseData(conn);

		} catch (Throwable e) {
			returnMsg = e.getLocalizedMessage();
		}

		return ret;
	}

	@Override
	public boolean Download(String url)
	{
		boolean ret = false;
		
		try {
			URL aURL;
			aURL = new URL(url);
			// Stored in the field so readBytes and close can reach it later; only the connect
			// timeout is set, not a read timeout.
			conn = (HttpURLConnection) aURL.openConnection();
			
			if (conn != null)
			{	
				int timeout = getConnectionTimeout(DEF_TIMEOUT);
				conn.setConnectTimeout(timeout);
				conn.setUseCaches(false);
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					input = conn.getInputStream();
				}
				// True once a response code is read, whatever it is; for a non-200 code input
				// stays null, so readBytes then returns -999.
				ret = true;
			}
		} catch (Exception e) {

			Log.d("OZViewer", "error download", e);
		}
		return ret;
	}
	
	@Override
	public String GetResponseBodyAsString() {
		return returnMsg;
	}

	@Override
	public void close() {
		if (conn != null)
		{
			conn.disconnect();
		}
	}

	@Override
	public int readBytes(byte[] buffer) {
		// Returns -999 when there is no download connection or no body stream, or when a read
		// fails; otherwise it returns the count from read, and -1 at end of stream.
		if (conn == null)
			return -999;
		if (input == null)
			return -999;
		try {
			int readLen = input.read(buffer, 0, buffer.length);
			return readLen;
		} catch (IOException e) {
			Log.e("OZViewer", "readByte error : " + e.getLocalizedMessage(), e);
		}
		
		return -999;
	}
}
