// Stand-in for the report engine's IHttpRequestPosterHeader (plain stand-in: only the members the present code uses).
package oz.util;

public interface IHttpRequestPosterHeader {
	String getResponseHeader(String name);
}
