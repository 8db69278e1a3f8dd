// Stand-in for the report engine's OZReportCustomUIListener (plain stand-in: only the members the present code uses).
package oz.api;

public abstract class OZReportCustomUIListener {
	public OZReportCustomUIListener() { }
}
