// Stand-in for the report engine's ICSignPadWnd.ICSignGroup (plain stand-in: only the members the present code uses).
package oz.client.shape.ui;

class ICSignPadWnd$ICSignGroup {
	public ICSignPadWnd main;
	public ICSignPadWnd[] groups;
	public ICSignPadWnd$ICSignGroup(ICSignPadWnd mainWnd, ICSignPadWnd memberWnd, ICSignPadWnd[] groupWnds) { }
}
