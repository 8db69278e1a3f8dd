/*
 * Sends a raw POST body and streams back the reply, keeping one connection open between calls. The
 * calls are meant to go in this order: OpenRequest, then SetRequestHeader, then SendRequest or
 * SendRequestFile. After that, QueryStatusCode, getBytes and getResponseHeader read the result,
 * and CloseInput closes the stream and disconnects. The connection, body stream and status code
 * are held in fields, so each new OpenRequest drops the previous connection.
 */
package oz.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;

public class HttpGeneralRequestPoster implements IHttpRequestPoster , IHttpRequestPosterHeader {
	private static final int DEF_TIMEOUT = 30000;
	
	private InputStream input;
	private HttpURLConnection mHttpConnection = null;
	private int mQueryStatusCode = 0;
	
	public HttpGeneralRequestPoster()
	{
		input = null;
	}
	/**
	 * Clears the field even when disconnect throws, so a later call never reuses a half-closed
	 * connection.
	 */
	private void CloseHttpConnection()
	{
		if (mHttpConnection != null) {
			try {
				mHttpConnection.disconnect();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		mHttpConnection = null;
	}

	/**
	 * Reads the whole stream into memory in 10000-byte chunks and returns null on any read
	 * failure.
	 */
	private byte[] getBytes(InputStream is) {

		BufferedInputStream bis = new BufferedInputStream(is);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buff = new byte[10000];
		int len = 0;
		byte[] output = null;

		try {

			while ((len = bis.read(buff)) >= 0) {
				baos.write(buff, 0, len);
			}

			bis.close();

			output = baos.toByteArray();

			return output;

		} catch (Throwable e) {
			return null;
		}
	}
	/**
	 * Same rule as the plain client: a missing, unparsable or negative property value falls back,
	 * here to 30000 ms.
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
	@Override
	public void CloseInput() {
		// When no body stream was opened, this returns early and the connection stays open until
		// the next OpenRequest.
		if (input == null)
			return;
		try
		{
			input.close();
		}catch(IOException e) {
			Log.d("OZViewer", "HttpRequestPoster : error input close", e);
		} finally {
			CloseHttpConnection();
		}
	}

	@Override
	public boolean OpenRequest(String url, boolean async) {
		// Any earlier connection is disconnected first, because only one connection is tracked at
		// a time.
		CloseHttpConnection();
		try {
			int timeout = getConnectionTimeout(DEF_TIMEOUT);
			mHttpConnection = (HttpURLConnection) URI.create(url).toURL().openConnection();

			mHttpConnection.setConnectTimeout(timeout);
			mHttpConnection.setReadTimeout(timeout);

			mHttpConnection.setRequestMethod("POST");
			mHttpConnection.setDoOutput(true);
			mHttpConnection.setDoInput(true);

			return true;
		} catch (Throwable e) {
		}
		return false;
	}

	@Override
	public int QueryStatusCode() {
		return mQueryStatusCode;
	}

	@Override
	public boolean SendRequest(byte[] data, int dwSize) {
		
		try {
			if (mHttpConnection == null)
				return false;
			// Reset first, so a failure before a response arrives leaves the status at 0 and not
			// at the previous request's code.
			mQueryStatusCode = 0;

			OutputStream os = mHttpConnection.getOutputStream();


			os.write(data, 0, dwSize);
			os.flush();
			os.close();

			mQueryStatusCode = mHttpConnection.getResponseCode();
			if (mQueryStatusCode == HttpURLConnection.HTTP_OK) {
				input = mHttpConnection.getInputStream();
			}
		} catch (Exception e) {
			Log.d("OZViewer", "HttpRequestPoster : error SendRequest", e);
			// Only a timeout is rethrown, as a RuntimeException; other failures are logged and the
			// method still returns true, so callers must check QueryStatusCode.
			if (e instanceof SocketTimeoutException)
				throw new RuntimeException("timeout");
		} 
		return true;
	}

	@Override
	public boolean SendRequestFile(String fileName) {
		// This local array shadows the input field; the file's bytes are sent as the whole body.
		byte[] input = null;
		try {
			FileInputStream fis = new FileInputStream(fileName);
			input = getBytes(fis);
		} catch (Exception e) {
			return false;
		}
		if (input == null)
			return false;
		return SendRequest(input, input.length);
	}

	@Override
	public boolean SetRequestHeader(String header, String value) {
		if (mHttpConnection != null)
			mHttpConnection.setRequestProperty(header, value);
		else
			return false;
		return true;
	}

	@Override
	public boolean SetRequestMethod(String verb) {
		// The verb is not applied; POST set in OpenRequest stays in force, and the result only
		// reports whether a connection is open.
		return mHttpConnection !=null;
	}

	@Override
	public int getBytes(byte[] buff, int dwSize) {
		// Gives -1 both at end of body and when no body stream exists, so both cases read as end
		// of data.
		if (input == null)return -1;
		try{
		return input.read(buff, 0, dwSize);
		} catch (Exception e) {
			Log.d("OZViewer", "HttpRequestPoster : error getInputStream", e);
		}
		return -1;
	}
	@Override
	public String getResponseHeader(String name) {
		// Headers are returned only after a 200 reply; otherwise the result is null.
		if (mHttpConnection != null && QueryStatusCode() == HttpURLConnection.HTTP_OK) {
			return mHttpConnection.getHeaderField(name==null || name.isEmpty() ? null : name);
		}
		return null;
	}
}
