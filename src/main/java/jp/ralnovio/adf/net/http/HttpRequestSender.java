/*
 * Sends HTTP and HTTPS requests through HttpURLConnection and collects the status, message, ETag
 * and text body into an HttpResponse. The public post, get, delete and head overloads fill in
 * defaults (UTF-8, a 10-second connect timeout, no headers) and forward to four private send
 * methods. For form or query data, a string-URL send builds the final URL with getAdummyUrl and
 * hands it to a URL send that opens the connection and reads the reply; multipart uploads have
 * their own pair built the same way. openConnection and openConnectionMultipartPost write the
 * request after setRequestProperties copies the caller's headers onto the connection. A static
 * initializer installs the process-wide default TLS socket factory when the class loads, and the
 * static testUserAgent is read on every request.
 */
package jp.ralnovio.adf.net.http;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Iterator;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

import jp.ralnovio.abook.abv.bl.common.exception.ABVRuntimeException;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.data.ABVDataCache;
import jp.ralnovio.adf.net.http.HttpHeaderProperties.PropertyKey;
import jp.ralnovio.adf.util.DateTimeUtil;
import jp.ralnovio.adf.util.StringUtil;

/**
 * <p>
 * HTTP通信クラス。 http/httpsのGET/POST通信を行う。<br>
 * GETメソッドの場合は、送信データにHttpParameterObjectを指定する。<br>
 * </p>
 */
public class HttpRequestSender
{
	private static final String TAG = HttpRequestSender.class.getSimpleName();
	//接続サービス用エンコード（utf8）
	public static final String DefaultEncoding = "UTF-8";
	//接続タイムアウト（ミリ秒）
	public final static int DefaultConnectionTimeout = 1000*10;
	//送信方式文字
	public final static String MethodGet = "GET";
	public final static String MethodPost = "POST";
	public final static String MethodDelete = "DELETE";
	public final static String MethodHead = "HEAD";
	
	/**
	 * When non-null, it is sent as User-Agent, but only on requests whose caller passed no header
	 * properties; a caller that passes any headers does not get it. Both connection builders read
	 * this shared static field.
	 */
	public static String testUserAgent = null;
	
	//標準TrustManagerを既定のSSLSocketFactoryに設定する
	static {
		// Runs once at class load; a failure is wrapped in ABVRuntimeException, which the JVM
		// reports as an ExceptionInInitializerError, and the class is then unusable.
		trustAllHosts();
	}
	
