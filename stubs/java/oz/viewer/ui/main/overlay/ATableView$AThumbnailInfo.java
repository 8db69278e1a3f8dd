// Stand-in for the report engine's ATableView.AThumbnailInfo (plain stand-in: only the members the present code uses).
package oz.viewer.ui.main.overlay;

class ATableView$AThumbnailInfo {
	public boolean isShowDisplayName;
	public String displayName;
	public int docIndex;
	public boolean hasCloseBtn;
	public int pageCount;
	public ATableView$AThumbnailInfo() { }
}
