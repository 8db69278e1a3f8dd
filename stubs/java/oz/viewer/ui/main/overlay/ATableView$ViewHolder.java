// Stand-in for the report engine's ATableView.ViewHolder (plain stand-in: only the members the present code uses).
package oz.viewer.ui.main.overlay;

class ATableView$ViewHolder {
	public ATableView$ThumbnailView view;
	public int position;
	public ATableView$ThumbnailDrawView drawView;
	public ATableView$ViewHolder(ATableView tableView) { }
}
