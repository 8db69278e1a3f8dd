// Stand-in for the report engine's OnDismissRequestListener (plain stand-in: only the members the present code uses).
package oz.client.shape.ui.external;

public interface OnDismissRequestListener {
	void onDismissRequest(boolean forceDismiss);
}