	//ホスト名検証（標準の検証を使う）
	final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
	    public boolean verify(String hostname, SSLSession session) {
	      return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	    }
	  };
	

	/**
	 * The post overloads that take a T send it as a form body; when not given, charset defaults to
	 * UTF-8 and the timeout to DefaultConnectionTimeout, and a null properties means no caller
	 * headers.
	 */
	public static <T extends HttpParameterObject>HttpResponse post(String url, T postData) throws IOException
	{
		return HttpRequestSender.send(MethodPost, url, DefaultEncoding, postData, null, DefaultConnectionTimeout);
	}
	
	public static <T extends HttpParameterObject>HttpResponse post(String url, T postData, int connectTimeout) throws IOException
	{
		return HttpRequestSender.send(MethodPost, url, DefaultEncoding, postData, null, connectTimeout);
	}
	
	public static <T extends HttpParameterObject>HttpResponse post(String url, T postData, HttpHeaderProperties properties) throws IOException
	{
		return HttpRequestSender.send(MethodPost, url, DefaultEncoding, postData, properties, DefaultConnectionTimeout);
	}
	
	public static <T extends HttpParameterObject>HttpResponse post(String url, T postData, int connectTimeout, HttpHeaderProperties properties) throws IOException
	{
		return HttpRequestSender.send(MethodPost, url, DefaultEncoding, postData, properties, connectTimeout);
	}
	
	/**
	 * The overloads that take HttpMultipart[] use the multipart send pair instead, and their type
	 * parameter T plays no part. A null or empty array makes openConnectionMultipartPost return
	 * null.
	 */
	public static <T extends HttpParameterObject>HttpResponse post(String url, HttpMultipart[] multiparts) throws IOException
	{
		return HttpRequestSender.send(url, DefaultEncoding, null, DefaultConnectionTimeout, multiparts);
	}
	
	public static <T extends HttpParameterObject>HttpResponse post(String url, int connectTimeout, HttpMultipart[] multiparts) throws IOException
	{
		return HttpRequestSender.send(url, DefaultEncoding, null, connectTimeout, multiparts);
	}
	
	public static <T extends HttpParameterObject>HttpResponse post(String url, HttpHeaderProperties properties, HttpMultipart[] multiparts) throws IOException
	{
		return HttpRequestSender.send(url, DefaultEncoding, properties, DefaultConnectionTimeout, multiparts);
	}
	
	public static <T extends HttpParameterObject>HttpResponse post(String url, int connectTimeout, HttpHeaderProperties properties, HttpMultipart[] multiparts) throws IOException
	{
		return HttpRequestSender.send(url, DefaultEncoding, properties, connectTimeout, multiparts);
	}
	
	/**
	 * The URL overloads skip getAdummyUrl entirely, so the URL is used as given and no adummy key
	 * is added.
	 */
	public static <T extends HttpParameterObject>HttpResponse post(URL url, T postData) throws IOException
	{
		return HttpRequestSender.send(MethodPost, url, DefaultEncoding, postData, null, DefaultConnectionTimeout);
	}
	
	public static <T extends HttpParameterObject>HttpResponse post(URL url, T postData, int connectTimeout) throws IOException
	{
		return HttpRequestSender.send(MethodPost, url, DefaultEncoding, postData, null, connectTimeout);
	}
	
	public static <T extends HttpParameterObject>HttpResponse post(URL url, T postData, HttpHeaderProperties properties) throws IOException
	{
		return HttpRequestSender.send(MethodPost, url, DefaultEncoding, postData, properties, DefaultConnectionTimeout);
	}
	
	public static <T extends HttpParameterObject>HttpResponse post(URL url, T postData, int connectTimeout, HttpHeaderProperties properties) throws IOException
	{
		return HttpRequestSender.send(MethodPost, url, DefaultEncoding, postData, properties, connectTimeout);
	}
	
	public static <T extends HttpParameterObject>HttpResponse post(URL url, HttpMultipart[] multiparts) throws IOException
	{
		return HttpRequestSender.send(url, DefaultEncoding, null, DefaultConnectionTimeout, multiparts);
	}
	
	public static <T extends HttpParameterObject>HttpResponse post(URL url, int connectTimeout, HttpMultipart[] multiparts) throws IOException
	{
		return HttpRequestSender.send(url, DefaultEncoding, null, connectTimeout, multiparts);
	}
	
	public static <T extends HttpParameterObject>HttpResponse post(URL url, HttpHeaderProperties properties, HttpMultipart[] multiparts) throws IOException
	{
		return HttpRequestSender.send(url, DefaultEncoding, properties, DefaultConnectionTimeout, multiparts);
	}
	
	public static <T extends HttpParameterObject>HttpResponse post(URL url, int connectTimeout, HttpHeaderProperties properties, HttpMultipart[] multiparts) throws IOException
	{
		return HttpRequestSender.send(url, DefaultEncoding, properties, connectTimeout, multiparts);
	}
	
	
	
	/**
	 * Same as the UTF-8 overloads above, but charset is used both to encode postData and as the
	 * Accept-Charset header value.
	 */
	public static <T extends HttpParameterObject>HttpResponse post(String url, String charset, T postData) throws IOException
	{
		return HttpRequestSender.send(MethodPost, url, charset, postData, null, DefaultConnectionTimeout);
	}
	
	public static <T extends HttpParameterObject>HttpResponse post(String url, String charset, T postData, int connectTimeout) throws IOException
	{
		return HttpRequestSender.send(MethodPost, url, charset, postData, null, connectTimeout);
	}
	
	public static <T extends HttpParameterObject>HttpResponse post(String url, String charset, T postData, HttpHeaderProperties properties) throws IOException
	{
		return HttpRequestSender.send(MethodPost, url, charset, postData, properties, DefaultConnectionTimeout);
	}
	
	public static <T extends HttpParameterObject>HttpResponse post(String url, String charset, T postData, int connectTimeout, HttpHeaderProperties properties) throws IOException
	{
		return HttpRequestSender.send(MethodPost, url, charset, postData, properties, connectTimeout);
	}
	
	public static <T extends HttpParameterObject>HttpResponse post(String url, String charset, HttpMultipart[] multiparts) throws IOException
	{
		return HttpRequestSender.send(url, charset, null, DefaultConnectionTimeout, multiparts);
	}
	
	public static <T extends HttpParameterObject>HttpResponse post(String url, String charset, int connectTimeout, HttpMultipart[] multiparts) throws IOException
	{
		return HttpRequestSender.send(url, charset, null, connectTimeout, multiparts);
	}
	
	public static <T extends HttpParameterObject>HttpResponse post(String url, String charset, HttpHeaderProperties properties, HttpMultipart[] multiparts) throws IOException
	{
		return HttpRequestSender.send(url, charset, properties, DefaultConnectionTimeout, multiparts);
	}
	
	public static <T extends HttpParameterObject>HttpResponse post(String url, String charset, int connectTimeout, HttpHeaderProperties properties, HttpMultipart[] multiparts) throws IOException
	{
		return HttpRequestSender.send(url, charset, properties, connectTimeout, multiparts);
	}
	
	public static <T extends HttpParameterObject>HttpResponse post(URL url, String charset, T postData) throws IOException
	{
		return HttpRequestSender.send(MethodPost, url, charset, postData, null, DefaultConnectionTimeout);
	}
	
	public static <T extends HttpParameterObject>HttpResponse post(URL url, String charset, T postData, int connectTimeout) throws IOException
	{
		return HttpRequestSender.send(MethodPost, url, charset, postData, null, connectTimeout);
	}
	
	public static <T extends HttpParameterObject>HttpResponse post(URL url, String charset, T postData, HttpHeaderProperties properties) throws IOException
	{
		return HttpRequestSender.send(MethodPost, url, charset, postData, properties, DefaultConnectionTimeout);
	}
	
	public static <T extends HttpParameterObject>HttpResponse post(URL url, String charset, T postData, int connectTimeout, HttpHeaderProperties properties) throws IOException
	{
		return HttpRequestSender.send(MethodPost, url, charset, postData, properties, connectTimeout);
	}
	
	public static <T extends HttpParameterObject>HttpResponse post(URL url, String charset, HttpMultipart[] multiparts) throws IOException
	{
		return HttpRequestSender.send(url, charset, null, DefaultConnectionTimeout, multiparts);
	}
	
	public static <T extends HttpParameterObject>HttpResponse post(URL url, String charset, int connectTimeout, HttpMultipart[] multiparts) throws IOException
	{
		return HttpRequestSender.send(url, charset, null, connectTimeout, multiparts);
	}
	
	public static <T extends HttpParameterObject>HttpResponse post(URL url, String charset, HttpHeaderProperties properties, HttpMultipart[] multiparts) throws IOException
	{
		return HttpRequestSender.send(url, charset, properties, DefaultConnectionTimeout, multiparts);
	}
	
	public static <T extends HttpParameterObject>HttpResponse post(URL url, String charset, int connectTimeout, HttpHeaderProperties properties, HttpMultipart[] multiparts) throws IOException
	{
		return HttpRequestSender.send(url, charset, properties, connectTimeout, multiparts);
	}
	
	
	
	public static <T extends HttpParameterObject>HttpResponse get(String url, T postData) throws IOException
	{
		return HttpRequestSender.send(MethodGet, url, DefaultEncoding, postData, null, DefaultConnectionTimeout);
	}
	
	public static <T extends HttpParameterObject>HttpResponse get(String url, T postData, int connectTimeout) throws IOException
	{
		return HttpRequestSender.send(MethodGet, url, DefaultEncoding, postData, null, connectTimeout);
	}
	
	public static <T extends HttpParameterObject>HttpResponse get(String url, T postData, HttpHeaderProperties properties) throws IOException
	{
		return HttpRequestSender.send(MethodGet, url, DefaultEncoding, postData, properties, DefaultConnectionTimeout);
	}
	
	public static <T extends HttpParameterObject>HttpResponse get(String url, T postData, int connectTimeout, HttpHeaderProperties properties) throws IOException
	{
		return HttpRequestSender.send(MethodGet, url, DefaultEncoding, postData, properties, connectTimeout);
	}
	
	/**
	 * No postData reaches this path, and because a URL object is passed, the adummy key is not
	 * added either.
	 */
	public static <T extends HttpParameterObject>HttpResponse get(URL url) throws IOException
	{
		return HttpRequestSender.send(MethodGet, url, DefaultEncoding, null, null, DefaultConnectionTimeout);
	}
	
	public static <T extends HttpParameterObject>HttpResponse get(URL url, int connectTimeout) throws IOException
	{
		return HttpRequestSender.send(MethodGet, url, DefaultEncoding, null, null, connectTimeout);
	}
	
	public static <T extends HttpParameterObject>HttpResponse get(URL url, int connectTimeout, HttpHeaderProperties properties) throws IOException
	{
		return HttpRequestSender.send(MethodGet, url, DefaultEncoding, null, properties, connectTimeout);
	}
	
	
	
	public static <T extends HttpParameterObject>HttpResponse get(String url, String charset, T postData) throws IOException
	{
		return HttpRequestSender.send(MethodGet, url, charset, postData, null, DefaultConnectionTimeout);
	}
	
	public static <T extends HttpParameterObject>HttpResponse get(String url, String charset, T postData, int connectTimeout) throws IOException
	{
		return HttpRequestSender.send(MethodGet, url, charset, postData, null, connectTimeout);
	}
	
	public static <T extends HttpParameterObject>HttpResponse get(String url, String charset, T postData, HttpHeaderProperties properties) throws IOException
	{
		return HttpRequestSender.send(MethodGet, url, charset, postData, properties, DefaultConnectionTimeout);
	}
	
	public static <T extends HttpParameterObject>HttpResponse get(String url, String charset, T postData, int connectTimeout, HttpHeaderProperties properties) throws IOException
	{
		return HttpRequestSender.send(MethodGet, url, charset, postData, properties, connectTimeout);
	}
	
	public static <T extends HttpParameterObject>HttpResponse get(URL url, String charset) throws IOException
	{
		return HttpRequestSender.send(MethodGet, url, charset, null, null, DefaultConnectionTimeout);
	}
	
	public static <T extends HttpParameterObject>HttpResponse get(URL url, String charset, int connectTimeout) throws IOException
	{
		return HttpRequestSender.send(MethodGet, url, charset, null, null, connectTimeout);
	}
	
	public static <T extends HttpParameterObject>HttpResponse get(URL url, String charset, HttpHeaderProperties properties) throws IOException
	{
		return HttpRequestSender.send(MethodGet, url, charset, null, properties, DefaultConnectionTimeout);
	}
	
	public static <T extends HttpParameterObject>HttpResponse get(URL url, String charset, int connectTimeout, HttpHeaderProperties properties) throws IOException
	{
		return HttpRequestSender.send(MethodGet, url, charset, null, properties, connectTimeout);
	}
	
	
	
	/**
	 * For a bad string, new URL throws MalformedURLException (an IOException) here, while the
	 * string-based overloads log the error and return an empty HttpResponse; no adummy key is
	 * appended.
	 */
	public static <T extends HttpParameterObject>HttpResponse delete(String url) throws IOException
	{
		return HttpRequestSender.send(MethodDelete, new URL(url), DefaultEncoding, null, null, DefaultConnectionTimeout);
	}
	
	
	/**
	 * HEAD passes a null charset, which is used only for postData or a POST body, and neither
	 * applies here. openConnection turns off redirect following for HEAD, so a 3xx status comes
	 * back as it is, and the body is never read.
	 */
	public static HttpResponse head(String url, HttpHeaderProperties properties, int connectTimeout) throws IOException
	{
		return HttpRequestSender.send(MethodHead, url, null, null, properties, connectTimeout);
	}
	
	
	public static HttpResponse head(String url, HttpHeaderProperties properties) throws IOException
	{
		return HttpRequestSender.send(MethodHead, url, null, null, properties, DefaultConnectionTimeout);
	}
	
	
	
	/**
	 * A null, empty or whitespace-only urlStr yields a new HttpResponse without any network call.
	 * Otherwise getAdummyUrl builds the URL; if it fails to parse, the URL form receives null and
	 * also returns an empty response.
	 */
	private static <T extends HttpParameterObject>HttpResponse send(String httpMethod, String urlStr, String charset, T postData, HttpHeaderProperties properties, int connectTimeout) throws IOException
    {
		HttpResponse result = new HttpResponse();
		if (!StringUtil.isNullOrWhiteSpace(urlStr)) {
			URL urlStrObj = getAdummyUrl(urlStr, postData, httpMethod, charset);
			result = send(httpMethod, urlStrObj, charset, postData, properties, connectTimeout);
		}
		return result;
    }
	
	/**
	 * Reads the status first, which sends the request and waits for the reply, then the message.
	 * It then picks a stream by status: 2xx reads the input stream, 304 returns at once without a
	 * body, and any other code reads the error stream when one exists. readLine drops line
	 * endings, so a body with the two lines "a" and "b" is stored as "ab". The finally block
	 * closes reader and conn on every path, including the early returns.
	 */
	private static <T extends HttpParameterObject>HttpResponse send(String httpMethod, URL urlStr, String charset, T postData, HttpHeaderProperties properties, int connectTimeout) throws IOException
    {
		HttpResponse result = new HttpResponse();
		StringBuffer recvHttpData = new StringBuffer();
		BufferedReader reader = null;
		
		if (urlStr != null) {
			HttpURLConnection conn = null;
			
			try
			{
				conn = openConnection(httpMethod, urlStr, charset, postData, properties, connectTimeout);
				try {
					// ETag is read only when this first getResponseCode call succeeds; if it
					// throws, eTag stays unset.
					result.httpResponseCode = conn.getResponseCode();
					result.eTag = conn.getHeaderField("ETag");
				}
				catch (IOException e) {
					//401の場合に認証エラーのIOExceptionが発生することがあるため、401として扱う
					try {
						Logger.e(TAG, "http send error. " + e.toString());
						// A second getResponseCode call may succeed after the first one threw; if
						// it reports 401, processing goes on normally with that code.
						result.httpResponseCode = conn.getResponseCode();
						Logger.e(TAG, "hhttpResponseCode=" + result.httpResponseCode);
						if (result.httpResponseCode != 401) {
							throw e;
						}
					}
					catch (IOException e2) {
						// If the exception text mentions "authentication", the result is returned
						// as 401 with no message or body.
						if (e2.getMessage().contains("authentication")) {
							result.httpResponseCode = 401;
							return result;
						}
					}
				}
				result.httpResponseMessage = conn.getResponseMessage();
				
				try {
					if (result.httpResponseCode >= 200 && result.httpResponseCode < 300) {
						reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					} else if (result.httpResponseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
						return result;
					} else {
						InputStream errStream = conn.getErrorStream();
						if (errStream != null) {
							reader = new BufferedReader(new InputStreamReader(errStream));
						}
					}
					// HEAD replies carry no body, so nothing is read even when a stream was
					// opened.
					if (!httpMethod.equals(MethodHead) && reader != null) {
						String str = null;
						while ((str = reader.readLine()) != null) {
							recvHttpData.append(str);
						}
					}
				} catch(IOException e) {
					// A read failure on a non-2xx body is swallowed and keeps whatever was read so
					// far; only a read failure on a 2xx reply reaches the caller.
					if (result.httpResponseCode >= 200 && result.httpResponseCode < 300) {
						throw e;
					}
				}
				result.httpResponseBody = recvHttpData.toString();
			}
			finally {
				if(reader != null) {
					try {
						reader.close();
					} catch (Exception e) {}
				}
				if (conn != null) {
					try {
						conn.disconnect();
					} catch (Exception e) {}
				}
			}
		}
		return result;
    }
	
	/**
	 * Unlike the form-data pair, this rejects only a null or empty urlStr, so a whitespace-only
	 * string goes on to URL parsing, fails there and yields an empty response. A null method is
	 * passed, so no query string is added.
	 */
	private static HttpResponse send(String urlStr, String charset, HttpHeaderProperties properties, int connectTimeout, HttpMultipart[] multiparts) throws IOException
    {
		HttpResponse result = new HttpResponse();
		if (!StringUtil.isNullOrEmpty(urlStr)) {
			URL urlStrObj = getAdummyUrl(urlStr, null, null, charset);
			result = send(urlStrObj, charset, properties, connectTimeout, multiparts);
		}
		return result;
    }
	
	/**
	 * Same read sequence as the form-data version, but with no 304 shortcut, no ETag and no 401
	 * recovery: a getResponseCode failure goes straight to the caller. Every non-2xx status reads
	 * the error stream if one is present.
	 */
	private static <T extends HttpParameterObject>HttpResponse send(URL urlStr, String charset, HttpHeaderProperties properties, int connectTimeout, HttpMultipart[] multiparts) throws IOException
    {
		HttpResponse result = new HttpResponse();
		StringBuffer recvHttpData = new StringBuffer();
		BufferedReader reader = null;
		
		if (urlStr != null) {
			HttpURLConnection conn = null;
			
			try
			{
				conn = openConnectionMultipartPost(urlStr, charset, properties, connectTimeout, multiparts);
				
				result.httpResponseCode = conn.getResponseCode();
				result.httpResponseMessage = conn.getResponseMessage();
				
				try {
					if (result.httpResponseCode >= 200 && result.httpResponseCode < 300) {
						reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					} else {
						InputStream errStream = conn.getErrorStream();
						if (errStream != null) {
							reader = new BufferedReader(new InputStreamReader(errStream));
						}
					}
					if (reader != null) {
						String str = null;
						while ((str = reader.readLine()) != null) {
							recvHttpData.append(str);
						}
					}
				} catch(IOException e) {
					if (result.httpResponseCode >= 200 && result.httpResponseCode < 300) {
						throw e;
					}
				}
				
				result.httpResponseBody = recvHttpData.toString();
			}
			finally {
				if(reader != null) {
					try {
						reader.close();
					} catch (Exception e) {}
				}
				if (conn != null) {
					try {
						conn.disconnect();
					} catch (Exception e) {}
				}
			}
		}
		return result;
    }
	
	
	//URLにadummyキーを付加する
	private static <T extends HttpParameterObject>URL getAdummyUrl(String urlStr, T postData, String httpMethod, String charset) {
		StringBuilder sb = new StringBuilder(urlStr);
		
		String adummyKey = null;
		// The adummy key from ABVDataCache is fetched only for URLs that contain neither login
		// marker; a null key adds nothing.
		if (!urlStr.contains("newAppStoreLogin") && !urlStr.contains("appStoreNewLogin")) {
			adummyKey = ABVDataCache.getInstance().getAdummyKey();
		}
		
		//GETの場合、HttpParameterObjectはBODYじゃなくURLにつけるので
		if (httpMethod != null && httpMethod.equals(MethodGet) && postData != null) {
			sb.append("?" + postData.toHttpParameterString(charset));
		}
		
		if (adummyKey != null) {
			sb.append((sb.toString().contains("?") ? "&" : "?") + "adummy=" + adummyKey);
		}
		URL urlStrObj = null;
		try {
			urlStrObj = new URL(sb.toString());
		}
		catch (MalformedURLException e) {
			// A malformed result is logged and null is returned; the send methods treat null as no
			// request and return an empty HttpResponse.
			Logger.e(TAG,  "getAdummyUrl error. " + e);
		}
		return urlStrObj;
	}
	
	
	/**
	 * Opens, configures and sends the request but does not read the reply; the caller must read
	 * the returned connection and disconnect it. Order matters: the request method, headers and
	 * setDoOutput must all be set before connect, and the body is written only after it. Returns
	 * null for a null URL.
	 */
	public static <T extends HttpParameterObject>HttpURLConnection openConnection(String httpMethod, URL urlStr, String charset, T postData, HttpHeaderProperties properties, int connectTimeout) throws IOException
	{
		HttpURLConnection conn = null;
		OutputStreamWriter writer = null;
		
		if (urlStr == null) 
		{
			return null;
		}
		
		try {
			// The protocol check ignores case, and only https connections get the hostname
			// verifier.
			if (urlStr.getProtocol().toLowerCase().equals("https")) {
				HttpsURLConnection httpsCon = (HttpsURLConnection)urlStr.openConnection();
				httpsCon.setHostnameVerifier(DO_NOT_VERIFY);
				conn = httpsCon;
			}
			else {
				conn = (HttpURLConnection) urlStr.openConnection();
			}
			conn.setConnectTimeout(connectTimeout);
			conn.setRequestMethod(httpMethod);
			
			//テスト用ユーザーエージェント設定
			if (testUserAgent != null) {
				if (properties == null) {
					// A new HttpHeaderProperties is created here only to carry the User-Agent, but
					// it also makes properties non-null for the Content-Type check below.
					properties = new HttpHeaderProperties();
					properties.addProperty(HttpHeaderProperties.PropertyKey.UserAgent, testUserAgent);
				}
			}
			
			setRequestProperties(conn, properties);
			
			//メソッド別処理
			String postDataStr = null;
			if (httpMethod.equals(MethodPost)) 
			{
				conn.setDoOutput(true);
				// Accept-Charset is set after setRequestProperties, so charset replaces any
				// Accept-Charset the caller supplied.
				conn.setRequestProperty(HttpHeaderProperties.PropertyKey.AcceptCharset.key(), charset);
				
				//ContentTypeがなければ標準でいれる。
				if (properties != null && !properties.containsKey(HttpHeaderProperties.PropertyKey.ContentType)) {
					conn.setRequestProperty(HttpHeaderProperties.PropertyKey.ContentType.key(), "application/x-www-form-urlencoded;charset=" + charset);
				}
				
				if (postData != null) {
					postDataStr = postData.toHttpParameterString(charset);
				}
			}
			else
			{
				if (httpMethod.equals(MethodHead)) {
					//リダイレクトをやめる
					conn.setInstanceFollowRedirects(false);
				}
			}
			// For GET, DELETE and HEAD nothing more is sent until the caller asks for the response
			// code.
			conn.connect();
			
			//POSTパラメータセット
			if (!StringUtil.isNullOrWhiteSpace(postDataStr)) {
				writer = new OutputStreamWriter(conn.getOutputStream());
				if (postDataStr != null) {
					writer.write(postDataStr);
					writer.flush();
				}
			}
		} finally {
			// Closing the writer also closes the connection's output stream, which finishes the
			// body before the caller reads the response.
			if(writer != null) {
				try {
					writer.close();
				} catch (Exception e) {}
			}
		}
		
		return conn;
	}
	
	/**
	 * Builds a multipart/form-data POST and streams every part before returning; like
	 * openConnection, it leaves reading the reply to the caller. A null URL, or a null or empty
	 * parts array, returns null without opening anything.
	 */
	public static <T extends HttpParameterObject>HttpURLConnection openConnectionMultipartPost(URL urlStr, String charset, HttpHeaderProperties properties, int connectTimeout, HttpMultipart[] multiparts) throws IOException
	{
		HttpURLConnection conn = null;
		PrintWriter writer = null;
		
		if (urlStr == null || multiparts == null || multiparts.length <= 0) 
		{
			return null;
		}
		
		try {
			if (urlStr.getProtocol().toLowerCase().equals("https")) {
				HttpsURLConnection httpsCon = (HttpsURLConnection)urlStr.openConnection();
				httpsCon.setHostnameVerifier(DO_NOT_VERIFY);
				conn = httpsCon;
			}
			else {
				conn = (HttpURLConnection) urlStr.openConnection();
			}
			
			conn.setConnectTimeout(connectTimeout);
			conn.setRequestMethod(MethodPost);
			
			//テスト用ユーザーエージェント設定
			if (testUserAgent != null) {
				if (properties == null) {
					properties = new HttpHeaderProperties();
					properties.addProperty(HttpHeaderProperties.PropertyKey.UserAgent, testUserAgent);
				}
			}
			
			setRequestProperties(conn, properties);
			
			// The boundary is the current time in milliseconds as hex; for example, 1000000000000
			// ms gives "e8d4a51000". The same value goes into the Content-Type header and into
			// every delimiter, so both must come from this one variable.
			String boundary = Long.toHexString(System.currentTimeMillis());
			
			conn.setDoOutput(true);
			conn.setRequestProperty(HttpHeaderProperties.PropertyKey.AcceptCharset.key(), charset);
			
			//ContentTypeがなければ標準でいれる。
			if (properties == null || !properties.containsKey(HttpHeaderProperties.PropertyKey.ContentType)) {
				conn.setRequestProperty(HttpHeaderProperties.PropertyKey.ContentType.key(), "multipart/form-data;boundary=" + boundary);
			}

			conn.connect();
			OutputStream os = conn.getOutputStream();
			// The PrintWriter encodes text in charset and flushes automatically, but raw file
			// bytes go straight to os, so the writer is flushed before each raw write to keep text
			// and bytes in order.
			writer = new PrintWriter(new OutputStreamWriter(os, charset), true);
			
			
			//データをセット
			for (HttpMultipart multipart : multiparts) {
				// Each part starts with "--" plus the boundary and CRLF, followed by the part's
				// own toString text.
				writer.append("--" + boundary).append("\r\n");
				writer.append(multipart.toString());
				writer.flush();
				
				if (multipart.isFileAttach()) {
					InputStream is = null;
					try {
						is = new FileInputStream(multipart.getFile());

						// File content is copied in 1024-byte chunks without any charset
						// conversion, and the finally block closes the file stream even if a read
						// or write fails.
						byte buf[] = new byte[1024];
						int len = 0;
						while ((len = is.read(buf)) > 0) {
							os.write(buf, 0, len);
						}

						os.flush();
						
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (Exception ignore) {}
						}
					}
					// A CRLF after the file bytes separates them from the next delimiter.
					writer.append("\r\n");
					writer.flush();
				}
			}
			// The closing delimiter is the boundary followed by "--".
			writer.append("--" + boundary + "--");
			writer.append("\r\n");
			writer.flush();
		} finally {
			if(writer != null) {
				try {
					writer.close();
				} catch (Exception e) {}
			}
		}
		
		return conn;
	}
	
    /**
     * Builds a TLS SSLContext with null key and trust managers, so the installed providers'
     * default implementations are used, and installs its factory as the default for every
     * HttpsURLConnection created afterwards in the process.
     */
    private static void trustAllHosts()
    {
    	try { 
  	        SSLContext context = SSLContext.getInstance("TLS");
  	        context.init(null, null, new SecureRandom());
  	        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    	} 
    	catch (Exception e) 
    	{
        	throw new ABVRuntimeException(e);
    	}
    }
    
    /**
     * Copies each caller header onto conn with setRequestProperty, which replaces any earlier
     * value for the same key. Does nothing for a null conn or a null or empty list, and returns
     * conn as it was passed.
     */
    private static HttpURLConnection setRequestProperties(HttpURLConnection conn, HttpHeaderProperties list) {
    	if (conn != null && list != null && list.size() > 0) {
    		Iterator<PropertyKey> itr = list.keySet().iterator();
    		while (itr.hasNext()) {
    			PropertyKey key = itr.next();
    			
    			//IfModifiedSinceはミリ秒値を日付文字列に変換して設定する
    			if (key.equals(PropertyKey.IfModifiedSince)) {
    				// The If-Modified-Since value must be epoch milliseconds as a decimal string,
    				// or Long.valueOf throws NumberFormatException; DateTimeUtil turns the number
    				// into its GMT date text.
    				String dateStr = DateTimeUtil.lastModifiedConnectFormatGmt(new Date(Long.valueOf(list.get(key))));
    				conn.setRequestProperty(key.key(), dateStr);
    			}
    			else {
    				conn.setRequestProperty(key.key(), list.get(key));
    			}
    		}
    	}
    	return conn;
    }
	
}
