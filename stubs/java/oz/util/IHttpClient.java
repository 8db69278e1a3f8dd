// Stand-in for the report engine's IHttpClient (plain stand-in: only the members the present code uses).
package oz.util;

public interface IHttpClient {
	boolean DoGet(String url);
	boolean DoPost(String url, String postData);
	boolean Download(String url);
	String GetResponseBodyAsString();
	void close();
	int readBytes(byte[] buffer);
}
