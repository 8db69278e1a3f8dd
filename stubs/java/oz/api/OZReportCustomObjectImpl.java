// Stand-in for the report engine's OZReportCustomObjectImpl (plain stand-in: only the members the present code uses).
package oz.api;

public class OZReportCustomObjectImpl {
	public OZReportCustomObjectImpl() { }
}
