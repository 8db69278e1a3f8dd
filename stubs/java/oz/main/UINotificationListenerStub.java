// Stand-in for the report engine's UINotificationListenerStub (plain stand-in: only the members the present code uses).
package oz.main;

public interface UINotificationListenerStub {
	void OnCAPBoolean(int id, boolean value);
}
