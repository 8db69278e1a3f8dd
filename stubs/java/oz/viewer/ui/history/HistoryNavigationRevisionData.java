// Stand-in for the report engine's HistoryNavigationRevisionData (plain stand-in: only the members the present code uses).
package oz.viewer.ui.history;

public class HistoryNavigationRevisionData {
	public String userID;
	public String userName;
	public long time;
	public long saveTime;
	public String address;
	public int version;
	public HistoryNavigationRevisionData() { }
}
