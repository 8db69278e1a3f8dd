// Stand-in for the report engine's IHttpClient (plain stand-in: only the members the present code uses).
package oz.util;

public interface IHttpClient {
	boolean DoGet(String a0);
	boolean DoPost(String a0, String a1);
	boolean Download(String a0);
	String GetResponseBodyAsString();
	void close();
	int readBytes(byte[] a0);
}
