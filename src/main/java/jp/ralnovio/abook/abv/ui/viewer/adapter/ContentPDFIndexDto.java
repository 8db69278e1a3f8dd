/*
 * Plain holder for one PDF index entry: its own id, its parent's id, a title, the target page, and
 * whether it is a parent entry.
 */
package jp.ralnovio.abook.abv.ui.viewer.adapter;

/**
 * PDFインデックス(目次)の1項目
 */
public class ContentPDFIndexDto {

	private int id;
	/**
	 * Holds the id value of another entry; nothing here checks that such an entry exists.
	 */
	private int parentID;
	private String title;
	private int destPageNumber;
	/**
	 * Set independently of parentID; nothing here keeps the two consistent.
	 */
	private boolean parent;

	public ContentPDFIndexDto() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getParentID() {
		return parentID;
	}

	public void setParentID(int parentID) {
		this.parentID = parentID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getDestPageNumber() {
		return destPageNumber;
	}

	public void setDestPageNumber(int destPageNumber) {
		this.destPageNumber = destPageNumber;
	}

	public boolean isParent() {
		return parent;
	}

	public void setParent(boolean parent) {
		this.parent = parent;
	}
}
