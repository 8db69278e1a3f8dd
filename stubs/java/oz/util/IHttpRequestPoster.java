// Stand-in for the report engine's IHttpRequestPoster (plain stand-in: only the members the present code uses).
package oz.util;

public interface IHttpRequestPoster {
	void CloseInput();
	boolean OpenRequest(String url, boolean async);
	int QueryStatusCode();
	boolean SendRequest(byte[] data, int size);
	boolean SendRequestFile(String fileName);
	boolean SetRequestHeader(String header, String value);
	boolean SetRequestMethod(String method);
	int getBytes(byte[] buffer, int size);
}
