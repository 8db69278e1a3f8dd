/*
 * Plain holder for the code, message, body, ETag and length of one HTTP response.
 */
package jp.ralnovio.adf.net.http;

public class HttpResponse {
	
	public static final String NO_CHANGE = "304_NO_CHANGE";
	
	public int httpResponseCode;
	public String httpResponseMessage;
	public String httpResponseBody;
	public String eTag;
	public long contentLength;

	public HttpResponse() {
		// -1 marks a length that was never read from a response.
		this.contentLength = -1;
	}

	@Override
	public String toString() {
		return String.format("[httpResponseCode:%s, httpResponseMessage:%s, httpResponseBody:%s, eTag:%s]",
				this.httpResponseCode, this.httpResponseMessage, this.httpResponseBody, this.eTag);
	}
}
