// Stand-in for the report engine's ICSignPadWnd.updatePathCallback (plain stand-in: only the members the present code uses).
package oz.client.shape.ui;

interface ICSignPadWnd$updatePathCallback {
	void OnUpdate();
}
