// Stand-in for the report engine's IHttpRequestPoster (plain stand-in: only the members the present code uses).
package oz.util;

public interface IHttpRequestPoster {
	void CloseInput();
	boolean OpenRequest(String a0, boolean a1);
	int QueryStatusCode();
	boolean SendRequest(byte[] a0, int a1);
	boolean SendRequestFile(String a0);
	boolean SetRequestHeader(String a0, String a1);
	boolean SetRequestMethod(String a0);
	int getBytes(byte[] a0, int a1);
}
