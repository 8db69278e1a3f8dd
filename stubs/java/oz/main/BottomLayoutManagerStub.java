// Stand-in for the report engine's BottomLayoutManagerStub (plain stand-in: only the members the present code uses).
package oz.main;

public class BottomLayoutManagerStub {
	public void waitNextLayout(long timeoutMillis) { }
	public int getHeight() { return 0; }
	public BottomLayoutManagerStub() { }
}
